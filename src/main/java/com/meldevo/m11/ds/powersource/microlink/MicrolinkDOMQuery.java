/*
 * Holds the object ID of the MicrolinkDOMQuery attribute, formed as its group OID plus suffix 1.
 */
package com.meldevo.m11.ds.powersource.microlink;

public class MicrolinkDOMQuery
{
    // MIB attribute for Entry

    private static final String kUniqueOid = "1";

    public static final com.meldevo.m11.arch.ObjectId kOid = new com.meldevo.m11.arch.ObjectId( 
            Group.kOid + ".1" );

}
