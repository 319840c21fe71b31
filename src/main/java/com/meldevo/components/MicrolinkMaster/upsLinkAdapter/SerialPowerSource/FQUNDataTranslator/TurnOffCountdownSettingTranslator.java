package com.meldevo.components.MicrolinkMaster.upsLinkAdapter.SerialPowerSource.FQUNDataTranslator;

import com.meldevo.components.MicrolinkMaster.data.IMicroLinkDataType;
import com.meldevo.components.MicrolinkMaster.data.MicroLinkEnum;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.Exceptions.DeviceClosedException;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.SerialPowerSource.Interfaces.IFQUIDDataTranslator;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.SerialPowerSource.Interfaces.ISerialUPS;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.SerialPowerSource.TimeoutException;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.SerialPowerSource.UPSCtrlZParamUtil;
import com.meldevo.datamodel.DataModelRegistry;
import com.meldevo.datamodel.IOutletSystem;
import com.meldevo.datamodel.ISwitchedOutletGroup;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class will handle the translation between the UPS-Link protocol and the microLink protocol for the TurnOffCountdownSetting variable.
 *
 */
public class TurnOffCountdownSettingTranslator implements IFQUIDDataTranslator
{
	/**
	 * Logs through the class's own logger, so entries are tagged with this translator.
	 */
	final private static Logger theLogger = LogManager.getLogger(TurnOffCountdownSettingTranslator.class);
	
	private String theUpslinkCommand;
	/**
	 * The value travels as two bytes. writeData reads data[0] as the high byte and data[1] as the
	 * low byte.
	 */
	private int theSize = 2;
	/**
	 * Defaults of 0 and 960 apply until setMinMaxRange replaces them with values from the UPS.
	 */
	private Integer minEnumRange = 0;
	// 16 * 60
	private Integer maxEnumRange = 960;
	/**
	 * Becomes true only once the range is stored in the outlet group, so the range lookup repeats
	 * on each read until then.
	 */
	private boolean isMinMaxFromUPS = false;

	
	/**
	 * Constructor that sets this translator's UPS-Link command.
	 * 
	 * @param theUpslinkCommand - The UPS-Link command that this translator will communicate with.
	 */
	public TurnOffCountdownSettingTranslator(String theUpslinkCommand)
	{
		this.theUpslinkCommand = theUpslinkCommand;
	}
	
	/**
	 * This is the writeData method for the translator.  The double byte integer
	 * value that is used for "EnumData type" is the input for this translator.
	 * 
	 * This method will cast the integer value to a string as it must send a character
	 * array of ASCII data to the UPS. It must also be padded.
	 */
	public boolean writeData(ISerialUPS theUPS, char [] data) throws IOException 
	{
		boolean success = false;
		
		try 
		{
			//Convert +ve 2's comp data into integer value
			Integer value = (int)data[1] + (int)data[0] * 256;
			//Pad string with leading 0's to the length of the current UPS-Link value
			String theUPSLinkCommandResponse = read(theUPS, theUpslinkCommand);
			// The new value is zero-padded to the width of the current reply. For example, a reply
			// of "0120" and a value of 90 give "0090". A longer value is not truncated.
			String targetString = String.format("%0" + theUPSLinkCommandResponse.length() + "d", value);
			theLogger.trace("Target:" + targetString);
			
			// Timeouts, a closed device and IO errors are logged and give false instead of
			// propagating.
			success = TranslatorUtils.editSetting(this, theUpslinkCommand, theUPS, targetString);
			
		} catch (TimeoutException e)
		{
			theLogger.error("Timeout writing to UPS:" + e.getLocalizedMessage());
		} catch (DeviceClosedException e) 
		{
			theLogger.error("Unable to write to closed UPS:" + e.getLocalizedMessage());
		} catch (IOException e) 
		{
			theLogger.error("IOException write Date command" + e.getLocalizedMessage());
		}

		return success;
	}
	
