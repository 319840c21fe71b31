/*
 * Defines integer device-state codes and an object identifier built from Group's identifier plus
 * the suffix "10". The codes are plain values to compare with ==, not bit flags, so they are never
 * combined.
 */
package com.meldevo.m11.ds.powersource.state;

import com.meldevo.m11.arch.ObjectId;

public class DeviceState {
	
	 //*********************************
    //Constants
    //*********************************
	public static final int kNoState = 0;
	/**
	 * The codes are numbered separately from StatusRegisterData's mode codes, where kInitializing
	 * is 3 and kUnknown is 4. Converting between the two sets needs an explicit mapping.
	 */
	public static final int kOnLine = 1;
	public static final int kOnBattery = 2;
	public static final int kOverload = 3;
	public static final int kReplaceBattery = 4;
	public static final int kLowBattery = 5;
	public static final int kBatteryDischarged = 6;
	public static final int kSmartBoost = 7;
	public static final int kSmartTrim = 8;
	public static final int kCalibrating = 9;
	public static final int kSelfTest = 10;
	public static final int kBypassPowerSupplyFault = 11;
	public static final int kInverterFault = 12;
	public static final int kIsolationUnitFanFailure = 13;
	public static final int kMainRelayFault = 14;
	public static final int kNoBatteriesAttached = 15;
	public static final int kElectronicUnitFanFailure = 16;
	public static final int kBypassRelayFault = 17;
	public static final int kBatteryChargerFault = 18;
	public static final int kBypassFault = 19;
	public static final int kBypassMaintenance = 20;
	public static final int kBypassSoftware = 21;
	public static final int kInitializing = 22;
	public static final int kUnknown = 23;
	public static final int kInternalFault = 24;
	public static final int  kFailureBypass = 25;
	/**
	 * No constant here takes the value 26, so code that indexes or loops over these values must
	 * not assume they form an unbroken range.
	 */
	public static final int  kFanOvertemperature = 27;
	
	 /**
	  * The identifier suffix is appended after a dot to Group's identifier, giving the state's
	  * object id.
	  */
	 private static final String kUniqueOid  = "10"; 


    //*********************************
    //Object Id
    //*********************************
    public static final ObjectId kOid = new ObjectId (Group.kOid + "." + kUniqueOid);



}
