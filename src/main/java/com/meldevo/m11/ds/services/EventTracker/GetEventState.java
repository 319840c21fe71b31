package com.meldevo.m11.ds.services.EventTracker;

import com.meldevo.m11.arch.ObjectId;

/**
 * GetEventState is the ObjectId for the EventPush generated when the Event
 * Tracker SM receives a GetEventState request.
 * <p>
 * The payload returned will be a HashMap containing the State and any
 * arguments for the state.
 */
public class GetEventState
{
    /**
     * Suffix 1 under the EventTracker Group. Changing it to 2 would make this id identical to
     * GetAllEventStates.
     */
    private static final String kUniqueOid = "1";
    
    /** GetEventState */
    public static final ObjectId kOid = new ObjectId( Group.kOid
                                            + "."
                                            + kUniqueOid );
}
