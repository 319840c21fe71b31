package com.meldevo.m11.components.MicroLinkPowerSource.DataModels;

import com.meldevo.datamodel.DataModelRegistry;
import com.meldevo.datamodel.IPCBESettings;
import com.meldevo.datamodel.ISNMPManager;
import com.meldevo.datamodel.IUPSCapabilities;
import com.meldevo.m11.arch.storage.IPermanentStorage;
import com.meldevo.m11.components.SNMPAgent.Agent.PcbeBaseAgent;
import com.meldevo.m11.components.SNMPAgent.Agent.PcbeTrapGenerator;
import com.meldevo.m11.components.SNMPAgent.Util.ApcBaseAgent;
import com.meldevo.m11.components.SNMPAgent.Util.ApcTrapGenerator;
import com.meldevo.util.configservice.ConfigurationService;
import com.meldevo.util.configservice.ConversionException;

import java.io.File;
import java.io.IOException;
import java.util.NoSuchElementException;
import java.util.ResourceBundle;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.snmp4j.smi.OID;

/**
 * This class controls the SNMP Agent
 */
public class SNMPManager implements ISNMPManager {

  private static final String RESOURCE_BUNDLE_NAME = "com.meldevo.m11.components.http.servlet.I18N.PCBEAgent";
  private static final String SNMP_MANAGER_THREAD_NAME = "SNMPManagerThread";

  private static Logger logger = LogManager.getLogger(SNMPManager.class);

  private IPermanentStorage thePermanentStorage;
  /**
   * Stays null until the first startSNMP call. restartSNMP does nothing while it is null, so a
   * restart request never performs the first start.
   */
  private Thread snmpAgentThread = null;
  private PcbeBaseAgent snmpAgent = null;
  /**
   * Numbers the restart requests made during the delay in restartSNMP. It is reset to 0 after a
   * restart is carried out.
   */
  private Integer restartToken = 0;

  /**
   * Constructor
   *
   * @param thePermanentStorage helper class to load the persistently stored
   *                            OID values after a restart
   */
  public SNMPManager(IPermanentStorage thePermanentStorage) {
    this.thePermanentStorage = thePermanentStorage;
  }

  /**
   * This method starts the SNMP Agent. If an agent is already running,
   * it is stopped first and this method waits for it to shut down
   * before starting a new one.
   */
  public synchronized void startSNMP() {

    logger.debug("startSNMP");

    try {
      // The old agent is stopped and its thread joined before the new one is built, so the two
      // never run side by side on the same configuration files.
      if (snmpAgentThread != null) {
        logger.debug("stop the old one");
        snmpAgent.stop();
        if (snmpAgentThread.isAlive()) {
          snmpAgentThread.join();
        }
      }

      // Both file names are relative, so they resolve against the process working directory.
      snmpAgent = new PcbeBaseAgent(new File("SNMP4JAgentBootCount.cfg"), new File("SNMP4JAgentConfig.cfg"), thePermanentStorage);
      snmpAgentThread = new Thread(snmpAgent, SNMP_MANAGER_THREAD_NAME);
      snmpAgentThread.start();
    } catch (IOException e) {
      // If the new agent cannot be built, no new agent thread is started, and any earlier agent
      // has already been stopped.
      logger.error("Unable to start SNMPAgent");
    } catch (InterruptedException e) {
      // An interrupt while joining leaves the old agent stopped and starts no new one.
      logger.error(" SNMPAgent: {}", e.getLocalizedMessage());
    }

    logger.debug("startSNMP: DONE");
  }

  /**
   * This method restarts the PCBEAgent.  It waits a short time for other
   * restart to signals to occur before actually restarting
   */
  public synchronized void restartSNMP() {

    logger.debug("restartSNMP");

    if (snmpAgentThread != null) {

      int intValue;

      synchronized (restartToken) {
        // This request takes the next number, which is compared again after the delay.
        restartToken++;
        intValue = restartToken;

        logger.debug("got restart token: {}", intValue);
      }

      // wait so that a later restart request can take over this one
      try {
        // An interrupt only ends the wait early; the token check below still runs.
        Thread.sleep(1000);
      } catch (InterruptedException e) {
      }

      synchronized (restartToken) {
        // Restart only if no other request has taken a number since this one, then put the counter
        // back to 0.
        if (intValue == restartToken) {
          logger.debug("do restart. token:{}", intValue);
          startSNMP();
          restartToken = 0;
        } else {
          logger.debug("someone else is waiting to restart SNMP. token:{}", intValue);
        }

      }
    }
  }

  /**
   * This method removes the [SNMP] section from the configuration INI file
   */
  public void cleanINIEntries() {
    logger.debug("cleanINIEntries");
    (ConfigurationService.getInstance().getConfigurationManager()).clearSection("SNMP");
  }

   /**
   * This method issues a sendShutdownTrap
   *
   * @param detail the text to append to the trap message
   */
  public void sendShutdownTrap(String detail) {
    sendTrap(PcbeTrapGenerator.pcbeCriticalEventActive, "SNMP.Trigger", detail);
  }

