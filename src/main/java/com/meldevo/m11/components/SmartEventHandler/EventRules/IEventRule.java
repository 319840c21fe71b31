/*
 * Contract for a smart event rule: it turns incoming events into smart events to fire, names
 * itself and its object ids, and reads or sets values by object id.
 */
package com.meldevo.m11.components.SmartEventHandler.EventRules;

import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.datasource.IDataSource;
import com.meldevo.m11.arch.event.Event;

import java.util.Vector;

public interface IEventRule {
	
	// Take an internal event and create a smart event
	
	public Vector<Event> processEvent(Event event); 
	public String getRuleName();
	public Vector<ObjectId> getSupportedOids();
	public Object getValue(ObjectId oid);
	public Event setValue(ObjectId oid) throws InvalidObjectIdException, InvalidValueException ;
	public void setDataSource(IDataSource datasource);

}
