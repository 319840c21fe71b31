package com.meldevo.m11.ds.services.picard;

import com.meldevo.m11.arch.ObjectId;

import java.io.Serializable;

/**
 * 
 * (The ShutdownProcess host posts to the test block when a time based shutdown
 * is active. It returns false at all other times.)
 * 
 */
public class ShutdownNowInProgress implements Serializable {
    private static final String kUniqueOid = "18";
    public static final ObjectId kOid = new ObjectId(Group.kOid + "." + kUniqueOid);

    /**
     * The constructor always overwrites this false initializer, and there is no setter, so a
     * changed state needs a new instance.
     */
    private boolean theShutdownNowInProgressFlag = false;

    /**
     * @param inProgress the theShutdownNowInProgressFlag to set
     */
    public ShutdownNowInProgress(final boolean inProgress) {
        this.theShutdownNowInProgressFlag = inProgress;
    }

    /**
     * @return the theShutdownNowInProgressFlag
     */
    public boolean isShutdownNowInProgress() {
        return theShutdownNowInProgressFlag;
    }

}
