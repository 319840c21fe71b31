/*
 * Publishes one constant ObjectId built from this package's Group.kOid text, a dot and suffix "7".
 */
package com.meldevo.m11.ds.services.shutdownGroup.shutdownerletGroup;

import com.meldevo.m11.arch.ObjectId;

public class Enabled
{
    private static final String kUniqueOid = "7";

    public static final ObjectId kOid = new ObjectId(Group.kOid + "."
                                                     + kUniqueOid);

} /* End Class Enabled */
