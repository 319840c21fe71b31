package com.meldevo.m11.ds.services.picard;

import com.meldevo.m11.arch.ObjectId;

/**
 *
 * (A value of getting the property causes each file in the Xml file
 * folder to get read. It returns a list of any errors while loading the
 * file.)
 *
 */
public class CommandFileList {
    private static final String kUniqueOid = "15";
    /**
     * The OID is the picard group OID plus ".15", and no other picard class may use 15.
     */
    public static final ObjectId kOid = new ObjectId(Group.kOid + "." + kUniqueOid);

}
