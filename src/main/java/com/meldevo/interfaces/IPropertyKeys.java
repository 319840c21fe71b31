/*
 * Declares string constants and nothing else: there are no methods, no mutable state and no
 * required order of calls. Every field pairs a Java name with a short key text, and blank lines
 * group the keys by topic, such as status readings, units, buttons, page titles, validation
 * messages, energy costs, e-mail settings, shutdown, diagnostics, the about page and battery
 * lifetime. Many key texts use a dotted prefix ("UPS.", "Shutdown.", "Energy.", "Log.",
 * "Diagnostic.") to group related entries, while others are flat words. Code that needs one of
 * these keys refers to the constant, so each key text is written in one place.
 */
package com.meldevo.interfaces;

/**
 * Fields declared in an interface are implicitly public, static and final, so the modifiers below
 * add nothing the language does not already imply. A class that implements this interface can use
 * the names unqualified; other code writes IPropertyKeys.kErrorBoxMsg and so on. Each initializer
 * is a string literal, so each field is a compile-time constant that the compiler copies into
 * every class that uses it. After a value is edited, those classes must be recompiled, or they
 * keep the old text.
 */
public interface IPropertyKeys {
	
	/**
	 * These validation and error keys use a plain k prefix rather than kKey, so the Java name
	 * prefix does not reliably show which group a constant belongs to. Search by the quoted value
	 * when tracing where a key is used.
	 */
	public static final String kErrorBoxMsg = "ErrorBoxMsg";
	public static final String kFieldRequired = "FieldRequired";
	public static final String kNotANumber = "NotANumber";
	public static final String kZeroNotAllowed = "ZeroNotAllowed";
	
	/**
	 * The Java name and the key text need not match: here the name adds "Key" and the value does
	 * not. Renaming a constant changes only source references, while editing the quoted text
	 * changes which entry any lookup by that text finds.
	 */
	public static final String kKeyValueNotFound = "ValueNotFound";
	public static final String kKeyOutputVoltage = "OutputVoltage";
	public static final String kKeyDCOutputVoltage = "DCOutputVoltage";
	public static final String kKeyDCLoadCurrent = "DCLoadCurrent";
	public static final String kKeyDCPowerSystemError = "DCPowerSystemError";
	/**
	 * Unit words sit next to the readings they follow. More unit keys (VDC, Amps, Minutes,
	 * degrees) appear further down, so a unit is not always declared beside its reading.
	 */
	public static final String kKeyVolts = "Volts";
	
	/**
	 * Short general-purpose words follow: answer words, level words and button captions. For the
	 * buttons, the Java name puts the action first (kKeyApplyButton) while the value puts "Button"
	 * first ("ButtonApply"). Copy values as written rather than deriving them from names.
	 */
	public static final String kKeyCharSet = "CharacterSet";		
	public static final String kKeyYes = "Yes";					
	public static final String kKeyNo = "No";					
	public static final String kKeyNone = "None";						
	public static final String kKeyNormal = "Normal";						
	public static final String kKeyReduced = "Reduced";					
	public static final String kKeyLow = "Low";					
	public static final String kKeyMedium = "Medium";					
	public static final String kKeyHigh = "High";					
	public static final String kKeyApplyButton = "ButtonApply";		
	public static final String kKeyCancelButton = "ButtonCancel";	
	public static final String kKeyOKButton = "ButtonOK";	
	public static final String kKeyTestButton = "ButtonTest";	
	public static final String kKeyResetButton = "ButtonReset";	
	
	/**
	 * The tooltip key uses a dotted form, while the energy-format key next to it is a flat word.
	 * The two keys are not related by prefix.
	 */
	public static final String kKeyTooltipRange = "Tooltip.Range";
	public static final String kKeyTooltipEnergyFormatC02 = "EnergyFormatC02";
	
	/**
	 * The battery-status constant's value ends in "SubHeader" although its name does not. Heading
	 * keys elsewhere in this file usually carry that suffix in both name and value.
	 */
	public static final String kKeyBatteryStatus = "BatteryStatusSubHeader";
	public static final String kKeyBattCharge = "BattCharge";
	public static final String kKeyBattVoltage= "BattVoltage";
	
	/**
	 * The singular and plural day words are separate keys. Nothing in this interface chooses
	 * between them for a count, so that choice happens wherever they are used.
	 */
	public static final String kKeyDays = "Days";
	public static final String kKeyDay = "Day";
	public static final String kKeyNever = "Never";
	/**
	 * These expiration keys begin with a digit in their text, which a Java identifier cannot do.
	 * The number therefore follows the kKey prefix in the name. They are declared from the
	 * shortest period (1Day) to the longest (1Year), but declaration order has no meaning to Java.
	 */
	public static final String kKey1DayExpiration = "1DayExpiration";
	public static final String kKey1WeekExpiration = "1WeekExpiration";
	public static final String kKey2WeekExpiration = "2WeekExpiration";
	public static final String kKey1MonthExpiration = "1MonthExpiration";
	public static final String kKey3MonthExpiration = "3MonthExpiration";
	public static final String kKey6MonthExpiration = "6MonthExpiration";
	public static final String kKey1YearExpiration = "1YearExpiration";
	
