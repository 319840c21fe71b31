/*
 * Keeps a list of bindings from object id to delay and filters events passed to update against it.
 * An active event with a listed id goes to the consumer's triggerOccurred with that binding's
 * delay, an inactive one goes to triggerCanceled, and any other event is ignored. While a producer
 * is known, each list change unregisters this consumer first and registers it again afterwards.
 * The consumer must be set, by the constructor or setConsumer, before listed events arrive.
 */
package com.meldevo.m11.components.SystemLogger;

import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.RegistrationException;
import com.meldevo.m11.arch.VariableBinding;
import com.meldevo.m11.arch.event.Event;
import com.meldevo.m11.arch.event.IEventConsumer;
import com.meldevo.m11.arch.event.IEventProducer;
import com.meldevo.m11.debug.M11Debug;
import com.meldevo.m11.debug.util.ParameterDebugModel;

import java.util.Enumeration;
import java.util.Vector;

public class Trigger implements IEventConsumer
{
	public Trigger(ITriggerConsumer aTriggerConsumer)
	{
		theTriggerConsumer = aTriggerConsumer;
		theTriggers = new Vector();
	}

	public Trigger()
	{
		theTriggers = new Vector();
	}

	public void setConsumer(ITriggerConsumer aTriggerConsumer)
	{
		theTriggerConsumer = aTriggerConsumer;
	}

	// iface methods
	public void registerEventProducer(IEventProducer anEventProducer)
		throws RegistrationException
	{
		// The producer is kept so that later list changes and stop can unregister and register
		// again; it stays stored even if registering throws.
		theEventProducer = anEventProducer;
		theEventProducer.registerEventConsumer(this);
	}

	// iface methods
	public void unRegisterEventProducer(IEventProducer anEventProducer)
		throws RegistrationException
	{
		theEventProducer.unRegisterEventConsumer(this);
	}

	public Enumeration getConsumedEvents()
	{
		// The ids are copied into a new Vector, so the returned enumeration is unaffected by later
		// list changes.
		Vector consumed_events = new Vector();
		Enumeration triggers = theTriggers.elements();
		while (triggers.hasMoreElements())
		{
			VariableBinding var_bind = (VariableBinding) triggers.nextElement();
			consumed_events.addElement(var_bind.getObjectId());
		}
		return consumed_events.elements();
	}

	public void update(Event anEvent)
	{
		// An event counts as a cancel only when inactive and as a trigger only when active, so at
		// most one branch applies.
		if (isCancelEvent(anEvent))
			theTriggerConsumer.triggerCanceled(anEvent);
		else if (isTriggerEvent(anEvent))
		{
			int delay_time = 0;
			ObjectId object_id = null;
			try
			{
				object_id = anEvent.getObjectId();
				// get_trigger_delay_time throws when the id is not listed; that case is only
				// logged, and the consumer is not called.
				delay_time = get_trigger_delay_time(object_id);
				theTriggerConsumer.triggerOccurred(anEvent, delay_time);
			}
			catch (InvalidObjectIdException e)
			{
				ParameterDebugModel model =
					new ParameterDebugModel(object_id, new Integer(delay_time));
				if (M11Debug.Development)
					M11Debug.log(
						M11Debug.kSeverityDevelopment,
						"Trigger Class",
						"update: bad trigger (object_id,delay_time)");
				if (M11Debug.Development)
					M11Debug.log(M11Debug.kSeverityDevelopment, model, " ");
			}
		}
	}

	/**
	 * Returns the internal Vector itself, so changes made through it skip the producer
	 * re-registration done by addTrigger and removeTrigger.
	 */
	public Vector getTriggers()
	{
		return theTriggers;
	}

	public void addTrigger(VariableBinding aVarBind)
	{
		try
		{
			// delete any existing trigger keyed by the same ObjectID
			delete_trigger(aVarBind);

			// With a producer known, the element is appended between unregistering and registering
			// again; with none, it is simply appended.
			if (theEventProducer != null)
			{
				theEventProducer.unRegisterEventConsumer(this);
				theTriggers.addElement(aVarBind);
				theEventProducer.registerEventConsumer(this);
			}
			else
			{
				theTriggers.addElement(aVarBind);
			}
		}
		catch (RegistrationException e)
		{
			// A registration failure is only logged. If unregistering threw, the new binding was
			// never added, although any old one is already deleted.
			ParameterDebugModel model = new ParameterDebugModel(aVarBind);
			if (M11Debug.Development)
				M11Debug.log(
					M11Debug.kSeverityDevelopment,
					"Trigger Class",
					"addTrigger (aVarBind), model");
			if (M11Debug.Development)
				M11Debug.log(M11Debug.kSeverityDevelopment, model, " ");
		}
	}

