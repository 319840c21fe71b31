package com.meldevo.util.analytics;

import com.meldevo.datamodel.DataModelRegistry;
import com.meldevo.datamodel.IPCBESettings;
import com.meldevo.m11.arch.event.Event;
import com.meldevo.util.configservice.ConfigurationService;
import com.meldevo.util.configservice.ConversionException;
import com.meldevo.util.configservice.configurationmanagers.ConfigurationManager;
import com.meldevo.util.configservice.validation.IntRangeSetValidator;
import com.meldevo.util.threadpool.ThreadService;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Lazily created singleton that is also the heartbeat task. Every public entry point only logs a
 * warning and returns unless both key and salt were loaded.
 */
public class AnalyticsService implements Runnable {

	private static final Logger logger = LogManager.getLogger(AnalyticsService.class);

	// keys in config file
	private static final String PROP_COUNTLY_KEY = "CountlyKey";
	private static final String PROP_COUNTLY_SALT = "CountlySalt";
	private static final String INIT_ERROR = "Not sending analytics. Analytics service is not correctly initialized.";

	private static final int MIN_HEARTBEAT_REPEAT = 1;
	/**
	 * 10080 minutes is 7 days (7 * 24 * 60), the same as the default heartBeatInterval. Configured
	 * repeats are limited to 1..10080 minutes.
	 */
	private static final int MAX_HEARTBEAT_REPEAT = 10080;

	/**
	 * Capped by heartBeatInterval in run(): a 5-minute interval gives 5, and the 7-day default
	 * gives 10.
	 */
	private static final long MAX_UPS_DATA_RETRIES = 10;

	// Analytics segments for button clicks
	public static final String SEGMENT_FEATURE = "Feature";
	public static final String SEGMENT_FEATURE_SELF_TEST = "SelfTest";
	public static final String SEGMENT_FEATURE_RTC = "RuntimeCalibration";
	public static final String SEGMENT_FEATURE_ALARM_TEST = "AlarmTest";
	public static final String SEGMENT_FEATURE_ENABLE_BYPASS = "EnableBypass";
	public static final String SEGMENT_UPS_COMMAND_TOFFD = "UPSCommandTurnOffDelay";
	public static final String SEGMENT_UPS_COMMAND_SOFFD = "UPSCommandStayOffDelay";

	// Analytics segments for ups shutdown
	public static final String SEGMENT_SHUTDOWN_NOW_CANCEL = "CANCEL";
	public static final String SEGMENT_SHUTDOWN_NOW_REBOOT = "REBOOT";
	public static final String SEGMENT_SHUTDOWN_NOW_TURNOFF = "TURNOFF";

	private static AnalyticsService instance = null;


	private AnalyseConfiguration analyseConfiguration;
	private AnalyseUPS analyseUPS;
	private IPCBESettings pcbeSettings;
	private CountlyManager countly = null;
	private ConfigurationManager config;

	private ScheduledFuture<?> heartBeatFuture;

	/** user application API key */
	private String applicationKey = null;

	/** application server salt */
	private String applicationSalt = null;

	/** Boolean to flag that the key and salt are present */
	private boolean isAnalyticsInitialized = false;

	/** The Application URL we will use for our single application */
	private String applicationURL = "https://analytics.example/";

	/** The First time the timeout will run in minutes */
	private Integer start = 1;

	/** The repeat interval for the PCBE Application in minutes */
	private Long heartBeatInterval = TimeUnit.MINUTES.convert(7, TimeUnit.DAYS);

	/**
	 * a map containing M11 OID's of the events to be sent to Countly as keys with Countly event names as values.
	 */
	private HashMap<String, String> oidsToNamesForCountly = new HashMap<>();

	/**
	 * Guards creating the manager and each start/add/end session sequence, so sessions from
	 * different threads do not interleave.
	 */
	private Object mutex = new Object();

