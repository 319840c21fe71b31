package com.meldevo.m11.components.SNMPAgent.Translators;

import com.meldevo.datamodel.DataModelRegistry;
import com.meldevo.datamodel.IOutputSystem;

import java.util.List;

/**
 * upsAdvConfigHighTransferVolt (.1.3.6.1.4.1.318.1.1.1.5.2.2): the settings the UPS allows.
 */
public class SnmpUpsAdvConfigHighTransferVoltTranslator {

    /** @return the allowed high transfer voltages, null if unknown */
    public List<Integer> getSupportedHighOutputVoltages() {
        IOutputSystem outputSystem = (IOutputSystem) DataModelRegistry.getDataModel(IOutputSystem.class);
        // The registry may not hold an output system yet. Null then tells the caller that the
        // allowed high settings are unknown.
        return outputSystem == null ? null : outputSystem.getSupportedHighVoltageSettingsValueNames();
    }
}