	/**
	 * There are twelve month keys. Each value is the full month word, and each Java name is that
	 * word with a k prefix, e.g. kMarch holds "March".
	 */
	public static final String kJanuary = "January";
	public static final String kFebruary = "February";
	public static final String kMarch = "March";
	public static final String kApril = "April";
	public static final String kMay = "May";
	public static final String kJune = "June";
	public static final String kJuly = "July";
	public static final String kAugust = "August";
	public static final String kSeptember = "September";
	public static final String kOctober = "October";
	public static final String kNovember = "November";
	public static final String kDecember = "December";
	
	/**
	 * Short forms for years and months are separate keys from the full month names above.
	 */
	public static final String kYearsShort = "YearsShort";
	public static final String kMonthsShort = "MonthsShort";

		
	/**
	 * The enable and disable prompts are a pair; keeping both values distinct matters if they are
	 * shown as alternatives.
	 */
	public static final String kKeyClickToDisable = "ClickToDisable";
	public static final String kKeyClickToEnable = "ClickToEnable";

    /**
     * The model-name key carries a "UPS." prefix while the alarm-state key beside it is flat. Keys
     * grouped on adjacent lines do not always share a prefix.
     */
    public static final String kKeyUnknownAlarmState = "UnknownAlarmState";
    public static final String kKeyUnknownModelName = "UPS.UnknownModelName";
    
    /**
     * The menu and section title keys from here onward are dotted: the part before the dot groups
     * related titles, and the dot is part of the key text, not something Java interprets.
     */
    public static final String kKeySimpleSignallingTitle = "UPS.SimpleName";
        
    public static final String kKeyUPSStatusTitle = "UPS.Status";        
    
    public static final String kKeyOutletSetupMenuTitle = "UPS.OutletSetup";
    public static final String kKeyDiagnosticsTitle = "UPS.Diagnostics";

        
    public static final String kKeyConfigUPSSettingsTitle = "UPS.UPSSettings";
            
    public static final String kKeyBatteryManagementTitle = "UPS.BatteryManagement";       
        
    /**
     * The titles in this block share one dotted prefix that differs from the "UPS." titles above.
     * A title is found by its whole text, so moving a key between groups means changing its prefix
     * as well.
     */
    public static final String kKeyPowerChuteTitle = "PowerChute.PowerChute";
    
    public static final String kKeyConfigEventsTitle = "PowerChute.Events";
    public static final String kKeyEmailSettingsTitle = "PowerChute.EmailSettings";
    public static final String kKeySNMPSettingsTitle = "PowerChute.SNMPSettings";
    public static final String kKeyPreferencesTitle = "PowerChute.Preferences";
    
    public static final String kKeyUpdateCheckTitle = "PowerChute.UpdateCheck";

      
    /**
     * The shutdown titles all share the "Shutdown." prefix. Entries such as Sequence and LoadShed
     * use abbreviated words after the dot, which must be matched exactly.
     */
    public static final String kKeyShutdownTitle = "Shutdown.ServerShutdown";
    public static final String kKeySetUpWizardTitle = "Shutdown.SetUpWizard";
    public static final String kKeyShutdownSettingsTitle = "Shutdown.ShutdownSettings";
    public static final String kKeySequenceTitle = "Shutdown.Sequence";    
    public static final String kKeyLoadSheddingTitle = "Shutdown.LoadShed";    
        
    public static final String kKeyManualShutdownTitle = "Shutdown.ManualShutdown";
    public static final String kKeyShutdownNowTitle = "Shutdown.ShutdownNow";  
    public static final String kKeyScheduledShutdownTitle = "Shutdown.ScheduledShutdown";
    
    /**
     * The energy titles share the "Energy." prefix. Later energy keys in this file also start with
     * "Energy." but continue with more segments, e.g. "Energy.ErrorMsg.DateBefore".
     */
    public static final String kKeyEnergyTitle = "Energy.Management";
    public static final String kKeyEnergyReportingTitle = "Energy.Reporting";
    public static final String kKeyEnergySettingsTitle = "Energy.Settings"; 
    
    /**
     * The logging titles use the "Log." prefix, with separate keys for the view link and for the
     * log itself, e.g. "Log.ViewEventLog" next to "Log.EventLog".
     */
    public static final String kKeyLogTitle = "Log.Logging";
    public static final String kKeyLogViewEventLogTitle = "Log.ViewEventLog";
    public static final String kKeyEventLogTitle = "Log.EventLog";
    public static final String kKeyLogViewDataLogTitle = "Log.ViewDataLog";
    public static final String kKeyDataLogTitle = "Log.DataLog";
	/**
	 * Unlike its neighbours, this value has no "Log." prefix, so any search for keys starting with
	 * "Log." will not find it.
	 */
	public static final String kKeyLogSettingsTitle = "LogSettings";

    /**
     * These are unit keys for readings: percent of VA, DC volts, amps, minutes in singular and
     * plural, and the two temperature scales as separate keys.
     */
    public static final String kKeyPercentVA = "PercentVA";
	public static final String kKeyVDC = "VDC";
	public static final String kKeyAmps = "Amps";
	public static final String kKeyMinutes = "Minutes";
	public static final String kKeyMinute = "Minute";
	public static final String kKeyDegreesC = "DegreesC";
	public static final String kKeyDegreesF = "DegreesF";
	
