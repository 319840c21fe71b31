// Stand-in for the Countly Java SDK (ly.count.sdk.java), which is not on Maven Central.
// Only the members the agent's analytics code (com.meldevo.util.analytics) calls; it keeps the state in memory and sends nothing anywhere.
package ly.count.sdk.java;

import java.util.HashMap;
import java.util.Map;

public class User {
    final Map<String, Object> properties = new HashMap<String, Object>();

    User() {
    }

    public UserEditor edit() {
        return new UserEditor(this);
    }

    public synchronized Object get(String key) {
        return properties.get(key);
    }
}
