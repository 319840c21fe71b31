package com.meldevo.m11.arch.component;

public class ComponentID
{
	/* ID of registering component. String type */
	private String theID = null;

	//----------------------------------------------------------------------
	public ComponentID(String inID)
	{
		theID = inID;
	}

	//----------------------------------------------------------------------
	public String getID() { return theID; }

	//----------------------------------------------------------------------
	/**
	 Function isEqual. Checks the equality of two ComponentID objects.
	 Returns true if they are equal and false if not.
	 **/
	public boolean isEqual(ComponentID inID)
	{		
		if ((inID.getID().equals(theID)))
		{
			return true;
		}

		return false;
	}
}
