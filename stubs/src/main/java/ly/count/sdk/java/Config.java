// Stand-in for the Countly Java SDK (ly.count.sdk.java), which is not on Maven Central.
// Only the members the agent's analytics code (com.meldevo.util.analytics) calls; it keeps the state in memory and sends nothing anywhere.
package ly.count.sdk.java;

import java.util.EnumSet;
import java.util.Set;

public class Config {
    public enum LoggingLevel { DEBUG, INFO, WARN, ERROR, OFF }

    public enum Feature { Events, Sessions, Views, CrashReporting, Location, UserProfiles, StarRating, RemoteConfig }

    protected final String serverURL;
    protected final String appKey;
    protected LoggingLevel loggingLevel = LoggingLevel.OFF;
    protected final Set<Feature> features = EnumSet.noneOf(Feature.class);
    protected String salt;
    protected boolean usePOST;
    protected String customDeviceId;
    protected int sendUpdateEachSeconds;
    protected String applicationName;
    protected String applicationVersion;
    protected boolean requiresConsent;

    public Config(String serverURL, String appKey) {
        this.serverURL = serverURL;
        this.appKey = appKey;
    }

    public Config setLoggingLevel(LoggingLevel level) {
        this.loggingLevel = level;
        return this;
    }

    public Config enableFeatures(Feature... features) {
        for (Feature f : features) {
            this.features.add(f);
        }
        return this;
    }

    public Config enableParameterTamperingProtection(String salt) {
        this.salt = salt;
        return this;
    }

    public Config enableUsePOST() {
        this.usePOST = true;
        return this;
    }

    public Config setUsePOST(boolean usePOST) {
        this.usePOST = usePOST;
        return this;
    }

    public Config setCustomDeviceId(String customDeviceId) {
        this.customDeviceId = customDeviceId;
        return this;
    }

    public Config setSendUpdateEachSeconds(int seconds) {
        this.sendUpdateEachSeconds = seconds;
        return this;
    }

    public Config setApplicationName(String name) {
        this.applicationName = name;
        return this;
    }

    public Config setApplicationVersion(String version) {
        this.applicationVersion = version;
        return this;
    }

    public Config setRequiresConsent(boolean requiresConsent) {
        this.requiresConsent = requiresConsent;
        return this;
    }

    public boolean isFeatureEnabled(Feature feature) {
        return features.contains(feature);
    }
}
