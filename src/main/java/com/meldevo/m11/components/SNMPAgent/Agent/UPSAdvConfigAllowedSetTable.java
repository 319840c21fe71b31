/*
 * Virtual SNMP table of four rows, each holding a row index, the OID of a UPS setting and text
 * describing the values that setting accepts. Rows are built once by the constructor into an
 * index-keyed map. getRow parses the row index from the instance OID. For the rated output, high
 * transfer and low transfer rows, it rewrites the text column from the translators or the data
 * model on every read. The alarm timer row keeps its fixed text.
 */
package com.meldevo.m11.components.SNMPAgent.Agent;

import com.meldevo.datamodel.DataModelRegistry;
import com.meldevo.datamodel.IOutputSystem;
import com.meldevo.datamodel.IUPSCapabilities;
import com.meldevo.m11.components.SNMPAgent.Translators.SnmpUpsAdvConfigHighTransferVoltTranslator;
import com.meldevo.m11.components.SNMPAgent.Translators.SnmpUpsAdvConfigLowTransferVoltTranslator;
import com.meldevo.m11.components.SNMPAgent.Translators.SnmpUpsAdvConfigRatedOutputVoltageTranslator;
import com.meldevo.m11.components.SNMPAgent.Util.ApcTableVirtualModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.snmp4j.agent.mo.DefaultMOMutableRow2PC;
import org.snmp4j.agent.mo.MOAccessImpl;
import org.snmp4j.agent.mo.MOMutableTableRow;
import org.snmp4j.smi.AbstractVariable;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.Variable;

public class UPSAdvConfigAllowedSetTable extends ApcTableVirtualModel<MOMutableTableRow>{
    private static Logger logger = LogManager.getLogger(UPSAdvConfigAllowedSetTable.class);
    private static final String NOT_CONFIGURABLE = "Not Configurable";
    private static final String ALARM_TIMER_RANGE = "0, 30 seconds";
    private static final OID UpsAdvConfigRatedOutputVoltageOID = new OID(".1.3.6.1.4.1.318.1.1.1.5.2.1");
    private static final OID UpsAdvConfigHighTransferVoltOID = new OID(".1.3.6.1.4.1.318.1.1.1.5.2.2");
    private static final OID UpsAdvConfigLowTransferVoltOID = new OID(".1.3.6.1.4.1.318.1.1.1.5.2.3");
    private static final OID UpsAdvConfigAlarmTimerOID = new OID(".1.3.6.1.4.1.318.1.1.1.5.2.5");

    private SnmpUpsAdvConfigHighTransferVoltTranslator highTransferVoltageTranslator ;
    private SnmpUpsAdvConfigLowTransferVoltTranslator lowTransferVoltageTranslator;
    private SnmpUpsAdvConfigRatedOutputVoltageTranslator outputVoltageTranslator ;

    /**
     * Keys are row indexes 1 to 4; each value is the column array [index, setting OID,
     * allowed-values text], and getRow overwrites element 2 in place.
     */
    Map<Integer, Variable[]> mapping = new HashMap<>(); // map(rowIndex, variables)
    
    /* Adds a row unless the row index is already mapped. */
    public void addMapping(int rowIndex, Variable[] in_variables) {
        // The first mapping for an index wins, so calling initializeRows again does not replace
        // existing rows.
        if (!mapping.containsKey(rowIndex))
            mapping.put(rowIndex,in_variables);
    }

    public UPSAdvConfigAllowedSetTable(SnmpUpsAdvConfigHighTransferVoltTranslator s1UpsAdvConfigHighTransferVoltTranslator,
                                       SnmpUpsAdvConfigLowTransferVoltTranslator s1UpsAdvConfigLowTransferVoltTranslator,
                                       SnmpUpsAdvConfigRatedOutputVoltageTranslator s1UpsAdvConfigRatedOutputVoltageTranslator ){
        this.highTransferVoltageTranslator = s1UpsAdvConfigHighTransferVoltTranslator;
        this.lowTransferVoltageTranslator= s1UpsAdvConfigLowTransferVoltTranslator;
        this.outputVoltageTranslator = s1UpsAdvConfigRatedOutputVoltageTranslator;
        // Rows are built before the column types are registered, and building them blocks the
        // constructor for about three seconds.
        initializeRows();
        this.addColumnType(2, MOAccessImpl.ACCESS_READ_ONLY);
        this.addColumnType(6, MOAccessImpl.ACCESS_READ_ONLY);
        this.addColumnType(4, MOAccessImpl.ACCESS_READ_ONLY);
    }


