/*
 * One-shot wake signal: goToSleep blocks until wakeUp sets the flag, then clears it, so an earlier
 * wakeUp is not lost.
 */
package com.meldevo.m11.util;

/**
 * Parks a thread until another one wakes it.
 */
public class Sleep
{
	private boolean theAwake = false;

	public Sleep()
	{
	}

	public synchronized void goToSleep()
	{
		while (!theAwake) {
			try {
				wait();
			}
			catch (InterruptedException e) {
				// An interrupt returns early with the flag unchanged and the interrupt status
				// restored.
				Thread.currentThread().interrupt();
				return;
			}
		}
		theAwake = false;
	}

	public synchronized void wakeUp()
	{
		theAwake = true;
		notifyAll();
	}
}
