package com.meldevo.util.errorservice;

/*
 * This class will log all the errors encountered with the ini file to a unique section of the configuration file.
 */
public interface ApplicationErrorHandler {
	void setPaused(boolean paused);
	boolean isPaused();
	void clearLog();
	boolean isLogEmpty();
	void waitOnReady();
	void suspend(boolean suspend);
	/**
	 * The entry key is section + "_" + key with dots turned to '_'. For example, General and
	 * section.missing become General_section_missing.
	 */
	void put(String section, String key, Object... params);
	String formatMessage(String key, Object[] arguments);
	void stop();
	
	// Resources file that has all the error messages in it with lookup keys
	public static final String BUNDLE_NAME = "com.meldevo.m11.components.MicroLinkPowerSource.Resources.MicroLinkPowerSourceResources";
	
	// Error message keys that are matched up to the resource bundle keys
	public static final String SECTION_MISSING_KEY = "section.missing";
	/**
	 * These values must match keys in BUNDLE_NAME. An unknown key is shown as the key text itself.
	 */
	public static final String GLOBAL_ENTRIES_KEY = "global.entries";
	public static final String SECTION_EXTRA_KEY = "section.extra";
	public static final String KEY_MISSING_KEY = "key.missing";
	public static final String IP_MISSING_KEY = "ip.missing";
	public static final String INVALID_ENTRY_GROUP = "invalid.entry.group";
	public static final String KEY_DUPLICATE_KEY = "key.duplicate";
	public static final String KEY_DELETED = "key.deleted";
	public static final String INVALID_VALUE = "invalid.value";
	public static final String INVALID_USING_OTHER = "invalid.usingother";
	public static final String INI_MISSING = "ini.missing";
	public static final String REGEX_FAILURE = "regex.failure"; 
	public static final String CONVERSION_FAILURE = "conversion.failure"; 
	public static final String BAD_COMMAND_PARAMS = "bad.command.params";
	public static final String BAD_COMMAND_RESET = "bad.command.reset"; 
	
	// Upper and lower limit constants (upper number in file is always range+1)
	public final static int MIN_SCHEDULE_DURATION = 0;
	public final static int MAX_SCHEDULE_DURATION = 21594;
	
	public final static int MIN_SCHEDULE_FREQUENCY = 0;
	public final static int MAX_SCHEDULE_FREQUENCY = 2;

	public final static int MIN_TRAP_DELAY = 0;
	/**
	 * Written as 99 + 1 to follow the range+1 rule above, so 100 is the stored bound.
	 */
	public final static int MAX_TRAP_DELAY = 99 + 1;
	public final static int MIN_TRAP_REPEAT_INTERVAL = 0;
	public final static int MAX_TRAP_REPEAT_INTERVAL = 99 + 1;
	public final static int MIN_TRAP_REPEAT_TIMES = 0;
	public final static int MAX_TRAP_REPEAT_TIMES = 99 + 1;
	public final static int MIN_PORT_VALUE = 80;
	/**
	 * 80 and 44444 match DEFAULT_HTTP_PORT and the upper end of the SNMP discovery-port range in
	 * ConfigurationValidationTask.
	 */
	public final static int MAX_PORT_VALUE = 44443 + 1;
	public final static int MIN_LOST_COMMS_RETRIES = 3;
	public final static int MAX_LOST_COMMS_RETRIES = 199 + 1;
	public final static int MIN_COMMS_TIMEOUT = 10;
	public final static int MAX_COMMS_TIMEOUT = 599 + 1;
	public final static int MIN_SMTP_TIMEOUT = 20;
	public final static int MAX_SMTP_TIMEOUT = 299 + 1;
}
