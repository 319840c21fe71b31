package com.meldevo.m11.components.SNMPAgent.Agent;

import com.meldevo.m11.arch.storage.IPermanentStorage;
import com.meldevo.m11.components.SNMPAgent.Util.ApcBaseAgent;
import com.meldevo.m11.components.SNMPAgent.Util.ApcSNMPTrapNMS;
import com.meldevo.m11.components.SNMPAgent.Util.ApcSNMPv3User;
import com.meldevo.m11.components.SNMPAgent.Util.ApcTrapGenerator;
import com.meldevo.util.configservice.ConfigurationService;
import com.meldevo.util.configservice.ConversionException;
import com.meldevo.util.configservice.configurationmanagers.ConfigurationManager;
import com.meldevo.util.configservice.validation.IntRangeSetValidator;

import java.util.LinkedHashMap;
import java.util.NoSuchElementException;
import java.util.Vector;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.snmp4j.smi.OID;

public class PcbeTrapGenerator extends ApcTrapGenerator {
    private static final Logger logger = LogManager.getLogger(PcbeTrapGenerator.class);

    public static OID pcbeCriticalEventActive = new OID(".1.3.6.1.4.1.318.0.790");
    private static OID pcbeCriticalEventResolved = new OID(".1.3.6.1.4.1.318.0.791");
    public static OID pcbeComsLost = new OID(".1.3.6.1.4.1.318.0.792");
    public static OID pcbeComsLostResolved = new OID(".1.3.6.1.4.1.318.0.793");
    public static OID pcbeTestTrap = new OID(".1.3.6.1.4.1.318.0.794");
    public static OID pcbeUpdateAvailableTrap = new OID(".1.3.6.1.4.1.318.0.795");

    private static PcbeTrapGenerator instance = null;
    private static Integer trapStateChangeCount = 0;
    private static ApcBaseAgent snmpAgent = null;
    private IPermanentStorage thePermanentStorage;

    /**
     * All scheduled traps share these two threads.
     */
    private ScheduledExecutorService executorService = Executors.newScheduledThreadPool(2);
    private LinkedHashMap<OID,PcbeTrapGeneratorTask> activeTraps;

    //Validators
    private static IntRangeSetValidator theSNMPTrapReceiverPortValidator = null;
    /**
     * Delay, repeat interval and repeat count each accept 0..100 from the ini.
     */
    private IntRangeSetValidator theSNMPAgentTrapDelayValidator = null;
    private IntRangeSetValidator theSNMPAgentTrapRepeatIntervalValidator = null;
    private IntRangeSetValidator theSNMPAgentTrapRepeatTimesValidator = null;

    private PcbeTrapGenerator(){}

    /**
     * Every construction overwrites the static receiver port validator, which getTrapNMSs uses.
     */
    public PcbeTrapGenerator(IPermanentStorage in_thePermanentStorage){
        super();

        thePermanentStorage = in_thePermanentStorage;
        activeTraps = new LinkedHashMap<OID,PcbeTrapGeneratorTask>();

        //Validators
        // SNMP Trap Receiver ports
            theSNMPTrapReceiverPortValidator = new IntRangeSetValidator(162);
            theSNMPTrapReceiverPortValidator.add(80, 44444);
        // SNMP Trap time delay before sending
            theSNMPAgentTrapDelayValidator = new IntRangeSetValidator(0);
            theSNMPAgentTrapDelayValidator.add(0, 100);
        //SNMP Trap time repeat interval
            theSNMPAgentTrapRepeatIntervalValidator = new IntRangeSetValidator(0);
            theSNMPAgentTrapRepeatIntervalValidator.add(0, 100);
        // SNMP Trap number of times to repeat
            theSNMPAgentTrapRepeatTimesValidator = new IntRangeSetValidator(0);
            theSNMPAgentTrapRepeatTimesValidator.add(0, 100);
    }

    /**
     * static interface to Get the Trap Generator
     * @return Trap Generator
     */
    public synchronized static PcbeTrapGenerator getInstance(){
        // Never creates the generator; returns null until a call with a storage has created it.
        return PcbeTrapGenerator.getInstance(null);
    }

    public synchronized static PcbeTrapGenerator getInstance(IPermanentStorage thePermanentStorage){
        logger.debug("PcbeTrapGenerator.getInstance()");
        if(instance == null){
            if (thePermanentStorage != null)
                instance = new PcbeTrapGenerator(thePermanentStorage);
        }
        return instance;
    }

    /**
     * The agent is static, so it is shared by every generator; it is null before the agent starts
     * and after it stops.
     */
    public void setSnmpAgent(ApcBaseAgent in_snmpAgent){
        snmpAgent = in_snmpAgent;
    }

    public ApcBaseAgent getSnmpAgent(){
        return snmpAgent;
    }

