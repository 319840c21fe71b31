/*
 * Gives the OID built from Group.kOid and "16", plus four Integer codes, 1 to 4, that say whether
 * the UPS stays off, restarts on power return, restarts after a delay or skips inverter shutoff.
 */
package com.meldevo.m11.ds.services.picard;

import com.meldevo.m11.arch.ObjectId;

/**
 *
 * (This property is only useful in a shutdown process.)
 *
 *
 */
public class InverterShutoffType {
    public static final Integer kUPSRemainsOff = 1;
    public static final Integer kUPSRestartsOnPowerReturn = 2;
    public static final Integer kUPSRestartsAfterDelay = 3;
    public static final Integer kUPSNoInverterShutoff = 4;

    private static final String kUniqueOid = "16";
    public static final ObjectId kOid = new ObjectId(Group.kOid + "." + kUniqueOid);

}
