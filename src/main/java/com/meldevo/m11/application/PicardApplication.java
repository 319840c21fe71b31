/*
 * Starts the agent process and holds it open until it is told to stop. It first sets log4j levels
 * and opens permanent storage. It then builds the HSM engine, component manager and microlink
 * slave translator from that storage, wires the data-update listeners, and starts the translator
 * and the component manager. The run thread starts a watchdog, marks startup complete, and blocks
 * on a shared monitor until stop() or dispatchSCMEvent notifies it; on a normal return it exits
 * the JVM with status 0. The static service-control, suspend/resume and shutdown entry points
 * reach the single instance through theApplication and forward events to the component manager.
 */
package com.meldevo.m11.application;

import com.meldevo.components.AgentHSM.AgentHsmEngine;
import com.meldevo.components.AgentHSM.IAgentHsm;
import com.meldevo.components.AgentHSM.StateTransitionSignal;
import com.meldevo.components.MicrolinkSlave.Device.Interfaces.IMicroLinkSlave;
import com.meldevo.components.MicrolinkSlave.MicroLinkSlaveComponent;
import com.meldevo.components.MicrolinkSlave.UpsHSMSignalGenerator;
import com.meldevo.components.MicrolinkSlaveConfigData.MicrolinkSlaveConfigurationData;
import com.meldevo.components.listener.RuntimeChangeListener;
import com.meldevo.datamodel.DataModelException;
import com.meldevo.datamodel.DataModelRegistry;
import com.meldevo.datamodel.IUPSCapabilities;
import com.meldevo.datamodel.IUserInterfaceSystem;
import com.meldevo.interfaces.IAgentHsmStateTransitionListener;
import com.meldevo.m11.arch.application.PermanentStorageFactory;
import com.meldevo.m11.arch.event.Event;
import com.meldevo.m11.arch.storage.HashPermanentStorage;
import com.meldevo.m11.arch.storage.IPermanentStorage;
import com.meldevo.m11.debug.M11Debug;
import com.meldevo.m11.ds.events.internalEvents.application.OSPowerResume;
import com.meldevo.m11.ds.events.internalEvents.application.OSPowerSuspend;
import com.meldevo.m11.ds.events.internalEvents.shutdown.FinalShutdown;
import com.meldevo.util.SecureStorageLog4jLogger;
import com.meldevo.util.SecurityProvider;
import com.meldevo.util.UpslinkAdapterPermanentStorageFactory;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.lang.management.ManagementFactory;
import java.util.Hashtable;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.ConfigurationListener;
import org.apache.logging.log4j.core.config.Reconfigurable;

/**
 * This is the Main() method for the PCBE Agent application. It starts the
 * various components that run the agent.
 * 
 */

public class PicardApplication implements Runnable, IAgentHsmStateTransitionListener {
   static {
      // only affects new loggers, property must be set before any log4j calls
      System.setProperty("log4j.configurationFile", "etc/log4j2.xml");
   }

   /**
    * class logger.
    */
   private static final Logger theLogger;

   // used to log changes from configuration changes for MicroLink
   private static boolean logConfigChangedFlag = false;

   /**
    * A static reference to the PicardApplication, valid after
    * PicardApplication.main() is entered.
    */
   private static PicardApplication theApplication = null;

   /**
    * The only event ID that dispatchSCMEvent acts on; any other ID is only logged.
    */
   public static final int SERVICE_STOPPED = 0x00000001;

   /**
    * Set in main after construction; the static notification methods check it for null before
    * sending events.
    */
   private IPCBE_M11ComponentManager thePCBE_M11ComponentManager;
   private IMicroLinkSlave theMicroLinkSlaveComponent;
   /**
    * Monitor that startAndWait blocks on; stop() and dispatchSCMEvent call notifyAll on it to
    * release the run thread.
    */
   private Boolean theSleepObject = true;
   /**
    * Set to true by startAndWait just before it blocks, and read through isStartupComplete.
    */
   private boolean theAllStartedFlag = false;
   private final String kDefaultConfigFile = "m11.cfg";
   /**
    * Resolved by createPermanentStorage from the picard.configpath property, with
    * kDefaultConfigFile as the fallback, and then passed by run to startAndWait.
    */
   private static String theConfigFilePath;
   private WatchDogThread theWatchDog;
   /**
    * Created once by createPermanentStorage, and every component built in main receives this same
    * instance.
    */
   private static IPermanentStorage thePermanentStorage;
   private static String storageValue = "";
   private static final String kThreadName = "PCBE Agent Main Thread";
   /**
    * Relative path handed to CredentialReset together with the permanent storage during main.
    */
   private static String theINIFilePath = "pcssconfig.ini";

