package com.meldevo.m11.arch.m11component;

import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.RegistrationException;
import com.meldevo.m11.arch.component.ComponentFailureException;
import com.meldevo.m11.arch.component.ComponentID;
import com.meldevo.m11.arch.datasource.DataBus;
import com.meldevo.m11.arch.datasource.IDataConsumer;
import com.meldevo.m11.arch.datasource.IDataSource;
import com.meldevo.m11.arch.datasource.IDataValidator;
import com.meldevo.m11.arch.event.EventBus;
import com.meldevo.m11.arch.event.IDynamicEventConsumer;
import com.meldevo.m11.arch.event.IEventConsumer;
import com.meldevo.m11.arch.event.IEventProducer;
import com.meldevo.m11.arch.storage.IPermanentStorage;
import com.meldevo.m11.arch.storage.ITemporaryStorage;
import com.meldevo.m11.debug.M11Debug;
import com.meldevo.m11.debug.util.ParameterDebugModel;
import com.meldevo.m11.debug.util.StackTraceDebugModel;
import com.meldevo.m11.ds.arch.interfaces.DataConsumer;
import com.meldevo.m11.ds.arch.interfaces.DataSource;
import com.meldevo.m11.ds.arch.interfaces.DataValidator;
import com.meldevo.m11.ds.arch.interfaces.DynamicEventConsumer;
import com.meldevo.m11.ds.arch.interfaces.EventConsumer;
import com.meldevo.m11.ds.arch.interfaces.EventProducer;
import com.meldevo.m11.ds.arch.m11component.Listof;
import com.meldevo.m11.ds.arch.m11component.M11Descriptor;

import java.util.Enumeration;
import java.util.Vector;

/**
 *  Summary
 *      This class is in charge of coordinating a set of M11 components
 */
public class M11ComponentManager implements IM11ComponentManager
{
    // Instance variables
    private final String kGroupName = "M11 Component Manager";
    /**
     * Components in the order added, each at most once as decided by contains. Null until init
     * runs.
     */
    private Vector theM11Components;
    /**
     * Once true, newly added components are started on add. Nothing resets it, not even
     * stopAllComponents.
     */
    private boolean theStartedState = false;

    private DataBus theDataBus;
    private EventBus theEventBus;
    private IPermanentStorage thePermanentStorage;


    /**
     *  Initializes the manager with the data bus, event bus and
     *  permanent storage, and clears the component list.
     *
     */
    public void init(DataBus pDataBus,
                     EventBus pEventBus,
                     IPermanentStorage pPermanentStorage)
    {
      theDataBus = pDataBus;
      theEventBus = pEventBus;
      thePermanentStorage = pPermanentStorage;

      // Calling init again replaces the list without stopping the components already in it.
      theM11Components = new Vector();
    }



