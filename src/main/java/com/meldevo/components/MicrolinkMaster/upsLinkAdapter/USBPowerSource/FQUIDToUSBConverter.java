/*
 * Builds the one shared table that maps FQUID strings to translator objects, along with a short
 * list of FQUIDs for the series-file override. The enum constant is created on first use, and its
 * constructor runs init once to fill the map with 51 entries, each keyed by an exact string. Most
 * translators are given a colon-separated hex path string, and some also get a size. The bit-field
 * and float translators are then set up with chained setters before being stored. Callers read the
 * live map through getTable, and reset rebuilds the map by running init again.
 */
package com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource;

import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.FQUNDataTranslator.AllowedValuesTranslator;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.FQUNDataTranslator.BatteryPackTranslator;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.FQUNDataTranslator.BatterySystemErrorTranslator;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.FQUNDataTranslator.BatteryTemperatureTranslator;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.FQUNDataTranslator.BatteryTestIntervalTranslator;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.FQUNDataTranslator.BitFieldTranslator;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.FQUNDataTranslator.DateTranslator;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.FQUNDataTranslator.DynamicUsageFloatTranslator;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.FQUNDataTranslator.EnumTranslator;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.FQUNDataTranslator.FloatTranslator;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.FQUNDataTranslator.GeneralErrorTranslator;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.FQUNDataTranslator.InputFrequencyTranslator;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.FQUNDataTranslator.InputStatusTranslator;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.FQUNDataTranslator.LowRuntimeWarningTranslator;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.FQUNDataTranslator.MinimumReturnCapacityTranslator;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.FQUNDataTranslator.OutletCommandTranslator;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.FQUNDataTranslator.OutletNameTranslator;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.FQUNDataTranslator.OutletStatusTranslator;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.FQUNDataTranslator.PowerSystemErrorTranslator;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.FQUNDataTranslator.RuntimeRemainingTranslator;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.FQUNDataTranslator.SensitivitySettingTranslator;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.FQUNDataTranslator.StayOffDelayCountdownTranslator;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.FQUNDataTranslator.StayOffDelaySettingTranslator;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.FQUNDataTranslator.StringTranslator;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.FQUNDataTranslator.TestCommandTranslator;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.FQUNDataTranslator.TestStatusTranslator;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.FQUNDataTranslator.TestType;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.FQUNDataTranslator.TurnOffCountdownSettingTranslator;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.FQUNDataTranslator.TurnOnCountdownSettingTranslator;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.FQUNDataTranslator.UPSCommandTranslator;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.FQUNDataTranslator.UPSNameTranslator;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.FQUNDataTranslator.UPSStatusChangeCauseTranslator;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.FQUNDataTranslator.UPSStatusTranslator;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.FQUNDataTranslator.UserInterfaceCommandTranslator;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.FQUNDataTranslator.UserInterfaceSettingTranslator;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.FQUNDataTranslator.UserInterfaceStatusTranslator;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.FQUNDataTranslator.VoltageSettingTranslator;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.Interfaces.IFQUIDDataTranslator;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.logging.log4j.LogManager;

/**
 * An enum with a single constant gives one process-wide instance, and the JVM builds it once, on
 * the first access to INSTANCE.
 */
public enum FQUIDToUSBConverter
{
	INSTANCE;

	/**
	 * Keys are matched as whole strings, so "02:04.0A" and "02:04.0A.0D" are separate entries, and
	 * a prefix never finds a longer key. A second put with the same key would replace the earlier
	 * translator without any warning.
	 */
	private HashMap<String, IFQUIDDataTranslator> translations = new HashMap<String, IFQUIDDataTranslator>();
	private ArrayList<String> translatorFQUIDsToOverrideSeries = new ArrayList<String>(); // FQUIDs whose series file
																							// values are overridden by
																							// the translator found in
																							// translations[fquid]

	private FQUIDToUSBConverter()
	{
		// The table is filled during enum construction, so INSTANCE.getTable() already holds every
		// entry the first time it is reached.
		init();
	}

