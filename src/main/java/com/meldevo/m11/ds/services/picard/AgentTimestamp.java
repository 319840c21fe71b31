package com.meldevo.m11.ds.services.picard;

import com.meldevo.m11.arch.ObjectId;

import java.io.Serializable;

/**
 *
 * (It returns the time the agent sent the SNMP trap in milliseconds. It
 * reuses a portion of the definition of MIB II system up time to act as a
 * timestamp.)
 *
 */
public class AgentTimestamp implements Serializable {
    private static final String kUniqueOid = "21";
    /**
     * The picard group OID plus ".21"; the suffix must differ from every other picard class.
     */
    public static final ObjectId kOid = new ObjectId(Group.kOid + "." + kUniqueOid);

}
