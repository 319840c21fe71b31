package com.meldevo.m11.arch.datasource;

/**
 * The result of a set: whether it succeeded, and an optional value.
 */
public class SetResult
{
	private boolean theSuccess = false;
	private Object theValue = null;
	private boolean theDone = false;

	public SetResult()
	{
	}

	/**
	 * Marks the result done; isDone stays false until a setter runs. This form leaves the value
	 * null.
	 */
	public void setSuccessful(boolean inSuccess)
	{
		theSuccess = inSuccess;
		theDone = true;
	}

	public void setSuccessful(boolean inSuccess, Object inValue)
	{
		theSuccess = inSuccess;
		theValue = inValue;
		theDone = true;
	}

	public boolean wasSuccessful() { return theSuccess; }

	public Object getValue() { return theValue; }

	/** Whether the data source has answered the set. */
	public boolean isDone() { return theDone; }
}
