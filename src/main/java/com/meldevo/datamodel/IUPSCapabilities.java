/*
 * Declares yes/no capability queries for a UPS, covering optional features, signalling modes and
 * model families, plus two usage lookups keyed by string. setMediumOffer and setCougar are the
 * only setters.
 */
package com.meldevo.datamodel;

public interface IUPSCapabilities {

    final static public String UPS_CAPABILITIES_KEY = "upsCapabilities";

    boolean isGreenModeSupported();



    boolean isSiteWiringFaultSupported();

    boolean isExternalBatteryPacksSupported();

    boolean isBypassVoltageSettingsSupported();

    boolean isFailureBypassSupported();

    boolean isAVRTrimSupported();

    boolean isAVRBoostSupported();

    boolean isMenuReadOnlyPermanentSupported();

    boolean isUpsEnergyUsageSupported();

    boolean isSmartSignaling();

    boolean isSimpleSignalling();

    boolean isShareUPSPresent();

    boolean isLynxDSP();

    boolean isOutputVoltageSettingReadonly();

    boolean isBatteryEventCounterSupported();

    boolean isBatteryTestSupported();

    boolean isBatteryTotalTimeSupported();

    boolean isPredictedLifetimeStatusSupported();

    boolean isAlarmNotificationSupported();

    boolean isColdBootSupported();

    boolean isSensitivitySupported();

    boolean isBatteryExtendedRuntimeSupported();

    boolean isUPSLinkUPS();

    boolean isMicrolinkUPS();

    boolean isBackUPS();

    boolean isMediumOffer();

    void setMediumOffer(boolean mediumOffer);

    boolean isUPSLinkUPSSerialOnly();

    boolean isCougar();

    void setCougar(boolean  newIsCougar);

    /**
     * Takes a combined table and row identifier string, while isUsageSupportedFQUN takes a usage
     * name. Both return a boolean.
     */
    boolean isUsageSupported( String _tableId_rowId );

    boolean isBatteryFWVersionSupported();

    boolean isRTCSupported();

    boolean isBatterySystemDatesSupported();

    public boolean isUsageSupportedFQUN( String usageName );

    public boolean isUPSNameSupported();
}
