/*
 * Receives a trigger's report of a matched event, with its delay, or of a cancellation.
 */
package com.meldevo.m11.components.SystemLogger;

import com.meldevo.m11.arch.event.Event;

public interface ITriggerConsumer
{
	public void triggerOccurred(Event anEvent, int aDelayTime);

	public void triggerCanceled(Event anEvent);
}
