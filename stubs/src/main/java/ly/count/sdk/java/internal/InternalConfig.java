// Stand-in for the Countly Java SDK (ly.count.sdk.java), which is not on Maven Central.
// Only the members the agent's analytics code (com.meldevo.util.analytics) calls; it keeps the state in memory and sends nothing anywhere.
package ly.count.sdk.java.internal;

import ly.count.sdk.java.Config;

public class InternalConfig extends Config {
    public InternalConfig() {
        super(null, null);
    }

    public Config.LoggingLevel getLoggingLevel() {
        return loggingLevel;
    }
}
