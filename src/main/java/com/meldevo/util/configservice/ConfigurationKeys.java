/*
 * Holds the fixed key strings for the ini configuration: section names, plain setting keys, and
 * prefixes and suffixes that are joined with a number into indexed keys. No member is computed at
 * run time beyond string concatenation of other constants here. The only members that are not key
 * strings are two int limits and a two-value enum whose toString returns a key name.
 */
package com.meldevo.util.configservice;

public final class ConfigurationKeys {

    /** General settings section name */
    public static final String GENERAL = "General";

    /** Credentials section name */
    public static final String CREDENTIALS = "Credentials";

    /** Scheduled Shutdown section name */
    public static final String SCHEDULED_SHUTDOWN = "ScheduledShutdown";

    /** Errors section name */
    public static final String ERRORS = "Errors";

    /** LostComms Section */
    public static final String LOST_COMMS = "LostComms";

    /** SMTP settings section name */
    public static final String SMTP = "SMTP";

    /** CustomerExperienceImprovement settings section name */
    public static final String CUSTOMER_EXPERIENCE_IMPROVEMENT = "CustomerExperienceImprovement";

    /** Alarm settings section name */
    public static final String ALARM = "Alarm";

    /**  SNMP setting section name */
    public static final String SNMP = "SNMP";
    /**
     * Derived by concatenation: "SNMP" + "v1" gives "SNMPv1", which in turn prefixes the SNMPv1_*
     * keys below, e.g. "SNMPv1_Enabled".
     */
    public static final String SNMPv1 = ConfigurationKeys.SNMP + "v1";

    // SNMP Settings
    /** SNMP discovery port */
    public static final String DISCOVERY_PORT = "SNMP_DiscoveryPort";

    // SNMPv1 Settings
    public static final String SNMPv1_ENABLED = ConfigurationKeys.SNMPv1 + "_Enabled";
    /**
     * Keys ending in "_" take a number appended directly, e.g. SNMPv1_NAME_PROFILE_ + 2 gives
     * "SNMPv1_Name_Profile_2".
     */
    public static final String SNMPv1_NAME_PROFILE_ = ConfigurationKeys.SNMPv1 + "_Name_Profile_";
    public static final String SNMPv1_ACCESSTYPE_PROFILE_ = ConfigurationKeys.SNMPv1 + "_AccessType_Profile_";
    public static final String SNMPv1_NMS_PROFILE_ = ConfigurationKeys.SNMPv1 + "_NMS_Profile_";

    public static final String LOGGING_LEVEL_OVERRIDE = "Logging_Level_Override";

    // SNMPv3 Settings
    public static final String SNMPv3 = "SNMPv3";
    /**
     * SNMPv3 is a literal, not derived from SNMP, so changing SNMP alters the v1 keys but not
     * these.
     */
    public static final String SNMPv3_ENABLED = ConfigurationKeys.SNMPv3 + "_Enabled";
    public static final String SNMPv3_NAME_PROFILE_ = ConfigurationKeys.SNMPv3 + "_Name_Profile_";
    public static final String SNMPv3_AUTH_PROTOCOL_PROFILE_ = ConfigurationKeys.SNMPv3 + "_AUTH_PROTOCOL_Profile_";
    /**
     * The value spells PASSPHRASE in full although the constant name shortens it:
     * SNMPv3_AUTH_PPHRASE_PROFILE_ + 1 gives "SNMPv3_AUTH_PASSPHRASE_Profile_1".
     */
    public static final String SNMPv3_AUTH_PPHRASE_PROFILE_ = ConfigurationKeys.SNMPv3 + "_AUTH_PASSPHRASE_Profile_";
    public static final String SNMPv3_PRIV_PROTOCOL_PROFILE_ = ConfigurationKeys.SNMPv3 + "_PRIV_PROTOCOL_Profile_";
    public static final String SNMPv3_PRIV_PPHRASE_PROFILE_ = ConfigurationKeys.SNMPv3 + "_PRIV_PASSPHRASE_Profile_";
    /**
     * The casing and separators differ from the v1 form: this gives "SNMPv3_ACCESS_TYPE_Profile_"
     * while SNMPv1_ACCESSTYPE_PROFILE_ gives "SNMPv1_AccessType_Profile_", so the two cannot be
     * built from one shared suffix.
     */
    public static final String SNMPv3_ACCESSTYPE_PROFILE_ = ConfigurationKeys.SNMPv3 + "_ACCESS_TYPE_Profile_";

