/*
 * Publishes one identifier: the adapter group identifier, followed by a dot and suffix 1.
 */
package com.meldevo.m11.ds.powersource.adapter;

import com.meldevo.m11.arch.ObjectId;

/**
 * Adapter Status Index Page
 */
public class MaStatusPage
{
    private static final String kUniqueOid = "1";
    public static final ObjectId kOid = new ObjectId(Group.kOid + "." + kUniqueOid);
}
