package com.meldevo.util.analytics;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import ly.count.sdk.java.Config;
import ly.count.sdk.java.Countly;
import ly.count.sdk.java.Event;
import ly.count.sdk.java.Session;
import ly.count.sdk.java.UserEditor;
import ly.count.sdk.java.View;
import ly.count.sdk.java.internal.InternalConfig;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Wraps the process-wide Countly SDK, so every instance shares one SDK state and one session.
 * Consent is three-valued: only Boolean.FALSE blocks recording, and null (not yet known) behaves
 * like consent. The URL, key, salt, server ID and version setters must be called before the first
 * initCountlySDK(), because the config is built from them only then.
 */
public class CountlyManager {

    private static final Logger logger = LogManager.getLogger( CountlyManager.class );
    private static final String PCBE_COUNTRY = "PCBECountry";
    private static final String PCBE_APPLICATION_NAME = "PCBE";
    private final String sessionDir;
    private String powerChuteServerID;
    private String powerChuteVersion;
    private String applicationKey;
    private String applicationSalt;
    private String applicationURL;
    private Boolean hasConsent;
    /**
     * Counts heartbeats sent by this instance. It is pre-incremented, so the first heartbeat
     * reports 1.
     */
    private Integer iteration = 0;

    private View currentPageView;

    public CountlyManager() {
        // Double quotes are stripped from the working directory before "session" is appended, e.g.
        // "/app" gives "/app/session". isQueueEmpty() scans this same directory.
        sessionDir = System.getProperty("user.dir").replace("\"", "") + File.separatorChar + "session";
        logger.info("CountlyManager(): sessionDir=" + sessionDir);
    }

    /**
     * Start the countly SDK and initialise it with the customer experience settings, if not already done.
     */
    public void initCountlySDK() {
        // Countly.isInitialized() reflects global SDK state. Once any instance has initialised it,
        // later calls skip this block, and later setter changes never reach the config.
        if (!isCountlyInit()) {
            logger.debug("initCountlySDK() - Countly needs initializing");
            //Initialise CEIP data
            final Config countlyConfig = new Config(applicationURL, applicationKey)
                    .setLoggingLevel(Config.LoggingLevel.ERROR)
                    .enableFeatures(
                            Config.Feature.Events,
                            Config.Feature.Sessions,
                            Config.Feature.UserProfiles,
                            Config.Feature.Location,
                            Config.Feature.Views
                    )
                    // Enabled POST
                    .enableParameterTamperingProtection(applicationSalt)
                    .enableUsePOST()
                    .setUsePOST(true)
                    //Set DeviceId to the machine ID
                    .setCustomDeviceId(powerChuteServerID)
                    //Send session updates every 4 hours
                    .setSendUpdateEachSeconds((int) TimeUnit.SECONDS.convert(4, TimeUnit.HOURS));

            //Assign the application name and version to this config.
            countlyConfig.setApplicationName(PCBE_APPLICATION_NAME);
            countlyConfig.setApplicationVersion(powerChuteVersion);

            //Set consent to not required
            countlyConfig.setRequiresConsent(false);

            // mkdirs() returns false when the directory already exists, so a false here is not a
            // failure by itself.
            File sessionDirFile = new File(sessionDir);
            boolean createdDirs = sessionDirFile.mkdirs();
            logger.debug("initCountlySDK() - made directories: {}", createdDirs);

            //Init Countly SDK
            countlyInit(sessionDirFile, countlyConfig);

            logger.info("initCountlySDK() - Countly initialized");
            logger.debug("initCountlySDK() - Countly sessionStatus: {}", Countly.session().isActive());

            // The log adapter is set up after Countly.init() with its own ERROR-level
            // InternalConfig, separate from countlyConfig.
            CountlyLogAdapter log = new CountlyLogAdapter();
            InternalConfig countlyInternalConfig = new InternalConfig();
            countlyInternalConfig.setLoggingLevel(Config.LoggingLevel.ERROR);
            log.init(countlyInternalConfig);
            logger.info("initCountlySDK() - Countly log connected to log4j2");
        } else {
            logger.debug("initCountlySDK() - Countly already initialized");
        }
    }

    /**
     * Initialise the SDK and begin a countly session, if it has not already been started.
     *
     * @return whether the session was active before this call
     */
    public boolean startSession() {
        logger.debug("startSession() - start");

        // Also returned on opt-out, so callers cannot tell "opted out" from "was not active".
        boolean sessionStatus = false;

        // If the user has opted out, then do nothing
        if (Boolean.FALSE.equals(hasConsent)) {
            logger.debug("startSession() - User has opted out");
            return sessionStatus;
        }

        //Make sure the countly SDK is initialised
        initCountlySDK();

        // Check the state of the countly session prior to starting it
        sessionStatus = Countly.session().isActive();

        //Open the session if required.
        beginSession(getCountlySession());
        logger.debug("startSession() - Countly sessionStatus before : {}, sessionStatus after: {}", sessionStatus, Countly.session().isActive());

        logger.trace("startSession() - end");
        return sessionStatus;
    }