   static {
      // This runs after the first static block because static initializers run in textual order,
      // so log4j.configurationFile is already set when log4j initializes.
      theLogger = LogManager.getLogger(PicardApplication.class);
   }
   
   /**
    * Sets the microlink logging levels: if the root level is warn or more
    * specific, the microlink level equals the root level, otherwise it is info.
    * Also registers a listener that flags log configuration changes.
    */
   private static
   void
   setMicroLinkLogging(LoggerContext context) {
     
      // The root level is read from whatever configuration is active, so after a reconfiguration
      // the derived microlink level follows the new root level.
      Level level = LogManager.getRootLogger().getLevel();
     
      Level microLevel = Level.INFO;
      // isMoreSpecificThan also matches equal levels. A root level of ERROR gives ERROR and WARN
      // gives WARN, while DEBUG or INFO both give INFO.
      if(level.isMoreSpecificThan(Level.WARN)) microLevel = level;
      
      Configuration config = context.getConfiguration();

      // The listener fires when this configuration object is replaced. It raises
      // logConfigChangedFlag and removes itself, so each configuration triggers it at most once;
      // the listener from initLogging then reapplies the levels, which adds a fresh listener on
      // the new configuration.
      config.addListener(new ConfigurationListener(){
         @Override
         synchronized
         public 
         void 
         onChange(Reconfigurable reconfigurable) {
            theLogger.info("ConfigurationListener - onChange - log configuration change detected {}", reconfigurable);
            logConfigChangedFlag = true;
            if(config!=null) {
                theLogger.debug("ConfigurationListener - onChange - removeListener");            		
            	config.removeListener(this);
            }
         }
       });
      // Applies the derived level to the LoggerConfig that log4j resolves for this package name.
      config.getLoggerConfig("com.meldevo.lib").setLevel(microLevel);

      // if we detect the presence of a file named "info" in the
      // working directory, we skip the WARN overrides for the microLink classes
      // this is needed to obtain additional log messages over the Level
      // setting
      if(! new File("info").exists()) {
         // Without a file named "info" in the working directory, these microlink and security
         // loggers are held at WARN whatever level was derived above.
         config.getLoggerConfig("com.meldevo.lib.microlink.MicroLinkSlaveHSM").setLevel(Level.WARN);
         config.getLoggerConfig("com.meldevo.lib.microlink.MicroLinkTranslator").setLevel(Level.WARN);
         config.getLoggerConfig("com.meldevo.lib.microlink.USBTranslator").setLevel(Level.WARN);
         config.getLoggerConfig("com.meldevo.lib.microlink.SerialTranslator").setLevel(Level.WARN);
         config.getLoggerConfig("com.meldevo.util.SecurityProvider").setLevel(Level.WARN);
         config.getLoggerConfig("com.meldevo.lib.microlink.DeviceDescriptorParser").setLevel(Level.WARN);
      }
      
      // Pushes the changed LoggerConfig levels to loggers that already exist; without this call
      // they keep their old levels.
      context.updateLoggers();
   }

   /**
    * Registers this instance as the application singleton.
    * 
    */
   public PicardApplication() {
      // The static methods dereference theApplication, so this constructor must run before any of
      // them is called.
      if (M11Debug.Invocations)
         M11Debug.enter(this);

      theApplication = this;

      if (M11Debug.Invocations)
         M11Debug.exit(this);
   }

