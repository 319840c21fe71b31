/*
 * Before each float read, tries to publish a fixed list of allowed minimum-return settings to the
 * PCBE outlet group in the data model, then defers to FloatTranslator.readData. The attempt
 * repeats on every read until both the outlet system and its PCBE outlet group are available.
 * After one successful publication it is skipped.
 */
package com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.FQUNDataTranslator;

import com.meldevo.components.MicrolinkMaster.data.IMicroLinkDataType;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.Exceptions.DeviceClosedException;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.Exceptions.UnsupportedUsageException;
import com.meldevo.datamodel.DataModelRegistry;
import com.meldevo.datamodel.IOutletSystem;
import com.meldevo.datamodel.ISwitchedOutletGroup;
import com.meldevo.m11.components.USBPowerSource.IUsbUps;

import java.util.Arrays;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MinimumReturnCapacityTranslator extends FloatTranslator {

    private static final Logger theLogger = LogManager.getLogger(MinimumReturnCapacityTranslator.class);
    
    /**
     * Private to this class and set only after setAllowedMinimumReturnSettings has been called.
     */
    private boolean isAllowedValuesDefined = false;

    public MinimumReturnCapacityTranslator(String fqun) {
        super(fqun);
        theLogger.entry(fqun);
    }

    @Override
    public IMicroLinkDataType readData(IUsbUps ups) throws DeviceClosedException, UnsupportedUsageException {
        theLogger.entry(theUSBUsage);

        if(!isAllowedValuesDefined) {
            defineAllowedValues();
        }
        else {
            theLogger.debug("Allowed values already defined");
        }

        return super.readData(ups);
    }

    protected void defineAllowedValues() {
        
        theLogger.info("Attempting to resolve allowed values");
        
        // Arrays.asList gives a fixed-size list backed by the array, so add or remove on it throws
        // UnsupportedOperationException; this same list object goes to the outlet group.
        List<Integer> allowedVals = Arrays.asList(new Integer[]{0, 15, 35, 45, 60, 75, 90});

        IOutletSystem outletSystem = DataModelRegistry.getDataModel(IOutletSystem.class);
        
        // If either lookup returns null the flag stays false and the next readData tries again;
        // the read itself goes ahead either way.
        if(null != outletSystem) {
            
            ISwitchedOutletGroup pcbeOutletGroup = outletSystem.getPCBEOutletGroup();
            
            if(null != pcbeOutletGroup) {
                pcbeOutletGroup.setAllowedMinimumReturnSettings(allowedVals);
                
                theLogger.debug("Successfully defined allowed values");
                isAllowedValuesDefined = true;
            }
        }
        
        return;
    }
}
