package com.meldevo.m11.arch.event;

import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.RegistrationException;

import java.util.Enumeration;

/**
 * Lets consumers add or drop event ids at run time, one id at a time or as an enumeration of ids.
 * Unregistering can throw RegistrationException, while registering declares no checked exception.
 */
public interface IDynamicEventConsumerRegistry
{
  /**
   * Dynamically register an event with this consumer.
   * 
   * @param aEventId The event id to be registered for
   * @param aEventConsumer The consumer of the event
   */
  public void registerSingleEvent(ObjectId aEventId, IEventConsumer aEventConsumer);

  /**
   * Dynamically unregister a single event from this consumer.
   * 
   * @param aEventId The event to be removed.
   * @param aEventConsumer The consumer to be removed.
   */
  public void unregisterSingleEvent(ObjectId aEventId,
      IEventConsumer aEventConsumer)
      throws RegistrationException;

  /**
   * Dynamically register mulitple events with this consumer.
   * 
   * @param aEventIds The events to be registered for
   * @param aEventConsumer The consumer of the events
   */
  public void registerListEvents(Enumeration aEventIds, IEventConsumer aEventConsumer);

  /**
   * Dynamically unregister multiple events from this consumer.
   * 
   * @param aEventIds The events to be removed.
   * @param aEventConsumer The consumer to be removed.
   */
  public void unregisterListEvents(Enumeration aEventIds,
      IEventConsumer aEventConsumer)
      throws RegistrationException;
}
