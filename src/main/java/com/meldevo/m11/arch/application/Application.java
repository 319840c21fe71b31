package com.meldevo.m11.arch.application;

import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.RegistrationException;
import com.meldevo.m11.arch.component.ComponentFailureException;
import com.meldevo.m11.arch.component.ComponentID;
import com.meldevo.m11.arch.datasource.Availability;
import com.meldevo.m11.arch.datasource.DataBus;
import com.meldevo.m11.arch.datasource.GetResult;
import com.meldevo.m11.arch.datasource.IDataSource;
import com.meldevo.m11.arch.datasource.SetResult;
import com.meldevo.m11.arch.event.Event;
import com.meldevo.m11.arch.event.EventBus;
import com.meldevo.m11.arch.event.IEventConsumer;
import com.meldevo.m11.arch.event.IEventProducer;
import com.meldevo.m11.arch.factory.ComponentFactory;
import com.meldevo.m11.arch.m11component.IM11Component;
import com.meldevo.m11.arch.m11component.M11ComponentManager;
import com.meldevo.m11.arch.storage.IPermanentStorage;
import com.meldevo.m11.arch.storage.StorageEntryException;
import com.meldevo.m11.debug.M11Debug;
import com.meldevo.m11.debug.Severity;
import com.meldevo.m11.debug.util.ParameterDebugModel;
import com.meldevo.m11.debug.util.StackTraceDebugModel;
import com.meldevo.m11.ds.arch.application.Debug;
import com.meldevo.m11.ds.arch.application.Group;
import com.meldevo.m11.ds.arch.application.M11VersionNumber;
import com.meldevo.m11.ds.arch.application.Name;
import com.meldevo.m11.ds.arch.application.Terminate;
import com.meldevo.m11.ds.arch.interfaces.DataSource;
import com.meldevo.m11.ds.arch.interfaces.EventConsumer;
import com.meldevo.m11.ds.arch.interfaces.M11Component;
import com.meldevo.m11.ds.arch.m11component.Add;
import com.meldevo.m11.ds.arch.m11component.Listof;
import com.meldevo.m11.ds.arch.m11component.Remove;
import com.meldevo.m11.ds.events.internalEvents.application.AllComponentsStarted;
import com.meldevo.m11.ds.events.internalEvents.shutdown.FinalShutdown;
import com.meldevo.m11.ds.host.directory.ComponentDirectory;
import com.meldevo.m11.ds.host.directory.CurrentDirectory;
import com.meldevo.m11.ds.host.directory.ExeDirectory;
import com.meldevo.m11.util.Sleep;

import java.util.Enumeration;
import java.util.MissingResourceException;
import java.util.Vector;

/**
 * This is the main entry point for the M11 Application.
 * It is responsible for startup and shutdown of the components.
 *
 */
public class Application implements IDataSource, IM11Component, IEventConsumer
{
    public static final int SERVICE_STOPPED = 1;


    /**
     * The group where the application name is stored.
     */
    private final String kApplicationGroup = "Application";
    /**
     * The Identifier where the application name is stored.
     */
    private final String kApplicationNameIdentifier = "Application_Name";
    /**
     * The Identifier for copyright information
     */
    private final String kCopyrightInformationIdentifier = "Copyright";

    // Debug Serviceability
    private final Severity kSeverityM11 = M11Debug.kSeverityM11;

    private String theApplicationName = "Example M11 Architecture";
    private String theCopyrightInformation =
    "Copyright 2004 Example Corporation";

    /**
     * Static because main() sets it from the command line before any Application exists, and
     * begin() passes it to PermanentStorageFactory. It stays empty unless "hash" or "xml" was
     * given.
     */
    private static String storageValue = new String("");
    private final String kDefaultCountry = "Default Country";
    private final String kDefaultLanguage = "Default Language";
    private final String kDebugTracingEnabledIdentifier = "Debug_Tracing";
    private final String kDebugLoggingEnabledIdentifier = "Debug_Logging";
    private String kDebugLoggingFileName = "Debug_Logging_File_Name";
    private Vector theSupportedOids;

    //These are all the major constituent pieces to the
    //application.
    private M11ComponentManager theComponentManager;
    private ComponentFactory theComponentFactory;
    private DataBus theDataBus;
    private EventBus theEventBus;
    private IPermanentStorage thePermanentStorage;
    private Directory theDirectory;


