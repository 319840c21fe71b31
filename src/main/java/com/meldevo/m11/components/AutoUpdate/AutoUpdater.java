/*
 * Periodically asks an update server whether a newer build exists, records the answer in permanent
 * storage and in the IAutoUpdate data model, notifies registered event consumers, and on request
 * downloads the update and starts it in a separate Java process. start() creates a worker thread
 * that runs run(), which waits on theLock, first polling the data models it needs and then calling
 * doCheckUpdate once per interval. doCheckUpdate posts a form through requestUpdatePath, splits
 * the reply with parseUpdatePath into a download path and a description, persists both and posts
 * an event. The worker, checkNow and launchUpdate all hold theLock, so a check and a launch never
 * overlap. The update flags survive restarts because the constructor reads them back from storage.
 */
package com.meldevo.m11.components.AutoUpdate;

import com.meldevo.datamodel.DataModelRegistry;
import com.meldevo.datamodel.IAutoUpdate;
import com.meldevo.datamodel.IManufacturerData;
import com.meldevo.datamodel.IPCBESettings;
import com.meldevo.datamodel.ISNMPManager;
import com.meldevo.datamodel.IUPSCapabilities;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.RegistrationException;
import com.meldevo.m11.arch.VariableBinding;
import com.meldevo.m11.arch.datasource.IDataConsumer;
import com.meldevo.m11.arch.datasource.IDataSource;
import com.meldevo.m11.arch.event.Event;
import com.meldevo.m11.arch.event.IEventConsumer;
import com.meldevo.m11.arch.event.IEventProducer;
import com.meldevo.m11.arch.storage.IPermanentStorage;
import com.meldevo.m11.arch.storage.StorageEntryException;
import com.meldevo.m11.components.AutoUpdate.DataModels.AutoUpdateDataModel;
import com.meldevo.m11.debug.M11Debug;
import com.meldevo.m11.ds.Consolidator.DevBuild;
import com.meldevo.m11.ds.events.consolidatorEvents.AutoUpdate.DownloadProgress;
import com.meldevo.m11.ds.events.consolidatorEvents.AutoUpdate.NotifyOnlyUpdateAvailable;
import com.meldevo.m11.ds.events.consolidatorEvents.AutoUpdate.UpdateAvailable;
import com.meldevo.m11.ds.services.picard.DisplayLanguage;
import com.meldevo.m11.util.Base64;
import com.meldevo.util.configservice.ConversionException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.Security;
import java.util.Enumeration;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * <br><br><b>Description:</b><br>
 * This class is the component that Automatically does PCBE server updates
 */

public class AutoUpdater implements IEventProducer, IDataConsumer, Runnable
{
    private   static Logger logger = LogManager.getLogger(AutoUpdater.class);
    private   static final String RESOURCE_BUNDLE_NAME = "com.meldevo.m11.components.http.servlet.I18N.PCBEAgent";
  
  /**
   * Set by start and cleared by stop; it keeps a second worker from being started, and it tells
   * setUpdateInterval whether there is a worker to interrupt.
   */
  private boolean    theRunningFlag = false;
  /**
   * Read by the worker loop; stop sets it while holding theLock, so the worker sees it as soon as
   * its current wait or check ends.
   */
  private boolean    theQuitFlag    = false;
  /**
   * Becomes true when a reply carries a URL entry or a DESC entry that parses as a URL; it is
   * persisted, and doLaunchUpdate does nothing while it is false.
   */
  private boolean    theServerUpdateAvailable = false;
  /**
   * Set only after the update process has been started; once true it stays true for this object,
   * so doCheckUpdate posts no further events and launchUpdate returns true without downloading
   * again.
   */
  private boolean    theServerUpdateLaunched = false;
  private IPermanentStorage thePermanentStorage = null;
  private Vector     theEventConsumers = new Vector();
  private IDataSource theDataSource = null;
  /**
   * The current worker; run exits when this no longer refers to it, so after a stop followed by
   * start the old worker retires even though start has cleared theQuitFlag again.
   */
  private Thread     theThread      = null;
  /**
   * Guards every check, launch and worker wait; wait() on it releases it, so checkNow and
   * launchUpdate can run while the worker sleeps.
   */
  private Object     theLock        = new Object();
  
  /**
   * True only until the first worker finishes its startup polling; a later start on the same
   * object skips straight to the plain interval wait.
   */
  private boolean kFirstTimeStartup = true;
  /**
   * Bounds the number of waits in run's startup loop; after the last attempt the first check runs
   * even if the data models never answered.
   */
  private static final int kMaxStartupAttempts = 10;//10mins max
  
  /**
   * The wait the worker actually uses; start resets it to kInitialUpdateInterval, and every
   * doCheckUpdate replaces it with theStandardUpdateInterval.
   */
  private long     theUpdateInterval	= 1 * 60 * 1000;  // minutely
  private static final long kInitialUpdateInterval				= 1 * 60 * 1000;		// minutely
  // 1 week (in milliseconds)
  private static final long kOneWeekInMilliseconds				= 7 * 24 * 60 * 60 * 1000;
  // Days to schedule standard update interval
  private static final long kOneDayInMilliseconds				= 24 * 60 * 60 * 1000;
  private static final long kDefaultStandardUpdateInterval 		= 7 * 24 * 60 * 60 * 1000;// weekly

  //This is the path to the folder to download the PCBE update to
  private static final String kLocalUpdateDir					= "ProductUpdates";
  /**
   * Persisted under kUpdateIntervalEntry as a Long; getUpdateInterval and setUpdateInterval
   * convert it to and from whole days.
   */
  private long     theStandardUpdateInterval = kDefaultStandardUpdateInterval;
  
  
  /**
   * Read buffer for download, 65,536 bytes; it also sets how often progress can change, one block
   * at a time.
   */
  private static final int    kBlockSize					= 64* 1024;
  /**
   * Base64-decoded value of the reply's URL entry; null means the last reply carried no download
   * path.
   */
  private String			theServerAutoUpdatePath  		= "";
  private String			theUpdateDescription;
  private static final String kServerAutoUpdateCheckPath = "https://updates.vendor.example/pcbe/autoupdate.cfm";
  private String     theServerAutoUpdateCheckPath = kServerAutoUpdateCheckPath;
  /**
   * Default file the update is downloaded to; doLaunchUpdate puts it first on the classpath of the
   * process it starts.
   */
  private static final String kServerUpdateLocalPath = kLocalUpdateDir + File.separator + "server_update.jar";   
  private String     theServerUpdateLocalPath 	= kServerUpdateLocalPath;
  /**
   * Default class passed as the main class to the started Java process; a persisted entry can
   * replace it.
   */
  private static final String kServerUpdateClassName = "ServerUpdate";
  private String			theServerUpdateClassName = kServerUpdateClassName;
  private static final String	kServerComponent 			= "Agent";
  private static final String	kServerUpdateDevBuild 		= "0";  // 0=production
  /**
   * The literal "0" makes requestUpdatePath ask the data source for DevBuild; any other value
   * persisted under kDevBuildField is sent as it is.
   */
  private String 			theServerUpdateDevBuild = kServerUpdateDevBuild;
  /**
   * Serves both as the reply text that means nothing is available (compared case-insensitively
   * after trimming) and as the text published in the data model when no update is found.
   */
  private String 			kNoUpdateAvailable 		= "No Update Available";
  
