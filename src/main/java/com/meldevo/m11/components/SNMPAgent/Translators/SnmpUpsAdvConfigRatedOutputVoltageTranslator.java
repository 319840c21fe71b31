package com.meldevo.m11.components.SNMPAgent.Translators;

import com.meldevo.datamodel.DataModelRegistry;
import com.meldevo.datamodel.IOutputSystem;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.snmp4j.smi.AbstractVariable;
import org.snmp4j.smi.Integer32;

/**
 * upsAdvConfigRatedOutputVoltage (.1.3.6.1.4.1.318.1.1.1.5.2.1): the UPS's output voltage
 * setting in volts (its value name, e.g. "230VAC", without the unit).
 */
public class SnmpUpsAdvConfigRatedOutputVoltageTranslator {

    private static final Logger logger = LogManager.getLogger(SnmpUpsAdvConfigRatedOutputVoltageTranslator.class);

    /** @return the rated output voltage, null if unknown */
    public AbstractVariable getValueSubclassHookMethod() {
        IOutputSystem outputSystem = (IOutputSystem) DataModelRegistry.getDataModel(IOutputSystem.class);
        try {
            String name = outputSystem == null ? null : outputSystem.getOutputVoltageSettingValueName();
            // Every non-digit character is dropped before parsing, so "230VAC" gives 230. A name
            // with no digits cannot be parsed and ends in the catch below.
            return name == null ? null : new Integer32(Integer.parseInt(name.replaceAll("[^0-9]", "")));
        } catch (Exception e) {
            // Any failure is logged at debug level only, and the value is reported as unknown
            // (null).
            logger.debug("Rated output voltage unknown: {}", e.getMessage());
            return null;
        }
    }
}
