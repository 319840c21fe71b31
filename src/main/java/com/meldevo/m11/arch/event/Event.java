package com.meldevo.m11.arch.event;

import com.meldevo.m11.arch.Formatters.TimestampFormatter;
import com.meldevo.m11.arch.IFormatter;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.VariableBinding;

import java.io.Serializable;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

/**
 * This class represents an event to be produced or consumed by the event subsystem.
 */
public class Event implements Serializable 
{
  // A boolean flag to indicate event status.
  // active -> true
  // inactive -> false
  private boolean theActiveFlag;

  // The object id that this event represents.
  private ObjectId theObjectId;

  // The MIB variable bindings associated with this event.
  private Vector theVariableBindings;

  // The time at which this event object was created.
  private Date theTimestamp;
 
  // The optional formatter object.
  private IFormatter theFormatter;

  // The timestamp formatter
  private IFormatter theTimestampFormatter;

  /**
   * This constructor defines this Event to be active.
   */
  public Event(ObjectId aObjId)
  {
    theObjectId = aObjId;
    theActiveFlag = true;
    theFormatter = null;
    // Every constructor ends here, so the timestamp starts as the creation time and the timestamp
    // formatter is never null.
    initTimestamp();
  }

  public Event(ObjectId aObjId, boolean aIsActiveFlag)
  {
    theObjectId = aObjId;
    theActiveFlag = aIsActiveFlag;
    theFormatter = null;
    initTimestamp();
  }

  /**
   * This constructor lets the formatter be specified. The event will be active.
   * @param aObjId
   * @param aFormatter
   */
  public Event(ObjectId aObjId, IFormatter aFormatter)
  {
    theObjectId = aObjId;
    theActiveFlag = true;
    theFormatter = aFormatter;
    initTimestamp();
  }

  /**
   * This constructor lets the formatter be specified. Also, the event is either active or inactive.
   * @param aObjId
   * @param aIsActiveFlag
   * @param aFormatter
   */
  public Event(ObjectId aObjId, boolean aIsActiveFlag, IFormatter aFormatter)
  {
    theObjectId = aObjId;
    theActiveFlag = aIsActiveFlag;
    theFormatter = aFormatter;
    initTimestamp();
  }

  public void addVariableBinding(VariableBinding aVarbind)
  {
    if (aVarbind != null) {

      // The vector is created only when the first non-null binding arrives; null bindings are
      // dropped without error.
      if (theVariableBindings == null) {
        theVariableBindings = new Vector();
      }

      theVariableBindings.add(aVarbind);
    }
  }

  public ObjectId getObjectId() 
  {
    return theObjectId;
  }

  public Enumeration getVariableBindings()
  {
    // Callers always get an enumeration, never null, even when no binding was ever added.
    Enumeration rc = null;
    
    if (theVariableBindings != null) {
      rc = theVariableBindings.elements();
    } else {
      // An empty, zero-capacity vector stands in for the missing binding list.
      Vector temp = new Vector(0,0);
      rc = temp.elements();
    }
    
    return rc;
  }

  public Date getTimestamp() 
  { 
    return theTimestamp; 
  }

  /**
   * This replaces the creation time, and null is accepted, after which getTimestamp returns null.
   */
  public void setTimestamp(Date aTimestamp)
  { 
    theTimestamp = aTimestamp; 
  }
  
  public IFormatter getTimestampFormatter() 
  {
   return theTimestampFormatter;
  }

  public boolean isActive() 
  {
    return theActiveFlag;
  }

  public IFormatter getFormatter() 
  {
    return theFormatter;
  }

  public String toString() 
  {
    return new String( "Event: " +  theObjectId + " active: " + theActiveFlag);
  }

  private void initTimestamp() 
  {
    theTimestamp = new Date();
    theTimestampFormatter = new TimestampFormatter();
  }
}