	/**
	 * Retrieve the instance of the analytics service.
	 *
	 * @return the instance
	 */
	public static synchronized AnalyticsService getInstance() {
		logger.traceEntry();
		if (instance == null) {
			instance = new AnalyticsService();
		}
		return instance;
	}

	/**
	 * Initialise Countly and start the heartbeat if CEIP is enabled.
	 */
	public void start() {
		logger.info("start() - initialising the CEIP Service");
		if (!isAnalyticsInitialized) {
			logger.warn("start() - {}", INIT_ERROR);
			return;
		}

		synchronized (mutex) {
			initCountlyManager();

			if (Boolean.TRUE.equals(isCEIPEnabled()) && !countly.isQueueEmpty()) {
				countly.initCountlySDK();
			}

			if (Boolean.TRUE.equals(isCEIPEnabled())) {
				startHeartBeat();
			} else {
				logger.info("start() - CEIP is not enabled");
			}
		}
	}

	/**
	 Stop.
	 */
	public void stop() {
		logger.debug("stop() - run() end");
		stopHeartBeat();
	}

	/**
	 * Gets the PCBESettings isCeipEnabled value to determine if the user have consent.
	 *
	 * @return isCeipEnabled Consent state
	 */
	public Boolean isCEIPEnabled() {
		// Three states. Null means the consent page is still to be shown. Callers compare with
		// Boolean.TRUE, so null counts as not enabled.
		if (pcbeSettings.isShowCEIPPage()) {
			return null;
		} else {
			return pcbeSettings.isCEIPEnabled();
		}
	}

	/**
	 * Send page view.
	 * @param pageName the name of the page we are visiting.
	 */
	public void sendPageView(String pageName) {
		if (!isAnalyticsInitialized) {
			logger.warn("sendPageView() - {}", INIT_ERROR);
			return;
		}

		synchronized (mutex) {
			if (Boolean.TRUE.equals(isCEIPEnabled())) {

				initCountlyManager();

				logger.debug("About to send page view event to Countly for : {}", pageName);

				// The session is left open here; endPageViewSession closes it.
				countly.startSession();
				countly.addPageViewToSession(pageName);

				logger.debug("Page View sent to Countly");
			} else {
				logger.debug("sendPageView() - CEIP is not enabled");
			}
		}
	}

	/**
	 * Handle when users session is ending.
	 */
	public void endPageViewSession() {
		if (!isAnalyticsInitialized) {
			logger.warn("sendEvent() - {}", INIT_ERROR);
			return;
		}

		synchronized (mutex) {

			if (Boolean.TRUE.equals(isCEIPEnabled())) {

				initCountlyManager();

				logger.info("About end send page view session and send to Countly");

				countly.endSession();
			}
		}
	}

	/**
	 * Send event.
	 * @param eventName the name of the event to send to Countly
	 * @param segments additional metrics relating to the event to include.
	 */
	public void sendEvent(String eventName, HashMap<String, String> segments) {
		if (!isAnalyticsInitialized) {
			logger.warn("sendEvent() - {}", INIT_ERROR);
			return;
		}

		synchronized (mutex) {

			if (Boolean.TRUE.equals(isCEIPEnabled())) {
				try {
					initCountlyManager();

					// True means a session was already active, for example from a page view, so it
					// stays open. Otherwise the session opened here is ended after the event.
					boolean startSession = countly.startSession();
					logger.debug("About to send event {} to Countly, session already active = {}", eventName, startSession);
					countly.addEventToSession(eventName, segments);
					if (!startSession) {
						countly.endSession();
					} else {
						logger.debug("Active session, not ending");
					}
					logger.debug("Event {} sent to Countly", eventName);
				} catch (Exception e) {
					// Catches everything so a failed send, often on a pool thread, is only logged.
					logger.warn("Unable to send event to countly: {}", e);
				}
			} else {
				logger.info("sendEvent() - CEIP is not enabled");
			}
		}
	}