	/**
	 * Status labels follow. Apart from the template key, the values repeat the Java name without
	 * its kKey prefix, e.g. kKeyUPSLoad holds "UPSLoad". The temperature template key instead
	 * shortens the name to "TempValueTemplate".
	 */
	public static final String kKeySystemStatusSubHeader = "SystemStatusSubHeader";	
	public static final String kKeyDeviceStatus = "DeviceStatus";
	public static final String kKeyUPSLoad = "UPSLoad";
	public static final String kKeyRuntimeRemaining = "RuntimeRemaining";
	public static final String kKeyInternTemp = "InternTemp";
	public static final String kKeyTemperatureValueTemplate = "TempValueTemplate";
	public static final String kKeyLoadPower = "LoadPower";
    public static final String kKeyLoadCurrent = "LoadCurrent";
    /**
     * The cloud-status key and its two state keys share a common leading text. The connected and
     * not-connected states are separate entries rather than one key with a parameter.
     */
    public static final String kKeyCloudCommunicationStatus="CloudCommunicationStatus";
    public static final String kKeyCloudCommunicationStatusConnected="CloudCommunicationStatusConnected";
    public static final String kKeyCloudCommunicationStatusNotConnected="CloudCommunicationStatusNotConnected";
    public static final String kKeySoftwareUpdates="SoftwareUpdates";
	
	/**
	 * There are two power-status headings: one general and one for DC. The input and output
	 * readings that follow are listed under them.
	 */
	public static final String kKeyPowerStatusSubHeader = "PowerStatusSubHeader";
	public static final String kKeyDCPowerStatusSubHeader = "DCPowerStatusSubHeader";
	public static final String kKeyInputVoltage = "InputVoltage";
	public static final String kKeyOutputFreq = "OutputFreq";
	public static final String kKeyInputFreq = "InputFreq";

	/**
	 * These keys share the "DeviceState." prefix. Three use a numeric suffix and two use words.
	 * The suffix is only part of the key text, and nothing here maps those numbers to meanings.
	 */
	public static final String kKeyDeviceStatusOK = "DeviceState.1";
	public static final String kKeyDefaultDeviceStatus = "DeviceState.23";
	public static final String kKeyDCOutputFault = "DeviceState.28";
	public static final String kKeyDeviceStatusUPSCommsLost = "DeviceState.UPSCommsLost";
	public static final String kKeyDeviceStatusUPSOff = "DeviceState.UPSOff";	
	
	/**
	 * Power-setting keys: the bypass limits come in upper, lower and default variants, and the
	 * transfer voltages come in high and low variants.
	 */
	public static final String kKeyPowerSettingsSubHeader = "UPSPowerSettingsHeader"; 
	public static final String kKeyOutputVoltageReadOnlyTooltip = "OutputVoltageReadOnlyTooltip";
	public static final String kKeyUpperBypassLimit = "UpperBypassLimit";
	public static final String kKeyLowerBypassLimit = "LowerBypassLimit";
	public static final String kKeyDefaultBypassLimit = "DefaultBypassLimit";
	public static final String kKeyHighTransferVoltage = "HighTransferVoltage";
	public static final String kKeyLowTransferVoltage = "LowTransferVoltage";
	/**
	 * Sensitivity has a separate NA key beside the normal one, giving an alternative text when the
	 * setting does not apply.
	 */
	public static final String kKeyPowerQSensitivity = "PowerQSensitivity";
	public static final String kKeyPowerQSensitivityNA = "PowerQSensitivityNA";
	
	/**
	 * The general and alarm settings headings are interleaved with the setting keys that belong
	 * under them.
	 */
	public static final String kKeyGeneralSettingsSubHeader = "GeneralSettingsSubHeader"; 
	public static final String kKeyModelName = "ModelName";	
	public static final String kKeyAlarmSettingsSubHeader = "AlarmSettingsSubHeader"; 
	public static final String kKeyAudibleAlarm = "AudibleAlarm";
	public static final String kKeyAudibleAlarmDisableSchedule = "AudibleAlarmDisableSchedule";
	public static final String kKeyAudibleAlarmHibernation = "AudibleAlarmHibernation";
	public static final String kKeyPcbeControlsUps = "PcbeControlsUps";
	public static final String kKeyBatteryInstallationDate = "BatteryInstallationDate";
	public static final String kKeyBatteryPredictedReplacementDate = "BatteryPredictedReplacementDate";
	
	/**
	 * Each threshold group pairs a base key with suffix keys for units, limits and step. Two Java
	 * names here begin with a lower-case "kkey", and Java names are case-sensitive, so callers
	 * must spell them exactly that way.
	 */
	public static final String kKeyOutputLoadThreshold = "OutputLoadThreshold";
	public static final String kkeyOutputLoadThresholdUnits = "OutputLoadThreshold.Units";
	public static final String kkeyOutputLoadThresholdMax = "OutputLoadThreshold.Max";
	public static final String kKeyOutputLoadThresholdMin = "OutputLoadThreshold.Min";
	public static final String kKeyOutputLoadThresholdStep = "OutputLoadThreshold.Step";	
	
	/**
	 * The internal temperature threshold has units, max and min keys but no step key. Its suffixes
	 * are joined with a dot.
	 */
	public static final String kKeyInternalTempThreshold = "InternalTempThreshold";
	public static final String kKeyInternalTempThresholdUnits = "InternalTempThreshold.Units";	
	public static final String kKeyInternalTempThresholdMax = "InternalTempThreshold.Max";	
	public static final String kKeyInternalTempThresholdMin = "InternalTempThreshold.Min";	
	
