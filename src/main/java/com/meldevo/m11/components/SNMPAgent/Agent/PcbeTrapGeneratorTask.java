/*
 * Runnable that sends one SNMP trap each time the scheduler runs it, using the agent held by the
 * PcbeTrapGenerator singleton and the receiver list re-read from configuration on every run. With
 * a repeat count it cancels its own future after that many runs; without one it keeps running
 * until cancel is called. The future must be attached with setFuture after scheduling, because
 * until then neither the repeat limit nor cancel has any effect.
 */
package com.meldevo.m11.components.SNMPAgent.Agent;

import com.meldevo.m11.arch.storage.IPermanentStorage;
import com.meldevo.m11.components.SNMPAgent.Util.ApcBaseAgent;
import com.meldevo.m11.components.SNMPAgent.Util.ApcTrapGenerator;

import java.util.concurrent.ScheduledFuture;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.snmp4j.smi.OID;

public class PcbeTrapGeneratorTask implements Runnable {
    private static final Logger logger = LogManager.getLogger(PcbeTrapGeneratorTask.class);

    private OID oid;
    private String msg;
    /**
     * Null means no repeat limit; the task runs until cancel is called.
     */
    private Integer repeats = null;
    private int runCount = 0;
    private ScheduledFuture<?> future = null;
    private IPermanentStorage thePermanentStorage;

    public PcbeTrapGeneratorTask(OID in_oid, String in_msg, IPermanentStorage in_thePermanentStorage ){
        oid = in_oid;
        msg = in_msg;
        thePermanentStorage = in_thePermanentStorage;
    }

    public PcbeTrapGeneratorTask(OID in_oid, String in_msg, Integer in_repeats, IPermanentStorage in_thePermanentStorage ){
        oid = in_oid;
        msg = in_msg;
        repeats = in_repeats;
        thePermanentStorage = in_thePermanentStorage;
    }

    public void setFuture(ScheduledFuture<?> in_future){
        future = in_future;
    }

    public String getMsg(){
        return msg;
    }

    @Override
    public void run() {
        try{
            runCount++;
            logger.debug("run:" + runCount);
            ApcBaseAgent snmpAgent = PcbeTrapGenerator.getInstance(thePermanentStorage).getSnmpAgent();
            ApcTrapGenerator.sendSnmpTraps(oid, msg, PcbeTrapGenerator.getTrapNMSs(thePermanentStorage), snmpAgent);
            // Example: with repeats 3 the third run sends its trap and then stops the schedule,
            // giving exactly three sends.
            if(repeats != null && future != null){
                if(runCount >= repeats){
                    logger.debug("Cancel after " + repeats + " times");
                    // Passing false lets a send already in progress finish instead of interrupting
                    // it.
                    future.cancel(false);
                }
            }
        }catch(Throwable e){
            logger.error("issue:" + e.getLocalizedMessage());
        }
        logger.debug("run Done:" + runCount);
    }

    public void cancel(){
        if(future != null){
            future.cancel(false);
        }
    }

}
