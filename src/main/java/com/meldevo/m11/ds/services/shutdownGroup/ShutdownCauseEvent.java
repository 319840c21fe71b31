/*
 * Publishes one constant ObjectId built from the text of Group.kOid, a dot and the suffix "9".
 */
package com.meldevo.m11.ds.services.shutdownGroup;

import com.meldevo.m11.arch.ObjectId;

public class ShutdownCauseEvent
{
    private static final String kUniqueOid = "9";

    public static final ObjectId kOid = new ObjectId(Group.kOid + "."
                                                     + kUniqueOid);

} /* End Class ShutdownCauseEvent */
