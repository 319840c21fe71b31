/*
 * Declares application-level settings: supported interface locales, the power failure condition,
 * scheduled shutdown, write timeout, credentials, the SNMP engine id, permanent storage access and
 * feature flags such as CEIP and auto update. It also holds shared constants for write timeout
 * bounds, calibration results and battery test results. An implementation receives its data source
 * through setDataSource. isLocaleSupported is the only method with a body here, and it checks
 * membership in supportedLanguages.
 */
package com.meldevo.datamodel;

import com.meldevo.m11.arch.component.ComponentID;
import com.meldevo.m11.arch.datasource.IDataSource;
import com.meldevo.m11.arch.storage.IPermanentStorage;
import com.meldevo.m11.arch.storage.StorageEntryException;
import com.meldevo.m11.ds.services.ShutdownBehavior.ScheduleShutdown;

import java.util.Arrays;
import java.util.Locale;
import java.util.Vector;

import org.snmp4j.smi.OctetString;

public interface IPCBESettings {

    /**
     * Locale.CHINA and the pt BR entry carry a country, so only locales with that exact language
     * and country match in isLocaleSupported.
     */
    Locale[] supportedLanguages = {
        Locale.ENGLISH, Locale.CHINA, Locale.JAPANESE, Locale.FRENCH, Locale.GERMAN, Locale.ITALIAN, new Locale("es"), new Locale("pt", "BR")
    };

    /**
     * Each constant stores the lowercase string used by toString and getByName, and that string
     * can differ from the constant name; for example RUNTIMELIMIT uses "run_limit".
     */
    public enum PowerFailureCondition {
        IMMEDIATELY("immediately"),
        TIMED("timed"),
        RUNTIMELIMIT("run_limit"),
        NEVER("never"),
        INVALID("invalid");

        private String  theName = "";

        private PowerFailureCondition(String _name){
            theName = _name;
        }

        @Override
        public String toString(){
            return theName;
        }

        /**
         * Matching is exact and case-sensitive against each toString value, so "timed" gives TIMED
         * but "Timed" gives INVALID. A null name or any unmatched string also gives INVALID.
         */
        public static PowerFailureCondition getByName(String name){
            PowerFailureCondition theReturnValue = PowerFailureCondition.INVALID;

            if( name != null){
                for ( PowerFailureCondition c : PowerFailureCondition.values() ){
                    if ( name.equals( c.toString() )){
                        theReturnValue = c;
                        break;
                    }

                }
            }

            return theReturnValue;
        }

    }


    int getWriteTimeout() throws StorageEntryException;

    public static final String PCBE_SETTINGS_KEY = "pcbeSettings";

    boolean setPowerFailureCondition( PowerFailureCondition powerFailureCondition );

    PowerFailureCondition getPowerFailureCondition();

    String getPowerFailureConditionString();

    String getServerName();

    String getOSInfo();

    String getProductVersion();

    String getBuildNumber();

    String getApplicationDirectory();

    void setDataSource( IDataSource apcDataSource );

    String getUPSCommunicationPort();

    boolean isShowShutdownWizard();

    void setShowShutdownWizard();

    int getCommunicationType();

    boolean isSmartSignaling();

    boolean isShareUPSPresent();

    String getContactName();

    String getSystemLocation();

    Integer getProtocolId();

    void setProtocolId(int type);

    /**
     * Pattern letters give day name, month name, day of month, 24-hour time, zone and year, in the
     * same layout that Date.toString produces.
     */
    final static  public String SCHEDULED_SHUTDOWN_DATE_FORMAT = "EEE MMM dd HH:mm:ss z yyyy";

    boolean setScheduleShutdown( ScheduleShutdown shutdown );

    ScheduleShutdown getScheduleShutdown() throws StorageEntryException;

    Vector<String> getAvailableJREUpdates();


    void applyJREUpdates(String JavaPatchFile);

    /**
     * Locale.equals compares language, country and variant. So new Locale("pt") is not supported,
     * while new Locale("pt", "BR") is. Locale.ENGLISH has no country, so en_US does not match.
     */
    default boolean isLocaleSupported( Locale  locale) {
        return Arrays.asList(supportedLanguages).contains(locale);
    }

    Locale getLocale();

    void setLocale(Locale locale);

    boolean isOEM() throws com.meldevo.datamodel.DataModelException;

    boolean isClubAPC() throws com.meldevo.datamodel.DataModelException;
    
    boolean isJPBackUPS() throws com.meldevo.datamodel.DataModelException;
    
    boolean isWW() throws com.meldevo.datamodel.DataModelException;    

    void upgradeScheduleShutdown() throws StorageEntryException;

    String readWindowsRegistry(String hive, String value);

    /**
     * Bounds for the write timeout. Both default constants below, 2 and 10, fall inside the 2 to
     * 30 range.
     */
    public static final int MIN_WRITE_TIMEOUT      = 2;

    public static final int MAX_WRITE_TIMEOUT      = 30;

    public final static int NON_OEM_DEFAULT_WRITE_TIMEOUT      = 2;

    public final static int OEM_DEFAULT_WRITE_TIMEOUT          = 10;

    public final static int OEM_DEFAULT_COMMS_TIMEOUT          = 30;

    /**
     *  Last calibration result codes.
     */
    public static final int LAST_CALIBRATION_RESULT_UNKNOWN   = 1;
    public static final int LAST_CALIBRATION_RESULT_COMPLETED = 2;
    public static final int LAST_CALIBRATION_RESULT_CANCELLED = 3;

    /**
     *  readable states for string only battery results
     */
    public static final String GOOD_BATTERY               = "OK";
    /**
     * Each result code is a distinct string, so a result string matches at most one of these
     * constants.
     */
    public static final String BATTERY_TEST_FAILED        = "BT";
    public static final String INVALID_TEST_DUE_TO_OVERLOAD  = "NG";
    public static final String NO_TEST_RESULT             = "NO";
    public static final String REFUSED_TEST               = "NA";
    public static final String TEST_IN_PROGRESS           = "IN_PROGRESS";
    public static final String ABORTED           = "ABORTED";

    boolean isAnonymousUser();

    boolean isCloudEnabledUPS();

    String getServerDescription();
    void setServerDescription( String serverDescription );

    String getKSCredentialFromSecureStorage();
    String getKSCredentialFromINI();
    boolean setKSCredentialToSecureStorage(String credential);
    void deleteKSCredentialFromINI();

    /**
     * The engine id is typed as an snmp4j OctetString, and the setter reports its outcome as a
     * boolean.
     */
    OctetString getSNMPEngineId();
    boolean setSNMPEngineId(OctetString engineId);

    IPermanentStorage getPermanentStorage();
    
    /**
     * containsKey and clearProperty both address a value by component id, section and key name.
     */
    boolean containsKey(ComponentID componentID, String section, String key );
    
    void clearProperty(ComponentID ComponentID, String theSection, String _name );
    String getServerID();

	boolean isShowCEIPPage();

    boolean isCEIPEnabled();
    void setCEIPEnabled(boolean enabled);

    boolean isAutoUpdateConfigured();
    boolean isAutoUpdateEnabled();
    void setAutoUpdateEnabled(boolean enabled);
    boolean isAutoUpdateSupported();

    boolean isJapaneseBuild() throws com.meldevo.datamodel.DataModelException ;
}