	/**
	 * Send M11 Events to Countly
	 * @param event The M11 event from Supporter Node
	 */
	public void sendM11Event(Event event) {
		if (!isAnalyticsInitialized) {
			logger.warn("sendM11Event() - {}", INIT_ERROR);
			return;
		}

		// No mutex is taken here. The send runs on a pool thread and takes the mutex inside
		// sendEvent, so the caller is not blocked. Only active events with a mapped OID are sent.
		if (Boolean.TRUE.equals(isCEIPEnabled())) {
			String oid = event.getObjectId().toString();
			if (oidsToNamesForCountly.containsKey(oid) && event.isActive()) {
				logger.debug("Sending Event to AnalyticsService for {}", oid);

				// create new thread to send event
				ThreadService.execute(new CountlyEventRunnable(oidsToNamesForCountly.get(oid)));
			} else {
				logger.debug("Event for OID {} ({}) not configured to be sent to Countly", oid, event.isActive());
			}
		}
	}

	/**
	 * Manually Update the CEIPEnable flag.
	 * @param isCeipEnabledNew Boolean value Yes or No
	 */
	public void doCEIPConsent(boolean isCeipEnabledNew) {
		if (!isAnalyticsInitialized) {
			logger.warn("doCEIPConsent() - {}", INIT_ERROR);
			return;
		}

		synchronized (mutex) {

			Boolean hasConsent = this.isCEIPEnabled();

			// Null (undecided) never matches, so a first decision is always applied, even one of
			// false.
			if (hasConsent != null && hasConsent.equals(isCeipEnabledNew)) {
				//No change:
				logger.info("doCEIPConsent({}) - no change", isCeipEnabledNew);
				return;
			}

			initCountlyManager();

			logger.info("doCEIPConsent() - Change the CEIP Enabled to: {}", isCeipEnabledNew);

			countly.startSession();
			countly.updateConsent(isCeipEnabledNew);
			countly.endSession();

			logger.debug("doCEIPConsent() - Update the consent in the ini file.");
			pcbeSettings.setCEIPEnabled(isCeipEnabledNew);

			// Stops only on a change from enabled. Going from undecided to false leaves the
			// heartbeat as it is.
			if (!isCeipEnabledNew && Boolean.TRUE.equals(hasConsent)) {
				stopHeartBeat();
			}

			// startHeartBeat cancels any existing future first, so enabling again does not
			// schedule twice.
			if (isCeipEnabledNew) {
				startHeartBeat();
			}

		}
	}