    /**
     * Used to put the application to sleep until it is
     * woken up by stop().
     */
    private Sleep theSleepObject;

    /**
     * Produces events. Application is
     * special and has its own producer.
     */
    private IEventProducer theEventProducer;

    /**
     * get() also returns this value for M11VersionNumber.
     */
    private final String theComponentVersionNumber = "1.9.4";
    private final String theArchitectureVersion = "1.9.4";


    //Single Instantiation of the Application object.
    private static Application theApplication = null;



    public static void main( String args[] )
    {
        // Runs before any M11Debug.log call, so logging is set up from the command line first.
        M11Debug.setupM11Debug( args );

        if( M11Debug.Development )
        M11Debug.log( M11Debug.kSeverityDevelopment, "Starting M11" );

        M11Debug.log ( M11Debug.kSeverityDevelopment, "Starting M11" );
        if( M11Debug.Development )
        M11Debug.log ( M11Debug.kSeverityDevelopment, "Application Starting" );


        String configFileName="m11.cfg";

        //read in the command line  for the storage type         
        //either hash table or xml at this time
        setStorageValue (args);           

        // setStorageValue must run before this block, because begin() reads storageValue when it
        // creates permanent storage.
        try
        {
            Application theApplication = new Application();
            // begin() blocks in Sleep until stop() wakes it, so the exit lines below print only
            // after shutdown. Any exception out of begin(), such as MissingResourceException from
            // Directory, goes to the catch and main returns.
            theApplication.begin( configFileName );

            if( M11Debug.Development )
            M11Debug.log ( M11Debug.kSeverityDevelopment, "" );
            if( M11Debug.Development )
            M11Debug.log ( M11Debug.kSeverityDevelopment, "Application Exited" );
            if( M11Debug.Development )
            M11Debug.log ( M11Debug.kSeverityDevelopment, " " );
            M11Debug.log ( M11Debug.kSeverityDevelopment, "" );
            M11Debug.log ( M11Debug.kSeverityDevelopment, " Application Exited " );
            M11Debug.log ( M11Debug.kSeverityDevelopment, "" );
        }
        catch( Exception e )
        {
            if( M11Debug.Development )
            M11Debug.log ( M11Debug.kSeverityDevelopment, "" );
            if( M11Debug.Development )
            M11Debug.log ( M11Debug.kSeverityDevelopment, "Application Start Failed" );
            if( M11Debug.Development )
            M11Debug.log ( M11Debug.kSeverityDevelopment, " " );
            if( M11Debug.Development )
            M11Debug.log ( M11Debug.kSeverityDevelopment, "Exception = " );
            if( M11Debug.Development )
            M11Debug.log ( M11Debug.kSeverityDevelopment,  e.toString() );
            if( M11Debug.Development )
            M11Debug.log ( M11Debug.kSeverityDevelopment, "" );
            M11Debug.log ( M11Debug.kSeverityDevelopment, "" );
            M11Debug.log ( M11Debug.kSeverityDevelopment, " Application Start Failed " );
            M11Debug.log ( M11Debug.kSeverityDevelopment, "" );
        }


    }

/**
* Setup the storage string.
* 
* @param args
*/
  
  public static void setStorageValue( String args[] )
 {
    // Scans args in order. The first entry equal to "hash" or "xml", ignoring case, wins and is
    // stored as written, for example "XML".
    int i = 0;
    
    if( args != null ) 
    {            
       // An empty array leaves storageValue unchanged, and so does an array with no match.
       if( args.length > 0 )
       {
          // The loop test (args.length - i - 1) >= 0 is the same as i < args.length.
          do 
          {
            if( (args[i].equalsIgnoreCase( "hash" ) ) || 
                               (args[i].equalsIgnoreCase( "xml" ) ) )
            {
              storageValue = args[i];
              storageValue.trim();
              // Moves i past the end to leave the loop. With 3 args and a match at i = 0, i
              // becomes 4, and 3 - 4 - 1 = -2 fails the test.
              i = args.length + 1;
            }                
            else
            {
               i++;      
            }                                             
               
          } while ( (args.length - i - 1 ) >= 0 );

       }
    }
    else
    {
       // Only a null array resets the value.
       storageValue = "";
    }
    
  } 
/**
 * Required by IM11Component.  The framework
 * calls this method first on every component.
 * @see com.meldevo.m11.arch.m11component.IM11Component#init(IPermanentStorage)
 */
    public void init( IPermanentStorage aPermanentStorage )
    throws ComponentFailureException
    {
        //Nothing to initialize.
    }