  //Persistant storage items:
  private static final String kUpdateAvailableEntry			= "ServerUpdateAvailable";
  private static final String kUpdateIntervalEntry			= "AutoUpdateInterval";
  private static final String kUpdatePathEntry				= "ServerUpdatePath";
  private static final String kUpdateCheckPathEntry			= "ServerUpdateCheckPath";
  private static final String kServerUpdateLocalPathEntry	= "ServerUpdateLocalPath";
  private static final String kServerUpdateClassNameEntry	= "ServerUpdateClassName";
  
  private static final String kProductNameField   		= "ProductName";
  private static final String kProductVersionField 		= "ProductVersion";
  private static final String kDevBuildField 			= "DevBuild";
  private static final String kOSNameField 				= "OSName";
  private static final String kOSVersionField 			= "OSVersion";
  private static final String kJVMVersionField	 		= "JVMVersion";
  private static final String kLanguageField 			= "Language";
  private static final String kCountryField 			= "Country";
  private static final String kComponentField 			= "Component";
  /**
   * Form field whose value requestUpdatePath always sends as the fixed string 25.
   */
  private static final String KProductLevel				= "ProductLevel";
  private static final String kServerUID                = "ServerID";
  private static final String kHasMicrolink             = "hasMicrolink";
  private static final String kHasUpslink               = "hasUpslink";
  private static final String kModelNames               = "modelNames";
  private static final String kFirmwares                = "firmwares";
  private static final String kUpsProtocol              = "upsProtocol";
  
  private static final String kUnknown					= "Unknown";
  private static final String kDefaultLanguage 			= "English";
  private static final String kUpdateDelimeter 			= "&";
  private static final String kValueDelimeter 			= "=";
  private static final String kUpdateDescription 		= "UpdateDescription";
  private static final String kURL 						= "URL";
  private static final String kDesc 					= "DESC";
  private static final String kSimpleSignalling         = "Simple Signalling";
  private static final String kEncodingParam 			= "UTF-8";


    public static final Class KEEP_ME = Security.class;// keeps a reference to Security
    
    /**
     * These three data models are looked up in the constructor and looked up again by the worker's
     * startup loop, because they may not be usable this early.
     */
    IManufacturerData manufacturerData;
    IPCBESettings pcbeSettings;
    IUPSCapabilities upsCapabilities;
    
    
  /**
   * Constructor
   */
  public AutoUpdater(IPermanentStorage aPermanentStorage)
  {
    if (M11Debug.Invocations) { M11Debug.enter(this); }
    
    // Each entry below is read on its own; a StorageEntryException, for instance on first start,
    // leaves only that field at its default, so a partial store still yields a usable object.
    thePermanentStorage = aPermanentStorage;
    
	   //Get the persisted data about autoupdate
	   //Get Auto Update Availible
	   try
	   {
	      // The cast expects the Boolean that doCheckUpdate and doLaunchUpdate write under the
	      // same key.
	      theServerUpdateAvailable = ((Boolean) thePermanentStorage.readData(AutoUpdateComponent.kComponentID, kUpdateAvailableEntry)).booleanValue();
	      logger.debug("constructor - theServerUpdateAvailable={}", theServerUpdateAvailable);
	   }
	   catch(StorageEntryException ignoreTheFirstTime)
	   {
	      theServerUpdateAvailable = false;
	   }
	   //Auto Update Interval
	   try
	   {
	      theStandardUpdateInterval = ((Long) thePermanentStorage.readData(AutoUpdateComponent.kComponentID, kUpdateIntervalEntry)).longValue();
	      logger.debug("constructor - theStandardUpdateInterval={}", theStandardUpdateInterval);
	   }
	   catch(StorageEntryException ignoreTheFirstTime)
	   {
		   theStandardUpdateInterval = kDefaultStandardUpdateInterval;
	   }
	   //Auto Update Server URL
	   try
	   {
	      theServerAutoUpdateCheckPath = (String) thePermanentStorage.readData(AutoUpdateComponent.kComponentID, kUpdateCheckPathEntry);
	      logger.debug("constructor - theServerAutoUpdateCheckPath={}", theServerAutoUpdateCheckPath);
	   }
	   catch(StorageEntryException ignoreTheFirstTime)
	   {
		   theServerAutoUpdateCheckPath = kServerAutoUpdateCheckPath;
	   }
	   //Auto Update Local path on server to download the update to
	    try
	    {
		   theServerUpdateLocalPath = (String) thePermanentStorage.readData(AutoUpdateComponent.kComponentID, kServerUpdateLocalPathEntry);
		   logger.debug("constructor - theServerUpdateLocalPath={}", theServerUpdateLocalPath);
	    }
	    catch(StorageEntryException ignoreTheFirstTime)
	    {
		   theServerUpdateLocalPath = kServerUpdateLocalPath;
	    }
	    //Auto Update Classname
	    try
	    {
	      theServerUpdateClassName = (String) thePermanentStorage.readData(AutoUpdateComponent.kComponentID, kServerUpdateClassNameEntry);
	      logger.debug("constructor - theServerUpdateClassName={}", theServerUpdateClassName);
	    }
	    catch(StorageEntryException ignoreTheFirstTime)
	    {
	      theServerUpdateClassName = kServerUpdateClassName;
	    }
	    //Auto Update DevBuild
	    try
	    {
	      // The storage key is the same string as the DevBuild form field, so a value saved there
	      // overrides the data-source lookup in requestUpdatePath.
	      theServerUpdateDevBuild = (String) thePermanentStorage.readData(AutoUpdateComponent.kComponentID, kDevBuildField);
   	      logger.debug("constructor - theServerUpdateDevBuild={}", theServerUpdateDevBuild);
	    }
	    catch(StorageEntryException ignoreTheFirstTime)
	    {
	      theServerUpdateDevBuild = kServerUpdateDevBuild;
	    }
	    //Auto Update Description
	    try
	    {
	      // A stored description lets the data model published below show the last known update
	      // text before any new check has run.
	      theUpdateDescription = (String) thePermanentStorage.readData(AutoUpdateComponent.kComponentID, kUpdateDescription);
	   	  logger.debug("constructor - theUpdateDescription={}", theUpdateDescription);
	    }
	    catch(StorageEntryException ignoreTheFirstTime)
	    {
	    	theUpdateDescription = null;
	    }

    //We now set this from the persistant storage
    DataModelRegistry.addDataModel(IAutoUpdate.class, new AutoUpdateDataModel(theUpdateDescription));      
      
    // The data model is registered before these lookups with the stored description, which stays
    // null when no entry exists.
    manufacturerData = (IManufacturerData) DataModelRegistry.getDataModel(IManufacturerData.class);
    pcbeSettings = (IPCBESettings) DataModelRegistry.getDataModel(IPCBESettings.class);
    upsCapabilities = (IUPSCapabilities) DataModelRegistry.getDataModel(IUPSCapabilities.class);
    
    if (M11Debug.Invocations) { M11Debug.exit(this); }
  }

