/*
 * Runs an external program for each triggered event. The event's object id is looked up in a table
 * of MappingTable entries, and the command gets three arguments: the executable path, the trimmed
 * event name and the description. Cancellations and the delay value are ignored.
 */
package com.meldevo.m11.components.SystemLogger;

import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.event.Event;
import com.meldevo.m11.debug.M11Debug;

import java.util.Hashtable;

public class Logger implements ITriggerConsumer
{
	// public constructors
	public Logger(String anExecutable, Hashtable anEventMappingTable)
	{
		theExecutable = anExecutable;
		theEventMappingTable = anEventMappingTable;
	}

	// from ITriggerConsumer
	public void triggerOccurred(Event anEvent, int aDelayTime)
	{
		LogNow(anEvent.getObjectId());
	}

	// from ITriggerConsumer
	public synchronized void triggerCanceled(Event anEvent)
	{
	}

	// private methods
	private void LogNow(ObjectId anEventOID)
	{
		String Parms[];
		try
		{
			// exception proof block: any failure here is silently ignored
			MappingTable mapping =
				(MappingTable) theEventMappingTable.get(anEventOID.toString());

			// An id missing from the table gives a null mapping, so the dereference below throws
			// and the outer catch drops the event without running anything.
			Parms =
				new String[]
				{
					theExecutable,
					mapping.getEvent().trim(),
					mapping.getDescription()};

			Runtime localRunTime = Runtime.getRuntime();
			if (M11Debug.Development)
				M11Debug.log(
					M11Debug.kSeverityDevelopment,
					Parms[0] + "," + Parms[1] + "," + Parms[2]);
			try
			{
				localRunTime.exec(Parms);
			}
			catch (Exception e)
			{
			}
		}
		catch (Exception e)
		{
		}
	}

	// private members

	private String theExecutable;
	private Hashtable theEventMappingTable;

} /* Logger */
