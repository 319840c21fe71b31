/*
 * Gathers the agent's settings behind one interface, drawn from two stores. The first is the ini
 * file, reached through the configuration service singleton afresh on each use. The second is the
 * permanent storage passed to the constructor, addressed by component id and key. Private helpers
 * wrap both stores so that a failed read yields null and a failed storage write is logged and
 * returned as false, which lets each getter fall back to a default. Several values are derived
 * rather than stored: the communication type and signaling mode come from the protocol id, and the
 * offer checks and the write-timeout default come from one stored offer string. Scheduled
 * shutdowns move between a ScheduleShutdown object and numbered ini keys, and a schedule kept in
 * permanent storage can be moved into the ini.
 */
package com.meldevo.m11.components.MicroLinkPowerSource.DataModels;

import com.meldevo.datamodel.DataModelException;
import com.meldevo.datamodel.DataModelRegistry;
import com.meldevo.datamodel.IInternalNetwork;
import com.meldevo.datamodel.IPCBESettings;
import com.meldevo.m11.arch.component.ComponentID;
import com.meldevo.m11.arch.datasource.IDataSource;
import com.meldevo.m11.arch.storage.IPermanentStorage;
import com.meldevo.m11.arch.storage.StorageEntryException;
import com.meldevo.m11.ds.services.ShutdownBehavior.ScheduleShutdown;
import com.meldevo.util.IM11ConfigConstants;
import com.meldevo.util.SecurityProvider;
import com.meldevo.util.configservice.ConfigurationKeys;
import com.meldevo.util.configservice.ConfigurationService;
import com.meldevo.util.configservice.configurationmanagers.ConfigurationManager;

import java.io.File;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.TreeSet;
import java.util.UUID;
import java.util.Vector;

import org.apache.commons.lang.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.snmp4j.smi.OctetString;

/**
 * The agent's settings: pcssconfig.ini (through the configuration service) and m11.cfg (permanent storage), under the
 * keys the code names (ConfigurationKeys, IM11ConfigConstants; m11.cfg keys of the MicroLinkPowerSource component).
 */
public class PCBESettings implements IPCBESettings {

    private static final Logger theLogger = LogManager.getLogger(PCBESettings.class);

    /**
     * Component ids that address permanent storage; entries of the power source component and the
     * host are kept under these.
     */
    private static final ComponentID kPowerSourceId = new ComponentID("MicroLinkPowerSource");
    private static final ComponentID kHostId = new ComponentID("host");
    private static final String kOffer = "Offer";
    private static final String kPowerFailureCondition = "PowerFailureCondition";
    private static final String kScheduleShutdown = "ScheduleShutdown";
    /**
     * Subfolder of the application directory that holds the runtime update packages.
     */
    private static final String kJREUpdateFolder = "jre_updates";

    private final IPermanentStorage thePermanentStorage;
    private IDataSource theDataSource;

    public PCBESettings(IPermanentStorage aPermanentStorage) {
        thePermanentStorage = aPermanentStorage;
    }

    // ---------------------------------------------------------------- storage helpers

    private ConfigurationManager ini() {
        // Fetched on every call rather than cached, so each read or write goes to whatever manager
        // the service holds at that moment.
        return ConfigurationService.getInstance().getConfigurationManager();
    }