    public LinkedHashMap<OID,PcbeTrapGeneratorTask> getActiveTraps(){
        return activeTraps;
    }

    /**
     * Start/(re)start a trap based on the configuration parameters found.  Generate the trap according
     * to configuration, caller does not need to concern themselves that traps may now be configured to
     * repeat or trigger at a particular time.
     * @param in_oid of the Trap
     * @param in_data to send with the Trap
     * @throws NoSuchElementException
     * @throws ConversionException
     */
    public void startTrap(OID in_oid, String in_data)throws NoSuchElementException,ConversionException{
        //get configuration parameters for this trap
        ConfigurationManager cfg = ConfigurationService.getInstance().getConfigurationManager();
        // OIDs without a mapping give an empty string, so their keys read as "_Delay" and the
        // like.
        String trapTypeIniString = getEventIniString(in_oid);
        try{
            startTrap(in_oid,
                    in_data,
                    cfg.getBoolean("SNMP", trapTypeIniString + "_RepeatUntilCleared", false),
                    cfg.getInt("SNMP", trapTypeIniString + "_Delay", theSNMPAgentTrapDelayValidator),
                    cfg.getInt("SNMP", trapTypeIniString + "_RepeatInterval", theSNMPAgentTrapRepeatIntervalValidator),
                    cfg.getInt("SNMP", trapTypeIniString + "_RepeatTimes", theSNMPAgentTrapRepeatTimesValidator));
        }catch(NoSuchElementException | ConversionException e){ //no configuration parameters found in the Ini file so set trap defaults
            // A missing or unconvertible key in any of the four settings drops all of them. The
            // defaults are: no repeat, 1 s delay, 1 s interval, sent once.
            logger.debug("Trap not configured");
            startTrap(in_oid, in_data,false,1,1,1);
        }
    }

    /**
     * Start/(re)start a trap
     * @param in_oid of the Trap
     * @param in_data to send with the Trap
     * @param in_repeatUntilCleared Should we repeat until the event goes away or ECO is changed
     * @param in_startTime in seconds after now that the trap should fire
     * @param in_interval if repeating how long between Traps and the first
     * @param in_repeatTimes total number of times the trap is sent
     */
    public void startTrap(OID in_oid,
                         String in_data,
                         Boolean in_repeatUntilCleared,
                         Integer in_startTime,
                         Integer in_interval,
                         Integer in_repeatTimes)throws NoSuchElementException,ConversionException{
        logger.debug("sendTrap");
        PcbeTrapGeneratorTask ptgtNew = null; //new trap state.
        ConfigurationManager cfg = ConfigurationService.getInstance().getConfigurationManager();
        // Counted even when the trap turns out to be disabled below.
        trapStateChangeCount += 1;  // Every start (or re-start) of a Trap is a trap occurring.

        String trapTypeIniString = getEventIniString(in_oid);
        boolean trapEnabled = false;
        // UpdateAvailable is always enabled. Other traps are enabled only when their _Enabled key
        // exists and is true.
        if (trapTypeIniString.equalsIgnoreCase("UpdateAvailable")){
            trapEnabled = true;
        }else{
            if(cfg.containsKey("SNMP", trapTypeIniString + "_Enabled")) {
                trapEnabled = cfg.getBoolean("SNMP", trapTypeIniString + "_Enabled");
            }
        }
        if (trapEnabled){ //Trap is enabled

            //if there is currently a trap active in this spot then cancel it
            ptgtNew = activeTraps.get(in_oid);
            if(ptgtNew != null){
                // Only one scheduled task per OID: a restart replaces the old one instead of
                // adding a second.
                ptgtNew.cancel();
            }

            //send new trap
            if (in_interval == 0){ // Interval must be above 0
                logger.debug("Interval can not be zero");
                // scheduleAtFixedRate rejects a period of zero or less, so 0 is raised to 1 s. A
                // negative interval still reaches the catch below.
                in_interval = 1;
            }

            if (in_repeatUntilCleared) { //repeat until cleared
                logger.debug("repeat until cleared");
                ptgtNew = new PcbeTrapGeneratorTask(in_oid, in_data, thePermanentStorage);
                try {
                    ptgtNew.setFuture(
                            executorService.scheduleAtFixedRate(ptgtNew, in_startTime, in_interval, TimeUnit.SECONDS));
                } catch (RejectedExecutionException e) {
                    logger.warn("Rejected: unable to schedule repeating traps:" + e.getLocalizedMessage());
                } catch (NullPointerException e) {
                    logger.warn("NullPointer: unable to schedule repeating traps:" + e.getLocalizedMessage());
                } catch (IllegalArgumentException e) { //for some reason in_interval is <= 0
                    logger.warn("Argument: unable to schedule repeating traps:" + e.getLocalizedMessage());
                }
            } else {   //take action by config setting
                logger.debug("repeat " + in_repeatTimes + " times");
                // The task is given the repeat count, unlike the repeat-until-cleared task above.
                ptgtNew = new PcbeTrapGeneratorTask(in_oid, in_data, in_repeatTimes, thePermanentStorage);
                try {
                    ptgtNew.setFuture(
                            executorService.scheduleAtFixedRate(ptgtNew, in_startTime, in_interval, TimeUnit.SECONDS));
                } catch (RejectedExecutionException e) {
                    logger.warn("Rejected: unable to schedule traps:" + e.getLocalizedMessage());
                } catch (NullPointerException e) {
                    logger.warn("NullPointer: unable to schedule traps:" + e.getLocalizedMessage());
                } catch (IllegalArgumentException e) { //for some reason in_interval is <= 0
                    logger.warn("IllegalArgument: unable to schedule traps:" + e.getLocalizedMessage());
                }
            }
        } else {
            // A disabled trap is still recorded, unscheduled, so clearTrap later finds it, removes
            // it and counts the change.
            ptgtNew = new PcbeTrapGeneratorTask(in_oid, in_data, thePermanentStorage);
        }
        // Stored even when scheduling failed, in which case the task has no future.
        activeTraps.put(in_oid, ptgtNew);
    }