	/**
	 * In this warning-threshold group, the Max value joins the words with no dot while the Units
	 * and Min values use one. Use the constants directly rather than building these key texts from
	 * a pattern.
	 */
	public static final String kKeyInternalTempWarningThreshold = "InternalTempWarningThreshold";
	public static final String kKeyInternalTempWarningThresholdUnits = "InternalTempWarningThreshold.Units"; 	
	public static final String kKeyInternalTempWarningThresholdMax = "InternalTempWarningThresholdMax";
	public static final String kKeyInternalTempWarningThresholdMin = "InternalTempWarningThreshold.Min";	
	
	/**
	 * The time-on-battery and low-runtime thresholds have only a base key. The two command-file
	 * keys beside them use a k prefix and an "EventActions" value prefix instead.
	 */
	public static final String kKeyTimeOnBatteryThreshold = "TimeOnBatteryThreshold";
	public static final String kKeyLowRuntimeThreshold = "LowRuntimeThreshold";
	public static final String kEventActionsCmdFileMinsSecsUnits = "EventActionsCmdFileMinsSecs";		 
	public static final String kEventActionsCmdFileDurationToolTip = "EventActionsCmdFileDurationToolTip"; 
	
	/**
	 * The LCD warning has a title key and three numbered message keys; the number is part of each
	 * key text.
	 */
	public static final String kKeyLowBatteryThreshold = "LowBatteryThreshold";
	public static final String kKeyLCDReadOnlyWarningTitle = "LCDReadOnlyWarningTitle";
	public static final String kKeyLCDReadOnlyWarning1 = "LCDReadOnlyWarning1";
	public static final String kKeyLCDReadOnlyWarning2 = "LCDReadOnlyWarning2";
	public static final String kKeyLCDReadOnlyWarning3 = "LCDReadOnlyWarning3";
	
	/**
	 * Energy set-up keys follow. The country and date keys use dotted values ("Country.Selection",
	 * "Start.Date", "End.Date"), while the instruction and end-before-start keys are flat.
	 */
	public static final String kEnergyConsumedUpsInstruction = "EnergyConsumedUpsInstruction";
	public static final String kCountrySelection = "Country.Selection";
	public static final String kEnergyCountrySelectionExplainText = "Energy.CountrySelectionExplainText";
	public static final String kStartDate = "Start.Date";
	public static final String kEndDate = "End.Date";
	public static final String kEndDateBeforeStartDate = "EndDateBeforeStartDate";
	public static final String kEnergyCostSubHeading = "Energy.CostSubHeading";
	public static final String kEnergyCO2SubHeading = "Energy.CO2SubHeading";
	public static final String kEnergyTableHeading = "Energy.TableHeading";
	public static final String kEnergyEditCostHistoryInstruction = "Energy.EditCostHistoryInstruction";

	/**
	 * The first five energy error keys share "Energy.ErrorMsg.", and the later ones use
	 * "Energy.Error" with no ErrorMsg segment. A search by prefix for one form misses the other.
	 */
	public static final String kEnergyErrorDateBefore = "Energy.ErrorMsg.DateBefore";
	public static final String kEnergyErrorDateAfter = "Energy.ErrorMsg.DateAfter";
	public static final String kEnergyErrorCost = "Energy.ErrorMsg.Cost";
	public static final String kEnergyErrorCostMaxDecimalPlaces = "Energy.ErrorMsg.CostMaxDecimalPlaces";
	public static final String kEnergyErrorMissingInstallDateEntry = "Energy.ErrorMsg.MissingInstallDateEntry";
	/**
	 * This Java name starts with an upper-case K, so references must use exactly that spelling.
	 */
	public static final String KEnergyErrorCostDecimalSeparator = "Energy.ErrorCostDecimalSeparator";
	public static final String kEnergyErrorCostNotNumeric = "Energy.ErrorCostNotNumeric";
	public static final String kEnergyErrorCostPlusSign = "Energy.ErrorCostPlusSign";
	public static final String kEnergyErrorCostExponentialNumber = "Energy.ErrorCostExponentialNumber";
	public static final String kEnergyErrorDate = "Energy.ErrorDate";
	public static final String kEnergyErrorFormatC02 = "Energy.ErrorFormatC02";

	/**
	 * Table header keys for the energy cost history: one for the date column, one for the cost
	 * column, plus an infinity entry.
	 */
	public static final String kEnergyTableHeaderDate = "Energy.TableHeaderDate";
	public static final String kEnergyTableHeaderCost = "Energy.TableHeaderCost";
	public static final String kEnergyInfinity = "Energy.Infinity";

	/**
	 * Cost, energy and CO2 result labels use two-part dotted values. The per-kWh and weight unit
	 * keys after them are flat, with both long and short weight forms as separate entries.
	 */
	public static final String kKeyCostIncurred = "Cost.Incurred";
	public static final String kKeyEnergyConsumed = "Energy.Consumed";
	public static final String kKeyCO2Emitted = "CO2.Emitted";
	public static final String kCostKWh = "CostKWh";
	public static final String kCO2KWh = "CO2KWh";
	public static final String kKilograms = "Kilograms";
	public static final String kPounds = "Pounds";
	public static final String kKeyKG = "KG";
	public static final String kKeyLB = "LB";
	public static final String kKeyKWH = "KWH";