   /**
    * The Main Method for the PicardApplication class. Creates theApplication,
    * then runs it using theApplications run() method which is called directly
    * if the "picard.main.thread" system property is "blocking", or in a
    * daemon thread otherwise.
    * 
    * @param argv
    *           command arguments, not used.
    */
   public static void main(String[] argv) {

      // initialize log4j before any other call to theLogger
      initLogging();

      // Runs after initLogging so the message passes through the microlink level settings.
      M11Debug.log(M11Debug.kSeverityCritical, "Legacy logging adapter enabled.");
      logSystemInformation();

      // A value of "blocking" runs the application on this thread; any other value, including
      // none, runs it on a daemon thread.
      final String mainThreadMode = System.getProperty("picard.main.thread");

      PicardApplication application = new PicardApplication();

      // The agent cannot run without storage, so failure ends the process with status 1.
      if (!application.createPermanentStorage()) {
         theLogger.error("Unable to load permanent storage m11.cfg.  If this file is corrupted you may need to re-install");
         System.exit(1);
         return;
      }
      
      // Needs the storage that was just verified, and runs before any component reads from it.
      CredentialReset.resetPassword(theINIFilePath, thePermanentStorage);
      
      // Adapter for legacy UPSLink implementation
      UpslinkAdapterPermanentStorageFactory.INSTANCE
            .setPermanentStorage(thePermanentStorage);
      
      // Build the HSM Implementation
      IAgentHsm agentHsm = new AgentHsmEngine(thePermanentStorage);
      
      // The application receives HSM transitions so that a COMM_EST transition can set the comms
      // flag on the component manager, which is assigned a few lines below.
      agentHsm.registerStateChangeListener(application);

      // Build the Component Manager
      IPCBE_M11ComponentManager pcbe_M11Components = new PCBE_M11ComponentManager(
            thePermanentStorage, agentHsm);

      // Build the MicrolinkSlave configuration data
      MicrolinkSlaveConfigurationData microlinkSlaveConfigurationData = new MicrolinkSlaveConfigurationData(
            thePermanentStorage);
      // Build the UpsHSMSignalGenerator
      UpsHSMSignalGenerator upsHSMGenerator = new UpsHSMSignalGenerator(
            agentHsm, microlinkSlaveConfigurationData);

      // The translator shares the same configuration data and HSM engine as the signal generator.
      IMicroLinkSlave microLinkSlaveTranslator = new MicroLinkSlaveComponent(
            microlinkSlaveConfigurationData, agentHsm);

      application.setTheMicroLinkSlaveComponent(microLinkSlaveTranslator);

      // Assign the Translator and the Component Manager
      application.setPCBE_M11ComponentManager(pcbe_M11Components);
      // The component manager gets the translator through the application field that was just set.
      pcbe_M11Components.setMicrolinkSlaveComponent(application.theMicroLinkSlaveComponent);

      // Build the runtime change listener
      RuntimeChangeListener runtimeChangeListener = new RuntimeChangeListener(
            agentHsm);

      // Register Components for Slave data and start the microlink translator
      theLogger.info("Registering components interested in UPS Data");
      // Both listeners are registered before startTranslator, so they can receive the first data
      // updates.
      microLinkSlaveTranslator.addDataUpdateListener(upsHSMGenerator);
      microLinkSlaveTranslator.addDataUpdateListener(runtimeChangeListener);

      microLinkSlaveTranslator.startTranslator();

      // start up the component manager to allow message processing
      pcbe_M11Components.begin();

      theLogger.info("Main thread mode = " + mainThreadMode);
      // In the other branch the daemon thread does not keep the JVM alive by itself, so the
      // process stays up only while some non-daemon thread is running.
      if (null != mainThreadMode && mainThreadMode.equals("blocking")) {
         application.run();
      } else {
         // launch the main thread as a Daemon thread
         Thread AgentThread = new Thread(application, PicardApplication.kThreadName);
         AgentThread.setDaemon(true);
         AgentThread.start();
      }
   }

   /**
    * log system information
    */
   private static void logSystemInformation() {
      // Each property falls back to "na" when it is absent.
      theLogger.info(String.format("Java Runtime: %s (version: %s)",
            System.getProperty("java.runtime.name", "na"),
            System.getProperty("java.version", "na")));
      theLogger.info(String.format("Java Home: %s",
            System.getProperty("java.home", "na")));
      theLogger.info(String.format("JVM: %s (version: %s)",
            System.getProperty("java.vm.name", "na"),
            System.getProperty("java.vm.version", "na")));
      theLogger.info(String.format("OS: %s (%s)",
            System.getProperty("os.name", "na"),
            System.getProperty("os.arch", "na")));
      theLogger.info(String.format("Time Zone: %s",
            System.getProperty("user.timezone", "na")));
      theLogger.info(String.format("PCBE dir: %s",
            System.getProperty("user.dir", "na")));
      // Only on Linux: the runtime MXBean name has the form pid@host, so the text before "@" is
      // logged as the process id.
      if (System.getProperty("os.name", "na").equalsIgnoreCase("linux")) {
         String vmName = ManagementFactory.getRuntimeMXBean().getName();
         int p = vmName.indexOf("@");
         if (p > -1) {
            try {
               theLogger.info(String.format("JVM pid: %s", vmName.substring(
                     0, p)));
            } catch (Exception ex) {
               // ignore
            }
         }
      }
   }

