package com.meldevo.m11.components.MicroLinkPowerSource.DataModels;

import com.meldevo.components.MicrolinkSlave.Device.Interfaces.IMicroLinkSlave;
import com.meldevo.components.MicrolinkSlave.Device.UsageObjects.MicroLinkValue;
import com.meldevo.components.MicrolinkSlave.Interfaces.UsageObjects.IBinaryPointIntegerDescriptor;
import com.meldevo.components.MicrolinkSlave.Interfaces.UsageObjects.IBitFieldDescriptor;
import com.meldevo.components.MicrolinkSlave.Interfaces.UsageObjects.IEnumerationDescriptor;
import com.meldevo.components.MicrolinkSlave.Interfaces.UsageObjects.IUsageData;
import com.meldevo.components.MicrolinkSlave.Interfaces.UsageObjects.IUsageDescriptor;
import com.meldevo.datamodel.DataModelException;
import com.meldevo.m11.application.PCBE_M11ComponentManager;
import com.meldevo.m11.arch.component.ComponentID;
import com.meldevo.m11.arch.storage.IPermanentStorage;
import com.meldevo.m11.components.MicroLinkPowerSource.MicroLinkPowerSourceComponent;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Base of the datamodels over the UPS's MicroLink data: finds usages by XPath over the descriptor DOM
 * (/root/namespace/collection/usage/fqun) or by FQUN, reads them as numbers, strings or bit fields and writes settings
 * through the slave's setData, checked against the usage's limits.
 */
public abstract class AbstractXPathDataModel {

    protected static Logger logger = LogManager.getLogger(AbstractXPathDataModel.class);

    /** The component whose m11.cfg entries hold the agent-side settings of the datamodels. */
    static final ComponentID kPowerSourceId = new ComponentID("MicroLinkPowerSource");

    private IMicroLinkSlave theMicroLinkSlave;

    public AbstractXPathDataModel(IMicroLinkSlave aMicroLinkSlave) {
        theMicroLinkSlave = aMicroLinkSlave;
    }

    /**
     * The slave is fetched lazily and cached once it is found. It stays null, and each lookup then
     * comes up empty, until the component manager can supply it.
     */
    protected IMicroLinkSlave getMicroLinkSlave() {
        if (theMicroLinkSlave == null && PCBE_M11ComponentManager.getInstance() != null) {
            theMicroLinkSlave = PCBE_M11ComponentManager.getInstance().getMicrolinkSlaveComponent();
        }
        return theMicroLinkSlave;
    }

    /** True when the UPS is of the Lynx DSP family (reported by the slave to the power source). */
    public boolean isLynxDSP() {
        return MicroLinkPowerSourceComponent.isLynxDSPDevice();
    }

    // ---------------------------------------------------------------- lookups

    /** @return all FQUNs the XPath selects, empty when none or no link. */
    protected String[] getFQUNs(String anXPath) {
        String[] fquns = null;
        IMicroLinkSlave slave = getMicroLinkSlave();
        if (slave != null && anXPath != null) {
            try {
                fquns = slave.getFQUN(anXPath);
            } catch (Exception e) {
                logger.debug("getFQUNs({}) - {}", anXPath, e.toString());
            }
        }
        return fquns == null ? new String[0] : fquns;
    }

    protected String getFirstFQUN(String anXPath) {
        String[] fquns = getFQUNs(anXPath);
        return fquns.length > 0 ? fquns[0] : null;
    }

    protected IUsageDescriptor getDescriptor(String aFqun) {
        IMicroLinkSlave slave = getMicroLinkSlave();
        if (slave == null || aFqun == null) {
            return null;
        }
        try {
            return slave.getUsageDescriptor(aFqun);
        } catch (Exception e) {
            logger.debug("getDescriptor({}) - {}", aFqun, e.toString());
            return null;
        }
    }

    protected IUsageData getUsageData(String aFqun) {
        IMicroLinkSlave slave = getMicroLinkSlave();
        if (slave == null || aFqun == null) {
            return null;
        }
        try {
            return slave.getData(aFqun);
        } catch (Exception e) {
            logger.debug("getUsageData({}) - {}", aFqun, e.toString());
            return null;
        }
    }

    // ---------------------------------------------------------------- support checks

    protected boolean isOneDescriptorSupportedFQUN(String aFqun) {
        return getDescriptor(aFqun) != null;
    }

    /** True when the XPath selects at least one usage with a descriptor. */
    protected boolean isDescriptorSupported(String anXPath) {
        for (String fqun : getFQUNs(anXPath)) {
            if (isOneDescriptorSupportedFQUN(fqun)) {
                return true;
            }
        }
        return false;
    }