  /**
   *  Starts the m11 components.  The components must have already been
   *  added to the manager.
   */
    public void start()
    {
      IM11Component  m11Component=null;
      // Set before the loop, so components added after start are started when added rather than
      // missed.
      theStartedState = true;

      Enumeration enumComponents = theM11Components.elements();

      while (enumComponents.hasMoreElements())
      {
          // Each component starts in its own try, so one failure is logged and the rest still
          // start. A failed component stays in the list.
          try
          {
              m11Component = (IM11Component) enumComponents.nextElement();
              m11Component.start();
          }
        catch (ComponentFailureException componetFailureException)
        {
          // This code pops a parameter debug model into the debugging
          // stream.  The parameter for the model is the failed component.
          ParameterDebugModel parameterDebugModel = new ParameterDebugModel(m11Component);

          if(M11Debug.Development)
          {
      		M11Debug.log(M11Debug.kSeverityDevelopment,
            kGroupName,
            "start: Component did not load.(component)");
          }
          if(M11Debug.Development)
          {
      		M11Debug.log(M11Debug.kSeverityDevelopment,
                       parameterDebugModel," ");
          }

          if(M11Debug.Development)
          {
            M11Debug.log(M11Debug.kSeverityDevelopment,
      	    "************************************************************************");
          }
           // getComponentName is called on the component that just failed, so it is guarded to
           // keep a second failure inside start.
           try
          {
            if(M11Debug.Development)
            {
      	         M11Debug.log(M11Debug.kSeverityDevelopment,
                "Component Manager:  COMPONENT FAILURE:  "
                 +  m11Component.getComponentName());
            }
            if(M11Debug.Development)
            {
      	    M11Debug.log(M11Debug.kSeverityDevelopment,
                componetFailureException.toString());
             }
             // Printed whether or not M11Debug.Development is set; the generic catch below prints
             // no trace.
             componetFailureException.printStackTrace();
          }
          catch(Exception hopefullyNotToBe)
          {
            if(M11Debug.Development)
            {
      	      M11Debug.log(M11Debug.kSeverityDevelopment,
                "Component Manager: Failed Component");
            }
          }
          if(M11Debug.Development)
          {
            M11Debug.log(M11Debug.kSeverityDevelopment,
      	    "************************************************************************");
          }
          if(M11Debug.Development)
          {
      	M11Debug.log(M11Debug.kSeverityDevelopment," ");
          }
        }
        catch (Exception e)
        {
          // This code pops a parameter debug model into the debugging
          // stream.  The parameter for the model is the failed component.
          ParameterDebugModel parameterDebugModel = new ParameterDebugModel(m11Component);

          if(M11Debug.Development)
          {
      		M11Debug.log(M11Debug.kSeverityDevelopment,
            kGroupName,
            "start: Component did not load.(component)");
          }
          if(M11Debug.Development)
          {
      		M11Debug.log(M11Debug.kSeverityDevelopment,
                       parameterDebugModel," ");
          }

          if(M11Debug.Development)
          {
            M11Debug.log(M11Debug.kSeverityDevelopment,
      	    "************************************************************************");
          }
           try
          {
            if(M11Debug.Development)
            {
      	         M11Debug.log(M11Debug.kSeverityDevelopment,
                "Component Manager:  COMPONENT FAILURE:  "
                 +  m11Component.getComponentName());
            }
            if(M11Debug.Development)
            {
      	    M11Debug.log(M11Debug.kSeverityDevelopment,
                e.toString());
             }
          }
          catch(Exception hopefullyNotToBe)
          {
            if(M11Debug.Development)
            {
      	      M11Debug.log(M11Debug.kSeverityDevelopment,
                "Component Manager: Failed Component");
            }
          }
          if(M11Debug.Development)
          {
            M11Debug.log(M11Debug.kSeverityDevelopment,
      	    "************************************************************************");
          }
          if(M11Debug.Development)
          {
      	M11Debug.log(M11Debug.kSeverityDevelopment," ");
          }
        }
     }
    }



  /**
   *  Add a vector of m11 components to the list of components current in this
   *  Component Manager.  Each element of the vector must be an object that
   *  implements the IM11Component interface.
   *
   *  @param componentVector A vector of M11Components
   */
    public void addM11Components (Vector componentVector)
    {
      // Elements are added one by one in vector order. A non-IM11Component element throws
      // ClassCastException after the earlier ones were already added. Null and duplicate elements
      // are skipped.
      Enumeration enumComponents = componentVector.elements();

      while (enumComponents.hasMoreElements())
      {
          addM11Component( (IM11Component) enumComponents.nextElement(),
                            null);
      }
    }




  /**
   *  Add a vector of m11 components to the list of components current in this
   *  Component Manager.  Each element of the vector must be an object that
   *  implements the IM11Component interface.
   *
   *  @param componentVector A Vector of IM11Components
   *  @param memoryMark a temporary storage marker
   */
    public void addM11Components (Vector componentVector,
                                               ITemporaryStorage memoryMark)
    {
      // Same as the one-argument form, but memoryMark is passed on to addM11Component.
      Enumeration enumComponents = componentVector.elements();

      while (enumComponents.hasMoreElements())
      {
          addM11Component( (IM11Component) enumComponents.nextElement(),
                            memoryMark);
      }
    }



    /**
     *  Stop an individual component, given the component id
     *
     *  @param componentID The component ID of the component being stopped.
     */
    public void stopComponent(ComponentID componentID)
    throws InvalidValueException
    {
        // Throws InvalidValueException before anything is stopped when no component has this ID.
        IM11Component component = findM11Component(componentID);
        component.stop();
        // Removed only after stop returns; if stop throws, the component stays listed.
        theM11Components.removeElement(component);
    }



