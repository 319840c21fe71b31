/*
 * Specializes EnumTranslator for the turn-on countdown setting, overriding setAllowedValues so the
 * supported values reach the outlet group.
 */
package com.meldevo.components.MicrolinkMaster.upsLinkAdapter.SerialPowerSource.FQUNDataTranslator;

import com.meldevo.datamodel.ISwitchedOutletGroup;

import java.util.ArrayList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class handles the Turn On Countdown Setting and translates between upslink values and uL values.
 *
 */
public class TurnOnCountdownSettingTranslator extends EnumTranslator
{
	final private static Logger theLogger = LogManager.getLogger(TurnOnCountdownSettingTranslator.class);


	public TurnOnCountdownSettingTranslator(String theUpslinkCommand) 
	{
		super(theUpslinkCommand);
	}

	protected void setAllowedValues(ArrayList<Integer> supportedValues, ISwitchedOutletGroup outletGroup) {
		theLogger.entry(new Object[] {supportedValues});
		
		// With no outlet group nothing is stored and isMinMaxFromUPS stays false.
		if(outletGroup != null)
		{
			outletGroup.setAllowedTurnOnCountdownSettings(supportedValues);
			theLogger.debug("Successfully defined allowed values");
			// Set only after the values are stored on a real group.
			isMinMaxFromUPS = true;
		}
	}
}
