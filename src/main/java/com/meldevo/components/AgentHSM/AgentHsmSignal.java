package com.meldevo.components.AgentHSM;

public enum AgentHsmSignal
{
	// Cannot change the first four signals. These are used by QP.
	Q_EMPTY_SIG,
	Q_INIT_SIG,
	Q_ENTRY_SIG,
	Q_EXIT_SIG,


	INITIALISING_COMM,//Comms initialising - send this signal first when starting the service to get into the init state.
	COMMS_EST,
	COMMS_LOST,
	UPS_ONLINE,
	UPS_HIGH_EFFICIENCY,
	UPS_OFF,
	UPS_POWERFAIL,
	BATT_DISCHARGED,
	BATT_NOT_DISCHARGED,
	UPS_SELFTEST_START,
	UPS_SELFTEST_END,
	UPS_CALIBRATION_START,
	UPS_CALIBRATION_END,
	UPS_BYPASS,
	UPS_BYPASS_FAULT,
	UPS_BYPASS_COMANDED,
	UPS_BYPASS_MAINTENANCE,
	UPS_BYPASS_FAILURE,


	M11_STARTED,
	UNKNOWN;
			
	/**
	 * Equals the ordinal of UNKNOWN, so codes 0 to 22 decode; raise it whenever a constant is
	 * added before UNKNOWN.
	 */
	public  static final int MAX_SIG = 23;

	public static AgentHsmSignal decodeSignal(int signal)
	{
		AgentHsmSignal requiredSig = UNKNOWN; // Unknown signal = an error.

		if (signal >= 0 && signal < MAX_SIG)
		{
			// Maps by ordinal, so reordering constants changes each code's meaning. Negative or
			// out-of-range codes give UNKNOWN.
			requiredSig = AgentHsmSignal.values()[signal];
		}

		return requiredSig;
	}
			
			
}