    /**
     * Record the country and the given custom properties on the countly user.
     *
     * @param customProperties - Object containing properties to append to the entity.
     */
    public void updateUser(final Map<String, Object> customProperties) {
        logger.debug("updateUser() - start {}", customProperties);

        // If the user has opted out, then do nothing
        if (Boolean.FALSE.equals(hasConsent)) {
            logger.info("updateUser() - User has opted out");
            return;
        }
        // Unlike startSession(), this never initialises the SDK. Before init it only logs.
        if (this.isCountlyInit()) {
            final Session session = getCountlySession();

            //Open the session if required.
            beginSession(session);

            //Update the properties now...
            UserEditor countlyUser = session.user().edit();

            //Record the Country
            final Locale locale = Locale.getDefault();
            logger.debug("updateUser() - set the country- locale:{}  Country:{}", locale, locale.getCountry());

            countlyUser.set(PCBE_COUNTRY, locale.getCountry());

            if (customProperties != null) {
                // Applied after the country, so a map key named PCBECountry is set last.
                customProperties.forEach(countlyUser::set);
            } else {
                logger.warn("updateUser() - received null customProperties. This shouldn't happen");
            }

            //Commit the user data and send the session update
            countlyUser.commit();
            session.update();

            logger.info("updateUser() - Update the CEIP information on the user {} Country:{} Properties:{}", powerChuteServerID, locale.getCountry(), customProperties);
        } else {
            logger.info("updateUser() - Countly not initialised");
        }
        logger.debug("updateUser() - done");
    }

    /**
     * Give an object listing the properties of the UPS device, record this data in countly.
     *
     * @param upsProperties - Object containing properties to append to the entity.
     */
    public void updateUPSInfo(final Map<String, Object> upsProperties) {
        logger.debug("updateUPSInfo() - start {}", upsProperties);

        // If the user has opted out, then do nothing
        if (Boolean.FALSE.equals(hasConsent)) {
            logger.info("updateUPSInfo() - User has opted out");
            return;
        }

        //Check if the SDK is init
        if (this.isCountlyInit()) {
            //Open a session
            final Session session = getCountlySession();

            //Open the session if required.
            beginSession(session);

            //Update the properties now...
            final UserEditor countlyUser = session.user().edit();
            if (upsProperties != null) {
                upsProperties.forEach(countlyUser::set);
            } else {
                logger.warn("updateUPSInfo() - received null upsProperties. This shouldn't happen");
            }

            //Commit the user data and send the session update
            countlyUser.commit();
            session.update();

            logger.info("updateUPSInfo() - Updated the CEIP information on the UPS for user {}: {}", powerChuteServerID, upsProperties);
        } else {
            logger.info("updateUPSInfo() - Countly not initialised");
        }
        logger.debug("updateUPSInfo() - done");
    }

    /**
     * Submit the collected data to the Countly server and close the session.
     */
    public void endSession() {
        logger.debug("endSession() - start");

        //Check if the SDK is init
        if (isCountlyInit()) {

            // end the current page view
            if (null != currentPageView) {
                // The current view is stopped before the session is updated and ended, so it is
                // reported within this session.
                currentPageView.stop(true);
            }

            final Session session = getCountlySession();

            // If the session is active, report to the server and end it
            if (session.isActive()) {
                session.update();
                session.end();
                session.getEnded();
            }
        }

        logger.debug("endSession() - end");
    }

    /**
     * Check the Countly queue holds any unsent dataObjects.
     *
     * @return isQueueEmpty: Queue Empty or not
     */
    public boolean isQueueEmpty() {
        logger.trace("isQueueEmpty() - start");

        // Establish the sessionDir contains zero countly request dataObjects
        final File dir = new File(sessionDir);
        // String.matches needs the whole name to match, so only names starting with
        // "[CLY]_request" count.
        File[] files = dir.listFiles((dir1, name) -> {
            if (name.matches("\\[CLY\\]_request.*")) {
                return true;
            }
            return false;
        });
        // listFiles() returns null when the directory is missing or unreadable; that case counts
        // as an empty queue.
        if (files != null && files.length != 0) {
            logger.trace("isQueueEmpty() - false {}", Arrays.toString(files));
            return false;
        }
        logger.trace("isQueueEmpty() - true");

        return true;
    }

