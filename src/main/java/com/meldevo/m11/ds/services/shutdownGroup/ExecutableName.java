/*
 * Publishes one constant ObjectId made of the text of Group.kOid, then a dot, then suffix "6".
 */
package com.meldevo.m11.ds.services.shutdownGroup;

import com.meldevo.m11.arch.ObjectId;

public class ExecutableName
{
    private static final String kUniqueOid = "6";

    public static final ObjectId kOid = new ObjectId(Group.kOid + "."
                                                     + kUniqueOid);

} /* End Class ExecutableName */
