package com.meldevo.m11.arch.m11component;

import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.component.ComponentFailureException;
import com.meldevo.m11.arch.component.ComponentID;
import com.meldevo.m11.arch.storage.IPermanentStorage;

/**
 *   This class defines the interface that must be implemented in order to
 *   fit in with the M11 plugin framework.  The init(), start(), and stop()
 *   methods are required for components in charge of starting and
 *   stopping M11 components.
 *   1)  An implementation must have a default constructor
 *   2)  Initialization will, at minimum, store the passed-in persistent
 *       storage interface.
 */
public interface IM11Component
{
  /**
   *
   *  Initializes the component with persistent storage.
   *
   *  @param  pPermanentStorage  IPermanentStorage
   */

    public void init(IPermanentStorage pPermanentStorage)
    throws ComponentFailureException;


  /**
   *
   *  Starts the component
   *
   */

    public void start()
    throws ComponentFailureException;


  /**
   *
   *  Stops the component
   *
   */

    public void stop();



  /**
   *
   *  Gets the interface of referenced by Oid
   *
   * @param oid
   *
   */

    public Object getInterface(ObjectId oid)
    throws InvalidObjectIdException;




  /**
   *
   *  Gets the component name for this component (string).
   *  The name returned must be unique relative to runtime environment.
   *
   */

    public String getComponentName();



  /**
   *
   *  Gets the component version for this component (string).
   *
   */

    public String getComponentVersion();


  /**
   *
   *  Gets the component id for this component
   *
   */

    public ComponentID getComponentID();

}