   /**
    * this logging initialization depends on some internal knowledge about log4j
    */
   private static
   void
   initLogging() {
     
      // Passing false returns the context for the caller's class loader; the cast relies on
      // log4j-core being the active implementation.
      LoggerContext ctx = (LoggerContext) LogManager.getContext(false);
      
      // The listener reacts only to the context's "config" property. It reapplies the microlink
      // levels only when the ConfigurationListener has flagged a real reconfiguration, and it
      // clears the flag first so a single change is handled once.
      ctx.addPropertyChangeListener(new PropertyChangeListener(){
        @Override
        synchronized
        public 
        void 
        propertyChange(PropertyChangeEvent event) {

          theLogger.debug("PropertyChangeListener - propertyChange - name={} newValue={} oldValue={}", 
                   event.getPropertyName(), event.getNewValue(), event.getOldValue());
          if(! "config".equals(event.getPropertyName())) return;
          if(logConfigChangedFlag) {
            theLogger.info("PropertyChangeListener - propertyChange - changes in {} caused log reconfiguration", event.getOldValue());
            logConfigChangedFlag = false;              
            setMicroLinkLogging(ctx);
          }
        
        }
      });
      
      // The first application of the levels, which also registers the first ConfigurationListener.
      setMicroLinkLogging(ctx);
  }

   private void setTheMicroLinkSlaveComponent(
         IMicroLinkSlave theMicroLinkSlaveComponent) {
      this.theMicroLinkSlaveComponent = theMicroLinkSlaveComponent;
   }

   /**
    * Creates the permanent storage object for use by subsequent code
    * 
    */
   private boolean createPermanentStorage() {

      theConfigFilePath = System.getProperty("picard.configpath");
      if (theConfigFilePath == null) {
         if (theLogger.isDebugEnabled()) {
            theLogger.debug("System property 'picard.configpath' is not set, using default value");
         }
         theConfigFilePath = kDefaultConfigFile;
      }

      // An exception from the factory is only logged. The storage reference then keeps its earlier
      // value, and the checks below decide whether startup fails.
      try {
         thePermanentStorage = PermanentStorageFactory
               .Create(PicardApplication.storageValue);
         theLogger.info("Created thePermanentStorage");
      } catch (Exception e) {
         theLogger.error("createPermanentStorage() error: " + e.toString());
      }

      // The logger is set before init so that messages from init go through log4j.
      SecurityProvider.setLogger(new SecureStorageLog4jLogger(LogManager.getLogger(SecurityProvider.class)));
      // If the security provider fails to initialize on this storage, startup is aborted through
      // main.
      if (!SecurityProvider.init(PicardApplication.thePermanentStorage)) {
         theLogger.error("createPermanentStorage() init failed");
         return false;
      }

      theLogger.info("init succeeded");

      // A HashPermanentStorage counts as loaded only if its dumped table is non-empty; any other
      // storage type only has to be non-null. For example, an empty table returns false, and main
      // exits with status 1.
      if (PicardApplication.thePermanentStorage instanceof HashPermanentStorage) {
         Hashtable<?, ?> ht = ((HashPermanentStorage) PicardApplication.thePermanentStorage)
               .dumpData();
         if (ht == null || ht.isEmpty())
            return false;
      } else {
         if (PicardApplication.thePermanentStorage == null)
            return false;
      }

      return true;
   }

   /**
    * This is where the real work of the program starts, by launching
    * application startup, and then waiting until the system shuts down.
    * 
    */
   public void run() {
      if (M11Debug.Invocations)
         M11Debug.enter(this);

      try {
         // Returns only after the sleep monitor is notified or the wait is interrupted.
         startAndWait(PicardApplication.theConfigFilePath);

         theLogger.info("");
         theLogger.info("Application Exited");
         theLogger.info("");

         // Exits the JVM on a normal return. On an exception the failure is logged and the thread
         // simply ends without calling exit.
         Runtime.getRuntime().exit(0);
      }

      catch (Exception e) {
         theLogger.error("");
         theLogger.error("Application Start Failed");
         theLogger.error("");
         theLogger.error("Exception = ");
         theLogger.error(e.toString());
         theLogger.error("");
      }

      if (M11Debug.Invocations)
         M11Debug.exit(this);
   }

