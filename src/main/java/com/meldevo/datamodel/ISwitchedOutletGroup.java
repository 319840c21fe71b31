/*
 * Declares one switched outlet group of a UPS, together with the enums used to command, address
 * and interpret it. OutletGroupCommand names the commands, and OutletGroup maps group constants to
 * integer indices. OutletStatusBF_bit decodes an integer status bit field into a list of flags,
 * the element type returned by getOutletStatusAsEnumArrayList. Countdowns, load shed thresholds
 * and times each have Min and Max getters, and some settings can also be given as lists of allowed
 * values. Load shed triggers form a bit field whose flags are the k-prefixed constants.
 */
package com.meldevo.datamodel;

import java.util.ArrayList;
import java.util.List;

public interface ISwitchedOutletGroup {

    /**
     * toString returns the stored "xx"-prefixed string, while getName returns the Java constant
     * name. For example, ON_DELAY.getName() is "ON_DELAY" and ON_DELAY.toString() is
     * "xxon_use_delay".
     */
    public enum OutletGroupCommand{
        NO_ACTION ("xxno action"),
        ON_DELAY ("xxon_use_delay"),
        ON_IMMEDIATELY  ("xxon_no_delay" ),
        OFF_DELAY ("xxoff_use_delay"),
        OFF_IMMEDIATELY ("xxoff_no_delay"),
        SHUTDOWN_DELAY ("xxshutdown_use_delay"),
        SHUTDOWN_IMMEDIATELY ("xxshutdown_no_delay"),
        REBOOT_DELAY ("xxreboot_use_delay"),
        REBOOT_IMMEDIATELY ("xxreboot_no_delay"),
        CANCEL_COMMAND("xxcancel");

        private String name = "";

        private OutletGroupCommand(String _name){
            if( _name != null){
                name = _name;
            }
        }

        @Override
        public String toString(){
            return name;
        }

        /**
         * Unlike OutletStatusBF_bit.getName, this returns name(), the constant's declared name,
         * not the stored string.
         */
        public String getName(){
            return this.name();
        }

        public boolean isNoAction() {
            return this.equals( NO_ACTION );
        }

        public boolean isOnDelay() {
            return this.equals( ON_DELAY );
        }

        public boolean isOnImmediately() {
            return this.equals( ON_IMMEDIATELY );
        }

        public boolean isOffDelay() {
            return this.equals( OFF_DELAY );
        }

        public boolean isOffImmediately() {
            return this.equals( OFF_IMMEDIATELY );
        }

        public boolean isShutdownDelay() {
            return this.equals( SHUTDOWN_DELAY );
        }

        public boolean isShutdownImmediately() {
            return this.equals( SHUTDOWN_IMMEDIATELY );
        }

        public boolean isRebootDelay() {
            return this.equals( REBOOT_DELAY );
        }

        public boolean isRebootImmediately() {
            return this.equals( REBOOT_IMMEDIATELY );
        }

        public boolean isCancelCommand() {
            return this.equals( CANCEL_COMMAND );
        }

        /**
         * True only for the four ...IMMEDIATELY commands. NO_ACTION and CANCEL_COMMAND are neither
         * immediate nor counted by isOffShutdownRebootCommand.
         */
        public boolean isImmediate()  { return isOnImmediately() || isOffImmediately() || isShutdownImmediately() || isRebootImmediately(); }

        /**
         * Covers the delay and immediate variants of off, shutdown and reboot, six constants in
         * all. The ON commands are excluded.
         */
        public boolean isOffShutdownRebootCommand()  { return isOffDelay() || isOffImmediately() || isShutdownDelay() || isShutdownImmediately() || isRebootDelay() || isRebootImmediately();  }

    }

    /**
     * getValue is ordinal minus one, so UNKNOWN is -1, MOG is 0 and each SOGn is n. For example,
     * SOG3 has ordinal 4 and value 3.
     */
    public enum OutletGroup {
        UNKNOWN,
        MOG,
        SOG1,
        SOG2,
        SOG3,
        SOG4,
        SOG5,
        SOG6,
        SOG7,
        SOG8,
        SOG9;

        public int getValue(){
            return this.ordinal()-1;
        }

        /**
         * Searches linearly by getValue. Any value outside -1 to 9 falls back to UNKNOWN, and -1
         * also gives UNKNOWN because that is UNKNOWN's own value. For example, 0 gives MOG and 10
         * gives UNKNOWN.
         */
        public static OutletGroup getEnumConst( int intValue ){
            OutletGroup theReturn = OutletGroup.UNKNOWN;

            for ( OutletGroup c: OutletGroup.values() ){
                if (  c.getValue() == intValue ){
                    theReturn = c;
                    break;
                }
            }

            return theReturn;

        }

    }

