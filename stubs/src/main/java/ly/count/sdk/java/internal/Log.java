// Stand-in for the Countly Java SDK (ly.count.sdk.java), which is not on Maven Central.
// Only the members the agent's analytics code (com.meldevo.util.analytics) calls; it keeps the state in memory and sends nothing anywhere.
package ly.count.sdk.java.internal;

import ly.count.sdk.java.Config;

/** The SDK's log; the base class writes nothing, the agent's CountlyLogAdapter overrides it. */
public class Log {
    protected Config.LoggingLevel level = Config.LoggingLevel.OFF;

    public Log() {
    }

    public void init(InternalConfig config) {
        level = config.getLoggingLevel();
    }

    public void d(String string) { }
    public void d(String string, Throwable t) { }
    public void i(String string) { }
    public void i(String string, Throwable t) { }
    public void w(String string) { }
    public void w(String string, Throwable t) { }
    public void e(String string) { }
    public void e(String string, Throwable t) { }
    public void wtf(String string) { }
    public void wtf(String string, Throwable t) { }
}
