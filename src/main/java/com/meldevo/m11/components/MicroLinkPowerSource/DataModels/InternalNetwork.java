/*
 * Reports the UPS cloud communication status by reading one bit-field usage that is found through
 * an XPath search. The presence of that usage is what marks a cloud-enabled UPS.
 */
package com.meldevo.m11.components.MicroLinkPowerSource.DataModels;

import com.meldevo.components.MicrolinkSlave.Device.Interfaces.IMicroLinkSlave;
import com.meldevo.datamodel.IInternalNetwork;

import java.util.ArrayList;

/** The UPS's own network interface (cloud connection), where it has one. */
public class InternalNetwork extends AbstractXPathDataModel implements IInternalNetwork {

    static final String kCloudStatusXPath = "/root/namespace[@name='Power1']/collection[@name='UPSSystem']/collection[@name='InternalNetwork']/usage[@name='CloudCommunicationStatus_BF']/fqun";

    public InternalNetwork(IMicroLinkSlave aSlave) {
        super(aSlave);
    }

    /** Names of the cloud status bits that are set. */
    public ArrayList<String> getCloudCommunicationStatus() {
        ArrayList<String> status = new ArrayList<String>();
        String fqun = getFirstFQUN(kCloudStatusXPath);
        Long value = readLong(fqun);
        if (value != null) {
            // Each value name of the usage is resolved to its bit mask and kept when that mask
            // overlaps the read value, in the order getValueNames returns the names. For example,
            // value 0x3 with names A=0x1 and B=0x4 gives [A]. An unreadable value gives an empty
            // list.
            for (String name : getValueNames(fqun, 0)) {
                Long bit = getValueOfName(fqun, name);
                if (bit != null && (value & bit) != 0) {
                    status.add(name);
                }
            }
        }
        return status;
    }

    public boolean isCloudEnabledUPS() {
        // Tests the XPath itself rather than a resolved FQUN.
        return isOneDescriptorSupported(kCloudStatusXPath);
    }
}