    /**
     * Clear a trap.
     * @param in_oid of the Trap
     * @param in_data to send with the Trap
     * @throws NoSuchElementException
     * @throws ConversionException
     */
    public void clearTrap(OID in_oid, String in_data) throws NoSuchElementException, ConversionException{
        // The entry is removed whether or not the trap is enabled. Only the sending of the
        // clearing trap depends on the settings.
        boolean trapEnabled = false;
        boolean trapExists = false;
        ConfigurationManager cfg = ConfigurationService.getInstance().getConfigurationManager();

        String trapTypeIniString = getEventIniString(in_oid);
        if(cfg.containsKey("SNMP", trapTypeIniString + "_Enabled")){
            trapEnabled = cfg.getBoolean("SNMP", trapTypeIniString + "_Enabled");
        }
        logger.debug("clearTrap");
        PcbeTrapGeneratorTask ptgtNew = activeTraps.get(in_oid); //Get the current Trap configuration

        // Clear out the existing Trap
        if(ptgtNew != null){ //trap exists
            trapExists = true;
            ptgtNew.cancel();
            activeTraps.remove(in_oid);  // Take it out of the trap list
            trapStateChangeCount+=1;  // Clearing a Trap is also a trap state change.
        }
        else {
            logger.debug("No trap for this oid");
        }

        // Should we send a trap that clears the other trap?
        if (trapExists && trapEnabled) { //trap's active
            try {
                // Needs the trap to have existed, _Enabled true and _SendClearingTrap true. A
                // missing _SendClearingTrap key is logged below. A ConversionException is not
                // caught here and reaches the caller.
                if (cfg.getBoolean("SNMP", trapTypeIniString + "_SendClearingTrap")) {
                    // Only critical events and lost comms have a clearing OID. Others send
                    // nothing.
                    OID clearTrapOID = getClearEvent(in_oid);
                    if (clearTrapOID != null) {
                        sendSnmpTraps(clearTrapOID, in_data, PcbeTrapGenerator.getTrapNMSs(thePermanentStorage), snmpAgent);
                    }
                }
            } catch (NoSuchElementException e) {
                logger.error("Errors in the ini file for configuration of Traps:" + e.getLocalizedMessage());
            }
        } else {
            logger.debug("trap not active");
        }
    }

