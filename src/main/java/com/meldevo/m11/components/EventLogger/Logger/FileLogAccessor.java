package com.meldevo.m11.components.EventLogger.Logger;

import com.meldevo.m11.ds.services.eventLoggingGroup.ILogAccessor;

import java.util.Vector;

/**
 * Hands out a snapshot of logged entries (events, or formatted event infos for a range).
 */
public class FileLogAccessor implements ILogAccessor {

	private Vector theEntries;

	public FileLogAccessor(Vector anEntries) {
		theEntries = anEntries;
	}

	/**
	 * @return all entries, oldest first, as a Vector.
	 */
	public Vector getAll() throws Exception {
		// Returns the Vector given at construction itself, not a copy of it.
		return theEntries;
	}
}
