package com.meldevo.m11.ds.services.EventTracker;

import com.meldevo.m11.arch.ObjectId;

/**
 * GetAllEventStates is the ObjectId for the EventPush generated when the Event
 * Tracker SM receives a GetAllEventStates request.
 * <p>
 * The payload returned will be a HashMap containing the EventId and the current
 * state, as well as the EventPush name and EventAttribute of source event(s)
 * (if defined).
 */
public class GetAllEventStates
{
    /**
     * The id is Group.kOid + ".2". GetEventState uses 1 under the same EventTracker Group, so
     * these two suffixes must stay different.
     */
    private static final String kUniqueOid = "2";

    /** GetAllEventStates */
    public static final ObjectId kOid = new ObjectId( Group.kOid
                                            + "."
                                            + kUniqueOid );
}