	/**
	 * The change-country dialog has one title key and two numbered message keys.
	 */
	public static final String kEnergyChangeCountryDialogTitle = "Energy.ChangeCountryDialogTitle";
	public static final String kEnergyChangeCountryDialogMessage1 = "Energy.ChangeCountryDialogMessage1";
	public static final String kEnergyChangeCountryDialogMessage2 = "Energy.ChangeCountryDialogMessage2";

	public static final String kEmailSettingsRequiredTooltip = "EmailSettingsRequiredTooltip";

	public static final String kEMailSettings = "EMailSettings";

	/**
	 * SMTP server keys follow. The port range tooltip uses a k prefix rather than kKey.
	 */
	public static final String kKeySmtpServerHostname = "SmtpServerHostname";
	public static final String kSmtpPortRangeTooltip = "SmtpPortRangeTooltip";
	public static final String kKeySmtpPort = "SmtpPort";
	public static final String kKeySmtpProtocol = "SmtpProtocol";	
	/**
	 * There are three protocol choices (none, TLS, SSL), each with a key of the form
	 * "SmtpProtocol.value." plus a lower-case or upper-case suffix that must be matched as
	 * written.
	 */
	public static final String kKeySmtpProtocolNoneValue = "SmtpProtocol.value.none";
	public static final String kKeySmtpProtocolTLSValue = "SmtpProtocol.value.TLS";
	public static final String kKeySmtpProtocolSSLValue = "SmtpProtocol.value.SSL";
	public static final String kKeySmtpCheckServerIdentityEnabled = "SmtpCheckServerIdentityEnabled";
	
	public static final String kKeyFromEmailAddress = "FromEmailAddress";
	
	public static final String kKeySmtpAuthenticationHeader = "SmtpAuthenticationHeader";
	/**
	 * Authentication keys: the enable flag, the username, and both password and confirmation
	 * entries. The values are key names, not credentials.
	 */
	public static final String kKeySmtpAuthenticationEnabled = "SmtpAuthenticationEnabled";
	public static final String kKeySmtpServerUsername = "SmtpServerUsername";		
	public static final String kKeySmtpServerPwd = "SmtpServerPassword";
	public static final String kKeySmtpServerConfirmPwd = "SmtpServerConfirmPassword";
	
	/**
	 * The contact information heading groups the contact-name and system-location keys.
	 */
	public static final String kKeyContactInformationSubHeader = "ContactInformationSubHeader";
	public static final String kKeyContactName = "ContactName";
	public static final String kKeySystemLocation = "SystemLocation";
	
	/**
	 * Recipient list keys, including separate add and remove instructions.
	 */
	public static final String kKeyEMailRecipients = "EMailRecipients";
	public static final String kKeyAddEmailRecipient = "AddEmailRecipient";
	public static final String kEmailAddEntryInstruction = "EmailAddEntryInstruction";
	public static final String kEmailRemoveEntryInstruction = "EmailRemoveEntryInstruction";
	
	public static final String kEmailMSOAuthInstruction = "EmailMSOAuthInstruction";
	/**
	 * This value is a key name like its neighbours, not an address.
	 */
	public static final String kEmailMSOAuthURL = "EmailMSOAuthURL";
	public static final String kEmailMSOAuthFAQ = "EmailMSOAuthFAQ";
	
	/**
	 * Keys for the test e-mail: a confirmation title and message, then a result title and separate
	 * success and failure keys.
	 */
	public static final String kConfirmTestEmailTitle = "ConfirmTestEmailTitle";
	public static final String kConfirmTestEmailMessage = "ConfirmTestEmailMessage";
	public static final String kTestEmailTitle = "TestEmailTitle";
	public static final String kTestEmailSuccess = "TestEmailSuccess";
	public static final String kTestEmailFail = "TestEmailFail";
	
	/**
	 * Validation message keys for the e-mail settings. Required-field and mismatch cases each have
	 * their own key rather than one shared message with a parameter.
	 */
	public static final String kInvalidIpAddress = "InvalidIpAddress";
	
	public static final String kInvalidSmtpServerHostname = "InvalidSmtpServerHostname";
	public static final String kInvalidSmtpPort = "InvalidSmtpPort";
	public static final String kPwdRequired = "PasswordRequired";
	public static final String kUsernameRequired = "UsernameRequired";
	public static final String kPwdConfirmationRequired = "PasswordConfirmationRequired";
	public static final String kPwdsDoNotMatch = "PasswordsDoNotMatch";
	public static final String kFromEmailAddressRequired = "FromEmailAddressRequired";
	public static final String kSMTPServerHostRequired = "SMTPServerHostRequired";
	/**
	 * The number 10 is part of this key's text; nothing in this interface enforces any limit on
	 * recipients.
	 */
	public static final String kMax10EmailAddresses = "Max10EmailAddresses";		
	public static final String kAllEmailAddressesDeleted = "AllEmailAddressesDeleted";	
	
	public static final String kAddEmailAddress = "AddEmailAddress";
	public static final String kAddEmailAuthentication = "AddEmailAuthentication";	
	public static final String kEmailAddressChecker = "EmailAddressChecker";		
	
