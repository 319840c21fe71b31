/*
 * Wraps an EventManager as a pluggable component and offers that single manager under the
 * event-producer, event-consumer, data-source and data-consumer interface ids. init must run
 * before start, because init creates the manager and start only starts it. stop stops and discards
 * the manager, so starting again needs a new init. suspend and resume do nothing.
 */
package com.meldevo.m11.components.SmartEventHandler;

import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.component.ComponentFailureException;
import com.meldevo.m11.arch.component.ComponentID;
import com.meldevo.m11.arch.component.IComponent;
import com.meldevo.m11.arch.m11component.IM11Component;
import com.meldevo.m11.arch.storage.IPermanentStorage;
import com.meldevo.m11.arch.storage.ITemporaryStorage;
import com.meldevo.m11.ds.arch.interfaces.DataConsumer;
import com.meldevo.m11.ds.arch.interfaces.DataSource;
import com.meldevo.m11.ds.arch.interfaces.EventConsumer;
import com.meldevo.m11.ds.arch.interfaces.EventProducer;
import com.meldevo.m11.ds.arch.interfaces.M11Component;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SmartEventComponent implements IComponent, IM11Component
{
    private static Logger logger = LogManager.getLogger( SmartEventComponent.class );
    
    private static final String         kComponentName          = "SmartEventHandler";
    private static final ComponentID    kComponentId            = new ComponentID( kComponentName );
    private static final String         kComponentVersion       = "1.0.0";
    
    private EventManager                theEventManager;

    public SmartEventComponent()
    {
        logger.debug( "constructor" );
    }

    public void init( IPermanentStorage permanentStorage ) throws ComponentFailureException
    {
        logger.debug( "init" );

        // Each init builds a new manager with fresh rules, replacing any earlier one without
        // stopping it.
        theEventManager = new EventManager( permanentStorage );
    }

    public void start() throws ComponentFailureException
    {
        logger.debug( "start" );
        
        theEventManager.start();
    }

    public void start(ITemporaryStorage temporaryStorage) throws ComponentFailureException
    {
        // The temporary storage is not used; this behaves exactly like start().
        start();
    }

    public void stop() 
    {
        // The null check covers stop before init or a second stop. The manager is then dropped, so
        // a restart needs init again.
        if ( theEventManager != null )
            theEventManager.stop();
        theEventManager = null;
    }
    
    public void stop( ITemporaryStorage temporaryStorage )
    {
        stop();
    }

    public void suspend()
    {
    }

    public void resume()
    {
    }

    public Object getInterface( ObjectId interfaceId ) throws InvalidObjectIdException
    {
        EventManager iReturnValue = null;

        // All four ids return the same manager object. Any other id, or any call before init,
        // returns null rather than throwing InvalidObjectIdException.
        if ( interfaceId.equals( EventProducer.kOid ) )
            iReturnValue = theEventManager;
        else if ( interfaceId.equals( EventConsumer.kOid ) )
            iReturnValue = theEventManager;
        else if ( interfaceId.equals( DataSource.kOid ) )
            iReturnValue = theEventManager;
        else if ( interfaceId.equals( DataConsumer.kOid ) )
            iReturnValue = theEventManager;

        return iReturnValue;
    }

    public Object getInstanceOf( ObjectId interfaceId )
    {
        SmartEventComponent iReturnValue = null;

        // Only the component id returns this object; every other id gives null.
        if ( interfaceId.equals( M11Component.kOid ) )
            iReturnValue = this;

        return iReturnValue;
    }

    public String getComponentName()
    {
        return kComponentName;
    }
    /** Get the component type
    */
    public ComponentID getComponentID()
    {
        return kComponentId;
    }

    public String getComponentVersion()
    {
        return kComponentVersion;
    }
}
