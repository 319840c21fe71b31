/*
 * Runs four voltage event rules against each incoming event and passes any events they produce on
 * to the registered event consumer. The constructor builds the rules and records which object ids
 * each one supports. start() reads theDataSource and theEventBus at the moment it runs, so
 * setDataSource() and registerEventConsumer() must come first. start() hands the data source to
 * every rule and the consumer to a timer on its own thread. Value reads with a context and all
 * writes go to the rule that lists the object id, and a write may produce an event sent to that
 * same consumer.
 */
package com.meldevo.m11.components.SmartEventHandler;

import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.RegistrationException;
import com.meldevo.m11.arch.datasource.GetResult;
import com.meldevo.m11.arch.datasource.IDataConsumer;
import com.meldevo.m11.arch.datasource.IDataSource;
import com.meldevo.m11.arch.datasource.SetResult;
import com.meldevo.m11.arch.event.Event;
import com.meldevo.m11.arch.event.IEventConsumer;
import com.meldevo.m11.arch.event.IEventProducer;
import com.meldevo.m11.arch.storage.IPermanentStorage;
import com.meldevo.m11.components.SmartEventHandler.EventRules.ExtendedOvervoltageRule;
import com.meldevo.m11.components.SmartEventHandler.EventRules.ExtendedUndervoltageRule;
import com.meldevo.m11.components.SmartEventHandler.EventRules.FrequentOvervoltageRule;
import com.meldevo.m11.components.SmartEventHandler.EventRules.FrequentUndervoltageRule;
import com.meldevo.m11.components.SmartEventHandler.EventRules.IEventRule;
import com.meldevo.m11.ds.events.consolidatorEvents.Communications.NetworkCommStatusChanged;
import com.meldevo.m11.ds.events.flexEvents.powerSource.Group;
import com.meldevo.m11.ds.events.internalEvents.checkSmartEventStatus;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class EventManager implements IEventConsumer, IEventProducer, IDataSource, IDataConsumer
{
    private static Logger logger = LogManager.getLogger( EventManager.class );
    
    private IPermanentStorage            	thePermanentStorage;

    private IEventConsumer                  theEventBus;
    private IEventProducer                  theEventProducer;

    private SmartEventTimer              	theTimer;
    private Thread                      	theTimerThread;
    
    private IDataSource                     theDataSource;
    
    /**
     * Filled once by createEventRules; update consults the rules in this order.
     */
    private Vector<IEventRule>              theEventRules            = new Vector<IEventRule>();

    /**
     * Each rule mapped to the object id list it reported at construction; getRule searches this
     * table to route gets and sets.
     */
    private Hashtable<IEventRule,Vector<ObjectId>> theSupportedRules     = new Hashtable<IEventRule,Vector<ObjectId>>();

    /**
     * All rules' ids appended one list after another, so an id reported by two rules appears twice
     * here.
     */
    private Vector<ObjectId>                theSupportedOids         = new Vector<ObjectId>();

    public EventManager(IPermanentStorage permanentStorage)
    {
        thePermanentStorage = permanentStorage;

        // createEventRules passes thePermanentStorage to each rule, so the field must be assigned
        // before this call.
        createEventRules();
    }

    public void start()
    {
        // Rules receive whatever data source is set now; if setDataSource has not been called they
        // get null.
        initializeRules();
        
        // The timer keeps the consumer reference held at this moment; a consumer registered after
        // start is not seen by it.
        theTimer = new SmartEventTimer( theEventBus );    
        
        theTimerThread = new Thread( theTimer, this.getClass().toString() );
        
        theTimerThread.start();
    }
    
    public void stop()
    {
        // Requires a prior start(). The thread is only interrupted, not joined, so the timer may
        // still be finishing when stop returns.
        theTimerThread.interrupt();
        theTimerThread = null;
        theTimer = null;
    }

    public void update( Event event )
    {
        logger.debug( "update:" + event.toString() );
        
        // Every rule sees every event, and one event can yield smart events from several rules,
        // each sent separately to theEventBus.
        for ( IEventRule rule : theEventRules )
        {
            Vector smartEvents = rule.processEvent( event );
            if ( !smartEvents.isEmpty() )
            {
                for ( Iterator iter = smartEvents.iterator(); iter.hasNext(); )
                {
                    logger.debug( "A smart event occurred " );
                    theEventBus.update( (Event)iter.next() );
                }
            }
        }
    }

    public Enumeration getConsumedEvents()
    {
        Vector events = new Vector();
        // Subscribes to the power-source and environment group events, the internal smart-event
        // status check and network communication status changes; update hands all of them to every
        // rule.
        events.add( Group.kOid );
        events.add( com.meldevo.m11.ds.events.flexEvents.environment.Group.kOid );
        events.add( checkSmartEventStatus.kOid );
        events.add( NetworkCommStatusChanged.kOid );
        return events.elements();
    }

    public void registerEventProducer(IEventProducer eventProducer) throws RegistrationException
    {
        theEventProducer = eventProducer;
    }

    public void unRegisterEventProducer(IEventProducer eventProducer) throws RegistrationException
    {
        // Only detaches this manager from the producer; theEventProducer keeps its value.
        if(theEventProducer != null) theEventProducer.unRegisterEventConsumer(this);
    }

    public void registerEventConsumer(IEventConsumer eventConsumer) throws RegistrationException
    {
        theEventBus = eventConsumer;
    }

    public void unRegisterEventConsumer(IEventConsumer eventConsumer) throws RegistrationException
    {
        // The argument is ignored, so any call clears the single registered consumer.
        theEventBus = null;
    }

    public Enumeration getSupportedOids()
    {
        return theSupportedOids.elements();
    }

    public GetResult get( ObjectId objectId ) throws InvalidObjectIdException, CommunicationException
    {
        // Plain gets always refuse; rule values are served only by the overload that takes a
        // context.
        throw new InvalidObjectIdException();
    }

    public GetResult get( ObjectId objectId, int qualifier ) throws InvalidObjectIdException, CommunicationException
    {
        throw new InvalidObjectIdException();
    }

    public GetResult get( ObjectId oid, Object context ) throws InvalidObjectIdException, CommunicationException, InvalidValueException
    {
        GetResult result = new GetResult(); 
        // getRule throws InvalidObjectIdException for an id that no rule lists, and it propagates
        // unchanged.
        result.setValue( getRule( oid ).getValue( oid ) );
        return result;
    }

    public SetResult set( ObjectId oid, Object context ) throws InvalidObjectIdException, InvalidValueException
    {
        SetResult result = new SetResult();
        try 
        {
            // A null return means the rule has no event to publish for this write.
            Event event = getRule( oid ).setValue( oid );
            if(event != null) theEventBus.update(event);
            result.setSuccessful( true );
        } 
        catch ( InvalidObjectIdException e )
        {
            // Rethrown as-is so the catch-all below does not wrap an unknown id as an
            // InvalidValueException.
            throw e;
        }
        catch (Exception e)
        {
            throw new InvalidValueException(e);
        }

        return result;
    }

    public void setDataSource( IDataSource dataSource )
    {
        theDataSource = dataSource;
    }
    
    private void createEventRules()
    {
        theEventRules.add( new ExtendedOvervoltageRule( thePermanentStorage) );
        theEventRules.add( new FrequentOvervoltageRule( thePermanentStorage ) );
        theEventRules.add( new FrequentUndervoltageRule( thePermanentStorage ) );
        theEventRules.add( new ExtendedUndervoltageRule( thePermanentStorage ) );
        
        for ( IEventRule rule : theEventRules )
        {
            theSupportedRules.put(rule, rule.getSupportedOids());
            theSupportedOids.addAll( rule.getSupportedOids() );
        }
    }
    
    private void initializeRules()
    {
        for ( IEventRule rule : theEventRules )
        {
            rule.setDataSource( theDataSource );
        }
    }
    
    private IEventRule getRule(ObjectId oid) throws InvalidObjectIdException
    {
        IEventRule supportedRule=null;

        boolean validator = false;
        // Linear search that stops at the first rule whose list contains an equal id. For example,
        // if only rule A lists id X, the inner loop sets validator, the outer loop ends, and A is
        // returned. Hashtable key order is unspecified, so if two rules share an id, which one
        // wins is not fixed.
        for ( Enumeration theRuleKeys = theSupportedRules.keys(); theRuleKeys.hasMoreElements() && !validator; )
        {
            IEventRule rule = (IEventRule) theRuleKeys.nextElement();
            for ( Enumeration supportedOids = theSupportedRules.get( rule ).elements(); supportedOids.hasMoreElements() && !validator; )
            {
                ObjectId currentOid = (ObjectId) supportedOids.nextElement();
                if ( currentOid.equals( oid ) )
                    validator = true;
            }
            if ( validator )
                supportedRule = rule;
        }

        if ( supportedRule == null )
            throw new InvalidObjectIdException();

        return supportedRule;
    }
}
