/*
 * Exposes the UPS's user-given name from the slave: getName trims what is read and returns null
 * when nothing is, getNameMax gives the usage's size, and setName passes write failures to the
 * caller as DataModelException.
 */
package com.meldevo.m11.components.MicroLinkPowerSource.DataModels;

import com.meldevo.components.MicrolinkSlave.Device.Interfaces.IMicroLinkSlave;
import com.meldevo.datamodel.DataModelException;
import com.meldevo.datamodel.IUPSSystem;

/** The UPS as a whole: its user-given name (usage 2:4.82). */
public class UPSSystem extends AbstractXPathDataModel implements IUPSSystem {

    static final String kName = "2:4.82";

    public UPSSystem(IMicroLinkSlave aSlave) {
        super(aSlave);
    }

    public String getName() {
        String name = readString(kName);
        return name == null ? null : name.trim();
    }

    public Integer getNameMax() {
        return getSize(kName);
    }

    public void setName(String aName) throws DataModelException {
        writeData(kName, aName);
    }
}