    /**
     *  Stop all components.
     */
    public void stopAllComponents()
    {
        IM11Component  m11Component=null;

        Enumeration enumComponents = theM11Components.elements();

        while (enumComponents.hasMoreElements())
        {
            m11Component = (IM11Component) enumComponents.nextElement();
            // An unchecked exception from stop ends the loop, and the list is not cleared.
            m11Component.stop();
        }
        // theStartedState stays true, so components added afterwards are still started on add.
        theM11Components.removeAllElements();
    }


  /**
   *  Returns the descriptors of all components and their subcomponents
   *  for the Listof oid, otherwise null.
   *
   */
    public Object get(ObjectId oid)
    {
    	IM11Component component;
        Vector components = null;

        // Check the oid for listof
        if (oid.equals(Listof.kOid))
        {
            // Each component's descriptor is followed by its subcomponents' descriptors.
            // Components A and B, where B manages s1 and s2, give A, B, s1, s2.
            Vector descriptors = new Vector();

            Enumeration enumComponents = theM11Components.elements();

            while (enumComponents.hasMoreElements())
            {
                component = (IM11Component) enumComponents.nextElement();

        		String version = component.getComponentVersion();
                String name    = component.getComponentName();
                descriptors.addElement(new M11Descriptor(name,version));

                if (component instanceof IM11SubcomponentManager)
                {
                	Vector subs;
                	Enumeration enumSubs;
                	Object next;

                    // Must not return null. Its elements are added as they are, without type
                    // checks.
                    subs = ((IM11SubcomponentManager)component).getSubcomponentDescriptors();
                    enumSubs =  subs.elements();

                    while (enumSubs.hasMoreElements())
                    {
                        next = enumSubs.nextElement();
		                descriptors.addElement(next);
                    }
                }
            }

            components = descriptors;
        }
        // Null for any OID other than Listof.kOid.
        return components;
    }



