/*
 * Holds one parsed line of the event mappings file: the event name passed to the executable, and
 * its free-text description.
 */
package com.meldevo.m11.components.SystemLogger;

public class MappingTable
{
	MappingTable(String anEvent, String aDescription)
	{
		theEvent = anEvent;
		theDescription = aDescription;
	}

	public String getEvent()
	{
		return theEvent;
	}
	public String getDescription()
	{
		return theDescription;
	}

	private String theEvent;
	private String theDescription;
}
/* MappingTable */
