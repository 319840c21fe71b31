/*
 * Builds the lookup table that maps each data-store OID, in its string form, to a USBRecord that
 * describes how that value is reached over USB. Each record pairs a colon-separated usage path
 * with a small integer (0, 1, 2 or 3), an optional validator and an optional converter, and null
 * fills any slot an item leaves unused. loadTable builds every record, validator and converter
 * anew on each call and returns a new map, so each caller owns its result. loadTable makes no call
 * on the communicator it receives; it only passes it to the validator and converter objects that
 * are constructed with it.
 */
package com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource;

import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.Interfaces.IUPSCommunicator;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.utils.BitmaskConverter;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.utils.DateConverter;
import com.meldevo.m11.components.MicroLinkPowerSource.utils.FWRevValidator;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.utils.FloatConverter;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.utils.FloatValidator;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.utils.HighTransferVoltageVC;
import com.meldevo.m11.components.MicroLinkPowerSource.utils.IntegerValidator;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.utils.KelvinTempConverter;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.utils.LoadPowerConverter;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.utils.LowTransferVoltageVC;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.utils.OutputVoltageSelectionVC;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.utils.SensitivityVC;
import com.meldevo.m11.components.MicroLinkPowerSource.utils.StringValidator;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.utils.StringValidatorConverter;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.utils.TimeConverter;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.utils.ValueValidatorConverter;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.utils.mBPI2IntConverter;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.utils.usb.TestStateConverter;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.ds.environment.EnvironmentFirmwareRevision;
import com.meldevo.m11.ds.environment.contacts.ContactPosition1;
import com.meldevo.m11.ds.environment.contacts.ContactPosition2;
import com.meldevo.m11.ds.environment.contacts.ContactPosition3;
import com.meldevo.m11.ds.environment.contacts.ContactPosition4;
import com.meldevo.m11.ds.environment.humidity.HumidityProbe1;
import com.meldevo.m11.ds.environment.humidity.HumidityProbe2;
import com.meldevo.m11.ds.environment.temperature.TempProbe1;
import com.meldevo.m11.ds.environment.temperature.TempProbe2;
import com.meldevo.m11.ds.powersource.battery.BatteryCapacity;
import com.meldevo.m11.ds.powersource.battery.BatteryVoltage;
import com.meldevo.m11.ds.powersource.battery.InternalBatteryTemp;
import com.meldevo.m11.ds.powersource.battery.LastBatteryReplacementDate;
import com.meldevo.m11.ds.powersource.battery.LoadCurrent;
import com.meldevo.m11.ds.powersource.battery.LoadPower;
import com.meldevo.m11.ds.powersource.battery.LoadPowerPercent;
import com.meldevo.m11.ds.powersource.battery.NumberOfBatteriesConfigurable;
import com.meldevo.m11.ds.powersource.battery.RuntimeRemaining;
import com.meldevo.m11.ds.powersource.bypass.BypassOutputFrequency;
import com.meldevo.m11.ds.powersource.bypass.InBypassByCommand;
import com.meldevo.m11.ds.powersource.bypass.InternalFaultState;
import com.meldevo.m11.ds.powersource.bypass.LowerBypassLimit;
import com.meldevo.m11.ds.powersource.bypass.PutInBypass;
import com.meldevo.m11.ds.powersource.bypass.ReturnFromBypass;
import com.meldevo.m11.ds.powersource.bypass.UpperBypassLimit;
import com.meldevo.m11.ds.powersource.configuration.AlarmDelay;
import com.meldevo.m11.ds.powersource.configuration.AutomaticBatteryTest;
import com.meldevo.m11.ds.powersource.configuration.DelayBeforeReboot;
import com.meldevo.m11.ds.powersource.configuration.DelayBeforeShutdown;
import com.meldevo.m11.ds.powersource.configuration.DelayBeforeStartup;
import com.meldevo.m11.ds.powersource.configuration.HighTransferVoltage;
import com.meldevo.m11.ds.powersource.configuration.LowBatteryRuntime;
import com.meldevo.m11.ds.powersource.configuration.LowTransferVoltage;
import com.meldevo.m11.ds.powersource.configuration.MinimumReturnCapacity;
import com.meldevo.m11.ds.powersource.configuration.OutputVoltageSelection;
import com.meldevo.m11.ds.powersource.configuration.Sensitivity;
import com.meldevo.m11.ds.powersource.configuration.ShutdownDelay;
import com.meldevo.m11.ds.powersource.configuration.TurnOnDelay;
import com.meldevo.m11.ds.powersource.control.LightsTest;
import com.meldevo.m11.ds.powersource.device.AbnormalConditionRegister;
import com.meldevo.m11.ds.powersource.device.DeviceID1;
import com.meldevo.m11.ds.powersource.device.DeviceID2;
import com.meldevo.m11.ds.powersource.diagnostics.TestState;
import com.meldevo.m11.ds.powersource.identification.DecimalFirmwareRevision;
import com.meldevo.m11.ds.powersource.identification.DeviceID;
import com.meldevo.m11.ds.powersource.identification.FirmwareRevision;
import com.meldevo.m11.ds.powersource.identification.ManufactureDate;
import com.meldevo.m11.ds.powersource.identification.Manufacturer;
import com.meldevo.m11.ds.powersource.identification.ModelName;
import com.meldevo.m11.ds.powersource.identification.SerialNumber;
import com.meldevo.m11.ds.powersource.identification.USBFirmwareRevision;
import com.meldevo.m11.ds.powersource.input.InputLineFailCause;
import com.meldevo.m11.ds.powersource.input.InputLineVoltage;
import com.meldevo.m11.ds.powersource.output.OutputFrequency;
import com.meldevo.m11.ds.powersource.output.OutputLineLoad;
import com.meldevo.m11.ds.powersource.output.OutputLineVoltage;
import com.meldevo.m11.ds.powersource.state.ACPresent;
import com.meldevo.m11.ds.powersource.state.BatteryNeedsReplacing;
import com.meldevo.m11.ds.powersource.state.BatteryPresent;
import com.meldevo.m11.ds.powersource.state.Charging;
import com.meldevo.m11.ds.powersource.state.CommunicationsLost;
import com.meldevo.m11.ds.powersource.state.Discharging;
import com.meldevo.m11.ds.powersource.state.LowRuntime;
import com.meldevo.m11.ds.powersource.state.VoltageNotRegulated;
import com.meldevo.m11.ds.powersource.state.usb.Overload;