    /** True when the XPath selects exactly one usage and it has a descriptor. */
    protected boolean isOneDescriptorSupported(String anXPath) {
        String[] fquns = getFQUNs(anXPath);
        return fquns.length == 1 && isOneDescriptorSupportedFQUN(fquns[0]);
    }

    /** True when the bit field usage's mask allows the bit. */
    protected boolean isBitPresentInBFBitmask(String aFqun, long aBit) {
        IUsageDescriptor descriptor = getDescriptor(aFqun);
        if (descriptor instanceof IBitFieldDescriptor) {
            return (((IBitFieldDescriptor) descriptor).getMask() & aBit) == aBit;
        }
        return false;
    }

    protected boolean isBitPresentInBFByXPath(String anXPath, long aBit) throws DataModelException {
        String fqun = getFirstFQUN(anXPath);
        if (fqun == null) {
            throw new DataModelException("No usage at " + anXPath);
        }
        return isBitPresentInBFBitmask(fqun, aBit);
    }

    // ---------------------------------------------------------------- reads

    protected Long getFirstUsageByXPathAsLong(String anXPath) throws DataModelException {
        String fqun = getFirstFQUN(anXPath);
        if (fqun == null) {
            throw new DataModelException("No usage at " + anXPath);
        }
        return readLong(fqun);
    }

    /**
     * @param anOptional when true a missing usage gives null, otherwise a DataModelException
     */
    protected Integer getOneUsageByXPathAsInteger(String anXPath, boolean anOptional) throws DataModelException {
        String fqun = getFirstFQUN(anXPath);
        if (fqun == null) {
            if (anOptional) {
                return null;
            }
            throw new DataModelException("No usage at " + anXPath);
        }
        Long value = readLong(fqun);
        return value == null ? null : value.intValue();
    }

    /** @return the usage's value as a whole number (bit fields, enumerations, scaled numbers truncated), null if absent */
    protected Long readLong(String aFqun) {
        IUsageData data = getUsageData(aFqun);
        return data == null ? null : data.toLong();
    }

    protected Integer readInteger(String aFqun) {
        Long value = readLong(aFqun);
        return value == null ? null : value.intValue();
    }

    /** @return the usage's value scaled by its binary point, null if absent */
    protected Double readDouble(String aFqun) {
        IUsageData data = getUsageData(aFqun);
        return data == null ? null : data.toDouble();
    }

    protected String readString(String aFqun) {
        IUsageData data = getUsageData(aFqun);
        return data == null ? null : data.toString();
    }

    /** Reads a date usage: days since 2000-01-01, as the UPS counts them. */
    protected java.util.Date readDate(String aFqun) {
        Long days = readLong(aFqun);
        if (days == null) {
            return null;
        }
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(2000, java.util.Calendar.JANUARY, 1);
        c.add(java.util.Calendar.DAY_OF_YEAR, days.intValue());
        return c.getTime();
    }