  /**
   * registers Update Event Consumer
   *
   * @param aConsumer the update event consumer
   */
  public void registerEventConsumer(IEventConsumer aConsumer)
  {
    if (M11Debug.Invocations) { M11Debug.enter(this); }
    
    // No duplicate check: a consumer added twice is called twice by postEvent, and one
    // unRegisterEventConsumer removes only one copy.
    theEventConsumers.addElement(aConsumer);
    
    if (M11Debug.Invocations) { M11Debug.exit(this); }
  }

  /**
   * unregisters Update Event Consumer
   *
   * @param aConsumer the update event consumer
   *
   * @exception RegistrationException if not registered prior
   */
  public void unRegisterEventConsumer(IEventConsumer aConsumer)
    throws RegistrationException
  {
    if (M11Debug.Invocations) { M11Debug.enter(this); }
    
    if (!theEventConsumers.removeElement(aConsumer)) {
      throw new RegistrationException(2);
    }
    if (M11Debug.Invocations) { M11Debug.exit(this); }
  }

  /**
   * Starts to check for available updates
   */
  public void start()
  {
    if (M11Debug.Invocations) { M11Debug.enter(this); }
    
    // A start while already running does nothing, so the interval in use is not reset.
    if (!theRunningFlag)
    {
      // The first wait is one minute rather than the standard interval, so the first check follows
      // soon after startup.
      theUpdateInterval = kInitialUpdateInterval;
      theThread = new Thread(this, getClass().toString());
  	  theRunningFlag = true;
      theQuitFlag = false;
      theThread.start();
    }
    
    if (M11Debug.Invocations) { M11Debug.exit(this); }
  }

  /**
   * Stops from checking for available updates
   */
  public void stop()
  {
    if (M11Debug.Invocations) { M11Debug.enter(this); }

    if (theRunningFlag)  {
      // If the worker is inside doCheckUpdate it holds this lock, so stop blocks until the network
      // exchange ends; if it is waiting, the interrupt ends the wait with an InterruptedException.
      synchronized (theLock)
      {
	    theQuitFlag = true;
	    theThread.interrupt();
	    theRunningFlag = false;
      }
    }
    
    if (M11Debug.Invocations) { M11Debug.exit(this); }
  }

  /**
   * Asks the component to check for updates immediately.
   * Doesn't check if it is running
   *
   * @exception NoSuchElementException object requested is not known
   * @exception ConversionException unable to convert object content
   */
  public void checkNow()
    throws NoSuchElementException, ConversionException
  {
    if (M11Debug.Invocations) { M11Debug.enter(this); }
    // The check runs on the caller's thread, including the HTTP request; it sets theUpdateInterval
    // but does not restart a wait already in progress on the worker.
    synchronized (theLock)
    {
      doCheckUpdate();
    }
    
    if (M11Debug.Invocations) { M11Debug.exit(this); }
  }

  /**
   * Launch the automatic Update From Server
   * will check to see if we have already started update from server would return false is already launched
   *
   * @return true server update was launched, false otherwise
   */
  public boolean launchUpdate()
  {
    if (M11Debug.Invocations) { M11Debug.enter(this); }
    
    boolean rc = false;
    // Holding theLock keeps the worker from starting a check that would replace
    // theServerAutoUpdatePath while it is being downloaded.
    synchronized (theLock)
    {
      rc = doLaunchUpdate();
    }

    if (M11Debug.Invocations) { M11Debug.exit(this); }
    return rc;
  }
/**
 * Get the update check interval in days
 * @return update check interval in days
 */
public int getUpdateInterval()
{
	 if (M11Debug.Invocations) M11Debug.enter(this);
	// hold the return value
	int updateInterval = 0;

	  // See how many days
	  int theNumberOfDays = (int)(theStandardUpdateInterval / kOneDayInMilliseconds);

	  // if the number of days is less than one, round to one
	  if (theNumberOfDays < 1)
		  updateInterval = 1;
	  else
		  updateInterval = theNumberOfDays;
     if (M11Debug.Invocations) M11Debug.exit(this);

  // return to the caller
  return updateInterval;
}

/**
 * Sets the update check interval in days
 * @param newUpdateInterval the new update check interval (in days)
 * @return true if the interval was in range and has been set, false otherwise
 */
public boolean setUpdateInterval(int newUpdateInterval)
{
	if (M11Debug.Invocations) M11Debug.enter(this);

  // hold the return value
  boolean rv = false;

  // Make sure that the date is in range
  if (newUpdateInterval >= 1 && newUpdateInterval <= 14)
	{
	  // set the return value
		rv = true;
		// set the new time
		theStandardUpdateInterval = newUpdateInterval * kOneDayInMilliseconds;
		// persist the new interval
		try {
			// Stored as a Long to match the constructor's cast; a failed write is ignored, so the
			// new value then lasts only until restart.
			thePermanentStorage.writeData(AutoUpdateComponent.kComponentID, kUpdateIntervalEntry, new Long(theStandardUpdateInterval));
		} catch (Exception e) {}

      // wake up the work thread
      if (theRunningFlag)
		  theThread.interrupt();
	}

  // send the return value to the caller
    if (M11Debug.Invocations) M11Debug.exit(this);
  return rv;

}//end set update interval


