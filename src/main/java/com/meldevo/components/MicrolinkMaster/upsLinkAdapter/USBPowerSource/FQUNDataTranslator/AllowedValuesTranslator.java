package com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.FQUNDataTranslator;

import com.meldevo.components.MicrolinkMaster.data.IMicroLinkDataType;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.Exceptions.DeviceClosedException;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.Exceptions.UnsupportedUsageException;
import com.meldevo.datamodel.DataModelRegistry;
import com.meldevo.datamodel.IBatterySystem;
import com.meldevo.datamodel.IOutputSystem;
import com.meldevo.datamodel.IUPSCapabilities;
import com.meldevo.m11.components.USBPowerSource.IUsbUps;

import java.util.ArrayList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This is the class to get and set the value for stepwise settable usages
 * (low runtime warning, high and low transfer voltage).
 * Extends FloatTranslator.
 *
 */
public class AllowedValuesTranslator extends FloatTranslator {

    private static final Logger theLogger = LogManager.getLogger(AllowedValuesTranslator.class);

    private static final int TRANSFER_VOLTAGE_STEP_VALUE = 4;
    private static final int LOW_RUNTIME_STEP_VALUE = 180;
    /**
     * Set only once the capabilities data model has been found. Until then, every readData call
     * tries again to build the allowed values lists.
     */
    private boolean init = false;

    /**
     * This is the constructor of the AllowedValuesTranslator.
     *
     * @param theUSBUsage This is the USB usage code
     *
     */
    public AllowedValuesTranslator(String theUSBUsage) {

        super(theUSBUsage);

    }

    public IMicroLinkDataType readData(IUsbUps ups) throws DeviceClosedException, UnsupportedUsageException {

        theLogger.entry(theUSBUsage);
        if (!init) {
            try {
                // Any failure is logged and swallowed, so the read below still happens. init stays
                // false, so the next read retries.
                createMediumOfferAllowedValues();
            } catch (Exception e) {
                theLogger.info("Exception whilst trying to create allowed values, will try again: " + e);
            }
        }
        return super.readData(ups);
    }


    /**
     * If the system is a 'medium offer' model, then it's transfer voltage is not
     * continuously settable in steps of 1 - we have to create a list of allowedValues
     * for these properties
     */
    private void createMediumOfferAllowedValues() {


        IUPSCapabilities cDM = (IUPSCapabilities) DataModelRegistry.getDataModel(IUPSCapabilities.class);

        // if it's not a medium offer, then exit - there's nothing to do here
        if (cDM != null && cDM.isMediumOffer()) {

            theLogger.debug("isMediumOffer, min: " + theMinMaxArr[0] + ", max: " + theMinMaxArr[1]);

            int howBig = TRANSFER_VOLTAGE_STEP_VALUE; // we're assuming medium offer models have 4V steps

            // This usage feeds the battery model's low runtime warning list and is stepped by
            // LOW_RUNTIME_STEP_VALUE (180). The voltage usages below use the 4 V step.
            if (theUSBUsage.equals("0x84:0x12:0x85:0x2A")) {

                IBatterySystem bDM = (IBatterySystem) DataModelRegistry.getDataModel(IBatterySystem.class);
                ArrayList allowedValues;

                int initialMinValue = LOW_RUNTIME_STEP_VALUE;

                // Returning here skips setting init, so the list is built again on a later read
                // once both range ends are known.
                if(theMinMaxArr[0] == null || theMinMaxArr[1] == null) {
                    return;
                }

                // update allowed values list
                allowedValues = updateAllowedValues(theMinMaxArr[0], theMinMaxArr[1], initialMinValue);

                // pass the list on to the datamodel
                if (bDM != null) {
                    bDM.setSelectedLowRuntimeWarningSettingValueNames(allowedValues);
                }

            } else {

                IOutputSystem oDM = (IOutputSystem) DataModelRegistry.getDataModel(IOutputSystem.class);
                ArrayList allowedValues;

                if (theMinMaxArr[0] == null || theMinMaxArr[1] == null) {
                    return;
                }

                allowedValues = updateAllowedValues(theMinMaxArr[0], theMinMaxArr[1], howBig);

                if (oDM != null) {

                    // Only these two usages are handed to the output model. For any other usage,
                    // the computed list is dropped.
                    if (theUSBUsage.equals("0x84:0x1A:0x84:0x54")) {
                        oDM.setSelectedHighVoltageSettingValueNames(allowedValues);
                    } else if (theUSBUsage.equals("0x84:0x1A:0x84:0x53")) {
                        oDM.setSelectedLowVoltageSettingValueNames(allowedValues);
                    }
                }
            }

        }

        // init is true whenever the capabilities model exists, including on models that are not
        // medium offer. Those models are never rechecked.
        init = cDM != null;

    }

    /**
     * Generic function to calculate possible values for stepwise settable properties.
     *
     * @param min minimum value for the property
     * @param max maximum value for the property
     * @param step - step value (minimum value difference between 2 consecutive, allowed values)
     * @return A list of Integers with the allowed values.
     */
    protected ArrayList<Integer> updateAllowedValues(int min, int max, int step) {

        ArrayList<Integer> returnAllowedValues = new ArrayList<Integer>();

        int valueOffset = min;
        int absStep = step;
        boolean remainingValues = false;

        // if step is negative, use positive step value and add values to the allowed values from the top down
        if (absStep < 0) {
            absStep = -step;
            valueOffset = max; // if step < 0 add values from the top
        }

        // Example: min 90, max 100, step 4 gives 10/4+1 = 3 values (90, 94, 98). The remainder of
        // 2 then appends max: [90, 94, 98, 100]. With step -4 it counts down from max instead:
        // [100, 96, 92, 90]. A step of 0 throws ArithmeticException. If max is below min, the
        // result is empty or holds only the end value.
        int numberOfValuesToAdd = ((max - min) / absStep) + 1;

        if ((max - min) % absStep != 0) {
            remainingValues = true;
        }

        // update allowedValues with all accessible output off values (last entry to be added to allowedValues is handled below)
        for (int i = 0; i < numberOfValuesToAdd; i++) {
            returnAllowedValues.add(valueOffset);
            theLogger.debug("allowedValues " + i + ": " + returnAllowedValues.get(i));
            valueOffset += step;
        }

        // there are some remaining values less than a step size between max and min
        // so add min/max to allowedValues
        if (remainingValues) {
            // absStep differs from step only when step was negative. The leftover end is then min
            // rather than max.
            if (absStep != step) {
                returnAllowedValues.add(min); // if step < 0 add values from the top
            } else {
                returnAllowedValues.add(max);
            }
        }


       return returnAllowedValues;
    }

}