    /**
     * Required by IM11Component.  The framework
     * calls this method on every component after init().
     * @see com.meldevo.m11.arch.m11component.IM11Component#start()
     */
    public void start()
    throws ComponentFailureException
    {
        //We stop when the terminate is received.
    }

    /**
     * Required by IM11Component.  The framework
     * calls this method on every component when the ap is ending.
     * @see com.meldevo.m11.arch.m11component.IM11Component#stop()
     */
    public void stop()
    {
        //We stop when the terminate is received and this can
        //be called before we go to sleep.
        theSleepObject.wakeUp();
    }

    /**
     * Required by IM11Component.  Used by framework for internal purposes.
     * @see com.meldevo.m11.arch.m11component.IM11Component#getComponentID()
     */
    public ComponentID getComponentID()
    {
        return new ComponentID(kApplicationGroup);
    }

    /**
     * Required by IM11Component.  Used by framework for internal purposes.
     * @see com.meldevo.m11.arch.m11component.IM11Component#getComponentName()
     */
    public String getComponentName()
    {
        return "Application Component";
    }
    /**
     * Return the version of the component.
     * @see com.meldevo.m11.arch.m11component.IM11Component#getComponentVersion()
     */
    public String getComponentVersion()
    {
        return this.theComponentVersionNumber;
    }

    /**
     * Required by IM11Component.  Used by framework for internal purposes.
     * @see com.meldevo.m11.arch.m11component.IM11Component#getInterface(ObjectId)
     */
    public Object getInterface( ObjectId anOid)
    throws InvalidObjectIdException
    {
        Object   tObject=null;

        // This object implements all three supported interfaces, so each returns this. Any other
        // ID is logged and rejected.
        if (anOid.equals(M11Component.kOid))
        {
            tObject = this;
        }
        else if (anOid.equals( DataSource.kOid ))
        {
            tObject = this;
        }
        else if (anOid.equals( EventConsumer.kOid ))
        {
            tObject = this;
        }
        else
        {
            ParameterDebugModel debugModel = new ParameterDebugModel(anOid);
            M11Debug.log(M11Debug.kSeverityDevelopment, debugModel, "getInterface: interface not supported (anInterfaceId)");
            //interface not defined for object
            throw (new InvalidObjectIdException("Interface Not Supported"));
        }
        return tObject;
    }


    /**
     * Required by IEventConsumer.  Used by the event bus to notify the consumer that
     * it now has an event producer.
     * @see com.meldevo.m11.arch.event.IEventConsumer#registerEventProducer(IEventProducer)
     */
    public void registerEventProducer ( IEventProducer aEventProducer)
    throws RegistrationException
    {
        // Kept so that unRegisterEventProducer can reach the producer later.
        theEventProducer = aEventProducer;
    }

    /**
     * Required by IEventConsumer.  We are being told to unregister.
     * @see com.meldevo.m11.arch.event.IEventConsumer#unRegisterEventProducer(IEventProducer)
     */
    public void unRegisterEventProducer ( IEventProducer aEventProducer)
    throws RegistrationException
    {
        // Unregisters from the producer stored at registration, so a producer must have been
        // registered first. The argument is not used.
        theEventProducer.unRegisterEventConsumer(this);
    }


    /**
     * getConsumedEvents is required by IEventConsumer.  This is how the component tells
     * the event producer what information that it needs.
     * @return Enumeration of the ObjectIDS that define the events it needs
     * @see com.meldevo.m11.arch.event.IEventConsumer#getConsumedEvents()
     */
    public Enumeration getConsumedEvents()
    {
        // FinalShutdown is the only event requested, and update() acts on nothing else.
        Vector eventVector = new Vector();
        eventVector.addElement( FinalShutdown.kOid );
        return eventVector.elements();
    }