	/**
	 * Sets the consent state silently. PCBEINI will not be updated.
	 * @param isCeipEnabledNew Boolean value Yes or No
	 */
	public void doSilentCEIPConsent(boolean isCeipEnabledNew) {
		// Skips the no-change check and does not touch pcbeSettings. isCEIPEnabled still reports
		// the stored value, so later sends and heartbeats follow that value, not this one.
		if (!isAnalyticsInitialized) {
			logger.warn("doSilentCEIPConsent() - {}", INIT_ERROR);
			return;
		}

		synchronized (mutex) {
			initCountlyManager();

			logger.info("doSilentCEIPConsent() - Change the CEIP Enabled to: {}", isCeipEnabledNew);

			countly.startSession();
			countly.updateConsent(isCeipEnabledNew);
			countly.endSession();

			if (isCeipEnabledNew) {
				startHeartBeat();
			} else {
				stopHeartBeat();
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void run() {
		if (!isAnalyticsInitialized) {
			logger.warn("run() - {}", INIT_ERROR);
			return;
		}

		try {
			logger.debug("run() - start ");

			// Consent is checked on every tick, so a still-scheduled heartbeat sends nothing once
			// consent is withdrawn.
			if (!Boolean.TRUE.equals(isCEIPEnabled())) {
				logger.info("CEIP is disabled.  Not running heartbeat.");
				return;
			}

			String serverID = getServerID();

			synchronized (mutex) {
				logger.info("run() - Running CEIP heartbeat Server ID:{} URL:{}", serverID, applicationURL);

				initCountlyManager();

				countly.startSession();

				// update user properties
				countly.updateUser(getCustomProperties());

				// send the heartbeat event
				countly.sendHeartbeat(heartBeatInterval);

				// update additional UPS information
				Map upsDetails = new HashMap();
				analyseUPS.doUpdateUPSDetails(upsDetails, Math.min(MAX_UPS_DATA_RETRIES, heartBeatInterval), 60);
				if (!upsDetails.isEmpty()) {
					countly.updateUPSInfo(upsDetails);
				}

				countly.endSession();
			}
		} catch (Exception e) {
			// catch everything so the ScheduledExecutorService does not remove it from the queue.
			logger.info("run() - Unable to send Analytics at this stage. Will try again later, PCBE will still function correctly.", e);
		}
		logger.debug("run() - end");
	}


	/**
	 * The interval and the key and salt are loaded before the initialization check. Event mappings
	 * are built even when analytics is not initialized.
	 */
	private AnalyticsService() {

		this.pcbeSettings = DataModelRegistry.getDataModel(IPCBESettings.class);
		assert pcbeSettings != null;

		config = ConfigurationService.getInstance().getConfigurationManager();

		analyseConfiguration = new AnalyseConfiguration(config);

		analyseUPS = new AnalyseUPS();

		loadConfigFromIni();
		loadCountlyConfigFromProperties();

		// analytics is only usable when both key and salt are present
		if (applicationKey != null && applicationSalt != null) {
			isAnalyticsInitialized = true;
		}

		createEventMappingsForCountly();
	}

	/**
	 * Start the heart beat.
	 */
	private void startHeartBeat() {
		logger.debug("startHeartBeat()");

		// cancel current tasks if running
		if (heartBeatFuture != null && !heartBeatFuture.isCancelled()) {
			// false lets a heartbeat that is already running finish its session instead of
			// interrupting it.
			heartBeatFuture.cancel(false);
		}

		logger.info("startHeartBeat() - Starting CEIP service URL:{} start delay:{} minutes, repeat Interval:{} minutes", applicationURL, start, heartBeatInterval);
		// The first run comes after `start` minutes (1), then one run every heartBeatInterval
		// minutes, measured between start times.
		heartBeatFuture = ThreadService.scheduleAtFixedRate(this, start, heartBeatInterval, TimeUnit.MINUTES);
	}

	/**
	 * Stop the heartbeat checking.
	 */
	private void stopHeartBeat() {
		logger.debug("stopHeartBeat()");
		if (heartBeatFuture != null) {
			// The future stays non-null after cancelling; startHeartBeat checks isCancelled before
			// cancelling again.
			heartBeatFuture.cancel(false);
		}
	}

	/**
	 * Loads the heartbeat repeat interval from the ini file.
	 */
	private void loadConfigFromIni() {
		IntRangeSetValidator rangeValidator = new IntRangeSetValidator();
		rangeValidator.add(MIN_HEARTBEAT_REPEAT, MAX_HEARTBEAT_REPEAT);
		// A missing entry yields null, and the resulting NullPointerException, like a
		// ConversionException, keeps the 7-day default.
		rangeValidator.setNullsAllowed(true);

		try {
			heartBeatInterval = config.getInt("CustomerExperienceImprovement", "CEIPRepeatInterval", rangeValidator).longValue();
			logger.info("loadConfigfromIni() - using value {}={} from ini file", "CEIPRepeatInterval", heartBeatInterval);
		} catch (ConversionException | NullPointerException e) {
			// we will use default repeat
			logger.trace("loadConfigFromIni() - using default repeat");
		}
	}


	/**
	 * This method loads the relevant properties from the property file
	 */
	private void loadCountlyConfigFromProperties() {
		logger.debug("loadCountlyConfigFromProperties() - start");
		// Get data from properties file
		Properties properties = new Properties();

		// The resource name is resolved relative to this class's package.
		try (InputStream inputStream = this.getClass().getResourceAsStream("analytics.properties")) {
			properties.load(inputStream);
			logger.info("loadCountlyConfigFromProperties() - successfully read analytics.properties");
			this.applicationKey = properties.getProperty(PROP_COUNTLY_KEY);
			this.applicationSalt = properties.getProperty(PROP_COUNTLY_SALT);
		} catch (IOException e) {
			logger.error("loadCountlyConfigFromProperties() - could not read analytics.properties file", e);
		}
	}

	/**
	 * Creates the CountlyManager.
	 * @return A new instance of CountlyManager
	 */
	private CountlyManager createCountlyManager() {
		return new CountlyManager();
	}

	/**
	 * The null check runs outside the lock, but every caller shown already holds the reentrant
	 * mutex. hasConsent is set only when the manager is created; later consent changes reach it
	 * through updateConsent.
	 */
	private void initCountlyManager() {

		if (countly != null) {
			logger.debug("initCountlyManager() - Countly already initialized");
			return;
		}

		synchronized (mutex) {

			logger.debug("initCountlyManager() - Create a new Countly manager");

			countly = createCountlyManager();

			countly.setApplicationKey(applicationKey);
			countly.setApplicationSalt(applicationSalt);
			logger.debug("initCountlyManager() - ApplicationURL:{}", applicationURL);
			countly.setApplicationURL(applicationURL);

			String serverID = getServerID();
			logger.debug("initCountlyManager() - serverID:{}", serverID);
			countly.setPowerChuteServerID(serverID);

			String productVersion = getProductVersion();
			logger.debug("initCountlyManager() - PowerchuteVersion:{}", productVersion);
			countly.setPowerChuteVersion(productVersion);

			Boolean ceipEnabled = isCEIPEnabled();
			logger.debug("initCountlyManager() - hasConsent:{}", ceipEnabled);
			countly.setHasConsent(ceipEnabled);
		}
	}

	/**
	 * This method creates an object that represents all of the data we will display in our Countly "User Properties".
	 *
	 * @return the map object with the properties we need for countly.
	 */
	private Map<String, Object> getCustomProperties() {

		logger.debug("getCustomProperties() - start");

		Map<String, Object> pcbeProperties = analyseConfiguration.getCustomProperties();
		// Writes into the map returned by analyseConfiguration. The value may be null while
		// consent is undecided.
		pcbeProperties.put("hasConsented", this.isCEIPEnabled());

		logger.info("getCustomProperties() - CEIP Properties are: {}", pcbeProperties);

		return pcbeProperties;
	}

	private String getServerID() {
		return pcbeSettings.getServerID();
	}

	private String getProductVersion() {
		return pcbeSettings.getProductVersion();
	}


	/**
	 * Keys must equal event.getObjectId().toString() exactly, including the leading dot.
	 */
	private void createEventMappingsForCountly() {
		logger.debug("Creating OID mappings for Events to be sent to Countly");
		oidsToNamesForCountly.put(".3.5.1.5.6.1", "CommunicationEstablished");
		oidsToNamesForCountly.put(".3.5.1.5.6.2", "CommunicationLost");
		oidsToNamesForCountly.put(".3.5.1.5.6.8", "CommunicationNotEstablished");
		oidsToNamesForCountly.put(".3.5.1.5.6.3", "CommunicationLostWhileOnBattery");
		oidsToNamesForCountly.put(".3.5.2.2.10", "UserLoggedOn");
		oidsToNamesForCountly.put(".3.5.2.2.9", "UserLoggedOff");
		oidsToNamesForCountly.put(".3.5.1.4.3", "ShutdownStarting");
	}

}
