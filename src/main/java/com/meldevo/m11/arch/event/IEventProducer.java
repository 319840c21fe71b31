package com.meldevo.m11.arch.event;

import com.meldevo.m11.arch.RegistrationException;

/**
 * Sends events to the consumers registered with it.
 */
public interface IEventProducer
{
	/**
	 * A consumer registered here receives this producer's events.
	 */
	public void registerEventConsumer(IEventConsumer inConsumer) throws RegistrationException;

	public void unRegisterEventConsumer(IEventConsumer inConsumer) throws RegistrationException;
}
