/*
 * Builds a flat map of named analytics properties from the configuration manager and the data
 * models fetched from the registry. The constructor looks up the data models once, and
 * getCustomProperties assembles the map on each call. It always adds the JVM description and a
 * features array, and adds locale and OS info when settings are present. Event lists, outlet group
 * data and scheduled shutdown slots are added only while UPS communication is established. Feature
 * tags collect in one set that the helpers fill and that is written to the map last, so every
 * helper that adds tags must run before that final write.
 */
package com.meldevo.util.analytics;

import com.meldevo.datamodel.DataModelRegistry;
import com.meldevo.datamodel.IEventConfigurator;
import com.meldevo.datamodel.IEventsConfigured;
import com.meldevo.datamodel.IOutletSystem;
import com.meldevo.datamodel.IPCBESettings;
import com.meldevo.datamodel.IScheduledShutdownMonitor;
import com.meldevo.datamodel.ISwitchedOutletGroup;
import com.meldevo.datamodel.IUPSStatus;
import com.meldevo.m11.ds.services.ShutdownBehavior.ScheduleShutdown;
import com.meldevo.util.configservice.ConversionException;
import com.meldevo.util.configservice.configurationmanagers.ConfigurationManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AnalyseConfiguration {
    private final static org.apache.logging.log4j.Logger logger = LogManager.getLogger(AnalyseConfiguration.class);

    private static final String PCBE_LANGUAGE = "PCBELanguage";
    private static final String PCBE_OS_INFO = "PCBEOSInfo";
    private static final String JDK_VERSION = "JDK_Version";
    private static final String SHUTDOWN_EVENTS = "Shutdown_events";
    private static final String SHUTDOWN_EVENT_DELAY = "Shutdown_event_delay";
    private static final String EMAIL_EVENTS = "Email_events";
    private static final String COMMAND_FILE_EVENTS = "Cmd_events";
    private static final String COMMAND_FILE_EVENT_DELAY = "Cmd_event_delay";
    private static final String PCSS_TARGETED_OUTLET_GROUPS = "Targeted_Outlet_Groups";
    private static final String TOTAL_SCHEDULED_SHUTDOWNS = "Total_Scheduled_Shutdowns";
    private static final String SCHEDULED_SHUTDOWN_PREFIX = "Sch_Sd_";
    private static final String PCSS_OUTLET_GROUP = "PCSS_Outlet_Group";
    private static final String SCHEDULED_SHUTDOWN_START = "_Start";
    private static final String SCHEDULED_SHUTDOWN_DURATION = "_Duration";
    private static final String SCHEDULED_SHUTDOWN_FREQUENCY = "_Frequency";
    private static final String SCHEDULED_SHUTDOWN_GROUPS = "_Outlet_Groups";
    private static final String SCHEDULED_SHUTDOWN_DAILY = "Daily";
    private static final String SCHEDULED_SHUTDOWN_WEEKLY = "Weekly";
    private static final String SCHEDULED_SHUTDOWN_ONCE = "Once";
    private static final String FEATURETAGS = "features";
    private static final String LOSTCOMMS_SNMP_ENABLED = "LostCommsEvents_Enabled";
    private static final String LOSTCOMMS_TRAP = "LostComms_Trap";
    private static final String CRITICALEVENT_SNMP_ENABLED = "UPSCriticalEvents_Enabled";
    private static final String CRITICALEVENT_TRAP = "CriticalEvent_Trap";
    private static final String PCSS_OUTLET_GROUP_SET = "PCSS_Outlet_Group_Set";
    private static final String SCHEDULED_SHUTDOWN_ENABLED = "Scheduled_Shutdown_Enabled";
    private static final String LOAD_SHEDDING_ENABLED = "Load_Shedding_Enabled";


    /**
     * Fixed number of schedule slots reported; every call to addScheduledShutdowns writes the keys
     * for indexes 0 and 1 (for example Sch_Sd_0_Start and Sch_Sd_1_Start) even when fewer entries
     * exist, so consumers always see the same key set.
     */
    private static final int MAX_SCHEDULED_SHUTDOWNS_DISPLAYED = 2;
    private IPCBESettings pcbeSettings;
    private IEventConfigurator eventConfigurator;
    private IOutletSystem outletSystem;
    private ConfigurationManager config;
    private IScheduledShutdownMonitor scheduledSDMonitor;
    private IUPSStatus upsStatus;

    /**
     * The assertions only fire when assertions are enabled; otherwise a missing model is stored as
     * null and the null checks in getCustomProperties skip the sections that need it.
     */
    public AnalyseConfiguration(ConfigurationManager configuration) {
        this.pcbeSettings = DataModelRegistry.getDataModel(IPCBESettings.class);
        assert pcbeSettings != null;
        this.eventConfigurator = DataModelRegistry.getDataModel(IEventConfigurator.class);
        assert eventConfigurator != null;
        this.outletSystem = DataModelRegistry.getDataModel(IOutletSystem.class);
        assert outletSystem != null;
        this.scheduledSDMonitor = DataModelRegistry.getDataModel(IScheduledShutdownMonitor.class);
        assert scheduledSDMonitor != null;
        this.upsStatus = DataModelRegistry.getDataModel(IUPSStatus.class);
        assert upsStatus != null;
        this.config = configuration;
    }

    /**
     * The conversion of the configuration to the correct format occurs in this method, by adding in the configuration
     * categories and tags one-by-one into a Java HashMap.
     *
     * @return A HashMap that corresponds to the format of the configuration in the correct analytics format.
     */
    public Map<String, Object> getCustomProperties() {
        logger.debug("getCustomProperties()");
        final Map<String, Object> propertyMap = new HashMap<>();

        // Value is the VM name followed by its version in parentheses; each property falls back to
        // an empty string, so with neither present the value is " ()".
        propertyMap.put(JDK_VERSION,
                System.getProperty("java.vm.name", "")
                        + " ("
                        + System.getProperty("java.vm.version", "")
                        + ")");

        // PCBE Settings
        if (null != pcbeSettings) {
            // The null check covers only the settings object; getLocale() is dereferenced
            // directly.
            propertyMap.put(PCBE_LANGUAGE, pcbeSettings.getLocale().getLanguage());
            propertyMap.put(PCBE_OS_INFO, pcbeSettings.getOSInfo());
        }

        HashSet<String> featureTags = new HashSet<>();

        // The three-argument calls use the INI entry name as the tag, so SNMPv1_Enabled set true
        // adds the tag SNMPv1_Enabled; the four-argument calls map the entry to a different tag,
        // so LostCommsEvents_Enabled set true adds LostComms_Trap.
        if (null != config) {
            addTagFromIniIfEnabled(featureTags, "SNMP", "SNMPv1_Enabled");
            addTagFromIniIfEnabled(featureTags, "SNMP", "SNMPv3_Enabled");
            addTagFromIniIfEnabled(featureTags, "SNMP", LOSTCOMMS_SNMP_ENABLED, LOSTCOMMS_TRAP);
            addTagFromIniIfEnabled(featureTags, "SNMP", CRITICALEVENT_SNMP_ENABLED, CRITICALEVENT_TRAP);
        }

        // Without established communication the map holds only the JVM, PCBE and features
        // properties, and no schedule slot or total keys are written.
        if (null != upsStatus && upsStatus.isCommunicationEstablished() && null != eventConfigurator) {
            IEventsConfigured events = eventConfigurator.getEventsConfigured();
            Map<String, Integer> shutdownEventList = events.getShutdownEvents();
            ArrayList<String> emailEventList = events.getEmailEvents();
            Map<String, Integer> commandFileEventList = events.getCommandFileEvents();

            // Each list is stored as an Object[] snapshot rather than as the live collection.
            propertyMap.put(SHUTDOWN_EVENTS, shutdownEventList.keySet().toArray());
            // Entries with a null delay are dropped, and each remaining entry becomes name:delay
            // with the delay zero-padded to six digits, so an event with delay 120 becomes
            // "name:000120"; a delay above 999999 simply prints all its digits.
            propertyMap.put(SHUTDOWN_EVENT_DELAY, shutdownEventList
                            .entrySet()
                                .stream()
                                .filter(map -> !Objects.isNull(map.getValue()))
                                .map(map -> String.format("%s:%06d", map.getKey(), map.getValue()))
                                .collect(Collectors.toList()).toArray()
            );
            propertyMap.put(EMAIL_EVENTS, emailEventList.toArray());
            propertyMap.put(COMMAND_FILE_EVENTS, commandFileEventList.keySet().toArray());
            propertyMap.put(COMMAND_FILE_EVENT_DELAY, commandFileEventList
                            .entrySet()
                                .stream()
                                .filter(map -> !Objects.isNull(map.getValue()))
                                .map(map -> String.format("%s:%06d", map.getKey(), map.getValue()))
                                .collect(Collectors.toList()).toArray()
            );

            if (null != outletSystem) {
                // set when the outlets have been configured
                if (outletSystem.getOutletsHaveBeenConfigured()) {
                    featureTags.add(PCSS_OUTLET_GROUP_SET);
                }

                // set to the name of the PCBE outlet group (if Enabled)
                final ISwitchedOutletGroup pcbeOutletGroup = outletSystem.getPCBEOutletGroup();
                // Both the group holder and its inner group are checked because the inner group is
                // null while the PCBE outlet group is disabled.
                if (null != pcbeOutletGroup && pcbeOutletGroup.getOutletGroup() != null){  // -NOTE- can be NULL when disabled.
                    propertyMap.put(PCSS_OUTLET_GROUP, pcbeOutletGroup.getOutletGroup().toString());
                }

                // A string representation of the targeted outlets
                Object[] groupNameArray = outletSystem.getTargetOutlets().toArray();
                propertyMap.put(PCSS_TARGETED_OUTLET_GROUPS, groupNameArray);

                // set when the load shedding is enabled for the PCBE outlet group
                if (outletSystem.isLoadSheddingEnabled()) {
                    featureTags.add(LOAD_SHEDDING_ENABLED);
                }

            }
            // Runs last in this block so the schedule tag joins the set before the features array
            // is built.
            addScheduledShutdowns(propertyMap, featureTags);
        }

        // Feature Properties
        logger.debug("feature tags:{}", featureTags);
        propertyMap.put(FEATURETAGS, featureTags.toArray());

        return propertyMap;
    }

    /**
     * Fills each fixed slot with its start, duration, frequency and groups, using "", 0, "" and an
     * empty array when a slot has no entry. The schedule is re-read on every iteration, and the
     * reported total is the entry count from the last read.
     */
    private void addScheduledShutdowns(Map<String, Object> propertyMap, HashSet<String> featureTags) {
        boolean scheduledSDEnabled = false;

        int numScheduledShutdowns = 0;
        // Produces the date as year, month and day, then 24-hour time, abbreviated weekday and
        // time zone, all in the default locale and zone.
        SimpleDateFormat dfm = new SimpleDateFormat("yyyyMMdd HH:mm EEE z");
        for (int i = 0; i < MAX_SCHEDULED_SHUTDOWNS_DISPLAYED; i++) {
            // Only set the values of entries that have been used
            String startTime = "";
            Integer duration = 0;
            String periodicity = "";
            Object[] targetedOutlet = new Object[0];

            if (null != scheduledSDMonitor) {
                ScheduleShutdown schedule = scheduledSDMonitor.getScheduleShutdown();
                numScheduledShutdowns = schedule.numEntries();

                // A disabled schedule leaves every slot at its defaults, yet the total below still
                // reports its entry count.
                if (schedule.getEnable() && numScheduledShutdowns > 0) {
                    scheduledSDEnabled = true;
                    // With one entry, slot 0 is filled and slot 1 keeps its defaults; with three
                    // entries only the first two are reported while the total is 3.
                    if (numScheduledShutdowns > i) {
                        ScheduleShutdown.ScheduleEntry entry = schedule.getEntry(i);
                        final Date startDate = entry.getStartDate();
                        if (startDate != null) {
                            startTime = dfm.format(startDate);
                        }
                        // Convert the length in minutes to int; logs a warning if it does not fit.
                        try {
                            // toIntExact throws ArithmeticException when the minute count is
                            // outside the int range; the catch then leaves the duration at 0.
                            duration = Math.toIntExact(entry.getLengthMinutes());
                        } catch (Exception e) {
                            logger.warn("Problem getting schedule duration: {}", e);
                        }
                        // Periodicity: 0 = daily, 1 = weekly, 2 = once
                        switch (entry.getPeriodicity()) {
                            case 0:
                                // 0 = daily
                                periodicity = SCHEDULED_SHUTDOWN_DAILY;
                                break;
                            case 1:
                                // 1 = weekly
                                periodicity = SCHEDULED_SHUTDOWN_WEEKLY;
                                break;
                            case 2:
                                // 2 = once
                                periodicity = SCHEDULED_SHUTDOWN_ONCE;
                                break;
                            // Any periodicity code other than 0, 1 or 2 is reported as an empty
                            // string.
                            default:
                                periodicity = "";
                                break;
                        }
                        targetedOutlet = entry.getTargetedOutletGroups().toArray();
                    }
                }
            }

            propertyMap.put(SCHEDULED_SHUTDOWN_PREFIX + i + SCHEDULED_SHUTDOWN_START, startTime);
            propertyMap.put(SCHEDULED_SHUTDOWN_PREFIX + i + SCHEDULED_SHUTDOWN_DURATION, duration);
            propertyMap.put(SCHEDULED_SHUTDOWN_PREFIX + i + SCHEDULED_SHUTDOWN_FREQUENCY, periodicity);
            propertyMap.put(SCHEDULED_SHUTDOWN_PREFIX + i + SCHEDULED_SHUTDOWN_GROUPS, targetedOutlet);
        }
        // The tag is added when any iteration saw an enabled schedule with at least one entry.
        if (scheduledSDEnabled) {
            featureTags.add(SCHEDULED_SHUTDOWN_ENABLED);
        }
        // Stays 0 when there is no schedule monitor, because the count is only assigned inside the
        // monitor check.
        propertyMap.put(TOTAL_SCHEDULED_SHUTDOWNS, numScheduledShutdowns);
    }

    /**
     * Add a feature tag if it is found to be present in the ConfigManager.
     */
    private void addTagFromIniIfEnabled(Set<String> featureTags, String category, String entry) {
        // Delegates with the entry name reused as the tag name.
        addTagFromIniIfEnabled(featureTags, category, entry, entry);
    }

    /**
     * Add a feature tag if it is found to be present in the ConfigManager.
     */
    private void addTagFromIniIfEnabled(Set<String> featureTags, String category, String entry, String tag) {
        // A missing entry, a value that cannot be converted, or a null dereference inside the
        // lookup ends silently with no tag and no log message.
        try {
            Boolean enabled = config.getBoolean(category, entry);
            // Boolean.TRUE.equals treats a null result the same as false, so only an explicit true
            // adds the tag.
            if (Boolean.TRUE.equals(enabled)) {
                featureTags.add(tag);
            } else {
                logger.debug("feature tag not true or missing: {}, {}", category, entry);
            }
        } catch (NoSuchElementException | ConversionException | NullPointerException e) {
            // no tag
        }
    }

}
