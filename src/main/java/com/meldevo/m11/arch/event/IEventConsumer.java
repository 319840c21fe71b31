/*
 * Defines an event consumer: it links to producers, reports which events it consumes, and receives
 * each delivered Event through update.
 */
package com.meldevo.m11.arch.event;

import java.util.Enumeration;

import com.meldevo.m11.arch.RegistrationException;

/**
 * Receives the events whose OIDs it consumes.
 */
public interface IEventConsumer
{
	public void registerEventProducer(IEventProducer inProducer) throws RegistrationException;

	public void unRegisterEventProducer(IEventProducer inProducer) throws RegistrationException;

	public Enumeration getConsumedEvents();

	public void update(Event inEvent);
}
