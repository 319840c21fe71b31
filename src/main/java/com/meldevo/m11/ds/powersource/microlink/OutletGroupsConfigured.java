package com.meldevo.m11.ds.powersource.microlink;

public class OutletGroupsConfigured
{
    //MIB attribute for Entry
    //This object represents the number of outlet groups that are configured.
    
    private static final String kUniqueOid = "3";
    /**
     * Group OID text plus ".3". The suffix repeats kUniqueOid, so edit both together.
     */
    public static final com.meldevo.m11.arch.ObjectId kOid = new com.meldevo.m11.arch.ObjectId( 
                    Group.kOid + ".3" );

}