   /**
    * For anEventID 1 (SERVICE_STOPPED): if a component manager is set it sends FinalShutdown, then
    * it stops and drops the translator and wakes the waiting run thread, which then exits the JVM.
    * Any other ID is only logged. This requires main to have built the application and set the
    * translator.
    */
   public static void dispatchSCMEvent(int anEventID) {
      theLogger.info("dispatchSCMEvent: anEventID=" + Integer.toString(anEventID));

      if (anEventID == SERVICE_STOPPED) {
         theLogger.warn("dispatchSCMEvent: received SERVICE_STOPPED message");

         if (null != theApplication.getPCBE_M11ComponentManager()) {
            theLogger.info("Sending FinalShutdown event");
            // send this event to picard so that everything shuts down
            Event event = new Event(FinalShutdown.kOid);
            theApplication.getPCBE_M11ComponentManager().sendEvent(event);
         }
         theApplication.theMicroLinkSlaveComponent.stopTranslator();

         theApplication.theMicroLinkSlaveComponent = null;

         synchronized (theApplication.theSleepObject) {
            theApplication.theSleepObject.notifyAll();
         }
      }
   }

   /**
    * True if the startup has completed.
    * 
    * @return true once the application has finished starting
    */
   public static boolean isStartupComplete() {
      // Returns false until the constructor has run and startAndWait has set the flag.
      boolean resultFlag = false;
      if (null != theApplication) {
         resultFlag = theApplication.theAllStartedFlag;
      }
      theLogger.info("isStartupComplete() - returns: " + resultFlag);
      return resultFlag;
   }

   /**
    * Releases the run thread and interrupts the watchdog; an exception here is logged only at
    * debug level.
    */
   public void stop() {
      if (M11Debug.Invocations)
         M11Debug.enter(this);

      theLogger.info("Application.stop() - called");

      try {
         synchronized (theSleepObject) {
            theSleepObject.notifyAll();
         }
         disableWatchDog();
      } catch (Exception ex) {
         theLogger.debug("Application.stop()");
      }

      if (M11Debug.Invocations)
         M11Debug.exit(this);
   }

   /**
    * Only a Back-UPS has its audible alarm handled. FinalShutdown is sent before the two
    * OSPowerSuspend events, one built with the single-argument constructor and one with false as
    * the second argument. All three events are sent only if a component manager is set.
    */
   public static void notifyPowerSuspend() {
      theLogger.warn("Request received from OS to suspend.");
      IUPSCapabilities upsCap = (IUPSCapabilities) DataModelRegistry
            .getDataModel(IUPSCapabilities.class);

      boolean masterOrBackUPS = false;
      if (upsCap.isBackUPS()) {
         masterOrBackUPS = true;
      }

      if (masterOrBackUPS) {
         disableAudibleAlarm();
      } else {
         theLogger.info("Not running audible alarm schedule as not Back-UPS");
      }

      Event hibEvent = new Event(OSPowerSuspend.kOid);
      Event explorerHibEvent = new Event(OSPowerSuspend.kOid, false);

      Event finalShutdownEvent = new Event(FinalShutdown.kOid);

      if (theApplication.getPCBE_M11ComponentManager() != null) {
         // send this event to picard so that everything shuts down
         // before hibernation
         theApplication.getPCBE_M11ComponentManager().sendEvent(
               finalShutdownEvent);
         theLogger.warn("FinalShutdown event sent");
         theApplication.getPCBE_M11ComponentManager().sendEvent(hibEvent);
         theApplication.getPCBE_M11ComponentManager().sendEvent(explorerHibEvent);
         theLogger.warn("OSPowerSuspend event sent.");
      }
   }

