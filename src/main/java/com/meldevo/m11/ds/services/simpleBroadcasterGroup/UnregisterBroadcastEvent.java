/*
 * Exposes a single constant ObjectId whose text is this package's Group.kOid, a dot and suffix
 * "6".
 */
package com.meldevo.m11.ds.services.simpleBroadcasterGroup;

import com.meldevo.m11.arch.ObjectId;

public class UnregisterBroadcastEvent
{
    private static final String kUniqueOid = "6";

    public static final ObjectId kOid = new ObjectId(Group.kOid + "."
                                                     + kUniqueOid);

} /* End Class UnregisterBroadcastEvent */