import java.util.HashMap;

/**
 * Holds only static constants and the static loadTable factory, with no instance state, so a
 * caller never needs to create or keep an object of this class.
 */
public class OIDTableLoader
{
	/* usage specific constants for USB communication */

	private static final Object kNullConverter = null;
	/**
	 * Both placeholders are null and typed as Object, so either can be passed in the validator or
	 * converter slot of any USBRecord. Each call with an empty slot then shows which slot is empty
	 * by name instead of by a bare null.
	 */
	private static final Object kNullValidator = null;

    /**
     * Each usage path is four hexadecimal fields joined by colons. The constants are grouped by
     * their first two fields, and every path in this block shares the same first two fields and
     * differs only in the last two.
     */
    private static final String kUsbUsage_BatteryVolt           = "0x84:0x12:0x84:0x30";
	private static final String kUsbUsage_BatteryTemp           = "0x84:0x12:0x84:0x36";
    private static final String kUsbUsage_BatteryTest           = "0x84:0x12:0x84:0x58";
    private static final String kUsbUsage_RemTimeLimit          = "0x84:0x12:0x85:0x2A";
    private static final String kUsbUsage_BatteryCap            = "0x84:0x12:0x85:0x66";
    private static final String kUsbUsage_RTimeToEmpty          = "0x84:0x12:0x85:0x68";
    private static final String kUsbUsage_BatteryDate           = "0x84:0x12:0x85:0x85";
    private static final String kUsbUsage_RtnBattCap            = "0x84:0x12:0xFF86:0x19";
    private static final String kUsbUsage_SelfTestSchd          = "0x84:0x12:0xFF86:0x1A";
    private static final String kUsbUsage_BatteryCnt            = "0x84:0x12:0xFF86:0x1B";

	/**
	 * These paths share the second field 0x1A. The two transfer-voltage paths here end in the same
	 * last two fields as kUsbUsage_LoVoltageXfr and kUsbUsage_HiVoltageXfr below, but their second
	 * field differs, so all four are distinct strings despite the similar names.
	 */
	private static final String kUsbUsage_InVoltage             = "0x84:0x1A:0x84:0x30";
    private static final String kUsbUsage_InFailCause           = "0x84:0x1A:0xFF86:0x52";
    private static final String kUsbUsage_Sensitivity           = "0x84:0x1A:0xFF86:0x61";
    private static final String kUsbUsage_HighVoltXfer          = "0x84:0x1A:0x84:0x54";
    private static final String kUsbUsage_LowVoltXfer	        = "0x84:0x1A:0x84:0x53";

    /**
     * These paths share the second field 0x1C. Besides the output readings, this block holds the
     * delay, load and bypass-command paths.
     */
    private static final String kUsbUsage_OutVoltage            = "0x84:0x1C:0x84:0x30";
    private static final String kUsbUsage_OutFreq               = "0x84:0x1C:0x84:0x32";
    private static final String kUsbUsage_OutLoad               = "0x84:0x1C:0x84:0x35";
    private static final String kUsbUsage_OutVoltCfg            = "0x84:0x1C:0x84:0x40";
    private static final String kUsbUsage_LoVoltageXfr          = "0x84:0x1C:0x84:0x53";
    private static final String kUsbUsage_HiVoltageXfr          = "0x84:0x1C:0x84:0x54";
    private static final String kUsbUsage_DelayB4Rboot          = "0x84:0x1C:0x84:0x55";
    private static final String kUsbUsage_DelayB4Start          = "0x84:0x1C:0x84:0x56";
    private static final String kUsbUsage_DelayB4Shut           = "0x84:0x1C:0x84:0x57";
    private static final String kUsbUsage_ShutoffDelay          = "0x84:0x1C:0xFF86:0x76";
    private static final String kUsbUsage_TurnOnDelay           = "0x84:0x1C:0xFF86:0x7E";
    private static final String kUsbUsage_LoadCurrent           = "0x84:0x1C:0x84:0x31";
    private static final String kUsbUsage_LoadPower             = "0x84:0x1C:0x84:0x33";
    private static final String kUsbUsage_APCAppPower           = "0x84:0x1C:0xFF86:0x30";
    private static final String kUsbUsage_APCOutputFreqSel      = "0x84:0x1C:0xFF86:0x83";
    private static final String kUsbUsage_APCBypassCmd          = "0x84:0x1C:0xFF86:0x84";

