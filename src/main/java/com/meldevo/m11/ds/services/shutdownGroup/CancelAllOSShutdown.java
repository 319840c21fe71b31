/*
 * Publishes one constant ObjectId built from the text of Group.kOid, a dot and the suffix "15".
 */
package com.meldevo.m11.ds.services.shutdownGroup;

import com.meldevo.m11.arch.ObjectId;

public class CancelAllOSShutdown
{
    private static final String kUniqueOid = "15";

    public static final ObjectId kOid = new ObjectId(Group.kOid + "."
                                                     + kUniqueOid);

} /* End Class CancelAllOSShutdown */