    /**
     * Plain int limits kept beside the SNMPv3 keys, 8 and 32; unlike the other members these are
     * not key strings.
     */
    public static final int SNMPv3_PASSPHRASE_Min = 8;
    public static final int SNMPv3_PASSPHRASE_Max = 32;


    // Indexed settings (add number if required)

    /** Trap Receiver setting section name */
    public static final String TrapReceiver = "TrapReceiver_";
    /**
     * These suffixes begin with "_" so they follow an index with no extra separator, e.g.
     * TrapReceiver + 2 + Port gives "TrapReceiver_2_Port".
     */
    public static final String Enabled = "_Enabled";
    public static final String NMS = "_NMS";
    public static final String Port = "_Port";
    public static final String Type = "_Type";
    public static final String ProfileName = "_ProfileName";
    public static final String SendClearingTrap = "_SendClearingTrap";
    public static final String Delay = "_Delay";
    public static final String RepeatInterval = "_RepeatInterval";
    public static final String RepeatUntilCleared = "_RepeatUntilCleared";
    public static final String RepeatTimes = "_RepeatTimes";
    // Credential settings
    public static final String USERNAME = "username";
    public static final String PASSWORD = "password";
    /** value set if an error occurs trying to retrieve the credentials from the credentials storage */
    public static final String CREDENTIALS_ERROR = "credentials_error";
    public static final String KS_ACCESS_DATA = "KS_Access_Data";

    // Scheduled Shutdown settings
    public static final String SCHEDULED_SHUTDOWN_NAME = "schedule_Name_";
    /**
     * Like the other "_"-ending prefixes, these take a number at the end, e.g.
     * SCHEDULED_SHUTDOWN_START + 3 gives "schedule_Start_3".
     */
    public static final String SCHEDULED_SHUTDOWN_START = "schedule_Start_";
    public static final String SCHEDULED_SHUTDOWN_DURATION = "schedule_Duration_Minutes_";
    public static final String SCHEDULED_SHUTDOWN_FREQUENCY = "schedule_Frequency_";
    public static final String SCHEDULED_SHUTDOWN_OUTLET_GROUPS = "schedule_Outlet_Groups_";

    // General settings
    public static final String GENERAL_UI_LANGUAGE = "UI_Language";
    public static final String PCBE_DESC = "PCBE_Description";
    public static final String RETRIES = "Retries";
    public static final String WRITE_TIMEOUT = "WriteTimeout";
    public static final String COMMS_TIMEOUT = "CommsTimeout";
    public static final String TIMEOUT = "Timeout";
    public static final String DEBUG = "Debug";



    // SMTP settings
    public static final String SMTP_CREDENTIAL = "SmtpServerPassword";

    // CEIP settings
    public static final String MODULE_PATH = "Module_Path";
    public static final String CEIP_ID = "CEIPRandomID";
    public static final String CEIP_ENABLED = "CEIPEnabled";
    public static final String CEIP_REPEAT = "CEIPRepeatInterval";

    // Miscellaneous Use Settings not applied to a panel
    public static final String AUTO_UPDATE_ENABLED = "AutoUpdateEnabled";
    public static final String ALARM_SCHEDULE_ENABLED = "AlarmScheduleEnabled";
    public static final String ALARM_SCHEDULE_AT_STARTUP = "AlarmScheduleAtStartup";
    public static final String ALARM_OFF_DURING_HIBERNATION = "AlarmOffDuringHibernation";
    /**
     * Each constant overrides toString, so string conversion yields the key ("AlarmScheduleStart",
     * "AlarmScheduleEnd") while name() still returns "START" or "END"; code that needs the key
     * must use toString, not name.
     */
    public enum AlarmSchedule{
        START {
            @Override
            public String toString() {
                return "AlarmScheduleStart";
            }
        },
        END {
            @Override
            public String toString() {
                return "AlarmScheduleEnd";
            }
        },
    };


}