	/**
	 * These paths share the second field 0x04. kUsbUsage_UpsFwRev is registered below under two
	 * different OIDs, so this one path feeds both firmware-revision entries.
	 */
	private static final String kUsbUsage_UpsName				= "0x84:0x04:0x84:0x01";
    private static final String kUsbUsage_AlarmControl			= "0x84:0x04:0x84:0x5A";
    private static final String kUsbUsage_ManName				= "0x84:0x04:0x84:0xFD";
    private static final String kUsbUsage_Product				= "0x84:0x04:0x84:0xFE";
    private static final String kUsbUsage_SerialNo				= "0x84:0x04:0x84:0xFF";
    private static final String kUsbUsage_ManDate				= "0x84:0x04:0x85:0x85";
    private static final String kUsbUsage_UpsName1				= "0x84:0x04:0xFF86:0x27";
    private static final String kUsbUsage_UpsName2				= "0x84:0x04:0xFF86:0x28";
    private static final String kUsbUsage_UpsFwRev				= "0x84:0x04:0xFF86:0x42";
    private static final String kUsbUsage_LightsTest			= "0x84:0x04:0xFF86:0x72";
    private static final String kUsbUsage_UsbFwRev				= "0x84:0x04:0xFF86:0x79";

	/**
	 * These paths share the second field 0x02. Every one of them is registered below with 2 as its
	 * second argument and with null in both the validator and converter slots.
	 */
	private static final String kUsbUsage_Overload              = "0x84:0x02:0x84:0x65";
	private static final String kUsbUsage_DevCommLost           = "0x84:0x02:0x84:0x73";
    private static final String kUsbUsage_RemTimeExp            = "0x84:0x02:0x85:0x43";
    private static final String kUsbUsage_Charging              = "0x84:0x02:0x85:0x44";
	private static final String kUsbUsage_Discharging           = "0x84:0x02:0x85:0x45";
    private static final String kUsbUsage_BattNeedsRep          = "0x84:0x02:0x85:0x4B";
	private static final String kUsbUsage_ACPresent             = "0x84:0x02:0x85:0xD0";
	private static final String kUsbUsage_BattPresent           = "0x84:0x02:0x85:0xD1";
	private static final String kUsbUsage_VoltNotReg            = "0x84:0x02:0x85:0xDB";
    private static final String kUsbUsage_SWFault               = "0x84:0x02:0xFF86:0x80";
    private static final String kUsbUsage_UPSBypass             = "0x84:0x02:0xFF86:0x81";
    private static final String kUsbUsage_UPSInCmdBypass        = "0x84:0x02:0xFF86:0x82";

	/**
	 * These paths start with 0xFF86 instead of 0x84. The two temperature paths end in the same
	 * last two fields, as do the two humidity paths; only the second field (0x07 or 0x08) tells
	 * probe 1 from probe 2.
	 */
	private static final String kUsbUsage_EnvFwRev				= "0xFF86:0x06:0xFF86:0x42";
	private static final String kUsbUsage_EnvTemp1				= "0xFF86:0x07:0x84:0x36";
	private static final String kUsbUsage_EnvHum1				= "0xFF86:0x07:0x84:0x37";
	private static final String kUsbUsage_EnvTemp2				= "0xFF86:0x08:0x84:0x36";
	private static final String kUsbUsage_EnvHum2				= "0xFF86:0x08:0x84:0x37";
    private static final String kUsbUsage_EnvContact            = "0xFF86:0x09:0x84:0x61";