    /**
     * update is called by the event bus when an event is ready to be sent to this component.
     * @see com.meldevo.m11.arch.event.IEventConsumer#update(Event)
     */
    public void update( Event anEvent )
    {
        //When we get the shutdown signal, set "terminate" and the
        //components will start to shutdown

        if ( anEvent.getObjectId().equals( FinalShutdown.kOid ) )
        {
            // update() declares no checked exceptions, so a failing set is logged here instead of
            // thrown.
            try
            {
                set(Terminate.kOid, new Object());
            }
            catch (Exception exception ) {
                StackTraceDebugModel debugModel = new StackTraceDebugModel(exception);
                M11Debug.log(M11Debug.kSeverityDevelopment, debugModel,"update: terminate set failed");
            }
        }

    }


  // IDataSource Methods -----------------------------------------------------------------------------
    /**
     * Used by the external world to access the data bus.  Handles
     * the sets "Terminate" and "Debug".
     * @see com.meldevo.m11.arch.datasource.IDataSource#set(ObjectId, Object)
     */
    public SetResult set( ObjectId anOid, Object anData)
    throws InvalidObjectIdException
    {
        // Only the Terminate branch marks the result successful.
        SetResult tResult = new SetResult();

        // begin() adds the Application to the component list, so stopping all components includes
        // its own stop(), which wakes the sleep in begin().
        if( anOid.equals( Terminate.kOid ) )
        {
            //Fire The self shutdown signal
            theComponentManager.stopAllComponents();
            tResult.setSuccessful(true);
        }

        else
        {
            if( anOid.equals( Debug.kOid ) )
            {
                // Read the debug settings from permanent storage.

                try
                {
                    // Any exception, including a stored value of the wrong type, is only logged,
                    // and set still returns normally.
                    Boolean tLogging = (Boolean)thePermanentStorage.readData( getComponentID(), kDebugLoggingEnabledIdentifier );
                    Boolean tTracing = (Boolean)thePermanentStorage.readData( getComponentID(), kDebugTracingEnabledIdentifier );
                    String  tFileName = (String)thePermanentStorage.readData( getComponentID(), kDebugLoggingFileName );
                    Object  tObject = null;
                }
                catch (Exception e)
                {
                    M11Debug.log(M11Debug.kSeverityDevelopment,
                    "Application could not get debug info from permanent storage");
                }
            }
            else
            {
                // Only Terminate and Debug can be set. Every other ID is logged and rejected.
                ParameterDebugModel debugModel = new ParameterDebugModel(anOid);
                M11Debug.log(M11Debug.kSeverityDevelopment, debugModel, "set: Bad object ID.");
                throw (new InvalidObjectIdException());
            }
        }
        return tResult;
    }

    /**
     * Used by the external world to access the data bus.  Handles
     * the component list, the directories, "Name" and "M11VersionNumber".
     * @see com.meldevo.m11.arch.datasource.IDataSource#get(ObjectId)
     */
    public GetResult get( ObjectId anOid)
    throws InvalidObjectIdException, CommunicationException
    {
        // The component-list and directory answers need begin() to have run, since
        // theComponentManager and theDirectory are created there.
        GetResult tResult = new GetResult();

        if( anOid.equals( Listof.kOid ) )
        {
            //Throw the get back to component Manager
            tResult.setValue( theComponentManager.get( anOid ) );
        }
        else
        {
            if( anOid.equals( CurrentDirectory.kOid ) )
            {
                tResult.setValue(theDirectory.getFullApplicationDirectory());
            }

            else
            {
                if( anOid.equals( ComponentDirectory.kOid ) )
                {
                    tResult.setValue(theDirectory.getFullComponentDirectory());
                }

                else
                {
                    if( anOid.equals( ExeDirectory.kOid ) )
                    {
                        tResult.setValue(theDirectory.getExeDirectory());
                    }

                    else
                    {
                        if( anOid.equals( Name.kOid ) )
                        {
                            // A new String is returned, so callers do not share the field's
                            // instance.
                            tResult.setValue(new String(theApplicationName));
                        }

                        else
                        {
                            if( anOid.equals( M11VersionNumber.kOid ) )
                            {
                                //Return the m11 version number
                                tResult.setValue(new String(theComponentVersionNumber));
                            }
                            else
                            {
                                ParameterDebugModel debugModel = new ParameterDebugModel(anOid);
                                M11Debug.log(M11Debug.kSeverityDevelopment, debugModel, "get: Bad object ID.");
                                throw (new InvalidObjectIdException());
                            }
                        }
                    }
                }
            }
        }
        return tResult;
    }

