/*
 * Publishes one constant ObjectId built from the text of Group.kOid, a dot and the suffix "2".
 */
package com.meldevo.m11.ds.services.shutdownGroup;

import com.meldevo.m11.arch.ObjectId;

public class AddShutdownTrigger
{
    private static final String kUniqueOid = "2";

    public static final ObjectId kOid = new ObjectId(Group.kOid + "."
                                                     + kUniqueOid);

} /* End Class AddShutdownTrigger */