    private Variable[] getRowVariable(int index, OID inputOID, String value) {
        // The column order (index, OID, text) is what getRow relies on when it reads elements 1
        // and 2.
        Variable[] v = new Variable[3];
        v[0] = new Integer32(index);
        v[1] = inputOID;
        v[2] = new OctetString(value);
        return v;
    }

    public void initializeRows() {
        // the following are need to be initialized

        try {
          // An interruption is only logged; the rows are still built right after.
          Thread.sleep(3000);
        }catch (InterruptedException e) {
          logger.warn("Sleep interrupted: {}",e.getMessage());
        }
        // getAllowedOutputVoltages only ever returns a String, so this cast holds.
        addMapping(1, getRowVariable(1, UpsAdvConfigRatedOutputVoltageOID,(String) getAllowedOutputVoltages()));
        addMapping(2, getRowVariable(2, UpsAdvConfigHighTransferVoltOID,NOT_CONFIGURABLE));
        addMapping(3, getRowVariable(3, UpsAdvConfigLowTransferVoltOID,NOT_CONFIGURABLE));
        addMapping(4, getRowVariable(4, UpsAdvConfigAlarmTimerOID,ALARM_TIMER_RANGE));
    }

    @Override
    public MOMutableTableRow getRow(OID instanceId) {
        // An instance OID of a single subidentifier such as "2" gives row 2; one with several
        // subidentifiers, such as "2.1", makes parseInt throw.
        int rowIndex = Integer.parseInt(instanceId.toString());
        Variable[] colomnValues = mapping.get(rowIndex);
        assert(colomnValues != null);
        // Because the keys are exactly 1 to getRowCount, this range check filters out unmapped
        // indexes before the array is used, and those indexes return null.
        if(rowIndex > 0 && rowIndex <= getRowCount()) {
            logger.debug("getRow value[1]: {}, value[2]: {}",colomnValues[1], colomnValues[2]);
            if(colomnValues[1].equals(UpsAdvConfigHighTransferVoltOID)) {
                List supportedHighOutputVoltages = highTransferVoltageTranslator.getSupportedHighOutputVoltages();
                if (null != supportedHighOutputVoltages) {
                    // Example: a supported list of 127 and 130 is stored as the text "[127, 130]".
                    // If the translator returns null, the previous text stays, which starts as
                    // "Not Configurable".
                    colomnValues[2] = new OctetString(String.valueOf(supportedHighOutputVoltages)) ;
                }
            }else if(colomnValues[1].equals(UpsAdvConfigLowTransferVoltOID)) {
                List supportedLowOutputVoltages = lowTransferVoltageTranslator.getSupportedLowOutputVoltages();
                if (null != supportedLowOutputVoltages) {
                    colomnValues[2] = new OctetString(String.valueOf(supportedLowOutputVoltages));
                }
            }else if(colomnValues[1].equals(UpsAdvConfigRatedOutputVoltageOID)) {
                // The rated output text is recomputed on every read, so it follows changes in the
                // data model.
                colomnValues[2] = new OctetString((String) getAllowedOutputVoltages());
            }
            return new DefaultMOMutableRow2PC(instanceId,colomnValues);
        }else {
            return null;
        }
    }
    @Override
    public int getRowCount() {
        return mapping.size();
    }


    private Object getAllowedOutputVoltages() {
        // Both data models must be registered; if either is missing, the result stays "Not
        // Configurable".
        IOutputSystem oSys = (IOutputSystem)DataModelRegistry.getDataModel(IOutputSystem.class);
        IUPSCapabilities iUPSCapabilities = (IUPSCapabilities) DataModelRegistry.getDataModel(IUPSCapabilities.class);
        String outputVoltage = NOT_CONFIGURABLE;
        if(oSys != null && iUPSCapabilities != null) {
            // A read-only setting reports the current value from the translator. Otherwise the
            // supported value names are listed; for example, names 120VAC and 230VAC print as
            // "[120VAC, 230VAC]" and become "[120, 230]".
            if(iUPSCapabilities.isOutputVoltageSettingReadonly()) {
                AbstractVariable out = outputVoltageTranslator.getValueSubclassHookMethod();
                if(null != out){
                    outputVoltage = out.toString();
                }
            }else {
                ArrayList ovList = oSys.getSupportedOutputVoltageSettingsValueNames();
                if(null != ovList) {
                    outputVoltage = String.valueOf(ovList);
                    /* for our case, output is an integer, VAC is part of the description.
                        Strip the description so only the digits remain. */
                    outputVoltage = outputVoltage.replace("VAC","");
                }
            }
        }
        if (!(outputVoltage instanceof String)){
            logger.warn("getAllowedOutputVoltages() should return a String.");
        }
        return outputVoltage;
    }
}