	/**
	 * Returns the live field, not a copy, so any change a caller makes goes straight into the
	 * shared table. After reset, a reference obtained earlier still points to the old, discarded
	 * map.
	 */
	public HashMap<String, IFQUIDDataTranslator> getTable()
	{
		return translations;
	}

	/**
	 * Only the translation map is replaced here. The override list is left as it is, and init adds
	 * "02:04.07.2C" to it again, so every reset adds one more copy of that entry.
	 */
	public void reset()
	{
		// A new map is created before init, because init only calls put and never clears anything.
		// Without this line, every entry from the old map would still be there.
		translations = new HashMap<String, IFQUIDDataTranslator>();
		init();
	}

	/**
	 * Returns the live list, and it holds "02:04.07.2C" once for each time init has run.
	 */
	public ArrayList<String> getTranslatorsOverridingSeriesFile()
	{
		return translatorFQUIDsToOverrideSeries;
	}

	/**
	 * Runs once from the constructor and once more for each reset. It only adds entries, so it
	 * depends on the caller to supply an empty map.
	 */
	private void init()
	{
		// Writes one debug line each time init runs, which makes resets show up in the log.
		LogManager.getLogger(FQUIDToUSBConverter.class).debug("init()");

		// The number passed after the path string is a size. The same two-argument form is used
		// below for the string translators, with sizes 16, 14 and 32.
		UPSNameTranslator upsNameTranslator = new UPSNameTranslator("0x84:0x04:0x84:0x01", 8);
		this.translations.put("02:04.82", upsNameTranslator);
		
		// Several translators here are built without a path string: the outlet command, UPS
		// status, outlet name, stay-off delay setting, outlet status and user interface status
		// translators.
		BitFieldTranslator outletCommandTranslator = new OutletCommandTranslator().setMask("51CC").setExclusive(false);
		this.translations.put("02:04.B5", outletCommandTranslator);

		BitFieldTranslator batterySystemErrorTranslator = new BatterySystemErrorTranslator().setMask("0005").setExclusive(false);
		this.translations.put("02:04.34", batterySystemErrorTranslator);

		// The setters return the translator, so mask and exclusivity can be chained in one
		// expression. The mask is given as a four-digit hex string. Where setExclusive is not
		// called, the translator keeps whatever exclusivity value it starts with.
		BitFieldTranslator generalErrorTranslator = new GeneralErrorTranslator("0x84:0x02:0xFF86:0x80").setMask("0001").setExclusive(false);
		this.translations.put("02:04.38", generalErrorTranslator);
		
		BitFieldTranslator powerSystemErrorTranslator = new PowerSystemErrorTranslator("0x84:0x02:0x84:0x65").setMask("0001").setExclusive(false);
		this.translations.put("02:04.36", powerSystemErrorTranslator);
		
		BitFieldTranslator upsCommandTranslator = new UPSCommandTranslator("0x84:0x1C:0xFF86:0x84").setMask("0030");
		this.translations.put("02:04.14", upsCommandTranslator);

		BitFieldTranslator upsStatusTranslator = new UPSStatusTranslator().setMask("04AE").setExclusive(false);
		this.translations.put("02:04.0A", upsStatusTranslator);

		// This key, "02:04.0B", is a different entry from the user interface keys under
		// "02:04.0B." further down.
		UPSStatusChangeCauseTranslator upsStatusChangeCauseTranslator = (UPSStatusChangeCauseTranslator) new UPSStatusChangeCauseTranslator("0x84:0x1A:0xFF86:0x52");
		this.translations.put("02:04.0B", upsStatusChangeCauseTranslator);									   

		// This key has more segments than the others, "03:10[00].02:4A", and only a lookup with
		// that exact string will find this translator.
		StringTranslator stringTranslator0903 = (StringTranslator) new StringTranslator("0x84:0x04:0xFF86:0x42", 16);
		this.translations.put("02:04.09.03:10[00].02:4A", stringTranslator0903);

		StringTranslator stringTranslator0940 = (StringTranslator) new StringTranslator("0x84:0x04:0x84:0xFF", 14);
		this.translations.put("02:04.09.40", stringTranslator0940);

		StringTranslator stringTranslator0944 = (StringTranslator) new StringTranslator("0x84:0x04:0x84:0xFE", 32);
		this.translations.put("02:04.09.44", stringTranslator0944);

		DateTranslator dateTranslator0919 = (DateTranslator) new DateTranslator("0x84:0x04:0x85:0x85");
		this.translations.put("02:04.09.19", dateTranslator0919);

		// Float translators are set up with an exponent, a BP location and a DDP location. Here
		// those are -1, 9 and 1, while the one for 02:04.05.21 uses -2, 5 and 5.
		FloatTranslator floatTranslator0520 = (FloatTranslator) new FloatTranslator("0x84:0x12:0x85:0x66").setExponent(-1).setBPLocation(9).setDDPlocation(1);
		this.translations.put("02:04.05.20", floatTranslator0520);

		LowRuntimeWarningTranslator lowRuntimeWarningTranslator = new LowRuntimeWarningTranslator("0x84:0x12:0x85:0x2A");
		this.translations.put("02:04.05.31", lowRuntimeWarningTranslator);

		// setSize returns the interface type, so the variable is declared as IFQUIDDataTranslator
		// rather than the concrete class. The same pattern is used for the stay-off delay
		// countdown below.
		IFQUIDDataTranslator runtimeRemainingTranslatorTranslator = new RuntimeRemainingTranslator("0x84:0x12:0x85:0x68").setSize(4);
		this.translations.put("02:04.05.9F", runtimeRemainingTranslatorTranslator);

		FloatTranslator batteryTemperatureTranslator = new BatteryTemperatureTranslator("0x84:0x12:0x84:0x36").setExponent(-1).setBPLocation(7).setDDPlocation(1);
		this.translations.put("02:04.05.22", batteryTemperatureTranslator);

		FloatTranslator floatTranslator0521 = (FloatTranslator) new FloatTranslator("0x84:0x12:0x84:0x30").setExponent(-2).setBPLocation(5).setDDPlocation(5);
		this.translations.put("02:04.05.21", floatTranslator0521);

		DateTranslator dateTranslator0548 = (DateTranslator) new DateTranslator("0x84:0x12:0x85:0x85");
		this.translations.put("02:04.05.48", dateTranslator0548);

		BitFieldTranslator batteryTestIntervalTranslator = new BatteryTestIntervalTranslator("0x84:0x12:0xFF86:0x1A").setMask("000F");
		this.translations.put("02:04.05.18", batteryTestIntervalTranslator);

		// Four test translators, for 05.10 to 05.13, all share the path "0x84:0x12:0x84:0x58".
		// They are told apart only by their TestType (RTC or SELFTEST) and by their masks: 0003
		// and 002E for RTC, 0001 and 003E for SELFTEST.
		BitFieldTranslator testCommandTranslator0512 = new TestCommandTranslator("0x84:0x12:0x84:0x58", TestType.RTC).setMask("0003");
		this.translations.put("02:04.05.12", testCommandTranslator0512);
		
		BitFieldTranslator testStatusTranslator0513 = new TestStatusTranslator("0x84:0x12:0x84:0x58", TestType.RTC).setMask("002E");
		this.translations.put("02:04.05.13", testStatusTranslator0513);
		
		BitFieldTranslator testCommandTranslator0510 = new TestCommandTranslator("0x84:0x12:0x84:0x58", TestType.SELFTEST).setMask("0001");
		this.translations.put("02:04.05.10", testCommandTranslator0510);
		
		BitFieldTranslator testStatusTranslator0511 = new TestStatusTranslator("0x84:0x12:0x84:0x58", TestType.SELFTEST).setMask("003E");
		this.translations.put("02:04.05.11", testStatusTranslator0511);
		
		// This key has an extra ".03:33" segment, so a lookup for "02:04.05.2A" alone will not
		// find this translator.
		BatteryPackTranslator batteryPackTranslator = (BatteryPackTranslator) new BatteryPackTranslator("0x84:0x12:0xFF86:0x1B");
		this.translations.put("02:04.05.2A.03:33", batteryPackTranslator);

		FloatTranslator inputFrequencyTranslator = (FloatTranslator) new InputFrequencyTranslator("0x84:0x1A:0x84:0x32").setExponent(-2).setBPLocation(7).setDDPlocation(1);
		this.translations.put("02:04.06.27", inputFrequencyTranslator);

		FloatTranslator floatTranslator0625 = (FloatTranslator) new FloatTranslator("0x84:0x1A:0x84:0x30").setExponent(-1).setBPLocation(6).setDDPlocation(1);
		this.translations.put("02:04.06.25", floatTranslator0625);

		// The cast to BitFieldTranslator is applied after setExclusive(false), to the value the
		// whole chain returns.
		BitFieldTranslator inputStatusTranslator = (BitFieldTranslator) new InputStatusTranslator("0x84:0x02:0x85:0xD0").setMask("0071").setExclusive(false);
		this.translations.put("02:04.06.16", inputStatusTranslator);

		// Unlike the other float translators, no exponent or location setters are called here or
		// for 070E. These two therefore keep whatever defaults FloatTranslator starts with.
		FloatTranslator floatTranslator070D = (FloatTranslator) new FloatTranslator("0x84:0x1C:0x84:0x54");
		this.translations.put("02:04.07.0D", floatTranslator070D);

		FloatTranslator floatTranslator070E = (FloatTranslator) new FloatTranslator("0x84:0x1C:0x84:0x53");
		this.translations.put("02:04.07.0E", floatTranslator070E);

		FloatTranslator floatTranslator0727 = (FloatTranslator) new FloatTranslator("0x84:0x1C:0x84:0x32").setExponent(-2).setBPLocation(7).setDDPlocation(1);
		this.translations.put("02:04.07.27", floatTranslator0727);

		FloatTranslator floatTranslator0725 = (FloatTranslator) new FloatTranslator("0x84:0x1C:0x84:0x30").setExponent(-1).setBPLocation(6).setDDPlocation(1);
		this.translations.put("02:04.07.25", floatTranslator0725);

		// This entry and the one for 02:04.07.26 use DynamicUsageFloatTranslator, but they are
		// stored under the FloatTranslator type, so callers only see them through the same
		// interface as every other entry.
		FloatTranslator dynamicUsageFloatTranslator0749 = (FloatTranslator) new DynamicUsageFloatTranslator("0x84:0x1C:0xFF86:0x30").setExponent(-1).setBPLocation(8).setDDPlocation(2);
		this.translations.put("02:04.07.49", dynamicUsageFloatTranslator0749);

		FloatTranslator floatTranslator0728 = (FloatTranslator) new FloatTranslator("0x84:0x1C:0x84:0x35").setExponent(-1).setBPLocation(8).setDDPlocation(1);
		this.translations.put("02:04.07.28", floatTranslator0728);

		FloatTranslator dynamicUsageFloatTranslator0726 = (FloatTranslator) new DynamicUsageFloatTranslator("0x84:0x1C:0x84:0x31").setExponent(-1).setBPLocation(5).setDDPlocation(1);
		this.translations.put("02:04.07.26", dynamicUsageFloatTranslator0726);

		// This key uses "03:25" after "07." rather than a single hex byte, and it has to be
		// matched exactly.
		BitFieldTranslator sensitivitySettingTranslator = (BitFieldTranslator) new SensitivitySettingTranslator("0x84:0x1A:0xFF86:0x61").setMask("0007");
		this.translations.put("02:04.07.03:25",sensitivitySettingTranslator);

		// Of all the entries, this one alone is also added to the override list just below.
		BitFieldTranslator voltageSettingTranslator = (BitFieldTranslator) new VoltageSettingTranslator("0x84:0x1C:0x84:0x40").setMask("087F");
		this.translations.put("02:04.07.2C", voltageSettingTranslator);
		// Because reset does not clear the list, this add runs again on every reset, so the list
		// can hold this FQUID more than once.
		this.translatorFQUIDsToOverrideSeries.add("02:04.07.2C");

		// The allowed-values translators for 0A.0D and 0A.0E end in the same bytes (0x54 and 0x53)
		// as the float translators for 07.0D and 07.0E. Their paths differ in the second byte,
		// 0x1A here against 0x1C.
		AllowedValuesTranslator allowedValuesTranslator0A0D = (AllowedValuesTranslator) new AllowedValuesTranslator("0x84:0x1A:0x84:0x54");
		this.translations.put("02:04.0A.0D", allowedValuesTranslator0A0D);

		AllowedValuesTranslator allowedValuesTranslator0A0E = (AllowedValuesTranslator) new AllowedValuesTranslator("0x84:0x1A:0x84:0x53");
		this.translations.put("02:04.0A.0E", allowedValuesTranslator0A0E);

		OutletNameTranslator outletNameTranslator = new OutletNameTranslator();
		this.translations.put("02:04.3E.82", outletNameTranslator);

		MinimumReturnCapacityTranslator minimumReturnCapacityIntrinsicTranslator = (MinimumReturnCapacityTranslator) new MinimumReturnCapacityTranslator("0x84:0x12:0xFF86:0x19");
		this.translations.put("02:04.3E.30", minimumReturnCapacityIntrinsicTranslator);

		TurnOffCountdownSettingTranslator turnOffCountdownSettingTranslator = (TurnOffCountdownSettingTranslator) new TurnOffCountdownSettingTranslator("0x84:0x1C:0xFF86:0x76");
		this.translations.put("02:04.3E.B8", turnOffCountdownSettingTranslator);

		EnumTranslator enumTranslator2D = (EnumTranslator) new EnumTranslator("0x84:0x1C:0x84:0x57");
		this.translations.put("02:04.3E.2D", enumTranslator2D);

		StayOffDelaySettingTranslator stayOffDelaySettingTranslator = (StayOffDelaySettingTranslator) new StayOffDelaySettingTranslator();
		this.translations.put("02:04.3E.B7", stayOffDelaySettingTranslator);

		// The countdown translator is given size 4, the same as the runtime remaining translator.
		// Its path ends in 0x55, next to the 0x56 and 0x57 used by the two enum translators.
		IFQUIDDataTranslator stayOffDelayCountdownTranslator = new StayOffDelayCountdownTranslator("0x84:0x1C:0x84:0x55").setSize(4);
		this.translations.put("02:04.3E.2E", stayOffDelayCountdownTranslator);

		TurnOnCountdownSettingTranslator turnOnCountdownSettingTranslator = (TurnOnCountdownSettingTranslator) new TurnOnCountdownSettingTranslator("0x84:0x1C:0xFF86:0x7E");
		this.translations.put("02:04.3E.B9", turnOnCountdownSettingTranslator);

		EnumTranslator enumTranslatorAD = (EnumTranslator) new EnumTranslator("0x84:0x1C:0x84:0x56");
		this.translations.put("02:04.3E.AD", enumTranslatorAD);

		// The outlet status mask 0709 is set with exclusivity turned off, just as for the outlet
		// command translator at 02:04.B5 with mask 51CC.
		BitFieldTranslator outletStatusTranslator = new OutletStatusTranslator().setMask("0709").setExclusive(false);
		this.translations.put("02:04.3E.B6", outletStatusTranslator);


		BitFieldTranslator userInterfaceCommandTranslator = new UserInterfaceCommandTranslator("0x84:0x04:0xFF86:0x72").setMask("0001");
		this.translations.put("02:04.0B.3B", userInterfaceCommandTranslator);

		BitFieldTranslator userInterfaceSettingTranslator = new UserInterfaceSettingTranslator("0x84:0x04:0x84:0x5A").setMask("0003").setExclusive(false);
		this.translations.put("02:04.0B.3A", userInterfaceSettingTranslator);

		// setExclusive is not called here, while the user interface setting translator just above
		// turns it off.
		BitFieldTranslator userInterfaceStatusTranslator = new UserInterfaceStatusTranslator().setMask("0007");
		this.translations.put("02:04.0B.3F", userInterfaceStatusTranslator);


		// This entry alone is keyed by its own hex path string instead of an FQUID of the form
		// "02:04.…". A lookup has to pass "0x84:0x04:0x84:0xFD" to find it.
		StringTranslator stringTranslatorFD = (StringTranslator) new StringTranslator("0x84:0x04:0x84:0xFD", 32);
		this.translations.put("0x84:0x04:0x84:0xFD", stringTranslatorFD);

	}
}