    /**
     * get method
     * @see com.meldevo.m11.arch.datasource.IDataSource#get(ObjectId, int)
     */
    public GetResult get( ObjectId anOid, int anOptionsMask )
    throws InvalidObjectIdException, CommunicationException
    {
        GetResult tResult = null;
        Availability tAvailability;

        // The mask is matched as a whole value, not tested bit by bit. 0 is a plain get, 1 is an
        // availability query, 2 and 3 return an error result, and anything else throws.
        switch( anOptionsMask )
        {
            case 0:
            {
                //Pass no masks to the application get.
                tResult = get( anOid );
                break;
            }

            // Availability is true only for Listof, Add and Remove. Every other ID, including
            // Name, reports false.
            case 1:
            {
                //Availability request
                if( anOid.equals( Listof.kOid) )
                {
                    tAvailability = new Availability( true );
                    tResult = new GetResult();
                    tResult.setValue(tAvailability);
                }

                else
                {
                    if( anOid.equals( Add.kOid ) )
                    {
                        tAvailability = new Availability( true );
                        tResult = new GetResult();
                        tResult.setValue(tAvailability);
                    }

                    else
                    {
                        if( anOid.equals( Remove.kOid ) )
                        {
                            tAvailability = new Availability( true );
                            tResult = new GetResult();
                            tResult.setValue(tAvailability);
                        }
                        else
                        {
                            //return false for everthing else.
                            tAvailability = new Availability( false );
                            tResult = new GetResult();
                            tResult.setValue(tAvailability);
                        }

                    }
                }

                break;
            }

            case 2:
            {
                //Not Supported - return an error result
                tResult = new GetResult();
                tResult.setError();
                break;
            }

            case 3:
            {
                //Not Supported - return an error result
                tResult = new GetResult();
                tResult.setError();
                break;
            }

            default:
            {
                //Unknown option
                ParameterDebugModel debugModel = new ParameterDebugModel(anOid, new Integer(anOptionsMask));
                M11Debug.log(M11Debug.kSeverityDevelopment, debugModel, "get: Bad object ID or type (anOid, type)");
                throw (new InvalidObjectIdException());
            }
        }

        return tResult;
    }



    /**
     * Not supported -
     * @see com.meldevo.m11.arch.datasource.IDataSource#get(ObjectId, Object)
     */
    public GetResult get( ObjectId aOid, Object context)
    throws InvalidObjectIdException
    {
        // Context-based gets are rejected for every ID.
        throw (new InvalidObjectIdException());
    }


    /**
     * Required by IDataSource.  Used by the event bus for publishing purposes.
     * @see com.meldevo.m11.arch.datasource.IDataSource#getSupportedOids()
     */
    public Enumeration getSupportedOids()
    {
        // Null until begin() builds the list, so this must not be called earlier.
        return this.theSupportedOids.elements();
    }


    // ---------------------------------------------------------------------------------------------
    /**
     * Constructor - private to prevent non-singleton instantions!
     */
    private Application()
    {

    }