	/**
	 * Event and data log keys: the expiration setting, a no-expiration value, and a key for an
	 * unavailable data-log column.
	 */
	public static final String kEventLogConfigurationHeader = "EventLogConfigurationHeader";
	public static final String kKeyEventLogExpiration = "EventLogExpiration";
	public static final String kKeyNoExpiration = "NoExpiration";
	public static final String kKeyDataLogColumnNotAvailable = "DataLogColumnNotAvailable";
	
	/**
	 * Page keys for outlet pages come in pairs: ".TitleOfPage" for the title and ".Header" for the
	 * heading. The outlet-control header breaks this form with a flat, lower-case-first value.
	 */
	public static final String kKeyOutletSetupTitle = "OutletSetup.TitleOfPage";
	public static final String kKeyOutletSetupHeader = "OutletSetup.Header";	
	
	public static final String kKeyOutletSequenceTitle = "OutletSequence.TitleOfPage";
	public static final String kKeyOutletSequenceHeader = "OutletSequence.Header";	
	
	public static final String kKeyLoadShedTitle = "LoadShedding.TitleOfPage";
	public static final String kKeyLoadShedHeader = "LoadShedding.Header";
	
	public static final String kKeyOutletControlTitle = "OutletControl.TitleOfPage";
	public static final String kKeyOutletControlHeader = "headerOutletControl";
		
	/**
	 * Shutdown-now keys follow. Several values end in ".label", and the minutes-seconds key uses a
	 * "PSShutdownNow." prefix.
	 */
	public static final String kShutdownSystemNowHeader = "ShutdownSystemNowHeader";
	
	public static final String kInitiateShutdownSubHeader = "InitiateShutdownSubHeader";
	public static final String kShutdownNowInProgressSubHeader = "ShutdownNowInProgressSubHeader";	
	public static final String kBeginOSShutdown = "BeginOSShutdown";
	public static final String kShutdownNowMinutesSeconds = "PSShutdownNow.MinutesSeconds";
	public static final String kUPSShutdownType = "UPSShutdownType";
	/**
	 * The two turn-on choices share the "TurnOnType." prefix with lower-case suffixes, while their
	 * Java names say "Wakeup" and "Restart" instead.
	 */
	public static final String kDelayedWakeupValue = "TurnOnType.delayed";
	public static final String kManualRestartValue = "TurnOnType.manual";	
	public static final String kWakeupDelay = "WakeupDelay";
	public static final String kWakeupDelayUnits = "WakeupDelay.units";	
	public static final String kPendingShutdownTime = "PendingShutdownTime.label";
	public static final String kSelectedRebootTypeSD = "SelectedRebootTypeSD.label";
	public static final String kSleepTimeTemplate = "SleepTimeTemplate";
	public static final String kPendingSleepTime = "PendingSleepTime.label";		
	
	/**
	 * Confirmation dialogs for starting and cancelling a shutdown each have a title key and a
	 * message key. The cancel title's value does not end in SD as its Java name does.
	 */
	public static final String kConfirmShutdownTitle = "ConfirmShutdownTitle";
	public static final String kConfirmShutdownMessage = "ConfirmShutdownMessage";	
	
	public static final String kConfirmCancelMessageSD = "ConfirmCancelMessageSD";
	public static final String kConfirmCancelTitleSD = "ConfirmCancelShutdownTitle";
	
	//Constants for "Shutdown Now In Progress" screen	
	public static final String kCancelShutdownButton = "CancelShutdownButton";
	
	/**
	 * Diagnostic keys: the unknown result key is dotted, while the bypass and mains-input keys are
	 * flat.
	 */
	public static final String kDiagnosticsUnknownTestResult = "Diagnostic.UnknownTestResult";
	public static final String kBypassSubHeader = "BypassSubHeader";
	public static final String kDiagnosticsMainsInputStatus = "MainsInputStatus";	
	public static final String kDiagnosticsEnableBypass = "EnableBypass";
	public static final String kDiagnosticsDisableBypass = "DisableBypass";
	
	/**
	 * These keys share "Diagnostic.value." with short lower-case suffixes for the selectable
	 * actions. kDiagnosticsCancelCalibrationValue holds only "cancel" after the prefix.
	 */
	public static final String kDiagnosticNoneValue = "Diagnostic.value.none";
	public static final String kDiagnosticsRuntimeValue = "Diagnostic.value.runtime";
	public static final String kDiagnosticsCancelCalibrationValue = "Diagnostic.value.cancel";
	public static final String kDiagnosticsSelfTestValue = "Diagnostic.value.selftest";
	public static final String kDiagnosticsTestAlarmValue = "Diagnostic.value.testalarm";
	
	/**
	 * Headings and last-result labels for the self-test and runtime calibration. Each test has
	 * separate date and status keys.
	 */
	public static final String kDiagnosticsSelfTestHeader = "SelfTestHeader";
	public static final String kDiagnosticsRuntimeCalibrationHeader = "RuntimeCalibrationHeader";	
	public static final String kDiagnosticsSelfTestDate = "SelfTestDate";
	public static final String kDiagnosticsRuntimeCalibDate = "RuntimeCalibDate";
	public static final String kDiagnosticsLastReplaceBatteryTestStatus = "LastReplaceBatteryTestStatus";
	public static final String kDiagnosticsLastRunTimeCalibrationStatus = "LastRunTimeCalibrationStatus";
	