  /**
   *  Ties together the component with eventing and dataing.
   *  Doesn't matter if component wires eventing and dataing thru traditional interfaces or dynamic interfaces,
   *  either one will work as they get wired.
   *
   */
  private void wireComponent(IM11Component pComponent)
  {
    // Each interface is wired in its own try, so a failure on one still lets the later ones be
    // wired. InvalidObjectIdException means the component does not offer that interface and is
    // ignored without logging; a null interface is skipped too.
    IEventProducer eventProducer;

    IEventConsumer eventConsumer;
    IDynamicEventConsumer eventConsumer2;
    IDataSource dataSource;
    IDataConsumer dataConsumer;
    IDataValidator dataValidator;

	// Get the EventProducer interface and register
    try
    {
      // Only this block swallows ClassCastException silently; in the others a wrong type falls to
      // the generic catch and is logged as bad.
      eventProducer = (IEventProducer)pComponent.getInterface(EventProducer.kOid);
      if (eventProducer != null)
          eventProducer.registerEventConsumer(theEventBus);
    }
    // Components that do not support the interface result in a class cast exception.
    catch (InvalidObjectIdException exception) {}
    catch (ClassCastException cce) {}
    catch (RegistrationException exception)
    {
      // This code pops a stack trace debug model into the debugging
      // stream.  The parameter for the model is the variable exception
      // itself.
      StackTraceDebugModel parameterDebugModel = new StackTraceDebugModel(exception);

      if(M11Debug.Development)
      {
      		M11Debug.log(M11Debug.kSeverityDevelopment,
            kGroupName,
            "wireComponent: eventProducer Registration exception ");
      }
      if(M11Debug.Development)
      {
      		M11Debug.log(M11Debug.kSeverityDevelopment,
                       parameterDebugModel," ");
      }
    }
    catch (Exception exg)
    {
      // This code pops a parameter debug model into the debugging
      // stream.  The parameter for the model is the component.
      ParameterDebugModel parameterDebugModel = new ParameterDebugModel(pComponent);
      if(M11Debug.Development)
      {
    	M11Debug.log(M11Debug.kSeverityDevelopment,kGroupName,
        "wireComponent: Bad eventProducer.(component)");
      }
      if(M11Debug.Development)
      {
    	M11Debug.log(M11Debug.kSeverityDevelopment,parameterDebugModel,
                " ");
      }
    }

    // Get the EventConsumer interface
    try
    {
      eventConsumer = (IEventConsumer)pComponent.getInterface(EventConsumer.kOid);
      if (eventConsumer != null)
      {
          // Wired both ways: the consumer takes the bus as its producer, then the bus records the
          // consumer. If the first call throws, the bus never registers the consumer.
          eventConsumer.registerEventProducer(theEventBus);
          theEventBus.registerEventConsumer(eventConsumer);
      }
    }
    catch(InvalidObjectIdException e){}
    catch (RegistrationException exception)
    {
      // This code pops a stack trace debug model into the debugging
      // stream.  The parameter for the model is the variable exception
      // itself.
      StackTraceDebugModel parameterDebugModel = new StackTraceDebugModel(exception);

      if(M11Debug.Development)
      {
      		M11Debug.log(M11Debug.kSeverityDevelopment,
            kGroupName,
            "wireComponent: eventConsumer Registration exception ");
      }
      if(M11Debug.Development)
      {
      		M11Debug.log(M11Debug.kSeverityDevelopment,
                       parameterDebugModel," ");
      }

    }
    catch (Exception exg)
    {
      // This code pops a parameter debug model into the debugging
      // stream.  The parameter for the model is the component.
      ParameterDebugModel parameterDebugModel = new ParameterDebugModel(pComponent);
      if(M11Debug.Development)
      {
    	M11Debug.log(M11Debug.kSeverityDevelopment,kGroupName,
        "wireComponent: Bad eventConsumer.(component)");
      }
      if(M11Debug.Development)
      {
    	M11Debug.log(M11Debug.kSeverityDevelopment,parameterDebugModel,
                " ");
      }
    }

    // Get the DataSource interface and register
    try
    {
      dataSource = (IDataSource)pComponent.getInterface(DataSource.kOid);
      if (dataSource != null)
          theDataBus.registerDataSource(dataSource);
    }
    catch (InvalidObjectIdException exception) {}
    catch (RegistrationException exception)
    {
      // This code pops a stack trace debug model into the debugging
      // stream.  The parameter for the model is the variable exception
      // itself.
      StackTraceDebugModel parameterDebugModel = new StackTraceDebugModel(exception);

      if(M11Debug.Development)
      {
      		M11Debug.log(M11Debug.kSeverityDevelopment,
            kGroupName,
            "wireComponent: dataSource Registration exception ");
      }
      if(M11Debug.Development)
      {
      		M11Debug.log(M11Debug.kSeverityDevelopment,
                       parameterDebugModel," ");
      }
    }
    catch (Exception exg)
    {
      // This code pops a parameter debug model into the debugging
      // stream.  The parameter for the model is the component.
      ParameterDebugModel parameterDebugModel = new ParameterDebugModel(pComponent);
      if(M11Debug.Development)
      {
    	M11Debug.log(M11Debug.kSeverityDevelopment,kGroupName,
        "wireComponent: Bad dataSource.(component)");
      }
      if(M11Debug.Development)
      {
    	M11Debug.log(M11Debug.kSeverityDevelopment,parameterDebugModel,
                " ");
      }
    }

    // Get the DataConsumer interface
    try
    {
      // setDataSource declares no registration error, so there is no RegistrationException catch
      // here.
      dataConsumer = (IDataConsumer)pComponent.getInterface(DataConsumer.kOid);
      if (dataConsumer != null)
          dataConsumer.setDataSource(theDataBus);
    }
    catch (InvalidObjectIdException exception) {}
    catch (Exception exg)
    {
      // This code pops a parameter debug model into the debugging
      // stream.  The parameter for the model is the component.
      ParameterDebugModel parameterDebugModel = new ParameterDebugModel(pComponent);
      if(M11Debug.Development)
      {
    	M11Debug.log(M11Debug.kSeverityDevelopment,kGroupName,
        "wireComponent: Bad dataConsumer.(component)");
      }
      if(M11Debug.Development)
      {
    	M11Debug.log(M11Debug.kSeverityDevelopment,parameterDebugModel,
                " ");
      }
    }

    // Get the DataValidator interface and register
    try
    {
      dataValidator = (IDataValidator)pComponent.getInterface(DataValidator.kOid);
      if (dataValidator != null)
          theDataBus.registerDataValidator(dataValidator);
    }
    catch (InvalidObjectIdException exception) {}
    catch (RegistrationException exception)
    {
      // This code pops a stack trace debug model into the debugging
      // stream.  The parameter for the model is the variable exception
      // itself.
      StackTraceDebugModel parameterDebugModel = new StackTraceDebugModel(exception);

      if(M11Debug.Development)
      {
      		M11Debug.log(M11Debug.kSeverityDevelopment,
            kGroupName,
            "wireComponent: dataValidator Registration exception ");
      }
      if(M11Debug.Development)
      {
      		M11Debug.log(M11Debug.kSeverityDevelopment,
                       parameterDebugModel," ");
      }
    }
    catch (Exception exg)
    {
      // This code pops a parameter debug model into the debugging
      // stream.  The parameter for the model is the component.
      ParameterDebugModel parameterDebugModel = new ParameterDebugModel(pComponent);
      if(M11Debug.Development)
      {
    	M11Debug.log(M11Debug.kSeverityDevelopment,kGroupName,
        "wireComponent: Bad dataValidator.(component)");
      }
      if(M11Debug.Development)
      {
    	M11Debug.log(M11Debug.kSeverityDevelopment,parameterDebugModel,
                " ");
      }
    }

    // Get the DynamicEventConsumer interface
    try
    {
      // The dynamic consumer is handed the event bus itself instead of being registered on it.
      eventConsumer2 = (IDynamicEventConsumer)pComponent.getInterface(DynamicEventConsumer.kOid);
      if (eventConsumer2 != null)
          eventConsumer2.registerEventBus(theEventBus);
    }
    catch(InvalidObjectIdException e){}
    catch (RegistrationException exception)
    {
      // This code pops a stack trace debug model into the debugging
      // stream.  The parameter for the model is the variable exception
      // itself.
      StackTraceDebugModel parameterDebugModel = new StackTraceDebugModel(exception);

      if(M11Debug.Development)
      {
      		M11Debug.log(M11Debug.kSeverityDevelopment,
            kGroupName,
            "wireComponent: eventConsumer2 Registration exception ");
      }
      if(M11Debug.Development)
      {
      		M11Debug.log(M11Debug.kSeverityDevelopment,
                       parameterDebugModel," ");
      }
    }
    catch (Exception exg)
    {
      // This code pops a parameter debug model into the debugging
      // stream.  The parameter for the model is the component.
      ParameterDebugModel parameterDebugModel = new ParameterDebugModel(pComponent);
      if(M11Debug.Development)
      {
    	M11Debug.log(M11Debug.kSeverityDevelopment,kGroupName,
        "wireComponent: Bad eventConsumer2.(component)");
      }
      if(M11Debug.Development)
      {
    	M11Debug.log(M11Debug.kSeverityDevelopment,parameterDebugModel,
                " ");
      }
    }
  }



