package com.meldevo.m11.components.SNMPAgent.Util;

import java.io.File;

import org.snmp4j.Snmp;
import org.snmp4j.agent.BaseAgent;
import org.snmp4j.agent.CommandProcessor;
import org.snmp4j.smi.OctetString;

/**
 * An snmp4j agent run in its own thread (Runnable); stop() closes it. Traps of the
 * ApcTrapGenerator go out through its session and its USM.
 */
public abstract class ApcBaseAgent extends BaseAgent {

    protected ApcBaseAgent(File bootCounterFile, File configFile, OctetString engineId) {
        super(bootCounterFile, configFile, new CommandProcessor(engineId));
    }

    /** @return the session of the running agent, null before it runs or after stop() */
    public Snmp getSession() {
        // Only a running agent hands out its session. Callers get null otherwise, and V3 traps,
        // which need this session's USM, cannot be sent.
        return agentState == STATE_RUNNING ? session : null;
    }
}