    /**
     * The zone-offset difference keeps a local midnight across a daylight-saving change on a whole
     * day. Example: local midnight of 2000-01-03 gives 172800000 / 86400000 = 2. For dates after
     * the base, times within a day round down.
     */
    protected static long toUPSDays(java.util.Date aDate) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(2000, java.util.Calendar.JANUARY, 1);
        java.util.TimeZone tz = c.getTimeZone();
        // Example: an offset one hour larger at aDate than on 2000-01-01 adds 3600000 ms.
        long offsets = tz.getOffset(aDate.getTime()) - tz.getOffset(c.getTimeInMillis());
        return (aDate.getTime() - c.getTimeInMillis() + offsets) / 86400000L;
    }

    // ---------------------------------------------------------------- descriptor facts

    protected Double getMin(String aFqun) {
        IUsageDescriptor descriptor = getDescriptor(aFqun);
        return descriptor instanceof IBinaryPointIntegerDescriptor ? ((IBinaryPointIntegerDescriptor) descriptor).getMin() : null;
    }

    protected Double getMax(String aFqun) {
        IUsageDescriptor descriptor = getDescriptor(aFqun);
        return descriptor instanceof IBinaryPointIntegerDescriptor ? ((IBinaryPointIntegerDescriptor) descriptor).getMax() : null;
    }

    protected String getUnits(String aFqun) {
        IUsageDescriptor descriptor = getDescriptor(aFqun);
        return descriptor instanceof IBinaryPointIntegerDescriptor ? ((IBinaryPointIntegerDescriptor) descriptor).getUnits() : null;
    }

    protected Integer getDecPointLocation(String aFqun) {
        IUsageDescriptor descriptor = getDescriptor(aFqun);
        return descriptor instanceof IBinaryPointIntegerDescriptor
            ? ((IBinaryPointIntegerDescriptor) descriptor).getDisplayDecPointLocation() : null;
    }

    protected Integer getSize(String aFqun) {
        IUsageDescriptor descriptor = getDescriptor(aFqun);
        return descriptor == null ? null : descriptor.getSize();
    }

    /** The named values of a bit field (bit position) or enumeration (number) usage. */
    protected List<MicroLinkValue> getValueList(String aFqun) {
        IUsageDescriptor descriptor = getDescriptor(aFqun);
        List list = null;
        if (descriptor instanceof IBitFieldDescriptor) {
            list = ((IBitFieldDescriptor) descriptor).getValueList();
        } else if (descriptor instanceof IEnumerationDescriptor) {
            list = ((IEnumerationDescriptor) descriptor).getValueList();
        }
        return list == null ? new ArrayList<MicroLinkValue>() : (List<MicroLinkValue>) list;
    }

    protected boolean isBitField(String aFqun) {
        return getDescriptor(aFqun) instanceof IBitFieldDescriptor;
    }

    /** The value a named entry stands for: 1 << bit for bit fields, the number for enumerations; null if unknown. */
    protected Long getValueOfName(String aFqun, String aName) {
        boolean bitField = isBitField(aFqun);
        for (MicroLinkValue v : getValueList(aFqun)) {
            if (v.getName().equals(aName)) {
                return bitField ? 1L << v.getIndex() : (long) v.getIndex();
            }
        }
        return null;
    }

    /** Names of the entries whose value lies within the mask (bit fields) or all (enumerations, mask 0). */
    protected ArrayList<String> getValueNames(String aFqun, long aMask) {
        ArrayList<String> names = new ArrayList<String>();
        boolean bitField = isBitField(aFqun);
        for (MicroLinkValue v : getValueList(aFqun)) {
            if (!bitField || aMask == 0 || ((1L << v.getIndex()) & aMask) != 0) {
                names.add(v.getName());
            }
        }
        return names;
    }

    /** Name of the entry the current value (within the mask) stands for, null if none. */
    protected String getCurrentValueName(String aFqun, long aMask) throws DataModelException {
        Long value = readLong(aFqun);
        if (value == null) {
            throw new DataModelException("No value for " + aFqun);
        }
        boolean bitField = isBitField(aFqun);
        for (MicroLinkValue v : getValueList(aFqun)) {
            long entry = bitField ? 1L << v.getIndex() : v.getIndex();
            if (bitField ? ((value & (aMask == 0 ? -1L : aMask)) & entry) != 0 : value == entry) {
                return v.getName();
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- writes

    /** Writes a value to the UPS; numbers are checked against the usage's min/max first. */
    protected void writeData(String aFqun, Object aValue) throws DataModelException {
        // Bounds are compared as doubles, and a bound the descriptor lacks is not checked. Strings
        // are checked against the descriptor size. Failures from the slave are rethrown carrying
        // only their message.
        IMicroLinkSlave slave = getMicroLinkSlave();
        if (slave == null || aFqun == null) {
            throw new DataModelException("No UPS link to write " + aFqun);
        }
        if (aValue instanceof Number) {
            Double min = getMin(aFqun);
            Double max = getMax(aFqun);
            double v = ((Number) aValue).doubleValue();
            if ((min != null && v < min) || (max != null && v > max)) {
                throw new DataModelException(aFqun + ": " + aValue + " is outside " + min + ".." + max);
            }
        } else if (aValue instanceof String) {
            Integer size = getSize(aFqun);
            if (size != null && ((String) aValue).length() > size) {
                throw new DataModelException(aFqun + ": longer than " + size);
            }
        }
        try {
            slave.setData(aFqun, aValue);
        } catch (Exception e) {
            throw new DataModelException("Writing " + aFqun + " failed: " + e.getMessage());
        }
    }

    protected void setDataUsingXPath(String anXPath, Object aValue) throws DataModelException {
        String fqun = getFirstFQUN(anXPath);
        if (fqun == null) {
            throw new DataModelException("No usage at " + anXPath);
        }
        writeData(fqun, aValue);
    }

    /** The setting MicroLinkPowerSource.<aKey> of m11.cfg, or null. */
    public static Object readSetting(IPermanentStorage aStorage, String aKey) {
        try {
            return aStorage.readData(kPowerSourceId, aKey);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Unlike readSetting, a failure is logged and reported as false rather than thrown.
     */
    public static boolean writeSetting(IPermanentStorage aStorage, String aKey, Object aValue) {
        try {
            aStorage.writeData(kPowerSourceId, aKey, aValue);
            return true;
        } catch (Exception e) {
            logger.error("Cannot write MicroLinkPowerSource.{}: {}", aKey, e.toString());
            return false;
        }
    }
}