    /**
     *  Initializes, wires and adds a single m11 component to the list of
     *  components current in this Component Manager.
     *
     *  @param m11Component The component to add
     *  @param memoryMark a temporary storage marker
     */
    private void addM11Component(
        IM11Component m11Component, ITemporaryStorage memoryMark)
    {
        // If init, wiring or start throws, the component is not listed. A failure in start comes
        // after wiring, so it may already be registered on the buses.
        try
        {
            // Null and already-listed components are ignored. Steps run init, wire, then start if
            // the manager is started; the component is listed only after all succeed.
            if (m11Component != null && !theM11Components.contains(m11Component))
            {
                // initialize the component
                m11Component.init(thePermanentStorage);

                // wire the component
                wireComponent(m11Component);

                // start the component
                if (theStartedState)
                    m11Component.start();

                // add the component to the list
                theM11Components.addElement(m11Component);
            }
        }
        catch (ComponentFailureException componetFailureException)
        {
          // This code pops a parameter debug model into the debugging
          // stream.  The parameter for the model is the failed component.
          ParameterDebugModel parameterDebugModel = new ParameterDebugModel(m11Component);

          if(M11Debug.Development)
          {
      		M11Debug.log(M11Debug.kSeverityDevelopment,
            kGroupName,
            "addM11Component: Component failure.(component)");
          }
          if(M11Debug.Development)
          {
      		M11Debug.log(M11Debug.kSeverityDevelopment,
                       parameterDebugModel," ");
          }

          if(M11Debug.Development)
          {
            M11Debug.log(M11Debug.kSeverityDevelopment,
      	    "************************************************************************");
          }
           try
          {
            if(M11Debug.Development)
            {
      	         M11Debug.log(M11Debug.kSeverityDevelopment,
                "Component Manager:  COMPONENT FAILURE:  "
                 +  m11Component.getComponentName());
            }
          }
          catch(Exception hopefullyNotToBe)
          {
            if(M11Debug.Development)
            {
      	      M11Debug.log(M11Debug.kSeverityDevelopment,
                "Component Manager: Failed Component");
            }
          }
          if(M11Debug.Development)
          {
            M11Debug.log(M11Debug.kSeverityDevelopment,
      	    "************************************************************************");
          }
          if(M11Debug.Development)
          {
      	M11Debug.log(M11Debug.kSeverityDevelopment," ");
          }
        }
        catch (Exception e)
        {
            // Here the whole logging block is guarded, not only getComponentName.
            try
            {
          // This code pops a parameter debug model into the debugging
          // stream.  The parameter for the model is the failed component.
          ParameterDebugModel parameterDebugModel = new ParameterDebugModel(m11Component);

          if(M11Debug.Development)
          {
      		M11Debug.log(M11Debug.kSeverityDevelopment,
            kGroupName,
            "addM11Component: Component failure.(component)");
          }
          if(M11Debug.Development)
          {
      		M11Debug.log(M11Debug.kSeverityDevelopment,
                       parameterDebugModel," ");
          }

          if(M11Debug.Development)
          {
            M11Debug.log(M11Debug.kSeverityDevelopment,
      	    "************************************************************************");
          }
           
            if(M11Debug.Development)
            {
      	         M11Debug.log(M11Debug.kSeverityDevelopment,
                "Component Manager:  COMPONENT FAILURE:  "
                 +  m11Component.getComponentName());
            }
            }
          catch(Exception hopefullyNotToBe)
          {
            if(M11Debug.Development)
            {
      	      M11Debug.log(M11Debug.kSeverityDevelopment,
                "Component Manager: Failed Component");
            }
          }
          if(M11Debug.Development)
          {
            M11Debug.log(M11Debug.kSeverityDevelopment,
      	    "************************************************************************");
          }
          if(M11Debug.Development)
          {
      	M11Debug.log(M11Debug.kSeverityDevelopment," ");
          }
        }
    }

    /**
     *  Search through the list of known components for a particular component
     *
     *  @param componentID The component descriptor which is searched for.
     */
    private IM11Component findM11Component(ComponentID componentID)
    throws InvalidValueException
    {
        // If nothing matches, this holds the last element after the loop, so the ID is checked
        // again below. Searching [A, B] for C leaves B here, which fails the second check.
        IM11Component m11Component = null;

        //Search through the list of registered components until
        //either a component with the correct id is found or the
        //entire vector is exhausted.

        Enumeration enumComponents = theM11Components.elements();

        while (enumComponents.hasMoreElements())
        {
            m11Component = (IM11Component)enumComponents.nextElement();

            // componentID must not be null, since isEqual is called on it.
            if (componentID.isEqual(m11Component.getComponentID()))
            {
                break;
            }
        }

        //If no component was found, throw an invalid value exception.

        if (m11Component == null || !componentID.isEqual(m11Component.getComponentID()))
        {
            // Reached for an empty list, where the variable is still null, or when no component
            // matched.
            throw new InvalidValueException("Component not found");
        }

        return m11Component;
    }
}
