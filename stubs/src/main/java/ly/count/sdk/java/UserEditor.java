// Stand-in for the Countly Java SDK (ly.count.sdk.java), which is not on Maven Central.
// Only the members the agent's analytics code (com.meldevo.util.analytics) calls; it keeps the state in memory and sends nothing anywhere.
package ly.count.sdk.java;

import java.util.HashMap;
import java.util.Map;

public class UserEditor {
    private final User user;
    private final Map<String, Object> changes = new HashMap<String, Object>();

    UserEditor(User user) {
        this.user = user;
    }

    public UserEditor set(String key, Object value) {
        changes.put(key, value);
        return this;
    }

    public User commit() {
        synchronized (user) {
            user.properties.putAll(changes);
        }
        changes.clear();
        return user;
    }
}