  /**
   * This method issues a comms lost trap
   */
  @Override
  public void sendCommsLostTrap() {
    sendTrap(PcbeTrapGenerator.pcbeComsLost, "SNMP.CommsLost");
  }

  /**
   * This method issues a newupdate trap
   *
   * @param detail the text to append to the trap message
   */
  public void sendNewUpdateTrap(String detail) {
    sendTrap(PcbeTrapGenerator.pcbeUpdateAvailableTrap, "SNMP.NewUpdate", detail);
  }

  /**
   * This method issues a test trap to targets specified.
   *
   * @param targets Vector which will hold Target Objects to be trapped
   * @return if sent test trap ok
   */
  public boolean sendTestTrap(Vector targets) {

    boolean result = false;

    // only send traps if not a BackUPS
    IUPSCapabilities dataModel = (IUPSCapabilities) DataModelRegistry.getDataModel(IUPSCapabilities.class);
    // Returns false without sending when the capabilities model is missing or the UPS is a
    // BackUPS. Otherwise it returns what sendSnmpTraps reports.
    if (dataModel != null && !dataModel.isBackUPS()) {
      String trapMessage = getTrapMessage("SNMP.TestTrap");

      // create agent reference
      ApcBaseAgent snmpAgent = PcbeTrapGenerator.getInstance(thePermanentStorage).getSnmpAgent();

      result = ApcTrapGenerator.sendSnmpTraps(PcbeTrapGenerator.pcbeTestTrap, trapMessage, targets, snmpAgent);

    }
    return result;
  }

  /**
   * This method clears a comms lost trap
   * @param storage PermanentStorage object.
   */
  @Override
  public void clearCommsLostTrap(IPermanentStorage storage) {
   clearTrap(PcbeTrapGenerator.pcbeComsLost, "SNMP.CommsLost", storage);
  }

  /**
   * This method generically sends a trap
   *
   * @param oid          PcbeTrapGenerator OID representing the trap to send
   * @param modelIdxName ModelIdxName representing the trap to send
   */
  private synchronized void sendTrap(OID oid, String modelIdxName) {
    // An empty suffix sends the localised message unchanged.
    sendTrap(oid, modelIdxName, "");
  }

  /**
   * This method generically sends a trap with a suffix
   *
   * @param oid          PcbeTrapGenerator OID representing the trap to send
   * @param modelIdxName modelIdxName representing the trap to send
   * @param suffix       the string to append to the trap message
   */
  private synchronized void sendTrap(OID oid, String modelIdxName, String suffix) {

    // only send traps if not a BackUPS
    IUPSCapabilities dataModel = (IUPSCapabilities) DataModelRegistry.getDataModel(IUPSCapabilities.class);
    // Without a capabilities model, or on a BackUPS, no trap is sent and nothing is logged.
    if (dataModel != null && !dataModel.isBackUPS()) {

      logger.debug("Sending SNMP Trap: {}", modelIdxName);

      // This is empty when the text cannot be loaded, and the trap is still sent carrying only the
      // suffix.
      String trapMessage = getTrapMessage(modelIdxName);

      try {
        PcbeTrapGenerator.getInstance(null).startTrap(oid, trapMessage + suffix);
      } catch (NoSuchElementException | ConversionException e) {
        logger.error("Could not send trap: {}", e.getMessage());
      }

    }
  }

   /**
   * This method generically clears a trap
   * @param oid PcbeTrapGenerator OID representing the trap to send
   * @param modelIdxName ModelIdxName representing the trap to send
   * @param storage PermanentStorage object.
   */
  private synchronized void clearTrap(OID oid, String modelIdxName, IPermanentStorage storage) {

    // only clear traps if not a BackUPS
    IUPSCapabilities dataModel = (IUPSCapabilities) DataModelRegistry.getDataModel(IUPSCapabilities.class);
    // Same gate as sending: nothing is cleared on a BackUPS or without a capabilities model.
    if (dataModel != null && !dataModel.isBackUPS()) {

      logger.debug("Clearing SNMP Trap: {}", modelIdxName);

      String trapMessage = getTrapMessage(modelIdxName);

      try {
        PcbeTrapGenerator.getInstance(storage).clearTrap(oid, trapMessage);

      } catch (NoSuchElementException | ConversionException e) {
        logger.error("Could not send trap: {}", e.getMessage());
      }
    }
  }



  /**
   * This method is a utility method to convert a model index name into a
   * trape message
   *
   * @param key the model index name to reference the message
   * @return the trap message to send as a String
   */
  private String getTrapMessage(String key) {

    String message = "";

    try {
      // The no-fallback control keeps the lookup from switching to the default locale's bundle.
      // Any failure here, including a missing settings model or key, leaves the message empty.
      message = ResourceBundle.getBundle(RESOURCE_BUNDLE_NAME,
              ((IPCBESettings) DataModelRegistry.getDataModel(IPCBESettings.class)).getLocale(),
              ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_PROPERTIES)).getString(key);
    } catch (Exception e) {
      logger.warn("Could not get trap message text from property files: {}", e.getMessage());
    }

    return message;
  }
}
