package com.meldevo.m11.arch.m11component;

import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.arch.component.ComponentID;
import com.meldevo.m11.arch.storage.ITemporaryStorage;

import java.util.Vector;

/**
 *  Summary
 *      This class defines the methods which the m11 component manager need
 *      to allow for external creation and destruction of components.
 */

public interface IM11ComponentManager
{
  /**
   *  Add a vector of m11 components to the list of components current in this
   *  Component Manager.  Each element of the vector must be an object that
   *  implements the IM11Component interface.
   *
   *  @param componentVector A Vector<IM11Component>
   */
    public void addM11Components (Vector componentVector);



  /**
   *  Add a vector of m11 components to the list of components current in this
   *  Component Manager.  Each element of the vector must be an object that
   *  implements the IM11Component interface.
   *
   *  @param componentVector A Vector<IM11Component>
   *  @param memoryMark a temporary storage marker
   */
    public void addM11Components (Vector componentVector,
                                  ITemporaryStorage memoryMark);


  /**
   *  Stop an individual component, given the component id
   *
   *  @param componentID The component ID of the component being stopped.
   */
    public void stopComponent (ComponentID componentID)
    throws InvalidValueException;


  /**
   *  Stop all components.
   */
    public void stopAllComponents ();

}
