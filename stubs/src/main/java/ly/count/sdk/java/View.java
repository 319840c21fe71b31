// Stand-in for the Countly Java SDK (ly.count.sdk.java), which is not on Maven Central.
// Only the members the agent's analytics code (com.meldevo.util.analytics) calls; it keeps the state in memory and sends nothing anywhere.
package ly.count.sdk.java;

public class View {
    private final String name;
    private final long start = System.currentTimeMillis();
    private long duration = -1;

    View(String name) {
        this.name = name;
    }

    public void stop(boolean lastView) {
        if (duration < 0) {
            duration = System.currentTimeMillis() - start;
        }
    }

    public String getName() {
        return name;
    }
}