  /**
   * Main work thread
   */
  @Override
  public void run()
  {
      if (M11Debug.Invocations) { M11Debug.enter(this); }
      
      if (M11Debug.IO) {
	M11Debug.logThreadStart(this, "AutoUpdate Download Thread");
      }
      // Both conditions are needed: stop sets theQuitFlag, while a restart leaves the flag false
      // but points theThread at a new worker.
      while (!theQuitFlag && theThread == Thread.currentThread())
      {
  	// The worker holds theLock for the whole iteration except while inside wait().
  	synchronized (theLock)
  	{
	    try
	    {
                //On first startup wait until the data models are ready for use
                if (kFirstTimeStartup)
                {
                    logger.debug("First Time Starup ..... sleeping to allow Micrlonk Engine startup");
                    // Wait up to kMaxStartupAttempts intervals, re-checking the data models after each
                    int sleepCount = 1;
                    // With the one-minute initial interval this is at most ten one-minute waits,
                    // each followed by one readiness probe.
                    while (sleepCount <= kMaxStartupAttempts)
                    {
                        // Releases theLock while waiting; an interrupt from stop or
                        // setUpdateInterval ends it with an InterruptedException that skips the
                        // rest of the iteration.
                        theLock.wait(theUpdateInterval);
                        logger.debug("First Time Starup ..... Awake.");
                        try
                        {
                            logger.debug("Retriving DataModels.");
                            // Fetched again on every attempt because a model that was absent at
                            // construction may have been registered since.
                            manufacturerData = (IManufacturerData) DataModelRegistry.getDataModel(IManufacturerData.class);
                            pcbeSettings = (IPCBESettings) DataModelRegistry.getDataModel(IPCBESettings.class);
                            upsCapabilities = (IUPSCapabilities) DataModelRegistry.getDataModel(IUPSCapabilities.class);

                            logger.debug("Checking 'manufacturerData' Data Model ready for use.");
                            // These calls serve only as probes: any exception, null results
                            // included, means the models are not ready and the loop waits again.
                            manufacturerData.getModelName();
                            logger.debug("Checking 'pcbeSettings' Data Model ready for use.");
                            pcbeSettings.getProductVersion();
                            logger.debug("Checking 'upsCapabilities' Data Model ready for use.");
                            upsCapabilities.isGreenModeSupported();
                            logger.debug("First Time Starup ...... All Data Models ready for use.");
                            break;

                        }
                        catch (Exception ignore)
                        {
                            logger.warn("First Time Starup ...... Data Models not ready yet. Sleeping: [" +
                                    (theUpdateInterval / 60) + " : " + sleepCount + "/" + kMaxStartupAttempts + "]");
                        }
                        sleepCount++;
                    }

                    // First Time Startup complete
                    kFirstTimeStartup = false;
                }
                else
                {
                    //Now wait for theUpdateInterval
                    theLock.wait(theUpdateInterval);
                }
                
                // Reached after the plain wait, or after the startup loop whether the models
                // became ready or the attempts ran out; an interrupted wait skips it and the next
                // iteration waits the same interval again.
                doCheckUpdate();
	    }
	    catch (InterruptedException ignore)
	    {
	    }
	    catch (NoSuchElementException ignore)
	    {
	    }
	    catch (ConversionException ignore)
	    {
	    }
  	}
      }
    if (M11Debug.Invocations) { M11Debug.exit(this); }
  }

  
  /**
   * Returns wether Auto Update is Available
   * @return true if update available, false otherwise
   */
  public boolean isUpdateAvailable()
  {
    if (M11Debug.Invocations) { M11Debug.enter(this);  M11Debug.exit(this);  }
    // Read without theLock, so it may reflect a check still in progress on another thread.
    return theServerUpdateAvailable;
  }
  
  /**
   * Returns Update Description if there is an update availible
   * @return 1 if no update availible without description
   * @return 2 if update availible without description
   * @return 3 if no update availible with description
   * @return 4 if update availible with description
   */
  public int getUpdateAvailable()
  {
	if (M11Debug.Invocations)  M11Debug.enter(this);
	// 1 means no update and no description, 2 an update without description, 3 a description
	// without update, and 4 both.
	int isAvailable = 1;
	if(theServerUpdateAvailable && (theUpdateDescription == null))
	{
		isAvailable = 2;
	}
	else if(!theServerUpdateAvailable && (theUpdateDescription != null))
	{	
		isAvailable = 3;
	}
	else if(theServerUpdateAvailable && (theUpdateDescription != null))
	{
		isAvailable = 4;
	}
	 if (M11Debug.Invocations)  M11Debug.exit(this);
    return isAvailable;
  }

public void clearAutoUpdates()
{
 // Not synchronized and does not republish the data model; it only resets the fields and removes
 // the stored entries.
 clearUpdateAvailable();
}

  /**************************************************************************************************************
  Private Methods
  **************************************************************************************************************/    
  
  /**
   * posts an update event to a list of registered consumers
   */
  private void postEvent(Event anEvent)
  {
    if (M11Debug.Invocations) { M11Debug.enter(this); }
    
    // Consumers are called in turn on the posting thread, which holds theLock when the event comes
    // from a check or a download, so a slow consumer delays both.
    for (Enumeration consumers = theEventConsumers.elements() ; consumers.hasMoreElements(); )
    {
      IEventConsumer consumer = (IEventConsumer) consumers.nextElement();
      consumer.update(anEvent);
    }
    
    if (M11Debug.Invocations) { M11Debug.exit(this); }
  }

  /**
   * Checks to see if update is available - and compares versions
   *
   */
  private void doCheckUpdate()
    throws NoSuchElementException, ConversionException
  {
      if (M11Debug.Invocations) { M11Debug.enter(this); }

      // reset the update interval to standard
      theUpdateInterval = theStandardUpdateInterval;

      // reset theServerAutoUpdatePath so we know when the servlet does not return
      // a valid path
      theServerAutoUpdatePath = null;

      // request the update path from the servlet
      String updatePath = requestUpdatePath(theServerAutoUpdateCheckPath);

      // Null covers a failed request, a non-200 status, an empty reply and the no-update text; all
      // of these clear the stored update.
      if(updatePath != null)
      {
		  // parse the result
		  parseUpdatePath(updatePath);  

		  // Republished with whatever parseUpdatePath left, which is null when the reply had no
		  // valid DESC entry.
		  DataModelRegistry.addDataModel(IAutoUpdate.class, new AutoUpdateDataModel(theUpdateDescription));
		  // Send out SNMPTrap incase the configuration is correct
		  ISNMPManager mgr = (ISNMPManager) DataModelRegistry.getDataModel(ISNMPManager.class);
		  // The trap goes out only when an SNMP manager is registered and a description was found.
		  if (mgr != null && theUpdateDescription != null) mgr.sendNewUpdateTrap(theUpdateDescription);
      }
      else
      {
		  // Removes any update remembered from an earlier check, including the stored entries.
		  clearUpdateAvailable();
		  DataModelRegistry.addDataModel(IAutoUpdate.class, new AutoUpdateDataModel(kNoUpdateAvailable));      
      }

      // True only when the reply carried a URL or a valid DESC entry; otherwise nothing is
      // persisted and no event is posted.
      if( theServerAutoUpdatePath != null || theUpdateDescription != null)
      {
		  try
		  {
		     // Written as a Boolean to match the constructor's cast; any storage failure is
		     // ignored.
		     thePermanentStorage.writeData(AutoUpdateComponent.kComponentID, 
		  								   kUpdateAvailableEntry, 
		  								   new Boolean(theServerUpdateAvailable));
		
		     if (theServerAutoUpdatePath!=null) 
				 thePermanentStorage.writeData(AutoUpdateComponent.kComponentID, 
												   kUpdatePathEntry, 
														theServerAutoUpdatePath);
		  }
		  catch (Exception ignoreIt)
		  {
		  }
		
		  // Once an update has been launched, later checks still persist their results but post no
		  // events.
		  if (!theServerUpdateLaunched)
		  {
	         logger.debug("Server Update Available");
	         Event theEvent = null;
	     	 
	         // we send the update available depending on this description
	      	if(theUpdateDescription != null)
	      	{
	      		// A description without a download path gives a notify-only event; a path with or
	      		// without a description gives UpdateAvailable.
	      		if(theServerAutoUpdatePath == null)
	      		{
	                
	    	          // Send the notify event
	      		    theEvent = new Event(NotifyOnlyUpdateAvailable.kOid, true, 
	                        AutoUpdateEventFormatter.getEventFormatter());
	    	          // Writes the description back to storage, since parseUpdatePath's call to
	    	          // clearUpdateAvailable removed the stored entry.
	    	          setUpdateDescription(theUpdateDescription);
	      		}
	      		else
	      		{
	    	          //we need to post update availible event
	      		    theEvent = new Event(UpdateAvailable.kOid, true, 
	      		    		AutoUpdateEventFormatter.getEventFormatter());
	    	          setUpdateDescription(theUpdateDescription);
	      		}
	      	}
	      	else
	      	{
	        //Send and event that update is availible
	          theEvent = new Event(UpdateAvailable.kOid, true, 
	                    AutoUpdateEventFormatter.getEventFormatter());
	      	}
	
	          ((AutoUpdateEventFormatter)AutoUpdateEventFormatter.getEventFormatter()).setUpdateURL(theUpdateDescription);
	          
	          // Posted while theLock is held, on the worker's or the checkNow caller's thread.
	          this.postEvent(theEvent);
		  }
      }
      
      if (M11Debug.Invocations) M11Debug.exit(this);
  }

