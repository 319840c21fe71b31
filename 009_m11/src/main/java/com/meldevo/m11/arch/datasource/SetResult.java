package com.meldevo.m11.arch.datasource;

/**
 * The result of a set: whether it succeeded, and an optional value.
 */
public class SetResult
{
	private boolean theSuccess = false;
	private Object theValue = null;

	public SetResult()
	{
	}

	public void setSuccessful(boolean inSuccess) { theSuccess = inSuccess; }

	public void setSuccessful(boolean inSuccess, Object inValue)
	{
		theSuccess = inSuccess;
		theValue = inValue;
	}

	public boolean wasSuccessful() { return theSuccess; }

	public Object getValue() { return theValue; }
}