	public void removeTrigger(VariableBinding aVarBind)
	{
		try
		{
			// If unregistering throws, the binding is kept and the failure is ignored; the debug
			// log below runs either way.
			theEventProducer.unRegisterEventConsumer(this);
			delete_trigger(aVarBind);
			theEventProducer.registerEventConsumer(this);
		}
		catch (RegistrationException e)
		{
		}
		ParameterDebugModel model = new ParameterDebugModel(aVarBind);
		if (M11Debug.Development)
			M11Debug.log(
				M11Debug.kSeverityDevelopment,
				"Trigger Class",
				"removeTrigger (aVarBind), model");
		if (M11Debug.Development)
			M11Debug.log(M11Debug.kSeverityDevelopment, model, " ");
	}

	public void stop()
	{
		try
		{
			// Any failure, including the case where no producer was ever registered, is caught and
			// logged.
			theEventProducer.unRegisterEventConsumer(this);
		}
		catch (Exception ex)
		{
			if (M11Debug.Development)
				M11Debug.log(
					M11Debug.kSeverityDevelopment,
					"Trigger Class",
				"stop could not unregister with event producer");
		}
	}

	private int get_trigger_delay_time(ObjectId anObjectId)
		throws InvalidObjectIdException
	{
		// The first binding with an equal id supplies the delay, read as an Integer; SystemLogger
		// binds every id with 0.
		int delay_time = 0;
		Enumeration triggers = theTriggers.elements();
		boolean found = false;
		while ((triggers.hasMoreElements()) && (!found))
		{
			VariableBinding var_bind = (VariableBinding) triggers.nextElement();
			if (var_bind.getObjectId().equals(anObjectId))
			{
				delay_time = ((Integer) var_bind.getValue()).intValue();
				found = true;
			}
		}
		if (!found)
		{
			ParameterDebugModel model = new ParameterDebugModel(anObjectId);
			if (M11Debug.Development)
				M11Debug.log(
					M11Debug.kSeverityDevelopment,
					"Trigger Class",
					"get_trigger_delay_time (anObjectId), model");
			if (M11Debug.Development)
			M11Debug.log(M11Debug.kSeverityDevelopment,model, " ");
			throw new InvalidObjectIdException();
		}
		return delay_time;
	}

	private boolean isCancelEvent(Event anEvent)
	{
		boolean result = false;
		if (!anEvent.isActive())
		{
			// The scan continues past a match, so the result is true if any listed binding has the
			// event's id.
			Enumeration triggers = theTriggers.elements();
			ObjectId object_Id = anEvent.getObjectId();
			while (triggers.hasMoreElements())
			{
				VariableBinding var_bind = (VariableBinding) triggers.nextElement();
				if (object_Id.equals(var_bind.getObjectId()))
					result = true;
			}
			return result;
		}
		return result;
	}

	private boolean isTriggerEvent(Event anEvent)
	{
		boolean result = false;
		if (anEvent.isActive())
		{
			Enumeration triggers = theTriggers.elements();
			ObjectId object_Id = anEvent.getObjectId();
			while (triggers.hasMoreElements())
			{
				VariableBinding var_bind = (VariableBinding) triggers.nextElement();
				if (object_Id.equals(var_bind.getObjectId()))
					result = true;
			}
			return result;
		}
		return result;
	}

	// removes every stored trigger with the same object id, restarting the scan after each removal
	private void delete_trigger(VariableBinding aTrigger)
	{
		// Setting the index to -1 lets the loop's increment restart at 0 with the new size. For
		// ids [A,B,A] and aTrigger A, index 0 is removed to give [B,A], the scan restarts, index 1
		// is removed to give [B], and the final pass finds nothing.
		int size = theTriggers.size();
		boolean found = false;
		for (int trigger_index = 0; (trigger_index <= size - 1) && !found;
			trigger_index++)
		{
			VariableBinding stored_trigger =
				(VariableBinding) theTriggers.elementAt(trigger_index);
			if (aTrigger.getObjectId().equals(stored_trigger.getObjectId()))
			{
				theTriggers.removeElementAt(trigger_index);
				trigger_index = -1;
				size = theTriggers.size();
			}
		}
	}

	/**
	 * Bindings from ObjectId to an Integer delay, kept in insertion order.
	 */
	private Vector theTriggers = null;
	private IEventProducer theEventProducer = null;
	private ITriggerConsumer theTriggerConsumer;
	private static final String kComponentName = "Trigger Class";
}
