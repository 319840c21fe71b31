package com.meldevo.m11.ds.services.commandExecution;

import com.meldevo.m11.arch.ObjectId;

import java.io.Serializable;

/**
 * A command file: the executable to run when an event happens, after an initial delay
 * (seconds), and its periodic interval (seconds, the time the command is given to run).
 * Stored in m11.cfg, so it is Serializable.
 */
public class CommandFile implements Serializable
{
    /**
     * Keep this fixed; changing it, or renaming fields, stops saved m11.cfg entries from
     * deserializing.
     */
    private static final long serialVersionUID = 1L;

    private String thePath;
    private ObjectId theEventToExecuteOn;
    private int theInitialDelay;
    private int thePeriodicInterval;

    /**
     * No checks are made; null path or event and negative values are stored as given.
     */
    public CommandFile(String aPath, ObjectId anEvent, int anInitialDelay, int aPeriodicInterval)
    {
        thePath = aPath;
        theEventToExecuteOn = anEvent;
        theInitialDelay = anInitialDelay;
        thePeriodicInterval = aPeriodicInterval;
    }

    public String getPath()
    {
        return thePath;
    }

    public ObjectId getEventToExecuteOn()
    {
        return theEventToExecuteOn;
    }

    public int getInitialDelay()
    {
        return theInitialDelay;
    }

    public int getPeriodicInterval()
    {
        return thePeriodicInterval;
    }

    public String toString()
    {
        // Example output: run.sh on <event id> delay=10 interval=60.
        return thePath + " on " + theEventToExecuteOn + " delay=" + theInitialDelay + " interval=" + thePeriodicInterval;
    }
}
