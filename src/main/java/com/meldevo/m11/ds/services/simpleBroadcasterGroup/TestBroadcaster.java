/*
 * Publishes one constant ObjectId built from this package's Group.kOid text, a dot and suffix
 * "11".
 */
package com.meldevo.m11.ds.services.simpleBroadcasterGroup;

import com.meldevo.m11.arch.ObjectId;

public class TestBroadcaster
{
    private static final String kUniqueOid = "11";

    public static final ObjectId kOid = new ObjectId(Group.kOid + "."
                                                     + kUniqueOid);

} /* End Class TestBroadcaster */
