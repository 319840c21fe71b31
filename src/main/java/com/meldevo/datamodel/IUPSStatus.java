/*
 * Declares read access to UPS status: top priority status and condition text, communication state,
 * state and condition lists, and status, general error and power system error bit fields. Of these
 * methods, only getPowerSystemErrorBFValue declares DataModelException.
 */
package com.meldevo.datamodel;

import java.util.ArrayList;
import java.util.Vector;

public interface IUPSStatus {

    final static public int kOverload          = 3;
    final static public int kReplaceBattery    = 4;
    final static public int kSmartBoost        = 7;
    final static public int kSmartTrim         = 8;
    final static public int kNoBatteriesAttached = 15;

    String getTopPriorityStatus();


    String getTopPriorityCondition();


    boolean isCommunicationEstablished();


    int getCommunicationType();

    int getCommunicationStatus();
    
    Vector<Integer> getStateVector();

    String getAgentHsmStatus();

    boolean isInAgentHsmStatus( String statusName );

    ArrayList<Integer> getConditionVector();

    long getUPSStatusBFValue();
    
    long getGeneralErrorBFValue();

    Integer getPowerSystemErrorBFValue() throws DataModelException;
}
