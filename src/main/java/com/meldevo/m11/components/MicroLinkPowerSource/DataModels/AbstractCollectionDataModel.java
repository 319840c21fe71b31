package com.meldevo.m11.components.MicroLinkPowerSource.DataModels;

import com.meldevo.components.MicrolinkSlave.Device.Interfaces.IMicroLinkSlave;
import com.meldevo.components.MicrolinkSlave.Interfaces.UsageObjects.IUsageData;
import com.meldevo.datamodel.DataModelException;

import java.util.ArrayList;

/**
 * A datamodel over one collection of the UPS's data (for example UserInterfaceSystem): its usages are addressed by
 * their id within the collection ("3A" is the usage &lt;collection fqun&gt;.3A).
 */
public abstract class AbstractCollectionDataModel extends AbstractXPathDataModel {

    private final String theCollectionXPath;

    public AbstractCollectionDataModel(IMicroLinkSlave aMicroLinkSlave, String aCollectionXPath) {
        super(aMicroLinkSlave);
        theCollectionXPath = aCollectionXPath;
    }

    /** The FQUN of usage anId within the collection, null while the collection is unknown. */
    protected String getUsageFQUN(String anId) {
        String collection = getFirstFQUN(theCollectionXPath);
        return collection == null ? null : collection + "." + anId;
    }

    protected IUsageData getData(String anId) {
        return getUsageData(getUsageFQUN(anId));
    }

    protected void setData(String anId, Object aValue) throws DataModelException {
        writeData(getUsageFQUN(anId), aValue);
    }

    /** Writes aValue into the bits outside aKeepMask, keeping the current bits inside it. */
    protected void addData(String anId, int aValue, int aKeepMask) throws DataModelException {
        Long current = readLong(getUsageFQUN(anId));
        if (current == null) {
            throw new DataModelException("No value for usage " + anId);
        }
        setData(anId, (int) ((current & aKeepMask) | (aValue & ~aKeepMask)));
    }

    /**
     * For a bit field, the named value is 1 << its index, so the mask decides which neighbouring
     * bits keep their current state.
     */
    protected void addUsageValueByName(String anId, String aName, int aKeepMask) throws DataModelException {
        Long value = getValueOfName(getUsageFQUN(anId), aName);
        if (value == null) {
            throw new DataModelException("No value named " + aName + " for usage " + anId);
        }
        addData(anId, value.intValue(), aKeepMask);
    }

    protected ArrayList<String> getSupportedUsageValueNames(String anId, long aMask) {
        return getValueNames(getUsageFQUN(anId), aMask);
    }

    protected String getUsageValueName(String anId, long aMask) throws DataModelException {
        return getCurrentValueName(getUsageFQUN(anId), aMask);
    }

    /** Inverts the bit that the named value stands for. */
    protected void flipBitUsageValueByName(String anId, String aName) throws DataModelException {
        String fqun = getUsageFQUN(anId);
        Long bit = getValueOfName(fqun, aName);
        Long current = readLong(fqun);
        if (bit == null || current == null) {
            throw new DataModelException("Cannot flip " + aName + " of usage " + anId);
        }
        writeData(fqun, (int) (current ^ bit));
    }
}