  /**
   * Checks to see if update is available.
   * Perform a post to get the parms back.
   *
   * @return the update path value string
   */
  private String requestUpdatePath(String updateCheckPath)
  {
        // Stays null on every path except an HTTP 200 reply whose first line differs from
        // kNoUpdateAvailable.
        String updatePath = null;
        if (M11Debug.Invocations) { M11Debug.enter(this); }
        logger.debug("entering requestUpdatePath");
        try
        {
           logger.debug(updateCheckPath);
    	   URL url = new URL(updateCheckPath);
           URLConnection urlConnection = url.openConnection();
           logger.debug("opened URLConnection");
           HttpURLConnection connection = (HttpURLConnection)urlConnection;

           // Output must be enabled before getOutputStream, and the form fields are written as a
           // POST body instead of a query string.
           connection.setRequestMethod("POST");
           connection.setDoOutput(true);
           connection.setDoInput(true);
           logger.debug("set method to post");
    	   OutputStream os = connection.getOutputStream();
           PrintStream ps = new PrintStream(os);
           logger.debug("got output stream");

           //Get Product Name
           String encodedProductName = URLEncoder.encode("PowerChute Serial Shutdown", kEncodingParam);

           //Get ProductVersion
           String productVersion = pcbeSettings.getProductVersion();
           // Missing values are replaced by kUnknown so that URLEncoder never receives null.
           if(productVersion == null){productVersion = kUnknown;}
           
           String encodedProductVersion  = URLEncoder.encode(productVersion, kEncodingParam);

           //Get DevBuild 
           String devBuild = null;
           // The case-insensitive match with "0" means that only the production default triggers
           // the data-source lookup.
           if(theServerUpdateDevBuild.equalsIgnoreCase(kServerUpdateDevBuild))//allow manually set
           {
               // doGet returns null on any failure, including an unset data source, so DevBuild
               // then falls back to "0".
               if ((devBuild = (String) doGet(DevBuild.kOid)) == null) 
               { 
                   logger.debug("DevBuild was null (defaulting to '0' i.e. Production)");
                   devBuild = kServerUpdateDevBuild; 
               }
               else
               { logger.debug("DevBuild was not null: DevBuild = " + devBuild); }
           }
           else
           { devBuild = theServerUpdateDevBuild;
             logger.debug("Set DevBuild to " + devBuild); }
           String encodedDevBuild  = URLEncoder.encode(devBuild, kEncodingParam);

           // GEt OS Name 
           String osName = pcbeSettings.getOSInfo();
           if(osName == null){osName = kUnknown;}
           String encodedOSName  = URLEncoder.encode(osName, kEncodingParam);

           // The os.version system property; kUnknown covers a JVM that does not define it.
           String osVersion = System.getProperty("os.version");
           if(osVersion == null){osVersion = kUnknown;}
           String encodedOSVersion  = URLEncoder.encode(osVersion, kEncodingParam);

           // Sent as "name (version)"; a missing property becomes an empty string, giving " ()" at
           // worst.
           String jvmVersion = System.getProperty("java.vm.name", "") + 
                   " (" + System.getProperty("java.vm.version", "") +")";
           
           String encodedJVMVersion  = URLEncoder.encode(jvmVersion, kEncodingParam);
    	      
           //Get Language 
           //Our Languages
           String language = (String) doGet(DisplayLanguage.kOid);
           // The display language comes from the data source, with kDefaultLanguage used when
           // doGet yields null.
           if (language == null) { language = kDefaultLanguage; }
           String encodedLanguage  = URLEncoder.encode(language, kEncodingParam);

           //Get Country Code
           String country = Locale.getDefault().getCountry();
           // getCountry returns an empty string when the default locale has no country, and that
           // is sent unchanged.
           String encodedCountry  = URLEncoder.encode(country, kEncodingParam);
           
           String encodedComponent  = URLEncoder.encode(kServerComponent, kEncodingParam);

           //Product Level
           String productLevel = Integer.valueOf(25).toString();
           // A fixed value, not read from any setting.
           String encodedProductLevel  = URLEncoder.encode(productLevel, kEncodingParam);

           // The server's identifier from the settings model, with kUnknown when it is absent.
           String uniqueID = pcbeSettings.getServerID();
           if(uniqueID == null){uniqueID = kUnknown;}
           String encodedUniqueID = URLEncoder.encode(uniqueID, kEncodingParam);
           
           //get the model and firmware versions of connected UPSes
           boolean hasMicrolink = false;
           boolean hasUpslink = false;
           String modelNames="";
           String firmwares="";
           String upsProtocol="";
           try
           {
        	   String modelName="";
        	   String firmwareInfo="";
        	   Integer upsID=0;
        	   
        	   // Under simple signalling no manufacturer data is queried, and the model and
        	   // firmware fields carry kSimpleSignalling instead.
        	   if (!upsCapabilities.isSimpleSignalling())
               {
            	   modelName = manufacturerData.getModelName();
            	   firmwareInfo = (manufacturerData.getFirmwareRevision() + " " + manufacturerData.getMicrolinkSeriesFileInfo());
               }
        	   else
        	   {
        		   modelName = kSimpleSignalling;
        		   firmwareInfo = kSimpleSignalling;
        		   upsProtocol="SimpleSignalling";
        	   }
        	   
        	   // Any exception in this block, such as a settings model still null, leaves the
        	   // values set so far and the defaults after them.
        	   upsID = pcbeSettings.getProtocolId();
        	   pcbeSettings.getProductVersion();
        	   
        	   // Each value is followed by "|"; the trailing separator is removed after the block.
        	   modelNames += (modelName + "|");
        	   firmwares += (firmwareInfo  + "|");
     
        	   // The protocol id picks the link flags and protocol name; for example 5 or 7 gives
        	   // hasUpslink true and "UsbUpsLink", and an unlisted id sets both flags false and an
        	   // empty protocol.
        	   switch(upsID)
        	   {
        	   case 1:
        		   hasMicrolink = true;
        		   hasUpslink = false;
        		   upsProtocol = "SerialMicrolink";
        		   break;
    	    	   
        	   case 4:
        		   hasMicrolink = true;
        		   hasUpslink = false;
        		   upsProtocol = "UsbMicrolink";
        		   break;
         	           
        	   case 6:
        		   hasMicrolink = false;
        		   hasUpslink = true;
        		   upsProtocol = "SerialUpsLink";
        		   break;
        	       
        	   case 5:
        	   case 7:
        		   hasMicrolink = false;
        		   hasUpslink = true;
        		   upsProtocol = "UsbUpsLink";
        		   break;
        	           
        	   default:
        		   hasMicrolink = false;
        		   hasUpslink = false;
        		   upsProtocol = "";
        	   }
           }
           catch(Exception ex)
           {
		      // The request still goes out without UPS details, since the server call need not
		      // depend on them.
		      logger.warn("Can not get details about attached agents: " + ex.getMessage());
           }

           // For one UPS the value "Model|" becomes "Model"; when the block failed before
           // appending, the value stays empty.
           if(modelNames.endsWith("|"))
           {
        	   modelNames=modelNames.substring(0, modelNames.length()-1);
           }
           String encodedModelNames  = URLEncoder.encode(modelNames, kEncodingParam);
           
           if(firmwares.endsWith("|"))
           {
        	   firmwares=firmwares.substring(0, firmwares.length()-1);
           }
           String encodedFirmwares  = URLEncoder.encode(firmwares, kEncodingParam);
           
           String encodedUpsProtocol  = URLEncoder.encode(upsProtocol, kEncodingParam);
           
           // Fields go out in a fixed order as name=value joined by "&"; all values are
           // URL-encoded except the two booleans, which are plain true or false.
           ps.print(kProductNameField + kValueDelimeter + encodedProductName + kUpdateDelimeter);
           logger.debug("encoded product name: " + encodedProductName);
           ps.print(kProductVersionField + kValueDelimeter + encodedProductVersion + kUpdateDelimeter);
           logger.debug("encoded product version: " + encodedProductVersion);
           ps.print(kDevBuildField + kValueDelimeter + encodedDevBuild + kUpdateDelimeter);
           logger.debug("encoded dev build: " + encodedDevBuild);
           ps.print(kOSNameField + kValueDelimeter + encodedOSName + kUpdateDelimeter);
           logger.debug("encoded OS name: " + encodedOSName);
           ps.print(kOSVersionField + kValueDelimeter + encodedOSVersion + kUpdateDelimeter);
           logger.debug("encoded OS version: " + encodedOSVersion);
           ps.print(kJVMVersionField + kValueDelimeter + encodedJVMVersion + kUpdateDelimeter);
           logger.debug("encoded JVM version: " + encodedJVMVersion);
           ps.print(kLanguageField + kValueDelimeter + encodedLanguage + kUpdateDelimeter);
           logger.debug("encoded language: " + encodedLanguage);
           ps.print(kCountryField + kValueDelimeter + encodedCountry + kUpdateDelimeter);
           logger.debug("encoded country: " + encodedCountry);
           ps.print(kComponentField + kValueDelimeter + encodedComponent + kUpdateDelimeter);
           logger.debug("encoded component: " + encodedComponent);
           ps.print(KProductLevel + kValueDelimeter + encodedProductLevel + kUpdateDelimeter);
           logger.debug("encoded level: " + encodedProductLevel);
           ps.print(kServerUID + kValueDelimeter + encodedUniqueID + kUpdateDelimeter);
           logger.debug("encoded uniqueID: " + encodedUniqueID);
           ps.print(kHasMicrolink + kValueDelimeter + Boolean.toString(hasMicrolink) + kUpdateDelimeter);
           logger.debug("hasMicrolink: " + hasMicrolink);
           ps.print(kHasUpslink + kValueDelimeter + Boolean.toString(hasUpslink) + kUpdateDelimeter);
           logger.debug("hasUpslink: " + hasUpslink);
           ps.print(kModelNames + kValueDelimeter + encodedModelNames + kUpdateDelimeter);
           logger.debug("model names: " + encodedModelNames);
           ps.print(kFirmwares + kValueDelimeter + encodedFirmwares + kUpdateDelimeter);
           logger.debug("firmwares: " + encodedFirmwares);
           // The last field has no trailing "&".
           ps.print(kUpsProtocol + kValueDelimeter + encodedUpsProtocol);
           logger.debug("upsProtocol: " + encodedUpsProtocol);
           
           // Only logged, as the same fields in query-string form; the request itself stays a
           // POST.
           logger.debug("Full URL: \n" +updateCheckPath + "?" + 
        		  kProductNameField + kValueDelimeter + encodedProductName + kUpdateDelimeter + 
        		  kProductVersionField + kValueDelimeter + encodedProductVersion + kUpdateDelimeter +                
        		  kDevBuildField + kValueDelimeter + encodedDevBuild + kUpdateDelimeter + 
        		  kOSNameField + kValueDelimeter + encodedOSName + kUpdateDelimeter + 
        		  kOSVersionField + kValueDelimeter + encodedOSVersion + kUpdateDelimeter +
        		  kJVMVersionField + kValueDelimeter + encodedJVMVersion + kUpdateDelimeter + 
        		  kLanguageField + kValueDelimeter + encodedLanguage + kUpdateDelimeter + 
        		  kCountryField + kValueDelimeter + encodedCountry + kUpdateDelimeter + 
        		  kComponentField + kValueDelimeter + encodedComponent + kUpdateDelimeter + 
        		  KProductLevel + kValueDelimeter + encodedProductLevel + kUpdateDelimeter + 
        		  kServerUID + kValueDelimeter + encodedUniqueID + kUpdateDelimeter + 
        		  kHasMicrolink + kValueDelimeter + Boolean.toString(hasMicrolink) + kUpdateDelimeter + 
        		  kHasUpslink + kValueDelimeter + Boolean.toString(hasUpslink) + kUpdateDelimeter + 
        		  kModelNames + kValueDelimeter + encodedModelNames + kUpdateDelimeter + 
        		  kFirmwares + kValueDelimeter + encodedFirmwares + kUpdateDelimeter + 
        		  kUpsProtocol + kValueDelimeter + encodedUpsProtocol);

           // The connection is already open once getOutputStream has been called, so this call has
           // no further effect.
           connection.connect();
           logger.debug("Connected to Vendor Updates Web Site.");

           // handle response
           if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) 
           { 
                logger.debug("response is OK");
           	    InputStream is = null;
	            BufferedReader br = null;
	            InputStreamReader isr = null;
	            String inputString = null;
	            try
	            {
      	            is = connection.getInputStream();
	                isr = new InputStreamReader(is); 
	                br = new BufferedReader(isr); 
	                // Only the first line of the reply body is used.
	                inputString = br.readLine();
	                if(inputString != null){logger.debug("Vendor Updates Web Site Response: " + inputString);} 
	                if (inputString != null)
	                {
		        		inputString = inputString.trim();
	                	// After trimming, "no update available" in any case means no update; any
	                	// other text is returned for parseUpdatePath, for example
	                	// "URL=...&DESC=...".
	                	if(!inputString.equalsIgnoreCase(kNoUpdateAvailable))
	                	{//if something else than No Update available we have a positive responce
	                		updatePath = inputString;
	                        logger.info("Update Available - Path :" + updatePath);
	                	}
	                    logger.debug("update path :" + updatePath);
	                }
	             }
	             finally
	             {
	                // Closing the input stream also releases the readers wrapped around it.
	                try{if (is != null) is.close();}catch (IOException ignoreTheException){}
	             }
              }
              else
              {
              		logger.info("http ResponseCode: " + connection.getResponseCode());
              		logger.info("http ResponseMessage: " + connection.getResponseMessage());
              }
              // Closed only after the response has been read; an exception before this point skips
              // both close calls.
              ps.close();
              connection.disconnect();
           } 
           catch (Exception e) 
           {
              // Any failure, including a malformed check path or a non-HTTP connection that fails
              // the cast, leaves the result null.
              logger.error("Problem occurred contacting Vendor Updates Web Site: " + e.getMessage());
           }

