// Stand-in for the Countly Java SDK (ly.count.sdk.java), which is not on Maven Central.
// Only the members the agent's analytics code (com.meldevo.util.analytics) calls; it keeps the state in memory and sends nothing anywhere.
package ly.count.sdk.java;

import java.io.File;

public class Countly {
    private static File theDirectory;
    private static Config theConfig;
    private static Session theSession = new Session();

    /**
     * Only stores both arguments; the real init also starts the SDK.
     */
    public static synchronized void init(File directory, Config config) {
        theDirectory = directory;
        theConfig = config;
    }

    public static synchronized boolean isInitialized() {
        return theConfig != null;
    }

    /** The current session; never null (a new one replaces an ended session). */
    public static synchronized Session session() {
        if (theSession.getEnded()) {
            theSession = new Session();
        }
        return theSession;
    }
}
