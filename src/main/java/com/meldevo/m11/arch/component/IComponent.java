/*
 * Defines a component's life cycle. start and stop are given temporary storage to carry state
 * across a restart, suspend and resume pause it, and getInstanceOf resolves by ObjectId.
 */
package com.meldevo.m11.arch.component;

import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.storage.ITemporaryStorage;

/**
 * The life cycle of a component.
 */
public interface IComponent
{
	public Object getInstanceOf(ObjectId inOid) throws InvalidObjectIdException;

	public void start(ITemporaryStorage inStorage) throws ComponentFailureException;

	public void stop(ITemporaryStorage inStorage);

	public void suspend();

	public void resume();
}
