package com.meldevo.m11.ds.services.AutoUpdate;

import com.meldevo.m11.arch.ObjectId;

/**
 * CheckForUpdate is the ObjectId for the DataValue which when set triggers
 * retrieval of an update.
 * <p>
 * The possible values for the CheckForUpdate are:
 * <pre>
 * kNone
 * kDownloadOnly
 * kTextOnly
 * kTextDownload
 * </pre>
 * <p>
 * Features:
 *   kDownloadOnly causes retrieval of the update package from the archive
 *   manager.
 */

public class CheckForUpdate
{
    /**
     * The full id is Group.kOid + ".11".
     */
    private static final String kUniqueOid = "11";

    /** CheckForUpdate */
    public static final ObjectId kOid = new ObjectId( Group.kOid
                                            + "."
                                            + kUniqueOid );

    /**
     * Codes run from 1 to 4. No constant uses 0, so a value of zero matches none of them. Keep the
     * four codes distinct, because readers compare the value against these constants.
     */
    public static final int kNone         = 1;
    public static final int kDownloadOnly = 2;
    public static final int kTextOnly     = 3;
    public static final int kTextDownload = 4;
}