   /**
    * Unlike notifyPowerSuspend, this sends no events to the component manager and only handles the
    * audible alarm.
    */
   public static void notifyShutdown() {
      theLogger.error("Notification from OS of shutdown.");
      IUPSCapabilities upsCap = (IUPSCapabilities) DataModelRegistry
            .getDataModel(IUPSCapabilities.class);

      boolean backUPS = upsCap.isBackUPS();

      if (backUPS) {
         disableAudibleAlarm();
      } else {
         theLogger.warn("Not disabling audible alarm as not Back-UPS");
      }

   }

   // disables the audible alarm if set to off during hibernation
   private static void disableAudibleAlarm() {
      // The alarm is changed only when the user interface data model says it should be off during
      // hibernation; a DataModelException is logged and not rethrown.
      IUserInterfaceSystem uiSystem = (IUserInterfaceSystem) DataModelRegistry
            .getDataModel(IUserInterfaceSystem.class);

      if (null != uiSystem) {
         try {
            if (uiSystem.isAlarmOffDuringHibernation()) {
               // The name indicates the setting is written only if the value differs from the
               // current one.
               uiSystem.setAudibleAlarmSettingIfChanged(2);
               theLogger.info("Turned off Audible Alarm prior to hibernation/sleep");
            }
         } catch (DataModelException e) {
            theLogger.error("Unable to disable alarm {}", e.getMessage());
         }
      } else {
         theLogger.warn("Unable to get userInterfaceSystem DM");
      }

   }

   /**
    * Ordering matters here: the watchdog starts first, then the startup flag is set, and only then
    * does the thread block.
    */
   private void startAndWait(String theConfigFilePath) {
      // Application completely started.

      enableWatchDog();

      theLogger.info("Application has Finished Starting");
      ((PicardApplication) theApplication).theAllStartedFlag = true;

      try {
         synchronized (theSleepObject) {
            // The wait has no condition loop, so any notifyAll on the monitor lets the thread
            // proceed to exit.
            theSleepObject.wait();
         }
      } catch (Exception ex) {
         theLogger.debug("Application Terminated");
      }

      theLogger.debug("Application Terminated");
   }

   private void enableWatchDog() {
      // Stopping any existing watchdog first means a repeated call replaces the running watchdog
      // instead of starting a second one.
      disableWatchDog();

      theWatchDog = new WatchDogThread("WatchDog Thread");
      theWatchDog.start();
   }

   private void disableWatchDog() {
      if (theWatchDog != null) {
         theWatchDog.interrupt();
         theWatchDog = null;
      }
   }

   /**
    * Sends two OSPowerResume events, mirroring the pair sent on suspend, but only if a component
    * manager is set.
    */
   public static void notifyPowerResume() {
      theLogger.warn("OS returned from suspend state.");
      Event hibEvent = new Event(OSPowerResume.kOid);
      Event explorerHibEvent = new Event(OSPowerResume.kOid, false);

      if (theApplication.getPCBE_M11ComponentManager() != null) {
         theApplication.getPCBE_M11ComponentManager().sendEvent(hibEvent);
         theApplication.getPCBE_M11ComponentManager().sendEvent(explorerHibEvent);
         theLogger.warn("Power resume, hibernation pending clear, and hibernation starting clear events sent.");
      }
   }

   public IMicroLinkSlave getMicroLinkSlaveComponent() {
      return theMicroLinkSlaveComponent;
   }

   public void setMicroLinkSlaveComponent(IMicroLinkSlave theMicroLinkSlaveComponent) {
      this.theMicroLinkSlaveComponent = theMicroLinkSlaveComponent;
   }

   private void setPCBE_M11ComponentManager(IPCBE_M11ComponentManager thePCBE_M11ComponentManager) {
      this.thePCBE_M11ComponentManager = thePCBE_M11ComponentManager;
   }

   private IPCBE_M11ComponentManager getPCBE_M11ComponentManager() {
      return thePCBE_M11ComponentManager;
   }

   /**
    * Only INIT_TO_COMM_EST and XXX_TO_COMM_EST set the comms flag, and this method never clears
    * it. It dereferences the component manager, which main assigns after registering this
    * listener.
    */
   @Override
   public void stateTransitionNotify(StateTransitionSignal signal) {
      this.theLogger.info("stateTransitionNotify signal=" + signal);
      if (signal.equals(StateTransitionSignal.INIT_TO_COMM_EST)
            || signal.equals(StateTransitionSignal.XXX_TO_COMM_EST)) {
         thePCBE_M11ComponentManager.setCommsEstablishedFlag(true);
      }
   }
}