    /**
     * Fills and returns the table in one straight pass with no branches. Keys are kOid.toString()
     * strings rather than the ObjectId objects, so any lookup must use the same string form. If
     * two OIDs ever produced equal strings, the later put would replace the earlier record without
     * any warning.
     */
    public static HashMap<String,USBRecord>    loadTable(IUPSCommunicator theUPSCommunicator)
    {
        // One variable is reused for every entry. This works because each step builds a new
        // USBRecord before its put, so every key gets its own record object; a copied block that
        // left out the new call would store the same record under two keys.
        USBRecord	theRecord = null;
        HashMap<String,USBRecord>   theTable = new HashMap<String,USBRecord>();

        // The second argument is 1 for most readings and settings, including dates, delays and the
        // test entries. It is 0 for identification strings, 2 for the status flags and 3 for the
        // contact closures. FloatConverter gets -2 here, the same argument used for output
        // frequency and load current, while most other float readings use -1.
        theRecord = new USBRecord(  kUsbUsage_BatteryVolt,
                                    1,
                                    kNullValidator,
                                    new FloatConverter(-2));
		theTable.put(BatteryVoltage.kOid.toString(),theRecord);

        // Battery temperature is the only temperature entry that pairs FloatValidator(0,100) with
        // KelvinTempConverter(-1). The environment probes below use KelvinTempConverter(-2) with a
        // lower validator bound of -273.1, so the two temperature setups are not interchangeable.
        theRecord = new USBRecord(  kUsbUsage_BatteryTemp,
                                    1,
                                    new FloatValidator(0,100),
                                    new KelvinTempConverter(-1));
		theTable.put(InternalBatteryTemp.kOid.toString(),theRecord);

        // TestStateConverter takes no arguments, not even the communicator, so this entry gets
        // nothing device-specific here; it has no validator.
        theRecord = new USBRecord(  kUsbUsage_BatteryTest,
                                    1,
                                    kNullValidator,
                                    new TestStateConverter());
		theTable.put(TestState.kOid.toString(),theRecord);

        // one instance serves as both validator and converter
        StringValidatorConverter theLowRuntimeVC = new StringValidatorConverter(theUPSCommunicator, LowBatteryRuntime.kOid,180);
        // The StringValidatorConverter is built from the communicator, the LowBatteryRuntime OID
        // and the number 180. Because the same object fills both slots, any state it keeps is
        // shared between validating and converting. The same pattern repeats below with 15 for
        // minimum return capacity and 60 for turn-on delay.
        theRecord = new USBRecord(  kUsbUsage_RemTimeLimit,
                                    1,
                                    theLowRuntimeVC,
                                    theLowRuntimeVC);
        theTable.put(LowBatteryRuntime.kOid.toString(),theRecord);
		
		// Battery capacity uses FloatConverter(-1), as do input voltage, output voltage, output
		// load, load percent and both humidity probes.
		theRecord = new USBRecord(  kUsbUsage_BatteryCap,
                                    1,
                                    kNullValidator,
                                    new FloatConverter(-1));
		theTable.put(BatteryCapacity.kOid.toString(),theRecord);

        // TimeConverter(1,0) appears only here, for remaining runtime, and this entry has no
        // validator.
        theRecord = new USBRecord(  kUsbUsage_RTimeToEmpty,
                                    1,
                                    kNullValidator,
                                    new TimeConverter(1,0));
		theTable.put(RuntimeRemaining.kOid.toString(),theRecord);

        // DateConverter takes no arguments. The manufacture date entry below gets its own separate
        // DateConverter instance of the same type.
        theRecord = new USBRecord(  kUsbUsage_BatteryDate,
                                    1,
                                    kNullValidator,
                                    new DateConverter());
		theTable.put(LastBatteryReplacementDate.kOid.toString(),theRecord);

        // This follows the same both-slots pattern as the low-runtime entry, with its own instance
        // and 15 as the third constructor argument.
        StringValidatorConverter theReturnCapacityVC = new StringValidatorConverter(theUPSCommunicator, MinimumReturnCapacity.kOid, 15);
        theRecord = new USBRecord(  kUsbUsage_RtnBattCap,
                                    1,
                                    theReturnCapacityVC,
                                    theReturnCapacityVC);
        theTable.put(MinimumReturnCapacity.kOid.toString(),theRecord);

        // The two arrays are paired by position, so they must keep the same length and order:
        // "OFF" goes with 0, "ON" with 1, "168" with 2 and "336" with 3. Inserting a string
        // without inserting its integer at the same index would shift every later pair.
        ValueValidatorConverter theSelfTestVC = new ValueValidatorConverter (new String[]  {    "OFF",
                                                                                    "ON",
                                                                                    "168",
                                                                                    "336"   },
                                                                new Integer[]  { 0,1,2,3});
        theRecord = new USBRecord(  kUsbUsage_SelfTestSchd,
                                    1,
                                    theSelfTestVC,
                                    theSelfTestVC);
        theTable.put(AutomaticBatteryTest.kOid.toString(),theRecord);
	    
		// The battery count entry has an IntegerValidator built from the communicator and its own
		// OID, but no converter. That validator is the only per-item object this entry carries.
		theRecord = new USBRecord(  kUsbUsage_BatteryCnt,
                                    1,
                                    new IntegerValidator(theUPSCommunicator, NumberOfBatteriesConfigurable.kOid),
                                    kNullConverter);
		theTable.put(NumberOfBatteriesConfigurable.kOid.toString(),theRecord);

		theRecord = new USBRecord(  kUsbUsage_InVoltage,
                                    1,
                                    kNullValidator,
                                    new FloatConverter(-1));
		theTable.put(InputLineVoltage.kOid.toString(),theRecord);

		// The fail-cause letters are paired by position with integers that run 0 to 5 and then
		// jump to 10, so a letter's code cannot be taken from its index. For example, "T" sits at
		// index 4 and maps to 4, but "K" sits at index 6 and maps to 10.
		ValueValidatorConverter theFailCauseVC = new ValueValidatorConverter (new String[]  {"O","L", "H", "R", "T", "S", "K" },
                                                                new Integer[]  { 0, 1,  2,   3,   4,   5,   10});
		theRecord = new USBRecord(  kUsbUsage_InFailCause,
                                    1,
                                    theFailCauseVC,
                                    theFailCauseVC);
		theTable.put(InputLineFailCause.kOid.toString(),theRecord);

		// SensitivityVC fills both slots. Like the other custom VC classes in this table, it is
		// built from the communicator and the OID it is registered under.
		SensitivityVC theSensitivityVC = new SensitivityVC(theUPSCommunicator,Sensitivity.kOid);
		theRecord = new USBRecord(  kUsbUsage_Sensitivity,
                                    1,
                                    theSensitivityVC,
                                    theSensitivityVC);
		theTable.put(Sensitivity.kOid.toString(),theRecord);

        // The upper bypass limit uses the 0x1A-group path kUsbUsage_HighVoltXfer, with a
        // HighTransferVoltageVC in both slots. The HighTransferVoltage OID further down uses the
        // 0x1C-group path kUsbUsage_HiVoltageXfr, with an mBPI2IntConverter and no validator. When
        // editing, keep each OID with its own path and objects.
        HighTransferVoltageVC theUpperBypassVC = new HighTransferVoltageVC(theUPSCommunicator,UpperBypassLimit.kOid);
        theRecord = new USBRecord(  kUsbUsage_HighVoltXfer,
                                    1,
                                    theUpperBypassVC,
                                    theUpperBypassVC);
		theTable.put(UpperBypassLimit.kOid.toString(),theRecord);

		// The lower bypass limit uses a LowTransferVoltageVC on the 0x1A-group path. The
		// LowTransferVoltage OID below gets a separate LowTransferVoltageVC instance on the
		// 0x1C-group path, so the two entries never share one object.
		LowTransferVoltageVC theLowerBypassVC = new LowTransferVoltageVC(theUPSCommunicator, LowerBypassLimit.kOid);
		theRecord = new USBRecord(  kUsbUsage_LowVoltXfer,
                                    1,
                                    theLowerBypassVC,
                                    theLowerBypassVC);
		theTable.put(LowerBypassLimit.kOid.toString(),theRecord);

		theRecord = new USBRecord(  kUsbUsage_OutVoltage,
                                    1,
                                    kNullValidator,
                                    new FloatConverter(-1));
		theTable.put(OutputLineVoltage.kOid.toString(),theRecord);
		
        theRecord = new USBRecord(  kUsbUsage_OutFreq,
                                    1,
                                    kNullValidator,
                                    new FloatConverter(-2));
		theTable.put(OutputFrequency.kOid.toString(),theRecord);

		// Output load gets FloatValidator bounds of 0 and 200, twice the upper bound of the 0 and
		// 100 pair used for load current and load percent.
		theRecord = new USBRecord(  kUsbUsage_OutLoad,
                                    1,
                                    new FloatValidator(0,200),
                                    new FloatConverter(-1));
		theTable.put(OutputLineLoad.kOid.toString(),theRecord);

        // OutputVoltageSelectionVC fills both slots. Its OID, OutputVoltageSelection, is also one
        // of the two OIDs passed to LoadPowerConverter below, so the same OID is both a key here
        // and an input to another entry's converter.
        OutputVoltageSelectionVC theOutputVoltageVC = new OutputVoltageSelectionVC(theUPSCommunicator, OutputVoltageSelection.kOid);
        theRecord = new USBRecord(  kUsbUsage_OutVoltCfg,
                                    1,
                                    theOutputVoltageVC,
                                    theOutputVoltageVC);
        theTable.put(OutputVoltageSelection.kOid.toString(),theRecord);

        LowTransferVoltageVC theLowTransferVC = new LowTransferVoltageVC(theUPSCommunicator, LowTransferVoltage.kOid);
        theRecord = new USBRecord(  kUsbUsage_LoVoltageXfr,
                                    1,
                                    theLowTransferVC,
                                    theLowTransferVC);
		theTable.put(LowTransferVoltage.kOid.toString(),theRecord);

        // This entry has no validator, and mBPI2IntConverter is used only here and for the
        // shutdown delay, each with its own instance.
        theRecord = new USBRecord(  kUsbUsage_HiVoltageXfr,
                                    1,
                                    kNullValidator,
                                    new mBPI2IntConverter());
        theTable.put(HighTransferVoltage.kOid.toString(),theRecord);

        // The three delay-before entries have null in both slots, so their records carry only the
        // path and the value 1.
        theRecord = new USBRecord(  kUsbUsage_DelayB4Rboot,
                                    1,
                                    kNullValidator,
                                    kNullConverter);
		theTable.put(DelayBeforeReboot.kOid.toString(),theRecord);

        theRecord = new USBRecord(  kUsbUsage_DelayB4Start,
                                    1,
                                    kNullValidator,
                                    kNullConverter);
		theTable.put(DelayBeforeStartup.kOid.toString(),theRecord);

        theRecord = new USBRecord(  kUsbUsage_DelayB4Shut,
                                    1,
                                    kNullValidator,
                                    kNullConverter);
		theTable.put(DelayBeforeShutdown.kOid.toString(),theRecord);

        theRecord = new USBRecord(  kUsbUsage_ShutoffDelay,
                                    1,
                                    kNullValidator,
                                    new mBPI2IntConverter());
		theTable.put(ShutdownDelay.kOid.toString(),theRecord);
	
        // Turn-on delay uses the both-slots StringValidatorConverter pattern again, with 60 as its
        // third argument.
        StringValidatorConverter theTurnOnDelayVC = new StringValidatorConverter(theUPSCommunicator, TurnOnDelay.kOid, 60);
        theRecord = new USBRecord(  kUsbUsage_TurnOnDelay,
                                    1,
                                    theTurnOnDelayVC,
                                    theTurnOnDelayVC);
		theTable.put(TurnOnDelay.kOid.toString(),theRecord);

        // Load current combines FloatValidator(0,100) with FloatConverter(-2), the smaller
        // converter argument it shares with battery voltage and output frequency.
        theRecord = new USBRecord(  kUsbUsage_LoadCurrent,
                                    1,
                                    new FloatValidator(0,100),
                                    new FloatConverter(-2));
        theTable.put(LoadCurrent.kOid.toString(),theRecord);

        // LoadPowerConverter receives the communicator plus the ModelName and
        // OutputVoltageSelection OIDs, both of which are keys in this same table. Its validator's
        // upper bound of 10000 is far above that of every other FloatValidator here.
        theRecord = new USBRecord(  kUsbUsage_LoadPower,
                                    1,
                                    new FloatValidator(0,10000),
                                    new LoadPowerConverter(theUPSCommunicator, ModelName.kOid, OutputVoltageSelection.kOid));
		theTable.put(LoadPower.kOid.toString(),theRecord);

        theRecord = new USBRecord(  kUsbUsage_APCAppPower,
                                    1,
                                    new FloatValidator(0,100),
                                    new FloatConverter(-1));
		theTable.put(LoadPowerPercent.kOid.toString(),theRecord);

        // Several frequency labels are padded with trailing spaces to five characters ("AUTO ",
        // "60/3 ", "50/3 "), so the exact text paired with each code includes those spaces. The
        // codes run 0 to 4 in the same order as the labels.
        ValueValidatorConverter theOutputFreqVC = new ValueValidatorConverter(    new String[]  {"AUTO ", "60/.1", "60/3 ", "50/.1", "50/3 "},
                                                                new Integer[]  {    0,      1,      2,      3,      4       });
        theRecord = new USBRecord(  kUsbUsage_APCOutputFreqSel,
                                    1,
                                    theOutputFreqVC,
                                    theOutputFreqVC);
		theTable.put(BypassOutputFrequency.kOid.toString(),theRecord);

		// PutInBypass and ReturnFromBypass both use the bypass-command path with null in both
		// slots. They remain separate map entries, each with its own USBRecord, because their OIDs
		// differ.
		theRecord = new USBRecord(  kUsbUsage_APCBypassCmd,
                                    1,
                                    kNullValidator,
                                    kNullConverter);
		theTable.put(PutInBypass.kOid.toString(),theRecord);

		theRecord = new USBRecord(  kUsbUsage_APCBypassCmd,
                                    1,
                                    kNullValidator,
                                    kNullConverter);
		theTable.put(ReturnFromBypass.kOid.toString(),theRecord);

		// Device ID is the first entry with 0 as its second argument. Every string entry in this
		// stretch uses a four-argument StringValidator and no converter.
		theRecord = new USBRecord(  kUsbUsage_UpsName,
                                    0,
                                    new StringValidator(1,32, 0, null),
                                    kNullConverter);
		theTable.put(DeviceID.kOid.toString(),theRecord);

        // Alarm delay pairs "N" with 1 and "0" with 2. Unlike the other value tables, its codes do
        // not start at zero, and the string "0" maps to 2, not to 0.
        ValueValidatorConverter theAlarmVC = new ValueValidatorConverter(    new String[]  { "N", "0" },
                                    new Integer[]  {    1,   2          });
        theRecord = new USBRecord(  kUsbUsage_AlarmControl,
                                    1,
                                    theAlarmVC,
                                    theAlarmVC);
		theTable.put(AlarmDelay.kOid.toString(),theRecord);

		// The manufacturer entry is the only StringValidator given a non-null fourth argument, a
		// fixed text. Its first two arguments, 8 and 0, also differ from the 1 and 32 or 1 and 4
		// used by the other string entries.
		theRecord = new USBRecord(  kUsbUsage_ManName,
                                    0,
                                    new StringValidator(8,0, 0, "American Power Conversion"),
                                    kNullConverter);
		theTable.put(Manufacturer.kOid.toString(),theRecord);

		theRecord = new USBRecord(  kUsbUsage_Product,
                                    0,
                                    new StringValidator(1,32,0,null),
                                    kNullConverter);
		theTable.put(ModelName.kOid.toString(),theRecord);

		// The serial number validator is the only StringValidator with a nonzero third argument
		// (8), and its second argument is 16.
		theRecord = new USBRecord(  kUsbUsage_SerialNo,
                                    0,
                                    new StringValidator(1,16,8,null),
                                    kNullConverter);
		theTable.put(SerialNumber.kOid.toString(),theRecord);

		// Manufacture date sits among the identification strings but uses 1 as its second
		// argument. Like the last battery replacement date, it has a DateConverter and no
		// validator.
		theRecord = new USBRecord(  kUsbUsage_ManDate,
                                    1,
                                    kNullValidator,
                                    new DateConverter());
		theTable.put(ManufactureDate.kOid.toString(),theRecord);

		// Both name-part entries use StringValidator(1,4,0,null), a second argument of 4 against
		// the 32 given to the full device name.
		theRecord = new USBRecord(  kUsbUsage_UpsName1,
                                    0,
                                    new StringValidator(1,4,0,null),
                                    kNullConverter);
		theTable.put(DeviceID1.kOid.toString(),theRecord);

		theRecord = new USBRecord(  kUsbUsage_UpsName2,
                                    0,
                                    new StringValidator(1,4,0,null),
                                    kNullConverter);
		theTable.put(DeviceID2.kOid.toString(),theRecord);

        // The UPS firmware path is registered twice, here for FirmwareRevision and below for
        // DecimalFirmwareRevision, with identical settings but separate record and validator
        // objects. FWRevValidator takes 3 for both, and 2 for the USB firmware entry.
        theRecord = new USBRecord(  kUsbUsage_UpsFwRev,
                                    0,
                                    new FWRevValidator(3),
                                    kNullConverter);
		theTable.put(FirmwareRevision.kOid.toString(),theRecord);

        theRecord = new USBRecord(  kUsbUsage_UpsFwRev,
                                    0,
                                    new FWRevValidator(3),
                                    kNullConverter);
		theTable.put(DecimalFirmwareRevision.kOid.toString(),theRecord);

        // The lights test entry has 1 as its second argument and null in both slots.
        theRecord = new USBRecord(  kUsbUsage_LightsTest,
                                    1,
                                    kNullValidator,
                                    kNullConverter);
		theTable.put(LightsTest.kOid.toString(),theRecord);

        theRecord = new USBRecord(  kUsbUsage_UsbFwRev,
                                    0,
                                    new FWRevValidator(2),
                                    kNullConverter);
		theTable.put(USBFirmwareRevision.kOid.toString(),theRecord);

        // status items for alarms
        theRecord = new USBRecord(  kUsbUsage_Overload, 
                                    2,
                                    kNullValidator,
                                    kNullConverter);
		// Overload is imported from the state.usb package, while the other state OIDs come from
		// state. This entry and every status entry through InBypassByCommand share one shape: 2,
		// null validator, null converter, with only the path and the key changing.
		theTable.put(Overload.kOid.toString(),theRecord);

		theRecord = new USBRecord(  kUsbUsage_DevCommLost,
                                    2,
                                    kNullValidator,
                                    kNullConverter);
		theTable.put(CommunicationsLost.kOid.toString(),theRecord);

		theRecord = new USBRecord(  kUsbUsage_RemTimeExp,
                                    2,
                                    kNullValidator,
                                    kNullConverter);
		theTable.put(LowRuntime.kOid.toString(),theRecord);

        theRecord = new USBRecord(  kUsbUsage_Charging,
                                    2,
                                    kNullValidator,
                                    kNullConverter);
		theTable.put(Charging.kOid.toString(),theRecord);

        theRecord = new USBRecord(  kUsbUsage_Discharging,
                                    2,
                                    kNullValidator,
                                    kNullConverter);
		theTable.put(Discharging.kOid.toString(),theRecord);

        theRecord = new USBRecord( 	kUsbUsage_BattNeedsRep,
                                    2,
                                    kNullValidator,
                                    kNullConverter);
		theTable.put(BatteryNeedsReplacing.kOid.toString(),theRecord);

		theRecord = new USBRecord(  kUsbUsage_ACPresent,
                                    2,
                                    kNullValidator,
                                    kNullConverter);
		theTable.put(ACPresent.kOid.toString(),theRecord);

		theRecord = new USBRecord(  kUsbUsage_BattPresent,
                                    2,
                                    kNullValidator,
                                    kNullConverter);
		theTable.put(BatteryPresent.kOid.toString(),theRecord);

        theRecord = new USBRecord(  kUsbUsage_VoltNotReg,
                                    2,
                                    kNullValidator,
                                    kNullConverter);
		theTable.put(VoltageNotRegulated.kOid.toString(),theRecord);

		theRecord = new USBRecord(  kUsbUsage_SWFault,                           
                                    2,
                                    kNullValidator,
                                    kNullConverter);
		theTable.put(AbnormalConditionRegister.kOid.toString(),theRecord);

		theRecord = new USBRecord(  kUsbUsage_UPSBypass,
                                    2,
                                    kNullValidator,
                                    kNullConverter);
		theTable.put(InternalFaultState.kOid.toString(),theRecord);

		theRecord = new USBRecord(  kUsbUsage_UPSInCmdBypass,
                                    2,
                                    kNullValidator,
                                    kNullConverter);
		theTable.put(InBypassByCommand.kOid.toString(),theRecord);

		// The environment firmware revision has 0 as its second argument, like the other firmware
		// entries, but unlike them it has no FWRevValidator.
		theRecord = new USBRecord(  kUsbUsage_EnvFwRev,
                                    0,
                                    kNullValidator,
                                    kNullConverter);
		theTable.put(EnvironmentFirmwareRevision.kOid.toString(),theRecord);

		// Both temperature probes use the same validator bounds (-273.1 and 100) and the same
		// KelvinTempConverter(-2), and differ only in path and key.
		theRecord = new USBRecord(  kUsbUsage_EnvTemp1,
                                    1,
                                    new FloatValidator(-273.1f,100),
                                    new KelvinTempConverter(-2));
		theTable.put(TempProbe1.kOid.toString(),theRecord);

		// Both humidity probes use FloatValidator bounds of 0 and 110 with FloatConverter(-1).
		theRecord = new USBRecord(  kUsbUsage_EnvHum1,
                                    1,
                                    new FloatValidator(0,110),
                                    new FloatConverter(-1));
		theTable.put(HumidityProbe1.kOid.toString(),theRecord);

		theRecord = new USBRecord(  kUsbUsage_EnvTemp2,
                                    1,
                                    new FloatValidator(-273.1f,100),
                                    new KelvinTempConverter(-2));
		theTable.put(TempProbe2.kOid.toString(),theRecord);

		theRecord = new USBRecord(  kUsbUsage_EnvHum2,
                                    1,
                                    new FloatValidator(0,110),
                                    new FloatConverter(-1));
		theTable.put(HumidityProbe2.kOid.toString(),theRecord);


        /* contact closure info for serial mode; USB reports the information differently;
            w/usb, we receive the entire bitmask, serial gives us the individual contact states.
            therefore, we have bitmask utility to translate between the two.
            contacts with these two OIDs refer to contact 1
            note that shifting right is the same as dividing by 2 raised to the power in question.
            we assume a contact is open or closed.  this can be misleading as some contacts are actually
            inverted relative to how the UPS reports them.
        */

        Boolean falseTrue[] = { /* kClosed= */ Boolean.FALSE, /* kOpen= */ Boolean.TRUE };
        // Both arrays are created once, and the same references are passed to all four
        // BitmaskConverter instances, so changing an element here changes every contact's
        // conversion. Index order follows the inline labels: FALSE (closed) and shift 2 (high) at
        // index 0, TRUE (open) and shift 1 (low) at index 1.
        Integer shifts[] = { /* High= */ Integer.valueOf(2), /* Low= */ Integer.valueOf(1) };

		// All four contact entries use 3 as their second argument and the same
		// kUsbUsage_EnvContact path; only the mask given to BitmaskConverter tells them apart. The
		// masks 1, 2, 4 and 8 are distinct single bits: for a value of 5 (binary 0101), 5 AND 1
		// and 5 AND 4 are nonzero, while 5 AND 2 and 5 AND 8 are zero.
		theRecord = new USBRecord(  kUsbUsage_EnvContact /* contact closure in */,
                                    3,
                                    kNullValidator,
                                    new BitmaskConverter(   1 /* mask for CCN-1 */,
                                                            shifts,
                                                            falseTrue));
        theTable.put(ContactPosition1.kOid.toString(),theRecord);

        /* contacts with these OIDs refer to contact 2 */

		theRecord = new USBRecord(  kUsbUsage_EnvContact, 
                                    3,
                                    kNullValidator,
                                    new BitmaskConverter(   2 /* mask for CCN-2 */,
                                                            shifts,
                                                            falseTrue));
        // The second contact differs from the first only in its mask, 2, and in its OID key. Each
        // contact gets its own BitmaskConverter even though the two arrays inside are shared.
        theTable.put(ContactPosition2.kOid.toString(),theRecord);

        /* contacts with these OIDs refer to contact 3 */

		theRecord = new USBRecord(  kUsbUsage_EnvContact,
                                    3,
                                    kNullValidator,
                                    new BitmaskConverter(   4 /* mask for CCN-3 */,
                                                            shifts,
                                                            falseTrue));
        theTable.put(ContactPosition3.kOid.toString(),theRecord);

        /* contacts with these OIDs refer to contact 4 */

		theRecord = new USBRecord(  kUsbUsage_EnvContact,
                                    3,
                                    kNullValidator,
                                    new BitmaskConverter(   8 /* mask for CCN-4 */,
                                                            shifts,
                                                            falseTrue));
        theTable.put(ContactPosition4.kOid.toString(),theRecord);



        // The map is returned as a plain mutable HashMap. Because a new one is built on each call,
        // changes a caller makes to its map do not reach maps returned to other callers.
        return theTable;
    }
}
