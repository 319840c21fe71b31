package com.meldevo.m11.ds.services.picard;

import com.meldevo.m11.arch.ObjectId;

/**
 *
 * (The value allows one to change the current language in the LCD
 * display. It shall not be persisted. It is not shown in the DLD table.)
 *
 */
public class DisplayLanguage {
    private static final String kUniqueOid = "27";
    /**
     * Appends ".27" to the picard group OID; 27 must not be reused in this package.
     */
    public static final ObjectId kOid = new ObjectId(Group.kOid + "." + kUniqueOid);
    
}