	public static final String kDiagnosticsScheduledDiagnosticsSubHeader = "ScheduledDiagnosticsSubHeader";
	/**
	 * This value ends with a dot, so concatenating a suffix to it forms a dotted key: appending
	 * "A" gives "ScheduledDiagnostics.A". The schedule constant beside it holds "PerformSelfTest",
	 * which does not repeat its Java name.
	 */
	public static final String kDiagnosticsScheduledDiagnosticsKeyPrefix = "ScheduledDiagnostics.";
	public static final String kDiagnosticsSelectBypassAction = "SelectBypassAction";
	public static final String kDiagnosticsSchedule = "PerformSelfTest";
	
	public static final String kDiagnosticsInitiateDiagnosticsSubHeader = "InitiateDiagnosticsSubHeader";	
	public static final String kDiagnosticsSelectDiagnosticAction = "SelectDiagnosticAction";
	/**
	 * This value joins its words with an underscore, unlike the dotted and flat keys around it.
	 */
	public static final String kDiagnosticsPerformDiagnosticControlName = "Diagnostic_name";
	
	/**
	 * There are fourteen result keys sharing "Diagnostic.result." with lower-case suffixes.
	 * Several suffixes are shortened forms of their Java names, so copy them as written.
	 */
	public static final String kDiagnosticsResultInProgress = "Diagnostic.result.inprogress";
	public static final String kDiagnosticsResultPassed = "Diagnostic.result.passed";
	public static final String kDiagnosticsResultCompleted = "Diagnostic.result.completed";
	public static final String kDiagnosticsResultCancelled = "Diagnostic.result.cancelled";
	public static final String kDiagnosticsResultFailed = "Diagnostic.result.failed";
	public static final String kDiagnosticsResultRefused = "Diagnostic.result.refused";
	public static final String kDiagnosticsResultAborted = "Diagnostic.result.aborted";
	public static final String kDiagnosticsResultInvalidState = "Diagnostic.result.invalidstate";
	public static final String kDiagnosticsResultInternalFault = "Diagnostic.result.internalfault";
	public static final String kDiagnosticsResultStateOfCharge = "Diagnostic.result.statofcharge";
	public static final String kDiagnosticsResultLoadChange = "Diagnostic.result.loadchange";
	public static final String kDiagnosticsResultACInputNotAcceptable = "Diagnostic.result.inputnotacceptable";
	public static final String kDiagnosticsResultLoadTooLow = "Diagnostic.result.loadtoolow";
	public static final String kDiagnosticsResultOverChargeInProgress = "Diagnostic.result.overcharge";
	
	/**
	 * The progress keys use "Diagnostic.progress." and cover only the self-test and runtime
	 * calibration.
	 */
	public static final String kDiagnosticsProgressSelfTest = "Diagnostic.progress.selftest";
	public static final String kDiagnosticsProgressRunTimeCalibration = "Diagnostic.progress.runtimecalibration";
	
	/**
	 * Shutdown settings, preferences and help-about pages use the same ".TitleOfPage" and
	 * ".Header" pairs as the outlet pages above.
	 */
	public static final String kKeyShutdownSettingsPageTitle = "ShutdownSettings.TitleOfPage";
	public static final String kKeyShutdownSettingsPageHeader = "ShutdownSettings.Header";
	public static final String kKeyShutdownSettingsCommandFileNoneSelected = "ShutdownSettings.CommandFileNoneSelected";
	
	public static final String kKeyPreferencesPageTitle = "Preferences.TitleOfPage";
	public static final String kKeyPreferencesPageHeader = "Preferences.Header";
	
	public static final String kKeyHelpAboutPageTitle = "HelpAbout.TitleOfPage";
	public static final String kKeyHelpAboutPageHeader = "HelpAbout.Header";
	
	/**
	 * Device information labels for the about page. The heading value is longer than its Java name
	 * and ends in "SubHeader".
	 */
	public static final String kKeyHelpAboutUPSHeader = "UPSInformationParametersSubHeader"; 
	public static final String kKeyUPSModel = "UPSModel";
	public static final String kKeyUPSSku = "UPSSku";
	public static final String kKeyFirmwareRevision = "FirmwareRevision";
	public static final String kKeyManufactureDate = "ManufactureDate";
	public static final String kKeySerialNumber = "SerialNumber";
	public static final String kKeyMultipleBatteryInstallDate = "MultipleBatteryInstallDate";
	public static final String kKeyUPSIdentification = "UPSIdentification";
	public static final String kKeyUSBFirmwareRevision = "USBFirmwareRevision";
	
	/**
	 * Labels for the protected system section: server name, IP address, communication port and
	 * operating system.
	 */
	public static final String kKeyProtectedSystemInformationSubHeader = "ProtectedSystemInformationSubHeader";
	public static final String kKeyServerName = "ServerName";
	public static final String kKeyIpAddress = "IpAddress";
	public static final String kKeyUPSCommunicationPort = "UPSCommunicationPort";
	public static final String kKeyOperatingSystem = "OperatingSystem";
		