           if (M11Debug.Invocations) { M11Debug.exit(this); }
           return updatePath;
      } 
  
   /**
    * Report what percent complete the download is
    */
   private void reportPctComplete(int percentComplete)
   {
       if (M11Debug.Invocations) { M11Debug.enter(this); }
       
       // Each call posts a DownloadProgress event whose binding carries the percentage as its
       // value.
       logger.debug("Update download " + percentComplete + "% complete");
       Event docEvent = new Event(DownloadProgress.kOid);
       docEvent.addVariableBinding(new VariableBinding(DownloadProgress.kOid, percentComplete));
       postEvent(docEvent);
       
       if (M11Debug.Invocations) { M11Debug.exit(this); }
   }

  /**
   * Downloads a file from a URL
   *
   * @param xmlSrcURL the url
   * @param aDestFileName if specified the downloaded update will be saved there
   *
   * @return true if ok, false otherwise
   */
  private boolean download(String xmlSrcURL, String aDestFileName)
  {
	if (M11Debug.Invocations) { M11Debug.enter(this); }
      
    logger.debug(xmlSrcURL,"download path");
    logger.debug(aDestFileName,"local path");
    boolean rc = false;
    HttpURLConnection connection = null;
    FileOutputStream fileOut = null;
    InputStream input = null;
    try 
    {
       // If the target is null, the file write is skipped
           
       URL url = new URL(xmlSrcURL);
       URLConnection urlConnection = url.openConnection();
       connection = (HttpURLConnection)urlConnection;
       // Any status other than 200 leaves the result false without touching the local file.
       if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) 
       {    
          if (aDestFileName != null)
          {
             // set up an output stream for the local file
             File f = new File(aDestFileName);
             // Creates the parent folder, for example ProductUpdates, if it is missing.
             if (f.getParentFile() != null) f.getParentFile().mkdirs();
             // Any earlier download is removed first, so a failed download never leaves old
             // content under this name.
             f.delete();
             fileOut = new FileOutputStream(f);
             
             // set up an input stream 
             input = connection.getInputStream();

             // getContentLength returns -1 when the server sends no length; the loop then never
             // runs, bytesLeft stays non-zero and the file is deleted with a false result.
             long bytesLeft = connection.getContentLength();
	     long origBytes = bytesLeft;
	     
             int bytesRead = 0;
	     int percentage = 0;
	     int last_percentage = 0;
	     byte[] buf = new byte[kBlockSize];
             
             try
             {
	            // download the file data
	            while (bytesLeft > 0) 
	            {
		       // read may return fewer bytes than the buffer holds; only bytesRead bytes are
		       // written.
		       bytesRead = input.read(buf);
		       if (bytesRead == -1) 
		       {
		          break;
		       }
		       
		       fileOut.write(buf, 0, bytesRead);     
		       bytesLeft = bytesLeft - bytesRead;
		       
		       // Report download progress
		       percentage = (int) ((origBytes - bytesLeft) * 100 / origBytes);
		       
		       //report percentage Complete
		       if(percentage - last_percentage >= 2)
		       {
			   reportPctComplete(percentage);
		       	   last_percentage = percentage;
		       }		       
	            } // while
             }
             finally
             {
                input.close();
                fileOut.close();
             }
             // A stream that ended before the announced length leaves bytesLeft above zero, so the
             // partial file is removed and false is returned.
             if (bytesLeft != 0) 
             {
                // Deleted the also the partial file because it is now invalid.
                f.delete();
             }
             else
             {
                rc = true;
             }
          }
          else
          {
             // With no destination, a 200 status alone counts as success and the body is never
             // read.
             rc = true;
          }
       }  //if
       // Skipped when an exception is thrown; the finally block then only closes the streams.
       connection.disconnect();
    } 
    catch (Exception e) 
    {
       logger.error("Problem occurred downloading file: " + e.getMessage());
    }
    finally
    {
       try{if (fileOut != null) fileOut.close();}catch (IOException ignoreTheException){}
       try{if (input != null) input.close();}catch (IOException ignoreTheException){}
    }
    if (M11Debug.Invocations) { M11Debug.exit(this); }
    return rc;
  }   

  /**
   * Performs the Update
   * If there is an update and it hasn't been launched yet downloads the update file
   *  and update the server
   *
   * @return true server update was launched, false otherwise
   */
  private boolean doLaunchUpdate()
  {
    if (M11Debug.Invocations) { M11Debug.enter(this); }

    // Requires a check that found an update and no earlier successful launch; otherwise it returns
    // the launched flag unchanged.
    if (theServerUpdateAvailable && !theServerUpdateLaunched)
    {
       String path = theServerAutoUpdatePath;
       // The path comes from the last check; if a reply carried only a description, it is null,
       // the download fails and the update is marked unavailable.
       if (download(path, theServerUpdateLocalPath))
       {
	      String[] cmd = new String[3];
	
	      // Starts the same JVM installation this process runs on.
	      String javaCmd = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
	      cmd[0] = javaCmd;     
	      // The downloaded jar is placed ahead of the current classpath, so its classes win over
	      // classes of the same name already installed.
	      cmd[1] = "-Djava.class.path=" + theServerUpdateLocalPath + File.pathSeparator + System.getProperty("java.class.path");
	      cmd[2] = theServerUpdateClassName;
	
	      try 
	      {
		    // exec returns as soon as the process has started; its exit and output are not watched
		    // here.
		    Runtime.getRuntime().exec( cmd );
		    logger.debug("Server Update launched");
    		theServerUpdateLaunched = true;
	      } catch (Exception e) 
	      {
		    theServerUpdateLaunched = false;
	      }        
        }
        else
        {
            // A failed download clears the flag in memory and in storage, so the next launch does
            // nothing until a check finds the update again.
            theServerUpdateAvailable = false;
		    try
		    {
		      thePermanentStorage.writeData(AutoUpdateComponent.kComponentID, 
		                                    kUpdateAvailableEntry, 
		                                    new Boolean(theServerUpdateAvailable));
		    }
		    catch (Exception ignoreIt)
		    {
		    }
        }    
    }

    if (M11Debug.Invocations) { M11Debug.exit(this); }
    // Returns true also when an earlier call already launched the update.
    return theServerUpdateLaunched;
  }


  /**
   * Internal datasource set method
   */
  public void setDataSource(IDataSource aDataSource)
  {
      // Must be called before the first check; until then doGet yields null and DevBuild and
      // language fall back to their defaults.
      theDataSource = aDataSource;
  }    

    /**
     * Internal datasource get method
     */
    private Object doGet(ObjectId anOid)
    {

        if (M11Debug.Invocations) { M11Debug.enter(this); }
        Object rObj = null;

    try 
    {
       // Any failure, a null data source or a null result among them, is logged and turned into
       // null.
       rObj = theDataSource.get(anOid).getValue();
    } 
    catch (Exception e) 
    {
       logger.error("Problem occurred retriving Object ID: " + e.getMessage());
       rObj = null;
    }
    finally
    {
        if (M11Debug.Invocations) { M11Debug.exit(this); }
        // Returning from finally means the caller always gets a value and never an exception.
        return rObj;
    }

    }//end doGet

  /**
   *  Gets the update description.
   */
  String getUpdateDescription()
  {
	if (M11Debug.Invocations) { M11Debug.enter(this);  M11Debug.exit(this); }  
	  return theUpdateDescription;
  }

  /**
   * Sets the theUpdateDescription, which is the update description.
   * @param updateDescription
   */
  private boolean setUpdateDescription(String updateDescription)
  {
	if (M11Debug.Invocations) { M11Debug.enter(this); }
	boolean rc = false;
      
	// The field is changed even when the write fails; the return value only reports whether
	// storage was updated.
	theUpdateDescription = updateDescription;
	try
	{
		thePermanentStorage.writeData(AutoUpdateComponent.kComponentID, 
		                                                  kUpdateDescription, 
		                                                  theUpdateDescription);
     rc = true;
	}
	catch (Exception ignoreIt)
	{
	}
	finally
	{
        if (M11Debug.Invocations) { M11Debug.exit(this); }
		return rc;
	}

  }

  /**
   * parse the update path
   * extract the description if an update shall be done.
   */
  private void parseUpdatePath(String updatePath)
  {
     // doCheckUpdate never passes null; the check keeps a direct call harmless.
     if (updatePath == null) 
        return;
         
     // Starts from a clean state, so fields missing from this reply do not keep values from an
     // earlier one.
     clearUpdateAvailable();
         
     // Break up the message into components
     // components are values separated by '&'
     // a value is of the form: name=value
     StringTokenizer elements = new StringTokenizer(updatePath, kUpdateDelimeter); 
     
     while (elements.hasMoreTokens())
     {
        String value = elements.nextToken();
        // Delimiters are returned as tokens: "URL=abc==" gives "URL", "=", "abc", "=", "=", five
        // tokens, and the value is rebuilt as "abc==".
        StringTokenizer nameAndValue = new StringTokenizer(value, kValueDelimeter, true);
        int size = nameAndValue.countTokens();
        // Fewer than three tokens, as in "URL=" or a bare name, means no value, and the entry is
        // skipped.
        if (size >= 3)
        {
           // If the value was broken at the equals sign, we
           // need to put it back together for parameters
           // such as base64 encoded strings
           String keyValue = nameAndValue.nextToken();
           StringBuilder buffValue = new StringBuilder();
           nameAndValue.nextToken();  // get past the equals sign.
           buffValue.append(nameAndValue.nextToken());
           while (nameAndValue.hasMoreTokens())
           {
              buffValue.append(nameAndValue.nextToken());
           } 

            if (keyValue.equals(kURL))
            {
               // The URL value is Base64-encoded; decoding it marks an update available that
               // launchUpdate can download.
               theServerAutoUpdatePath = new String(Base64.decode(buffValue.toString().toCharArray()));
               theServerUpdateAvailable = true;
            }
           //Now set Description
            else if (keyValue.equals(kDesc))
            {
               theUpdateDescription = new String(Base64.decode(buffValue.toString().toCharArray()));// decode
               //validate url
               try
               {
                   // The description is accepted only if it parses as a URL; a valid one also
                   // marks an update available, even without a URL entry.
                   new URL(theUpdateDescription);
                   theServerUpdateAvailable = true;
               }
               catch (MalformedURLException badurlex)
               {//URL is not Vaild - therefore:
                   // Only the description is dropped; theServerUpdateAvailable keeps any value set
                   // by a URL entry earlier in the same reply.
                   theUpdateDescription = null;
               }
            }
         }//end if
     }//end while
  }//end parseUpdatePath

  /**
   * Clears the theServerUpdateAvailable parameter
   * as no longer there is a Serveer update availible
   */
  private void clearUpdateAvailable()
  {
      // clear current availibility
      theServerAutoUpdatePath = null;
      // Memory is reset first, so the in-memory state is cleared even if every storage call below
      // fails.
      theServerUpdateAvailable = false;
      theUpdateDescription = null;
      try
      {
         // readData throws for a missing entry, so removeData is only called for entries that
         // exist, and each entry is handled in its own try.
         thePermanentStorage.readData(AutoUpdateComponent.kComponentID, kUpdateAvailableEntry);
         thePermanentStorage.removeData(AutoUpdateComponent.kComponentID, kUpdateAvailableEntry);
      } catch (Exception ignoreIt){}
      try
      {
         thePermanentStorage.readData(AutoUpdateComponent.kComponentID, kUpdateDescription);
         thePermanentStorage.removeData(AutoUpdateComponent.kComponentID, kUpdateDescription);
      } catch (Exception ignoreIt){}
      try
      {
         thePermanentStorage.readData(AutoUpdateComponent.kComponentID, kUpdatePathEntry);
         thePermanentStorage.removeData(AutoUpdateComponent.kComponentID, kUpdatePathEntry);
      } catch (Exception ignoreIt){}
  }//end clearUpdateAvailable
  
}
