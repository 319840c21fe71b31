package com.meldevo.m11.arch.storage;

import java.util.Vector;

/**
 * The TemporaryStorage implements an in-memory save facility.  It does this
 * by keeping its own reference to the saved data.
 */
public class TemporaryStorage implements ITemporaryStorage
{
  /**
	 * Save a Vector in a temporary location (i.e. memory).
   *
	 * @param theSavedData       a Vector to save
	 */
	public void saveVector(Vector theSavedData)
	{ 
		// Only the reference is kept, so later changes to the Vector show through getVector. A new
		// save replaces the old one.
		this.theSavedData = theSavedData;
	}


   /**
   * Retrieve the Vector saved with <code>saveVector</code>
   * from temporary storage.
   *
   * @return the saved Vector
   */
  public Vector getVector()
  {
  	// This returns null until saveVector has been called.
  	return theSavedData;
  }

  private Vector theSavedData;
}
