package com.meldevo.m11.arch.event;

import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.ObjectIdTree;
import com.meldevo.m11.arch.RegistrationException;

import java.util.Enumeration;

/**
 * This class provides an empty implementation for the IEventProducer which
 * specifies that this producer will consume no events. 
 */
public class EventProducerAdapter implements IEventProducer
{
  protected ObjectIdTree theEventConsumers;

  public EventProducerAdapter()
  {
    theEventConsumers = new ObjectIdTree();
  };

  public void registerEventConsumer(IEventConsumer aEventConsumer)
  {
    if (aEventConsumer != null) {
      
      Enumeration e = aEventConsumer.getConsumedEvents();

      // Create a node in the all of the trees that match each 'path' specified
      // by the events consumed.
      while (e.hasMoreElements()) {
        theEventConsumers.addNode((ObjectId) e.nextElement(), aEventConsumer);
      }
    }
  }

  public void unRegisterEventConsumer(IEventConsumer aEventConsumer)
      throws RegistrationException
  {
    if (aEventConsumer != null) {
      
      Enumeration e = aEventConsumer.getConsumedEvents();

      while (e.hasMoreElements()) {
        ObjectId oid = (ObjectId) e.nextElement();
        Object registered = theEventConsumers.findNode(oid);

        // Leave the node to the consumer registered last for this event.
        if (registered == null || registered == aEventConsumer) {
          theEventConsumers.deleteNode(oid);
        }
      }
    }
  }
}