    /**
     * This method does the real work of the Application.
     * It sets up the data structures, starts all components
     * and then sleeps until the application is stopped.
     */
    private void begin( String aConfigFileName )
    throws MissingResourceException
    {
        //Create our supported OID vector.
        theSupportedOids = new Vector();
        // getSupportedOids() enumerates the IDs in the order they are added here.
        theSupportedOids.addElement(Listof.kOid);
        theSupportedOids.addElement(Remove.kOid);
        theSupportedOids.addElement(Add.kOid);
        theSupportedOids.addElement(ComponentDirectory.kOid);
        theSupportedOids.addElement(CurrentDirectory.kOid);
        theSupportedOids.addElement(ExeDirectory.kOid);
        theSupportedOids.addElement(Group.kOid);
        theSupportedOids.addElement(Name.kOid);
        theSupportedOids.addElement(M11VersionNumber.kOid);



        try
        {
            // A failure here is only printed. Startup continues, and the reads below use whatever
            // thePermanentStorage then holds.
            thePermanentStorage = (IPermanentStorage)PermanentStorageFactory.Create( storageValue );
   
        }
       
       catch (Exception e) 
       {
         System.out.println("Application.begin error: " + e.toString());
       }
        

       try
        {
          theApplicationName =
             (String)thePermanentStorage.readData(getComponentID(),kApplicationNameIdentifier);

          theCopyrightInformation =
             (String)thePermanentStorage.readData(getComponentID(),kCopyrightInformationIdentifier);
        }
        catch (StorageEntryException e)
        {
          M11Debug.log(M11Debug.kSeverityDevelopment, "Application Name or copyright was not found - using default.");
        }

        // Printed after the storage reads, so configured values replace the defaults.
        System.out.println( theApplicationName + " v" + theComponentVersionNumber );
        System.out.println( theCopyrightInformation );

        //Get the debugging data stored in permanent storage
        try
        {
            // Any exception here is logged and startup continues.
            Boolean tDebugLogging =
            (Boolean)thePermanentStorage.readData( getComponentID(),kDebugLoggingEnabledIdentifier);

            Boolean tDebugTracing =
            (Boolean)thePermanentStorage.readData( getComponentID(),kDebugTracingEnabledIdentifier);

            String  tDebugFileName =
            (String)thePermanentStorage.readData( getComponentID(),kDebugLoggingFileName);

            Object  tObject = null;
        }
        catch (Exception e)
        {
            M11Debug.log(M11Debug.kSeverityDevelopment,
            "Application could not get debug info from permanent storage");
        }

        // Throws MissingResourceException when storage lacks the application directory. That
        // leaves begin() before any bus or component is created.
        theDirectory = new Directory(thePermanentStorage);

        if( M11Debug.Development )
        M11Debug.log ( M11Debug.kSeverityDevelopment, "Created thePermanentStorage" );


        //Create Data Bus
        theDataBus = new DataBus();

        //Create Event Bus
        theEventBus = new EventBus();

        if( M11Debug.Development )
        M11Debug.log ( M11Debug.kSeverityDevelopment, "Created EventBus DataBus" );


        //Create the component manager.
        theComponentManager = new M11ComponentManager();
        // The buses and storage are created first because the manager is initialised with them.
        theComponentManager.init(theDataBus, theEventBus,thePermanentStorage);

        if( M11Debug.Development )
        M11Debug.log ( M11Debug.kSeverityDevelopment, "Created theComponentManager" );


        //--------------------------------------------------------------

        //Components to create
        theComponentFactory = new ComponentFactory();

        // The Application adds itself after the factory's components, so it is registered and
        // started along with them.
        Vector vectorOfComponents = theComponentFactory.createAll();
        //add ourselves
        vectorOfComponents.addElement( this );
        Enumeration e = vectorOfComponents.elements();

        Vector vectorComponentCast = new Vector();
        while ( e.hasMoreElements() )
        {
            // Every element is cast here, so an object that is not an IM11Component fails with
            // ClassCastException before any component reaches the manager.
            vectorComponentCast.addElement ( (IM11Component)e.nextElement() );
        }
        if( M11Debug.Development )
        M11Debug.log ( M11Debug.kSeverityDevelopment, "Created all components" );


        //Now send addM11Components message to the component manager
        theComponentManager.addM11Components( vectorComponentCast );
        // start() runs only after every component, this one included, has been added.
        theComponentManager.start();


        if( M11Debug.Development )
        M11Debug.log ( M11Debug.kSeverityDevelopment, " " );
        if( M11Debug.Development )
        M11Debug.log ( M11Debug.kSeverityDevelopment, "Application:   All components have received started call. " );
        if( M11Debug.Development )
        M11Debug.log ( M11Debug.kSeverityDevelopment, " " );
        // Published only after the manager's start() returns, so consumers receive it after every
        // start call.
        theEventBus.update( new Event(AllComponentsStarted.kOid) );

        //now components are up, go to sleep
        try
        {
            theSleepObject = new Sleep();
            // Blocks until stop() calls wakeUp(). A normal return and an exception both fall
            // through to the final log.
            theSleepObject.goToSleep();
            //Upon wakeup, just fall out.
        }
        catch( Exception exception )
        {
            StackTraceDebugModel debugModel = new StackTraceDebugModel(exception);
            M11Debug.log(M11Debug.kSeverityDevelopment, debugModel,"Application Terminated");
        }

        // Reached both after a normal wake-up and after a failed sleep.
        M11Debug.log ( M11Debug.kSeverityDevelopment, "Application Terminated" );

    }


}
