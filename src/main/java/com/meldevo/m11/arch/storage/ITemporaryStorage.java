package com.meldevo.m11.arch.storage;

import java.util.Vector;

/**
 * State a component keeps across a stop and a start.
 */
public interface ITemporaryStorage
{
	/**
	 * Paired with getVector; this interface sets no rule on copying or null.
	 */
	public void saveVector(Vector inVector);

	public Vector getVector();
}
