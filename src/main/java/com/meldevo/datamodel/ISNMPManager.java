/*
 * Declares control of an SNMP agent: starting and restarting it, and sending shutdown, lost
 * communication, update and test traps.
 */
package com.meldevo.datamodel;

import com.meldevo.m11.arch.storage.IPermanentStorage;

import java.util.Vector;

public interface ISNMPManager {


    void startSNMP();

    void restartSNMP();

    void sendShutdownTrap(String osInfo);

    void sendCommsLostTrap();

    void clearCommsLostTrap(IPermanentStorage permanentStorage );

    /**
     * Sends an SNMP test trap.
     */
    boolean sendTestTrap(Vector cfgTrapDataVect);
    
    
    void sendNewUpdateTrap( String webURL );
    void cleanINIEntries(); 
}
