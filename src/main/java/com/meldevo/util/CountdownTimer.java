package com.meldevo.util;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Deadline timer; the read-write lock lets reset() move the target while other threads poll it.
 */
public class CountdownTimer {
  private long    targetTime;
  private long    duration;
  private TimeUnit timeUnit;

  private ReentrantReadWriteLock  lock;

  public CountdownTimer ( long duration, TimeUnit timeUnit )
  {
    this.duration = duration;
    this.timeUnit = timeUnit;

    lock = new ReentrantReadWriteLock();

    reset();
  }

  /*
   * Variation where TimeUnit is seconds
   */
  public CountdownTimer ( long duration )
  {
    this( duration, TimeUnit.SECONDS );
  }

  // Restarts the timer from now
  public void reset()
  {
    lock.writeLock().lock();

    try
    {
       // Wall-clock deadline, e.g. 5 SECONDS gives now + 5000 ms; changing the system clock shifts
       // it.
       targetTime = System.currentTimeMillis() + TimeUnit.MILLISECONDS.convert( duration, timeUnit );
    }
    finally
    {
      lock.writeLock().unlock();
    }
  }

  // Returns whether the timer is finished or not
  public boolean hasElapsed()
  {
    lock.readLock().lock();

    try
    {        
      // Strictly greater, so at exactly the target the timer has not elapsed yet.
      return System.currentTimeMillis() > targetTime;
    }
    finally
    {
      lock.readLock().unlock();
    }
  }

  // Makes the thread calling this sleep until the remaining time elapses.  Method will return at earliest when the timer is finished
  public void sleep()
  {
    while( !hasElapsed() )
    {
      try
      {
        // Sleep half the remaining time, at least 100 ms, then check again in case the timer was reset
        long sleepLength = Math.max( 100L, getTimeRemaining() / 2 );

        // Halving means a 1000 ms remainder sleeps 500, then 250, then 125, then the 100 ms floor.
        TimeUnit.MILLISECONDS.sleep( sleepLength );
      }
      catch( InterruptedException e )
      {
        // Just time out and try again
      }
    }
  }

  // Makes the thread calling this sleep until the remaining time elapses
  public void interruptableSleep() throws InterruptedException
  {
    // Sleeps once and returns at once when the time is already up; a reset meanwhile is not seen.
    TimeUnit.MILLISECONDS.sleep( getTimeRemaining() );
  }

  /*
  * Variation of the above methods that try and use 'wait' instead of 'sleep' between iterations. This allows them to remain notified, though the approach is more convoluted.
  * The interruptable variation leaves handling of the InterruptedException to the caller.
  */
  public void await ( Object o )
  {
    boolean interrupted = false;
    // The monitor of o is required for wait; a notify on o ends the wait early for a re-check.
    synchronized( o )
    {
      while( !hasElapsed() )
      {
        try
        {
          // Wait half the remaining time, but at least 500 ms
          o.wait( Math.max( 500, getTimeRemaining() / 2 ) );
        }
        catch( InterruptedException e )
        {
          // Remember the interrupt, restore it once finished, and try again
          interrupted = true;
        }
      }
    }
    if( interrupted )
      Thread.currentThread().interrupt();
  }

  // See interruptable sleep
  public void interruptableAwait ( Object o ) throws InterruptedException
  {
    synchronized( o )
    {
      // The 500 ms floor can overshoot: 100 ms left still waits 500 ms unless notified.
      while( !hasElapsed() )
        o.wait( Math.max( 500, getTimeRemaining() / 2 ) );
    }
  }

  private long getTimeRemaining()
  {
    lock.readLock().lock();

    try
    {
      // Negative once elapsed; the callers floor it with Math.max, and a non-positive sleep
      // returns at once.
      return targetTime - System.currentTimeMillis();
    }
    finally
    {
      lock.readLock().unlock();
    }
    
  }

}
