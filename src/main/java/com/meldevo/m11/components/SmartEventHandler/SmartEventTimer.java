/*
 * Runs as a thread body that posts a checkSmartEventStatus event to the bus given at construction
 * every ten seconds until its thread is interrupted.
 */
package com.meldevo.m11.components.SmartEventHandler;

import com.meldevo.m11.arch.event.Event;
import com.meldevo.m11.arch.event.IEventConsumer;
import com.meldevo.m11.ds.events.internalEvents.checkSmartEventStatus;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Posts checkSmartEventStatus periodically (every 10 seconds) so that the rules can
 * check their time periods; ends when its thread is interrupted.
 */
public class SmartEventTimer implements Runnable
{
    private static Logger logger = LogManager.getLogger( SmartEventTimer.class );

    /**
     * Ten seconds in milliseconds: 10 × 1000 = 10000.
     */
    private static final long kCheckInterval = 10L * 1000L;

    private IEventConsumer theEventBus;

    public SmartEventTimer( IEventConsumer eventBus )
    {
        theEventBus = eventBus;
    }

    public void run()
    {
        try
        {
            // The interrupt flag is checked before each sleep. An interrupt during the sleep ends
            // the loop through the catch. The first event is posted only after one full interval.
            while ( !Thread.currentThread().isInterrupted() )
            {
                Thread.sleep( kCheckInterval );
                if ( theEventBus != null )
                    theEventBus.update( new Event( checkSmartEventStatus.kOid ) );
            }
        }
        catch ( InterruptedException e )
        {
            logger.debug( "stopped" );
        }
    }
}
