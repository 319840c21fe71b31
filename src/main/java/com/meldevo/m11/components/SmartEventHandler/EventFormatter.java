package com.meldevo.m11.components.SmartEventHandler;

import com.meldevo.datamodel.DataModelRegistry;
import com.meldevo.datamodel.IPCBESettings;
import com.meldevo.m11.arch.FormatterException;
import com.meldevo.m11.arch.IFormatter;
import com.meldevo.m11.arch.UnsupportedLocaleException;
import com.meldevo.m11.arch.event.Event;

import java.util.Locale;
import java.util.Vector;

/**
 * Event Formatting class that is used to format Events as text.
 * 
 */
public class EventFormatter extends BaseEventFormatter implements IFormatter
{
	   /** The only instance of EventFormatter
	   */
    private static IFormatter theOnlyEventFormatter = new EventFormatter();

	
	/** Private Constructor; use getEventFormatter() to get the single instance.
	 */
	private EventFormatter()
	{
		super();
	}


	/**
	 * Returns the single shared instance; every rule hands this same object to the Events it
	 * creates.
	 */
	public static IFormatter getEventFormatter() {
		return theOnlyEventFormatter;
	}
	
	
    public String format(Object objectToFormat) throws FormatterException, UnsupportedLocaleException 
    {
        // Uses the locale held in the IPCBESettings data model.
        return format( objectToFormat, (( IPCBESettings ) DataModelRegistry.getDataModel( IPCBESettings.class ) ).getLocale());
    }
    
	public String format(Object objectToFormat, Locale locale) throws FormatterException, UnsupportedLocaleException
	{

    	if (objectToFormat instanceof Event)
    	{
    		Event iEvent = ( Event ) objectToFormat;
    		// The key looked up under the event's root is the active flag as text, "true" or
    		// "false".
    		Boolean iValue = iEvent.isActive();
    		
			Vector iStringList = new Vector();
			// The resource root is state on the shared singleton, so setting it and looking up
			// under it must happen under the same lock, or another thread could switch the root in
			// between.
			synchronized ( this )
			{
				// Get the Event messages - using root ObjectId to key off of 
	            setResourceRoot( iEvent.getObjectId().toString() );
	            iStringList.addElement( lookupValue( iValue.toString(), locale ) );                   
			}
			
			//Get the Event Identifier for the Rest of the event messages 
			synchronized ( this )
			{
				// The root must be switched to "allEvents" before getFormattedString, which
				// formats the collected strings under that root.
				setResourceRoot( "allEvents" );
				// Empty values for the remaining template slots.
				iStringList.addElement( new String() );
				iStringList.addElement( new String() );                   
				return getFormattedString( iStringList, locale );
			}
    	}
    	else // not an Event
    	{
    		// Anything that is not an Event is rejected with code 1.
    		throw new FormatterException( 1 );
    	}
    }
		
}
