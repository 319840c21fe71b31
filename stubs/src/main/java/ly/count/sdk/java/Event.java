// Stand-in for the Countly Java SDK (ly.count.sdk.java), which is not on Maven Central.
// Only the members the agent's analytics code (com.meldevo.util.analytics) calls; it keeps the state in memory and sends nothing anywhere.
package ly.count.sdk.java;

import java.util.LinkedHashMap;
import java.util.Map;

public class Event {
    private final Session session;
    private final String key;
    private final Map<String, String> segmentation = new LinkedHashMap<String, String>();

    Event(Session session, String key) {
        this.session = session;
        this.key = key;
    }

    public Event addSegment(String name, String value) {
        segmentation.put(name, value);
        return this;
    }

    public void record() {
        session.record(this);
    }

    public String getKey() {
        return key;
    }
}