    /**
     * Static method to retrieve the Trap Notification Servers (NMS) from
     * configuration.
     * @return List of trap receivers
     */
    public static Vector<ApcSNMPTrapNMS> getTrapNMSs(IPermanentStorage thePermanentStorage){
        logger.debug("getTrapNMSs");

        // Called for its side effect: creating the instance sets the static port validator read
        // below.
        getInstance(thePermanentStorage);
        int counter = 1;
        Vector<ApcSNMPTrapNMS> trapNMSs = new Vector<ApcSNMPTrapNMS>();
        ConfigurationManager cfg = ConfigurationService.getInstance().getConfigurationManager();

        //get current list of v3 SNMP users
        Vector<ApcSNMPv3User> snmpv3Users = PcbeBaseAgent.getSNMPv3UsersStatic(thePermanentStorage);

        //Get the NMSs from config
        while(cfg.containsKey("SNMP", "TrapReceiver_" + counter + "_Enabled")){
            try{
                boolean enabled = cfg.getBoolean("SNMP", "TrapReceiver_" + counter + "_Enabled");
                String trapReceiver = cfg.getString("SNMP", "TrapReceiver_" + counter + "_NMS");
                int port = cfg.getInt("SNMP", "TrapReceiver_" + counter + "_Port", theSNMPTrapReceiverPortValidator);
                String strtype = cfg.getString("SNMP", "TrapReceiver_" + counter + "_Type");
                String profile = cfg.getString("SNMP", "TrapReceiver_" + counter + "_ProfileName");

                // An unknown type throws IllegalArgumentException and skips only this receiver.
                ApcSNMPTrapNMS.SNMPType type = ApcSNMPTrapNMS.SNMPType.valueOf(strtype.toUpperCase());
                ApcSNMPTrapNMS trapNms = null;

                //see if there is a valid v3 profile configured for this trap, throw away this trap if not.
                if(type.equals(ApcSNMPTrapNMS.SNMPType.V3)){
                    //try to find profile in list of configured v3 users
                    for(ApcSNMPv3User user : snmpv3Users){
                        // A V3 receiver needs its profile name to match an enabled SNMPv3 user
                        // exactly, case-sensitive. Otherwise it is dropped.
                        if(user.getName().equals(profile)){//its a match
                            trapNms = new ApcSNMPTrapNMS(trapReceiver,port,type,profile,enabled,user);
                            break;
                        }
                    }

                    //if there wasn't a match then don't use this trap v3 doesn't match a v3 user
                    if(trapNms == null){
                        logger.error("*hardcoded* Undefined SNMPv3 trap receiver :" + profile);
                    }
                }
                else{
                    // Disabled receivers are kept in the list with enabled false.
                    trapNms = new ApcSNMPTrapNMS(trapReceiver,port,type,profile,enabled);
                }

                if(trapNms != null){
                    trapNMSs.add(trapNms);
                }

            }catch(NoSuchElementException | ConversionException | IllegalArgumentException e){
                // A bad entry skips this receiver; the counter still advances so later ones are
                // read.
                logger.error("Unable to create TrapReceover "+ counter + " from ini becasue:" + e.getLocalizedMessage());
            }
            counter++;
        }

        return trapNMSs;
    }

    /**
     * Static method to alter the Trap Notification Servers (NMS) saved in the
     * ini file.
     */
    public static void setTrapNMSs(Vector<ApcSNMPTrapNMS> in_trapNMSs){
        logger.debug("setTrapNMSs");

        ConfigurationManager cfg = ConfigurationService.getInstance().getConfigurationManager();
        int counter = 1;

        //Write the NMSs to config
       for(ApcSNMPTrapNMS trap : in_trapNMSs){
                cfg.setProperty("SNMP", "TrapReceiver_" + counter + "_Enabled", trap.isEnabled());
                cfg.setProperty("SNMP", "TrapReceiver_" + counter + "_NMS", trap.getNMSip());
                cfg.setProperty("SNMP", "TrapReceiver_" + counter + "_Port", trap.getNMSport());
                cfg.setProperty("SNMP", "TrapReceiver_" + counter + "_Type", trap.getType().toString());
                cfg.setProperty("SNMP", "TrapReceiver_" + counter + "_ProfileName", trap.getProfile());    
            counter++;
        }

        //if the list of Traps being set is smaller clean up remaining old ones in the ini
       while(cfg.containsKey("SNMP", "TrapReceiver_" + counter + "_NMS")){
            cfg.clearProperty("SNMP", "TrapReceiver_" + counter + "_Enabled");
            cfg.clearProperty("SNMP", "TrapReceiver_" + counter + "_NMS");
            cfg.clearProperty("SNMP", "TrapReceiver_" + counter + "_Port");
            cfg.clearProperty("SNMP", "TrapReceiver_" + counter + "_Type");
            cfg.clearProperty("SNMP", "TrapReceiver_" + counter + "_ProfileName");
            counter++;
        }
    }

    public static int getTrapStateChangeCount() {
        return trapStateChangeCount;
    }

    /**
     * Convert OIDs for trap used in this class to a text string
     * used in the Traps section of the ini file
     */
    private String getEventIniString(OID in_trapOID){
        String result = "";
        // The resolved OIDs share their event's settings only for lost comms.
        // pcbeCriticalEventResolved and other OIDs get an empty string.
        if(in_trapOID.equals(pcbeCriticalEventActive)){
            result = "UPSCriticalEvents";
        } else if(in_trapOID.equals(pcbeComsLost) || in_trapOID.equals(pcbeComsLostResolved)){
            result = "LostCommsEvents";
        } else if(in_trapOID.equals(pcbeUpdateAvailableTrap)) {
            result = "UpdateAvailable";
        }
        return result;
    }

    private OID getClearEvent(OID in_oid){
        OID result = null;
        if(in_oid.equals(pcbeCriticalEventActive)){
            result = pcbeCriticalEventResolved;
        } else if(in_oid.equals(pcbeComsLost)){
            result = pcbeComsLostResolved;
        }
        return result;
    }

}