    /**
     * Every constant except STATE_NOT_SET holds a single bit, and STATE_NOT_SET holds zero. No
     * constant has 0x20 or 0x40, so those bits in a field map to no flag.
     */
    public enum OutletStatusBF_bit {
        STATE_NOT_SET            ( "StateNotSet",            0x00 ) ,
        STATE_ON                 ( "StateOn",                0x01 ) ,
        STATE_OFF                ( "StateOff",               0x02 ) ,
        PROCESS_REBOOT           ( "ProcessReboot",          0x04 ) ,
        PROCESS_SHUTDOWN         ( "ProcessShutdown",        0x08 ) ,
        PROCESS_SLEEP            ( "ProcessSleep",           0x10 ) ,
        PENDING_LOADSHED         ( "PendingLoadShed",        0x80 ) ,
        PENDING_ON_DELAY         ( "PendingOnDelay",         0x100 ) ,
        PENDING_OFF_DELAY        ( "PendingOffDelay",        0x200 ) ,
        PENDING_ON_AC_PRESENCE   ( "PendingOnACPresence",    0x400 ) ,
        PENDING_ON_MIN_RUNTIME   ( "PendingOnMinRuntime",    0x800 ) ,
        MEMBER_GROUP_PROCESS1    ( "MemberGroupProcess1",    0x1000 );

        private String  name = "";
        private int  uL_BF_value  = 0;

        private OutletStatusBF_bit(String _name, int _bf_value ){
            if( _name != null){
                name = _name;
                uL_BF_value = _bf_value;
            }
        }

        @Override
        public String toString(){
            return name;
        }

        public int  getuLBitFieldValue(){
            return uL_BF_value;
        }

        public String getName(){
            return name;
        }

        /**
         * check against the value in the BF value to see if this status bit is set
         */
        public static boolean isStatusbitSet(long bitFieldValue, OutletStatusBF_bit bit ){
            // True when every bit of the flag's mask is set in the field. For example, 0x105 &
            // 0x04 is 0x04, so PROCESS_REBOOT is set. STATE_NOT_SET has mask 0, so this returns
            // true for it with any field.
            return  bit.uL_BF_value == ( bitFieldValue &   bit.uL_BF_value );

        }

        /**
         * A negative input gives an empty list, and zero gives only STATE_NOT_SET. Any other value
         * gives each non-zero flag whose bit is set, in declaration order, and skips bits no flag
         * owns. For example, 0x103 gives STATE_ON, STATE_OFF and PENDING_ON_DELAY.
         */
        public static ArrayList<OutletStatusBF_bit> getEnumConstArray( int intBitFieldValue ){

            ArrayList<OutletStatusBF_bit> theEnumConstArray = new ArrayList<OutletStatusBF_bit>();

            if (0 > intBitFieldValue) {
                return theEnumConstArray;
            }
            if (0 == intBitFieldValue) {
                theEnumConstArray.add(STATE_NOT_SET);
                return theEnumConstArray;
            }

            for (OutletStatusBF_bit c : values()) {
                //*only* add the enum value for the bit if all of its bits are set in the value
                if ( (c != STATE_NOT_SET) && (c.uL_BF_value == ( intBitFieldValue & c.uL_BF_value ) ))
                    theEnumConstArray.add(c);
            }
            return theEnumConstArray;
        }
    }

    public static final String REBOOTING_KEY              = "Rebooting" ;
    public static final String SHUTTING_DOWN_KEY          = "ShuttingDown" ;
    public static final String SLEEPING_KEY               = "Sleeping" ;
    public static final String LOAD_SHEDDING_KEY          = "LoadShedding" ;
    public static final String TURNING_OFF_KEY            = "TurningOff" ;
    public static final String TURN_OFF_LOAD_SHEDDING_KEY = "TurnOffLoadShedding" ;
    public static final String TURNING_ON_KEY             = "TurningOn" ;

    /**
     * Load shed configuration bit field flags.
     */
    public static final int kUseOffDelay              = 0x01;
    /**
     * Each flag is one bit, and 0x04 is not among them. A configuration value of 0x29 therefore
     * sets kUseOffDelay, kTimeOnbattery and kLoadThreshold.
     */
    public static final int kManualRestartRequired    = 0x02;
    public static final int kTimeOnbattery            = 0x08;
    public static final int kRuntimeRemaining         = 0x10;
    public static final int kLoadThreshold            = 0x20;

    int getOutletGroupIndex();

    void initOutletGroup();

    OutletGroup getOutletGroup();

    int getTurnOffCountdownSetting();

    void setTurnOffCountdownSetting(int turnOffCountdownSetting);

    int getStayOffCountdownSetting();

    void setStayOffCountdownSetting(int stayOffCountdownSetting);

    int getTurnOnCountdownSetting();

    void setTurnOnCountdownSetting(int turnOnCountdownSetting);

    int getMinimumReturnRuntimeSetting();

    void setMinimumReturnRuntimeSetting(int minimumReturnRuntimeSetting);

    int getTurnOffCountdown();

    void setTurnOffCountdown(int turnOffCountdown);

    int getStayOffCountdown();

    int getTurnOnCountdown();

