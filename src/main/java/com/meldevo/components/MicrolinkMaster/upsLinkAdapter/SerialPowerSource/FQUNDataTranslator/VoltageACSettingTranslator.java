package com.meldevo.components.MicrolinkMaster.upsLinkAdapter.SerialPowerSource.FQUNDataTranslator;

import com.meldevo.components.MicrolinkMaster.data.IMicroLinkDataType;
import com.meldevo.components.MicrolinkMaster.data.MicroLinkBitfield;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.Exceptions.DeviceClosedException;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.SerialPowerSource.Interfaces.IFQUIDDataTranslator;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.SerialPowerSource.Interfaces.ISerialUPS;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.SerialPowerSource.TimeoutException;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.SerialPowerSource.UPSCtrlZParamUtil;
import com.meldevo.util.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class will handle the translation between the UPS-Link protocol and the microLink protocol for the VoltageACSetting variable.
 *
 */
public class VoltageACSettingTranslator implements IFQUIDDataTranslator {

    final private static Logger theLogger = LogManager.getLogger(VoltageACSettingTranslator.class);

    private MicroLinkBitfield theVoltageACSettingBitField;

    private HashMap<Integer, Integer> UPSLinkToULVoltageSettings = new HashMap<>();

    public VoltageACSettingTranslator() throws Exception {
        // This is a 2-byte bitfield. 0x087F sets bits 0-6 and 11, which are exactly the bit
        // positions used in the map below.
        theVoltageACSettingBitField = new MicroLinkBitfield(2, true);
        theVoltageACSettingBitField.setMaskHex("087F");
        
        // Maps a UPS-Link voltage to its bit position in the bitfield.
        UPSLinkToULVoltageSettings.put(100, 0);
        UPSLinkToULVoltageSettings.put(120, 1);
        UPSLinkToULVoltageSettings.put(200, 2);
        UPSLinkToULVoltageSettings.put(208, 3);
        UPSLinkToULVoltageSettings.put(220, 4);
        UPSLinkToULVoltageSettings.put(230, 5);
        UPSLinkToULVoltageSettings.put(240, 6);
        UPSLinkToULVoltageSettings.put(115, 11);
        
        // 225 is mapped to the same bit as 230V (bit 5)
        UPSLinkToULVoltageSettings.put(225, 5);
    }
    
    @Override
    public boolean writeData(ISerialUPS theUPS, char[] data) throws IOException {
        boolean isSuccessful = false;
        
        try {
            Integer uLBitPosition = Utils.convertCharArrayToBitPosition(data);
            theLogger.debug("uLBitPosition: " + uLBitPosition);
            
            Integer UPSLinkValue = null;
            // HashMap iteration order is unspecified, so only the 225 exclusion below makes bit 5
            // always write 230.
            for(Map.Entry<Integer, Integer> entry : UPSLinkToULVoltageSettings.entrySet()) 
            {
                
                theLogger.trace("entry: " + entry);
                // 225 shares bit 5 with 230, so it is never written
                if(entry.getKey() != 225 && Objects.equals(uLBitPosition, entry.getValue()))
                {
                    UPSLinkValue = entry.getKey();
                    break;
                }
            }
                
            theLogger.debug("UPSLink value after conversion: " + UPSLinkValue);
            
            // An unmapped bit position writes nothing and returns false.
            if(UPSLinkValue != null) 
            {
                // Steps "o" with '-' until it reads this voltage; returns false if the voltage is
                // not reached within 32 steps.
                isSuccessful = TranslatorUtils.editSetting(this, "o", theUPS, String.valueOf(UPSLinkValue));
            }

        } catch (TimeoutException e) {
            // A timeout or a closed device is logged and reported as a failed write; an
            // IOException propagates.
            theLogger.error("Timeout writing to device:" + e.getLocalizedMessage());
        } catch (DeviceClosedException e) {
            theLogger.error("Error, writing to closed device:" + e.getLocalizedMessage());
        }
         
        return isSuccessful;
    }
    
    /**
     * This method publishes a bitfield based on the current UPS data.
     * It always retrieves the current value from the UPS, and maps this number to a bit position.
     * The allowed values are then retrieved and each is mapped from UPSLink response value to bit position.
     * If no allowed values are available, the current value is used as the only allowed value.
     */
    @Override
    public IMicroLinkDataType readData(ISerialUPS theUPS) throws TimeoutException, DeviceClosedException, IOException, Exception {
        
        String theUPSLinkCommandResponse = read(theUPS, "o");
        // Cleared first so that bits from the previous read do not remain.
        theVoltageACSettingBitField.clear();
        // A non-numeric answer such as "NA" throws NumberFormatException here. A number that is
        // not in the map gives null, and that is handled at the end.
        Integer uLBitPosition = UPSLinkToULVoltageSettings.get(Integer.valueOf(theUPSLinkCommandResponse));
        theLogger.debug("current UPSLink Bit Position converted to uL: " + uLBitPosition);
        
        // Allowed values come from the Ctrl-Z answer stored at detection; before that the list is
        // empty.
        Vector<String> availableSettings = UPSCtrlZParamUtil.getAvailableCommands("o".charAt(0));
        ArrayList<Integer> allowedValues = new ArrayList<>();
        for (String setting : availableSettings)
        {
            // Entries are parsed as decimal, so a padded entry such as "0120" gives 120.
            allowedValues.add(Integer.valueOf(setting));
        }
        // With no allowed values, the current voltage alone makes up the mask.
        if(allowedValues.isEmpty()) {
            theLogger.debug("Set bitmask to current output voltage, as no allowed values could be mapped");
            allowedValues.add(Integer.valueOf(theUPSLinkCommandResponse));
        }
        
        Integer calculatedBitmask = 0;
        for(Integer UPSLinkValue : allowedValues)
        {
            Integer voltageBitPosition = UPSLinkToULVoltageSettings.get(UPSLinkValue);
            theLogger.debug("voltageBitPosition: " + voltageBitPosition);
            if(voltageBitPosition == null)
            {
                // Allowed voltages that are not in the map add no bit.
                continue;
            }
            // For example, 230 gives bit 5 = 0x20. If 120, 230 and 225 are allowed, the mask is
            // 0x02 + 0x20 = 0x22, because 225 shares 230's bit.
            Integer bitValue = 1 << voltageBitPosition;
            theLogger.trace("bitValue: " + bitValue);
            if((calculatedBitmask & bitValue) == 0)
            {
                // If the bit has not yet been set, then set it now.
                // This check is in case two UPSLink values map to the same bit position, as we treat them as one bit set
                calculatedBitmask = calculatedBitmask + bitValue;
            }
            theLogger.debug("calculatedBitmask: " + calculatedBitmask);
        }
        
        // No leading zeros, e.g. 0x22 gives "22"; an empty mask gives "0".
        String calculatedBitmaskHex = Integer.toHexString(calculatedBitmask);
        theLogger.debug("calculatedBitmaskHex: " + calculatedBitmaskHex);
        
        // The mask is rebuilt from the allowed values on every read.
        theVoltageACSettingBitField.setMaskHex(calculatedBitmaskHex);
        
        if(null != uLBitPosition) {
            // If the current voltage is unmapped, the bitfield is returned with only the mask and
            // no value bit.
            theVoltageACSettingBitField.setBit(uLBitPosition);
        } else {
            theLogger.error("Result could not be converted to bit position");
        }
        
        return theVoltageACSettingBitField;
    }

    @Override
    public Integer[] getRange(ISerialUPS theUPS) {
        return null;
    }

}