    /**
     * Update the consent status of the opt-in type in the countly SDK.
     * If the new user has consented to have countly analytics, then begin recording
     *
     * @param newUserHasConsented - If the user has added the consent
     */
    public void updateConsent(boolean newUserHasConsented) {
        logger.info("updateConsent({})", newUserHasConsented);

        // If the new consent is the same as the current consent, just log this but no action needed
        if (this.hasConsent != null && this.hasConsent.equals(newUserHasConsented)) {
            logger.warn("updateConsent() Consent already set to {} ", newUserHasConsented);

            // Consent has changed, so save the new consent
        } else {
            // Store the old value
            Boolean prevHasConsent = this.hasConsent;

            // Store the new value for future uses
            this.hasConsent = newUserHasConsented;

            // If the user was previously opted out, start a session now
            if (Boolean.FALSE.equals(prevHasConsent)) {
                startSession();
            }

            //Open a session
            final Session session = getCountlySession();

            //Update the properties now...
            UserEditor countlyUser = session.user().edit();

            //Record the Country
            final Locale locale = Locale.getDefault();
            logger.debug("updateConsent() - set country: {}  Country:{}", locale, locale.getCountry());

            countlyUser.set(PCBE_COUNTRY, locale.getCountry());
            countlyUser.set("hasConsented", newUserHasConsented);
            session.event("setConsent")
                    .addSegment("Opt-In", Boolean.toString(newUserHasConsented))
                    .record();

            //Commit the user data
            countlyUser.commit();

            //Submit the data to the Countly server
            session.update();
        }
    }

    /**
     * Send a heartbeat to gather usage metrics
     *
     * @param interval - Value that will define the frequency of heartbeat sending
     */
    public void sendHeartbeat(Long interval) {
        logger.debug("sendHeartbeat() - start");

        // If the user has opted out, then do nothing
        if (Boolean.FALSE.equals(hasConsent)) {
            logger.info("sendHeartbeat() - User has opted out");
            return;
        }

        // There is no init check, and interval must be non-null because toString() is called on
        // it.
        final Session session = getCountlySession();

        // Record a heartbeat event with the count since restart and the interval
        session.event("heartBeat")
                .addSegment("BeatsSinceRestart", String.valueOf(++iteration))
                .addSegment("Interval", interval.toString())
                .record();
        logger.info("Sending heartBeat event for {} iteration:{} interval:{}", powerChuteServerID, iteration, interval);

        //Send the data to the Countly server
        session.update();

        logger.debug("sendHeartbeat() - end");
    }

    /**
     * Add Event to be sent to Countly
     *
     * @param key     - event key to be sent
     * @param segment - segments of the event
     */
    public void addEventToSession(String key, HashMap<String, String> segment) {
        logger.debug("addEventToSession() - start");

        // If the user has opted out, then do nothing
        if (Boolean.FALSE.equals(hasConsent)) {
            logger.info("addEventToSession() - User has opted out");
            return;
        }

        //Check if the SDK is init
        if (!this.isCountlyInit()) {
            logger.info("addEventToSession() - Countly not initialised");
            return;
        }

        // Unlike the user-update methods, this does not call session.update(). The event is only
        // recorded here.
        Event way = getCountlySession().event(key);
        if (null != segment) {
            for (Map.Entry<String, String> entry : segment.entrySet()) {
                way.addSegment(entry.getKey(), entry.getValue());
            }
        }

        way.record();
        logger.debug("Sending event {}, segments {}", key, segment);
        logger.trace("addEventToSession() - end");
    }

    /**
     * Add a Page view to the current tracked session
     *
     * @param path - the location to be posted
     */
    public void addPageViewToSession(final String path) {
        logger.debug("addPageViewToSession() - start {}", path);

        // If the user has opted out, then do nothing
        if (Boolean.FALSE.equals(hasConsent)) {
            logger.info("addPageViewToSession() - User has opted out");
            return;
        }

        //Check if the SDK is init
        if (this.isCountlyInit()) {
            //Open a session
            final Session session = getCountlySession();

            // Add the new page view
            currentPageView = session.view(path);

            logger.debug("addPageViewToSession() - Updated the page view for user {}: {}", powerChuteServerID, path);
        } else {
            logger.info("addPageViewToSession() - Countly not initialised");
        }
        logger.debug("addPageViewToSession() - done");
    }

    /**
     * Read by initCountlySDK() when it builds the config, and later by the log messages.
     */
    public void setPowerChuteServerID(final String powerChuteServerID) {
        this.powerChuteServerID = powerChuteServerID;
    }

    public void setPowerChuteVersion(final String powerChuteVersion) {
        this.powerChuteVersion = powerChuteVersion;
    }

    public void setApplicationKey(String key) {
        this.applicationKey = key;
    }

    public void setApplicationSalt(String salt) {
        this.applicationSalt = salt;
    }

    public void setApplicationURL(String url) {
        this.applicationURL = url;
    }

    public void setHasConsent(Boolean consentStatus) {
        this.hasConsent = consentStatus;
    }

    public Session getCountlySession() {
        return Countly.session();
    }

    private boolean isCountlyInit() {
        return Countly.isInitialized();
    }

    private void countlyInit(final File file, final Config config ){
        Countly.init(file, config);
    }

    private void beginSession(final Session session){
        if (!session.isActive()) {
            logger.debug("beginSession() - starting the session");
            // A null from begin() is only logged. Callers carry on using the inactive session.
            if (null == session.begin()) {
                logger.info("beginSession() - unable to start countly session");
            }
        }
    }
}