	/**
	 * This is the readData method for the translator.  The intent of this method is to
	 * return a MicroLinkEnum object. <br>
	 */
	public IMicroLinkDataType readData(ISerialUPS theUPS) throws TimeoutException, DeviceClosedException, IOException, Exception
	{
		MicroLinkEnum data = null;
		
		if (!isMinMaxFromUPS)
		{
			setMinMaxRange(theUPS);
		}
		
		// A null reply throws IllegalArgumentException. A non-numeric reply is caught below and
		// gives null.
		String theUPSLinkCommandResponse = theUPS.writeAndRead(theUpslinkCommand);

		if(theUPSLinkCommandResponse != null) 
		{
			theLogger.debug("readData() - raw data from UPS: " + theUPSLinkCommandResponse);
			
			try
			{
				// Some UPS values can be negative, these are returned in 2's complement
				Short convertedResponse = Integer.valueOf(theUPSLinkCommandResponse).shortValue();
				theLogger.debug("readData() - Data after 2s complement: " + convertedResponse);
				
				data = new MicroLinkEnum(theSize);
				
				data.addEnumRangeInfo(minEnumRange.toString(), maxEnumRange.toString(), "EnumTranslator for " + theUpslinkCommand);
				data.setEnumFromDecimalString(convertedResponse.toString());
			}
			catch(Exception e)
			{
				theLogger.error("Problem creating microlink datatype, returning null: " + e);
			}
		} 
		else 
		{
			throw new IllegalArgumentException("Upslink command : " + theUpslinkCommand + " write failed");
		}
		
		return data;
	}
	
	/**
	 * This method calculates the range from the values returned from the UPS
	 * The values are persisted to the ISwitchedOutletGroup.
	 * 
	 * @param theUPS
	 * @throws IOException
	 * @throws TimeoutException
	 * @throws DeviceClosedException
	 */
	private void setMinMaxRange(ISerialUPS theUPS) throws IOException, TimeoutException, DeviceClosedException
	{
		// The first character of the command selects which list of settings applies.
		Vector<String> availableSettings = UPSCtrlZParamUtil.getAvailableCommands(theUpslinkCommand.charAt(0));
		ArrayList<Integer> supportedValues = new ArrayList<>();
		for (String setting : availableSettings)
		{
			// A non-numeric setting throws NumberFormatException out of readData, since it is
			// outside the try block.
			supportedValues.add(Integer.valueOf(setting));
		}
		if(!supportedValues.isEmpty())
		{
			//The minimum range is not simply the first setting, 0 is ignored as a setting
			Collections.sort(supportedValues);
			// After sorting, only a leading zero is dropped. For example, {300, 0, 90} gives min
			// 90 and max 300.
			if (supportedValues.get(0).intValue() == 0)
			{
				supportedValues.remove(0);
			}
			minEnumRange = supportedValues.get(0);
			maxEnumRange = supportedValues.get(supportedValues.size()-1);

			// The min and max fields stay updated even when no outlet group is found.
			IOutletSystem theOutletSystem = (IOutletSystem)DataModelRegistry.getDataModel(IOutletSystem.class);
			if (theOutletSystem != null)
			{
				ISwitchedOutletGroup outletGroup = theOutletSystem.getPCBEOutletGroup();
				if (outletGroup != null)
				{
					outletGroup.setAllowedTurnOffCountdownSettings(supportedValues);
					outletGroup.setMinTurnOffCountdownSetting(minEnumRange);
					outletGroup.setMaxTurnOffCountdownSetting(maxEnumRange);
					theLogger.debug("Using min and max values from UPS:" + supportedValues);
					isMinMaxFromUPS = true;
				}
			}
			theLogger.debug("Using min and max values from UPS");
		}
	}
	
	/**
	 * The UPS is not queried. Until a successful read, this returns the defaults 0 and 960.
	 */
	public Integer[] getRange(ISerialUPS theUPS) 
	{
		return new Integer[]{minEnumRange, maxEnumRange};
	}
}
