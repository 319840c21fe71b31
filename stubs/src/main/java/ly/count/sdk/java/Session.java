// Stand-in for the Countly Java SDK (ly.count.sdk.java), which is not on Maven Central.
// Only the members the agent's analytics code (com.meldevo.util.analytics) calls; it keeps the state in memory and sends nothing anywhere.
package ly.count.sdk.java;

import java.util.ArrayList;
import java.util.List;

public class Session {
    private boolean began;
    private boolean ended;
    private final User user = new User();
    private final List<Event> events = new ArrayList<Event>();
    private final List<View> views = new ArrayList<View>();

    Session() {
    }

    public synchronized boolean isActive() {
        return began && !ended;
    }

    public synchronized Session begin() {
        if (ended) {
            return null;
        }
        began = true;
        return this;
    }

    /** Would send the recorded data; the stand-in drops it. */
    public synchronized Session update() {
        events.clear();
        return this;
    }

    public synchronized Session end() {
        update();
        ended = true;
        return this;
    }

    public synchronized boolean getEnded() {
        return ended;
    }

    public User user() {
        return user;
    }

    public Event event(String key) {
        return new Event(this, key);
    }

    public synchronized View view(String name) {
        View view = new View(name);
        views.add(view);
        return view;
    }

    synchronized void record(Event event) {
        events.add(event);
    }

    /** Events recorded since the last update. */
    public synchronized int getRecordedEventCount() {
        return events.size();
    }
}