	/**
	 * Product version keys, followed by the runtime version and its update-available key.
	 */
	public static final String kKeyProductVersionSubHeader = "ProductVersionSubHeader";
	public static final String kKeyProductVersion = "ProductVersion";
	public static final String kKeyBuildNumber = "BuildNumber";
	public static final String kKeyReleaseNotes = "ReleaseNotes";
	
	public static final String kKeyJreVersion = "JreVersion";
	public static final String kKeyJreUpdateAvailable = "JreUpdateAvailable";

	public static final String kKeyDebugInfoSubHeader = "DebugInfoSubHeader";
	public static final String kKeyDebugInfo = "DebugInfo";		
		
	public static final String kKeyThirdPartySubHeader = "ThirdPartySubHeader";
	public static final String kKeyThirdParty = "ThirdParty";		
		
	public static final String kKeyCopyrightSubHeader = "CopyrightSubHeader";
	public static final String kKeyCopyright = "Copyright";	

	/**
	 * The update-check results are two separate keys, one for no update and one for an available
	 * update.
	 */
	public static final String kNoUpdatesAvailable = "NoUpdatesAvailable";
	public static final String kNewUpdateAvailable = "NewUpdateAvailable";
				
	/**
	 * The login and wizard page keys follow the ".TitleOfPage" and ".Header" form. The error page
	 * repeats that form under a k prefix.
	 */
	public static final String kKeyLoginPageTitle = "Login.TitleOfPage";		
	
	public static final String kKeyShutdownWizardPageTitle = "ShutdownWizard.TitleOfPage";
	public static final String kKeyShutdownWizardWelcomePageHeader = "ShutdownWizard.Header";
	
	public static final String kErrorPageTitle = "ErrorPage.TitleOfPage";		
	public static final String kErrorPageHeader = "ErrorPage.Header";
	
	public static final String kKeyShutdownInProgressName = "ShutdownInProgressName";	
			
	/**
	 * These values are key names for help locations, not paths. Each variant has its own key.
	 */
	public static final String kHelpDirectory = "HelpDirectory";
	public static final String kMicroLinkDirectory = "MicroLinkHelpDirectory";
	public static final String kUPSLinkDirectory = "UPSLinkHelpDirectory";	
	public static final String kSimpleSignalingDirectory = "SimpleSignalingDirectory";
	public static final String kBackUPSDirectory = "BackUPSHelpDirectory";
	
	/**
	 * Battery lifetime states come in near-end and exceeded pairs, each with an "Acknowledged"
	 * variant, so four state keys sit beside the label key.
	 */
	public static final String kKeyBatteryLifeTimeLabel = "BatteryLifeTimeLabel";
	public static final String kKeyBatteryNearEnd = "BatteryLifeTimeNearEnd";
	public static final String kKeyBatteryExceeded = "BatteryLifeTimeExceeded";
	public static final String kKeyBatteryNearEndAcknowledged = "BatteryLifeTimeNearEndAcknowledged";
	public static final String kKeyBatteryExceededAcknowledged = "BatteryLifeTimeExceededAcknowledged";
		
	/**
	 * Battery usage counters and pack counts are kept as separate keys for external, internal and
	 * total packs.
	 */
	public static final String kKeyBatteryEventCounter = "BatteryEventCounter";
	public static final String kKeyBatteryTotalTime = "BatteryTotalTime";
		
	public static final String kKeyBatteryExternalPacks = "BatteryExternalPacks";
	public static final String kKeyBatteryInternalPacks = "BatteryInternalPacks";
	public static final String kKeyBatteryTotalPacks = "BatteryTotalPacks";
	
	/**
	 * Alarm reminder and battery change keys. The change date is split into value, month and year
	 * keys.
	 */
	public static final String kKeyAlarmNotification = "AlarmNotification";
	public static final String kKeyAlarmReminderInterval = "AlarmReminderInterval";
	public static final String kKeyBatteryChangeValue = "BatteryChangeValue";
	public static final String kKeyBatteryChangeMonth = "BatteryChangeMonth";
	public static final String kKeyBatteryChangeYear = "BatteryChangeYear";
	
	/**
	 * Message keys for the two lifetime warnings. Their text ends in "Message", which keeps them
	 * distinct from the state keys above.
	 */
	public static final String kKeyBatteryLifeTimeNearEndMessage = "BatteryLifeTimeNearEndMessage";
	public static final String kKeyBatteryLifeTimeExceededMessage = "BatteryLifeTimeExceededMessage";
	
	public static final String kKeyBatteryPack = "BatteryPack";
	public static final String kKeyBatteryPackCondition = "BatteryPackCondition";
	public static final String kKeyBatteryCartridgeStatus = "BatteryCartridgeStatus";
	
	/**
	 * These values omit the "Battery" word used in the state keys above, so "LifeTimeNearEnd" and
	 * "BatteryLifeTimeNearEnd" are different entries and cannot be swapped.
	 */
	public static final String kKeyLifeTimeNearEnd = "LifeTimeNearEnd";
	public static final String kKeyLifeTimeExceeded = "LifeTimeExceeded";
	
	/**
	 * This value ends with a dot, so appending a suffix forms a dotted key: "Input.status."
	 * followed by "A" gives "Input.status.A". No suffixes are declared in this interface.
	 */
	public static final String kKeyInputStatusPrefix = "Input.status.";
		
}