    void setTurnOnCountdown(int turnOnCountdown);

    void setStayOffCountdown(int stayOffCountdown);

    /**
     * Takes the whole load shed configuration as one int, while the enable setters below each take
     * a single boolean.
     */
    void setLoadShedConfigSetting_BF(int bitField_Val);

    boolean isUseOffDelay_supported();

    boolean isManRestartRequired_supported();

    boolean isTimeOnBattery_supported();

    boolean isLoadShed_UseOffDelay_enabled();

    void setLoadShed_UseOffDelay_enabled(boolean newIsLoadShed_UseOffDelay_enabled);

    boolean isLoadShed_ManRestartRequired_enabled();

    void setLoadShed_ManRestartRequired_enabled(boolean newIsLoadShed_ManRestartRequired_enabled);

    void setLoadShedTimeOnBatterySetting(int _sec);

    int getLoadShedTimeOnBatterySetting();

    /**
     * Time on battery, run time remaining, the load thresholds and the countdowns each have their
     * own Min and Max getters, separate from the getter of the setting.
     */
    int getMinLoadShedTimeOnBattery();

    int getMaxLoadShedTimeOnBattery();

    boolean isRunTimeRemaining_supported();

    void setLoadShedRunTimeRemainingSetting(int _sec);

    int getLoadShedRunTimeRemainingSetting();

    int getMinLoadShedRunTimeRemaining();

    int getMaxLoadShedRunTimeRemaining();

    boolean isLoadThreshold_supported();

    boolean isLoadShedThreshold_Pct_supported();

    void setLoadShedThreshold_Pct(int _pct);

    int getLoadShedThreshold_Pct();

    int getMinLoadShedThreshold_Pct();

    int getMaxLoadShedThreshold_Pct();

    boolean isMainOutlet();

    boolean isTargetOutlet();

    void setTargetOutlet( boolean _isTargetOutlet );

    /**
     * Status is returned as a raw int here, and as an enum list or a string array by the next two
     * methods.
     */
    int getOutletStatus();

    ArrayList<OutletStatusBF_bit> getOutletStatusAsEnumArrayList();

    String[] getDescribedOutletStatus();

    String getOutletLabel();

    String getOutletName();

    void setOutletName( String _name );

    boolean isOutletNameSupported();

    boolean ispcbeOutlet();

    void setPCBEOutlet( boolean _ispcbeOutlet);

    boolean isManualTurnOn();

    void setManualTurnOn(boolean manualTurnOn);

    boolean isLoadShedding_supported();

    boolean isRunTimeRemaining_enabled();

    boolean isLoadThreshold_enabled();

    boolean isTimeOnBattery_enabled();

    void setRunTimeRemaining_enabled( boolean _enabled );

    void setLoadThreshold_enabled( boolean _enabled );

    void setTimeOnBattery_enabled( boolean _enabled );

    boolean isLoadRestartThreshold_supported();

    void setLoadRestartThreshold(int _pct);

    int getLoadRestartThreshold();

    int getMinLoadRestartThreshold_Pct();

    int getMaxLoadRestartThreshold_Pct();

    int getMinTurnOffCountdownSetting();

    int getMaxTurnOffCountdownSetting();

    int getMinStayOffCountdownSetting();

    int getMaxStayOffCountdownSetting();

    int getMinTurnOnCountdownSetting();

    int getMaxTurnOnCountdownSetting();

    int getMinMinimumReturnRuntimeSetting();

    int getMaxMinimumReturnRuntimeSetting();

    int getMinTurnOffCountdown();

    int getMaxTurnOffCountdown();

    int getMinStayOffCountdown();

    int getMaxStayOffCountdown();

    int getMinTurnOnCountdown();

    int getMaxTurnOnCountdown();
    
    int getMaxNameLength();
    void setMaxNameLength( int theLength );
    
    void setOutletGroupShutdownIssuedByPCBE(boolean outletGroupShutdownIssuedByPCBE);

    boolean isOutletGroupShutdownIssuedByPCBE();
    
    /**
     * The turn off countdown setting can be given either as an allowed-values list or through min
     * and max setters. isTurnOffCountdownSettingDiscrete returns a boolean for it.
     */
    void setAllowedTurnOffCountdownSettings( List<Integer> allowedTurnOffCountdownSettings );

    List<Integer> getAllowedTurnOffCountdownSettings();

    boolean isTurnOffCountdownSettingDiscrete();

    void setMinTurnOffCountdownSetting(int minTurnOffCountdownSetting);

    void setMaxTurnOffCountdownSetting(int maxTurnOffCountdownSetting);

    void setAllowedTurnOnCountdownSettings(List<Integer> allowedTurnOnCountdownSettings);

    List<Integer> getAllowedTurnOnCountdownSettings();

    void setAllowedMinimumReturnSettings(List<Integer> allowedMinimumReturnSettings);

    List<Integer> getAllowedMinimumReturnSettings();

    boolean isMinimumReturnRuntimeSupported();
    
}