    private Object read(ComponentID anId, String aKey) {
        try {
            // Any exception, including a missing entry, becomes null, so callers cannot tell a
            // missing value from a failed read.
            return thePermanentStorage.readData(anId, aKey);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns false after logging, so callers can chain it with && and report failure without a
     * try block.
     */
    private boolean write(ComponentID anId, String aKey, Object aValue) {
        try {
            thePermanentStorage.writeData(anId, aKey, aValue);
            return true;
        } catch (Exception e) {
            theLogger.error("Cannot write {}.{}: {}", anId.getID(), aKey, e.toString());
            return false;
        }
    }

    private String readString(ComponentID anId, String aKey, String aDefault) {
        Object value = read(anId, aKey);
        // Non-String values are converted with toString; for example, a stored Boolean false reads
        // as "false".
        return value == null ? aDefault : value.toString();
    }

    private String iniString(String aSection, String aKey) {
        try {
            return ini().getString(aSection, aKey);
        } catch (Exception e) {
            return null;
        }
    }

    private Boolean iniBoolean(String aSection, String aKey) {
        try {
            // Returns null when the key is absent, which lets callers tell "never set" apart from
            // false; read errors also give null.
            return ini().containsKey(aSection, aKey) ? ini().getBoolean(aSection, aKey) : null;
        } catch (Exception e) {
            return null;
        }
    }

    // ---------------------------------------------------------------- ini settings

    public int getWriteTimeout() throws StorageEntryException {
        // The default is computed first because it is the result on every path where the ini value
        // is missing, out of range or unreadable.
        int dflt = isOEMOffer() ? OEM_DEFAULT_WRITE_TIMEOUT : NON_OEM_DEFAULT_WRITE_TIMEOUT;
        try {
            Integer value = ini().getIntWrapper(ConfigurationKeys.LOST_COMMS, ConfigurationKeys.WRITE_TIMEOUT);
            // The limits and defaults are the implemented interface's constants. Both bounds are
            // inclusive, so a value one above MAX_WRITE_TIMEOUT gives the offer's default.
            if (value != null && value >= MIN_WRITE_TIMEOUT && value <= MAX_WRITE_TIMEOUT) {
                return value;
            }
        } catch (Exception e) {
            theLogger.debug("WriteTimeout not usable: {}", e.toString());
        }
        return dflt;
    }

    /** Set while the language is read: an ini error found by that read is formatted in English, not by reading it again. */
    private static final ThreadLocal<Boolean> theReadingLocale = ThreadLocal.withInitial(() -> Boolean.FALSE);

    public Locale getLocale() {
        // A nested call on the same thread while the language is being read returns English
        // without touching the ini again.
        if (theReadingLocale.get()) {
            return Locale.ENGLISH;
        }
        theReadingLocale.set(Boolean.TRUE);
        String tag;
        try {
            tag = iniString(ConfigurationKeys.GENERAL, ConfigurationKeys.GENERAL_UI_LANGUAGE);
        } finally {
            // Cleared in finally so the flag never outlives the read, even when the read ends
            // abruptly.
            theReadingLocale.set(Boolean.FALSE);
        }
        if (tag != null && !tag.isEmpty()) {
            // Underscores are changed to hyphens because forLanguageTag expects hyphens; for
            // example, "de_DE" becomes "de-DE". An empty tag or an unsupported locale falls back
            // to English.
            Locale locale = Locale.forLanguageTag(tag.replace('_', '-'));
            if (isLocaleSupported(locale)) {
                return locale;
            }
        }
        return Locale.ENGLISH;
    }

    public void setLocale(Locale aLocale) {
        if (aLocale != null) {
            // Stored as a hyphenated language tag, which getLocale reads back unchanged.
            ini().setProperty(ConfigurationKeys.GENERAL, ConfigurationKeys.GENERAL_UI_LANGUAGE, aLocale.toLanguageTag());
        }
    }

    public String getServerDescription() {
        String value = iniString(ConfigurationKeys.GENERAL, ConfigurationKeys.PCBE_DESC);
        return value == null ? "" : value;
    }

    public void setServerDescription(String aDescription) {
        ini().setProperty(ConfigurationKeys.GENERAL, ConfigurationKeys.PCBE_DESC, aDescription == null ? "" : aDescription);
    }

    public boolean isAnonymousUser() {
        // The user counts as anonymous only when neither the ini nor the secured storage holds a
        // username.
        return !ini().containsKey(ConfigurationKeys.CREDENTIALS, ConfigurationKeys.USERNAME)
            && read(new ComponentID(SecurityProvider.kComponentId), SecurityProvider.kUsernameKey) == null;
    }

    public String getKSCredentialFromINI() {
        return iniString(ConfigurationKeys.CREDENTIALS, ConfigurationKeys.KS_ACCESS_DATA);
    }

    public void deleteKSCredentialFromINI() {
        ini().clearProperty(ConfigurationKeys.CREDENTIALS, ConfigurationKeys.KS_ACCESS_DATA);
    }

    public String getKSCredentialFromSecureStorage() {
        try {
            return SecurityProvider.getSealedString(thePermanentStorage, new ComponentID(SecurityProvider.kComponentId),
                ConfigurationKeys.KS_ACCESS_DATA, false);
        } catch (Exception e) {
            return null;
        }
    }

    public boolean setKSCredentialToSecureStorage(String aCredential) {
        try {
            SecurityProvider.setSealedString(thePermanentStorage, new ComponentID(SecurityProvider.kComponentId),
                ConfigurationKeys.KS_ACCESS_DATA, aCredential, false);
            return true;
        } catch (Exception e) {
            theLogger.error("Cannot store the key store credential: {}", e.toString());
            return false;
        }
    }

    public boolean containsKey(ComponentID aComponentID, String aSection, String aKey) {
        return ini().containsKey(aSection, aKey);
    }

    public void clearProperty(ComponentID aComponentID, String aSection, String aName) {
        ini().clearProperty(aSection, aName);
    }

    public String getServerID() {
        String id = iniString(ConfigurationKeys.CUSTOMER_EXPERIENCE_IMPROVEMENT, ConfigurationKeys.CEIP_ID);
        // An empty id counts as missing. The first call generates a random UUID and stores it, so
        // every later call returns that same id.
        if (id == null || id.isEmpty()) {
            id = UUID.randomUUID().toString();
            ini().setProperty(ConfigurationKeys.CUSTOMER_EXPERIENCE_IMPROVEMENT, ConfigurationKeys.CEIP_ID, id);
        }
        return id;
    }

    public boolean isShowCEIPPage() {
        // The page is shown while the enabled key is absent or unreadable, meaning the user has
        // not yet answered.
        return iniBoolean(ConfigurationKeys.CUSTOMER_EXPERIENCE_IMPROVEMENT, ConfigurationKeys.CEIP_ENABLED) == null;
    }

    public boolean isCEIPEnabled() {
        return Boolean.TRUE.equals(iniBoolean(ConfigurationKeys.CUSTOMER_EXPERIENCE_IMPROVEMENT, ConfigurationKeys.CEIP_ENABLED));
    }

    public void setCEIPEnabled(boolean anEnabled) {
        ini().setProperty(ConfigurationKeys.CUSTOMER_EXPERIENCE_IMPROVEMENT, ConfigurationKeys.CEIP_ENABLED, anEnabled);
    }

    public boolean isAutoUpdateConfigured() {
        // Configured means the key is present and readable as a boolean, whether it is true or
        // false.
        return iniBoolean(ConfigurationKeys.CUSTOMER_EXPERIENCE_IMPROVEMENT, ConfigurationKeys.AUTO_UPDATE_ENABLED) != null;
    }

    public boolean isAutoUpdateEnabled() {
        return Boolean.TRUE.equals(iniBoolean(ConfigurationKeys.CUSTOMER_EXPERIENCE_IMPROVEMENT, ConfigurationKeys.AUTO_UPDATE_ENABLED));
    }

    public void setAutoUpdateEnabled(boolean anEnabled) {
        ini().setProperty(ConfigurationKeys.CUSTOMER_EXPERIENCE_IMPROVEMENT, ConfigurationKeys.AUTO_UPDATE_ENABLED, anEnabled);
    }

    public boolean isAutoUpdateSupported() {
        return !isOEMOffer();
    }

    // ---------------------------------------------------------------- m11.cfg settings

    public IPermanentStorage getPermanentStorage() {
        return thePermanentStorage;
    }

    public void setDataSource(IDataSource aDataSource) {
        theDataSource = aDataSource;
    }

    public boolean setPowerFailureCondition(PowerFailureCondition aCondition) {
        // null and INVALID are rejected without touching storage, because && stops before write is
        // reached.
        return aCondition != null && aCondition != PowerFailureCondition.INVALID
            && write(kPowerSourceId, kPowerFailureCondition, aCondition.toString());
    }

    public PowerFailureCondition getPowerFailureCondition() {
        PowerFailureCondition c = PowerFailureCondition.getByName(readString(kPowerSourceId, kPowerFailureCondition, null));
        // A stored name that getByName maps to INVALID is read as IMMEDIATELY.
        return c == PowerFailureCondition.INVALID ? PowerFailureCondition.IMMEDIATELY : c;
    }

    public String getPowerFailureConditionString() {
        return getPowerFailureCondition().toString();
    }

    public String getServerName() {
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (Exception e) {
            // If the host name cannot be resolved, "localhost" is reported instead.
            return "localhost";
        }
    }

    public String getOSInfo() {
        // Formatted as "<name> <version> (<arch>)" from the JVM's system properties.
        return System.getProperty("os.name") + " " + System.getProperty("os.version") + " (" + System.getProperty("os.arch") + ")";
    }

    public String getProductVersion() {
        return readString(IM11ConfigConstants.kPicardComponentID, "VersionNum", "1.3.0.000"); // as picard's ProductVersion
    }

    public String getBuildNumber() {
        return readString(IM11ConfigConstants.kPicardComponentID, "BuildNumber", "");
    }

    public String getApplicationDirectory() {
        // Falls back to the JVM's working directory when the host component has no entry.
        return readString(kHostId, "ApplicationDirectory", System.getProperty("user.dir"));
    }

    public String getUPSCommunicationPort() {
        return readString(kPowerSourceId, "SerialPort", "");
    }

    public boolean isShowShutdownWizard() {
        Object value = read(kPowerSourceId, IM11ConfigConstants.kShowShutdownWizard);
        // A missing entry means true, so the wizard keeps showing until setShowShutdownWizard
        // stores false; any other string except "true" (ignoring case) reads as false.
        return value == null || Boolean.parseBoolean(value.toString());
    }

    /** The wizard was shown: don't show it again. */
    public void setShowShutdownWizard() {
        write(kPowerSourceId, IM11ConfigConstants.kShowShutdownWizard, Boolean.FALSE);
    }

    public Integer getProtocolId() {
        Object value = read(kPowerSourceId, IM11ConfigConstants.kProtocolId);
        // A missing or non-Integer entry gives protocol 4.
        return value instanceof Integer ? (Integer) value : Integer.valueOf(4);
    }

    public void setProtocolId(int aType) {
        write(kPowerSourceId, IM11ConfigConstants.kProtocolId, aType);
    }

    /** 1 = serial cable, 2 = USB (from the protocol id). */
    public int getCommunicationType() {
        int protocol = getProtocolId();
        // Only protocols 4, 5 and 7 map to 2. With nothing stored, the default 4 makes the result
        // 2.
        return (protocol == 4 || protocol == 5 || protocol == 7) ? 2 : 1;
    }

    public boolean isSmartSignaling() {
        int protocol = getProtocolId();
        // Only protocols 2 and 3 count as non-smart, so the default 4 gives true.
        return protocol != 2 && protocol != 3;
    }

    public boolean isShareUPSPresent() {
        // Either protocol 3 or a stored "ShareUpsMode" of "Yes" (ignoring case) is enough.
        return getProtocolId() == 3 || "Yes".equalsIgnoreCase(readString(kPowerSourceId, "ShareUpsMode", "No"));
    }

    public String getContactName() {
        return readString(kPowerSourceId, "ContactPerson", "");
    }

    public String getSystemLocation() {
        return readString(kPowerSourceId, "ContactLocation", "");
    }

    /** Writes the enabled entries of an enabled schedule as ini [ScheduledShutdown] schedule_*_<n> (n from 1); the others go. */
    public boolean setScheduleShutdown(ScheduleShutdown aShutdown) {
        if (aShutdown == null) {
            return false;
        }
        ConfigurationManager ini = ini();
        String section = ConfigurationKeys.SCHEDULED_SHUTDOWN;
        SimpleDateFormat format = new SimpleDateFormat(SCHEDULED_SHUTDOWN_DATE_FORMAT, Locale.ENGLISH);
        // The section is cleared first so that keys from an earlier, longer schedule do not
        // linger. A disabled schedule therefore leaves the section empty, and the method still
        // returns true.
        ini.clearSection(section);
        int n = 0;
        // Because the schedule's enable flag is tested in the loop condition, a disabled schedule
        // writes no entries at all.
        for (Iterator it = aShutdown.iterator(); aShutdown.getEnable() && it.hasNext();) {
            ScheduleShutdown.ScheduleEntry entry = (ScheduleShutdown.ScheduleEntry) it.next();
            if (entry.getEnable()) {
                // Only enabled entries advance n, so numbering has no gaps: entries [enabled,
                // disabled, enabled] are written as 1 and 2.
                n++;
                int periodicity = entry.getPeriodicity();
                ini.setProperty(section, ConfigurationKeys.SCHEDULED_SHUTDOWN_NAME + n, entry.getName());
                ini.setProperty(section, ConfigurationKeys.SCHEDULED_SHUTDOWN_START + n, format.format(entry.getStartDate()));
                ini.setProperty(section, ConfigurationKeys.SCHEDULED_SHUTDOWN_DURATION + n, entry.getLengthMinutes());
                // Any periodicity other than daily or weekly is written as the never string.
                ini.setProperty(section, ConfigurationKeys.SCHEDULED_SHUTDOWN_FREQUENCY + n,
                    periodicity == ScheduleShutdown.kDaily ? ScheduleShutdown.kDailyString
                        : periodicity == ScheduleShutdown.kWeekly ? ScheduleShutdown.kWeeklyString : ScheduleShutdown.kNeverString);
                // Outlet groups are joined with single spaces; for example, [1, 3] becomes "1 3".
                ini.setProperty(section, ConfigurationKeys.SCHEDULED_SHUTDOWN_OUTLET_GROUPS + n,
                    StringUtils.join(entry.getTargetedOutletGroups(), ' '));
            }
        }
        return true;
    }

    /**
     * The schedule of ini [ScheduledShutdown]: an enabled entry for each schedule_*_&lt;n&gt; whose start reads in
     * SCHEDULED_SHUTDOWN_DATE_FORMAT (the ini validation reports a start that does not); enabled when it has entries.
     */
    public ScheduleShutdown getScheduleShutdown() throws StorageEntryException {
        ConfigurationManager ini = ini();
        String section = ConfigurationKeys.SCHEDULED_SHUTDOWN;
        SimpleDateFormat format = new SimpleDateFormat(SCHEDULED_SHUTDOWN_DATE_FORMAT, Locale.ENGLISH);
        // Strict parsing rejects dates that would otherwise roll over, such as a thirteenth month,
        // so such an entry is skipped rather than shifted.
        format.setLenient(false);
        ScheduleShutdown shutdown = new ScheduleShutdown();
        // The TreeSet sorts the indices and drops duplicates, so entries are added in ascending
        // order whatever order getEntryIndices returns.
        for (Integer n : new TreeSet<Integer>(ini.getEntryIndices(section))) {
            try {
                String start = iniString(section, ConfigurationKeys.SCHEDULED_SHUTDOWN_START + n);
                Integer minutes = ini.getIntWrapper(section, ConfigurationKeys.SCHEDULED_SHUTDOWN_DURATION + n);
                String frequency = iniString(section, ConfigurationKeys.SCHEDULED_SHUTDOWN_FREQUENCY + n);
                String groups = iniString(section, ConfigurationKeys.SCHEDULED_SHUTDOWN_OUTLET_GROUPS + n);
                ArrayList<Integer> indices = new ArrayList<Integer>();
                // Groups may be separated by commas, semicolons or spaces: "1, 3" gives [1, 3]. A
                // non-numeric group throws and causes the whole entry to be skipped below.
                for (String s : groups == null ? new String[0] : groups.split("[,; ]+")) {
                    if (!s.isEmpty()) {
                        indices.add(Integer.valueOf(s));
                    }
                }
                // An entry without a start is skipped silently. A missing duration becomes 0, and
                // every entry that is read back is enabled.
                if (start != null) {
                    shutdown.addEntry(true, ScheduleShutdown.kDailyString.equalsIgnoreCase(frequency) ? ScheduleShutdown.kDaily
                            : ScheduleShutdown.kWeeklyString.equalsIgnoreCase(frequency) ? ScheduleShutdown.kWeekly : ScheduleShutdown.kNever,
                        format.parse(start), minutes == null ? 0 : minutes, iniString(section, ConfigurationKeys.SCHEDULED_SHUTDOWN_NAME + n), indices);
                }
            } catch (Exception e) {
                // A failure skips only this one entry; the remaining indices are still read.
                theLogger.debug("Scheduled shutdown {} not read: {}", n, e.toString());
            }
        }
        return shutdown;
    }

    /** Moves a schedule that an older version kept in m11.cfg into the ini. */
    public void upgradeScheduleShutdown() throws StorageEntryException {
        Object value = read(kPowerSourceId, kScheduleShutdown);
        // The m11.cfg entry is removed only after setScheduleShutdown returns true, so a value of
        // any other type is left in place.
        if (value instanceof ScheduleShutdown && setScheduleShutdown((ScheduleShutdown) value)) {
            thePermanentStorage.removeData(kPowerSourceId, kScheduleShutdown);
        }
    }

    /** Java runtime update packages waiting in &lt;application directory&gt;/jre_updates. */
    public Vector<String> getAvailableJREUpdates() {
        Vector<String> updates = new Vector<String>();
        // listFiles returns null when the folder is missing or is not a directory, which yields an
        // empty list. Subfolders are skipped, and File.listFiles guarantees no order.
        File[] files = new File(getApplicationDirectory(), kJREUpdateFolder).listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isFile()) {
                    updates.add(f.getName());
                }
            }
        }
        return updates;
    }

    /** Marks a waiting Java runtime update package as the one to install at the next start. */
    public void applyJREUpdates(String aJavaPatchFile) {
        File patch = new File(new File(getApplicationDirectory(), kJREUpdateFolder), aJavaPatchFile);
        // Only an existing regular file inside the update folder is recorded; otherwise only a
        // warning is logged and nothing is stored.
        if (patch.isFile()) {
            write(kHostId, "PendingJREUpdate", patch.getPath());
            theLogger.info("Java runtime update {} will be installed at the next start", patch);
        } else {
            theLogger.warn("No Java runtime update {}", patch);
        }
    }

    private String getOffer() {
        // A missing offer reads as "WW", so a default installation counts as WW and not as OEM.
        return readString(IM11ConfigConstants.kPicardComponentID, kOffer, "WW");
    }

    private boolean isOEMOffer() {
        return "OEM".equalsIgnoreCase(getOffer());
    }

    public boolean isOEM() throws DataModelException {
        return isOEMOffer();
    }

    public boolean isClubAPC() throws DataModelException {
        return "ClubAPC".equalsIgnoreCase(getOffer());
    }

    public boolean isJPBackUPS() throws DataModelException {
        return "JPBackUPS".equalsIgnoreCase(getOffer());
    }

    public boolean isWW() throws DataModelException {
        return "WW".equalsIgnoreCase(getOffer());
    }

    public boolean isJapaneseBuild() throws DataModelException {
        return isJPBackUPS();
    }

    /** The agent runs on Linux: there is no registry, so no value. */
    public String readWindowsRegistry(String aHive, String aValue) {
        return null;
    }

    public boolean isCloudEnabledUPS() {
        IInternalNetwork network = (IInternalNetwork) DataModelRegistry.getDataModel(IInternalNetwork.class);
        // Returns false when no internal network data model is registered.
        return network != null && network.isCloudEnabledUPS();
    }

    public OctetString getSNMPEngineId() {
        String hex = readString(IM11ConfigConstants.kSNMPComponentId, IM11ConfigConstants.kSnmpLocalEngineIDKey, null);
        // Stored as a hex string; a missing or empty entry gives null. setSNMPEngineId stores the
        // same hex form, so a value round-trips.
        return (hex == null || hex.isEmpty()) ? null : OctetString.fromHexString(hex);
    }

    public boolean setSNMPEngineId(OctetString anEngineId) {
        // null is rejected without writing anything.
        return anEngineId != null
            && write(IM11ConfigConstants.kSNMPComponentId, IM11ConfigConstants.kSnmpLocalEngineIDKey, anEngineId.toHexString());
    }
}
