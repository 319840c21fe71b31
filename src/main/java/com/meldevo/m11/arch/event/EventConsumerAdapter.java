/*
 * Keeps a list of registered producers in a Vector and reports no consumed events, so a producer
 * that registers it adds no tree nodes and its update is never meaningful.
 */
package com.meldevo.m11.arch.event;

import java.util.Enumeration;
import java.util.Vector;

/**
 * This class provides an empty implementation of IEventConsumer an specifies
 * an inability to consume any events.
 */
public class EventConsumerAdapter implements IEventConsumer
{
  protected Vector theEventProducers;

  public EventConsumerAdapter()
  {
    theEventProducers = new Vector();
  }

  public void registerEventProducer(IEventProducer aEventProducer)
  {
    if (aEventProducer != null) {
      // Duplicates are not checked, so registering one producer twice stores it twice.
      theEventProducers.addElement(aEventProducer);
    }
  }

  public void unRegisterEventProducer(IEventProducer aEventProducer)
  {
    if (aEventProducer != null) {
      // removeElement drops only the first matching entry.
      theEventProducers.removeElement(aEventProducer);
    }
  }
  
	public Enumeration getConsumedEvents() {
    // Returns a fresh empty enumeration rather than null, so callers can iterate without a null
    // check.
    Vector v = new Vector(0, 0);
    return v.elements();
  }

  public void update(Event aEvent)
  {

  }
}
