package com.meldevo.m11.arch.m11component;

/**
 * The run state a component shares with its threads: 1 stopped, 2 running, 3 suspended.
 */
public class M11ComponentSynchronizer
{
	public static final int kStopped = 1;
	public static final int kRunning = 2;
	public static final int kSuspended = 3;

	private int theState;

	public M11ComponentSynchronizer()
	{
		this(kStopped);
	}

	/**
	 * Any int is stored as given; nothing limits it to the three constants.
	 */
	public M11ComponentSynchronizer(int inState)
	{
		theState = inState;
	}

	/**
	 * notifyAll wakes every thread waiting on this monitor so each can recheck the new state.
	 */
	public synchronized void setState(int inState)
	{
		theState = inState;
		notifyAll();
	}

	public synchronized int getState() { return theState; }
}
