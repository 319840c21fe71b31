package com.meldevo.m11.ds.services.SMTPMailer;

import com.meldevo.m11.arch.ObjectId;

/**
 * EventRegistrationList is the ObjectId of the DataValue which contains the
 * list of mappings of generic events to the IDs that are accepted by the
 * svSMTPMailer.
 * <p>
 * Possible values include:
 * <pre>
 * Generic_Critical_System_Operational_State       => Critical_System_Operational_State
 * Generic_Mild_System_Operational_State           => Mild_System_Operational_State
 * Generic_Mild_And_Critical_System_Operational_State.
 *                                                 => Mild_And_Critical_System_Operational_State
 * Generic_Manual_Shutdown_Request                 => Manual_Shutdown_Request
 * Generic_Communication_Loss                      => Communication_Loss
 * </pre>
 */

public class EventRegistrationList
{
    /**
     * Suffix 5 under the SMTPMailer Group. The SMTPMailer classes together use every suffix from 1
     * through 16, so a new SMTPMailer id needs 17 or higher to avoid a duplicate.
     */
    private static final String kUniqueOid = "5";

    /** EventRegistrationList */
    public static final ObjectId kOid = new ObjectId( Group.kOid
                                            + "."
                                            + kUniqueOid );
}
