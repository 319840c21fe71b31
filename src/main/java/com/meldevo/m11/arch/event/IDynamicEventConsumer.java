package com.meldevo.m11.arch.event;

import com.meldevo.m11.arch.RegistrationException;

/**
 * Implemented by consumers that set up their event registrations through a registry handed to
 * them.
 */
public interface IDynamicEventConsumer
{
  /**
   * Register yourself with this EventBus.
   * @param aBus The event bus to be used by the dynamic event consumer
   */
  public void registerEventBus(IDynamicEventConsumerRegistry aBus)
     throws RegistrationException;
}
