package com.meldevo.components.AgentHSM;

import com.meldevo.interfaces.IAgentHsmStateTransitionListener;
import com.meldevo.interfaces.IDetectCallback;
import com.meldevo.m11.arch.storage.IPermanentStorage;
import com.codingknights.qf.QEvent;
import com.codingknights.qf.QFJManager;
import com.codingknights.qf.TickGenerator;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * AgentHsmEngine takes incoming event signals (from the driver) and passes them to the agent
 * hierarchical state machine.
 */
public class AgentHsmEngine implements IAgentHsm 
{
    private static final Logger theLogger = LogManager.getLogger(AgentHsmEngine.class);
	
	private TickGenerator theTicker;
	/**
	 * Tick period in milliseconds. The same value is passed to AgentHsm, so the ticker and the HSM
	 * agree on the tick length.
	 */
	private static final int kMillisPerTick = 100;

	private Thread theHsmTimerThread = null;
	private QFJManager theAgentHsmService = null;
	private AgentHsm theAgentHsm = null;
	private AgentHsmSignal thePreviousSignal;

	// Number of active HSM objects the service is initialised with.
	private static int MAX_ACTIVE_OBJECTS = 2;
	private static int MICROLINK_HSM_EVENT_POOL_DEPTH = 100;
	/**
	 * Creates and starts the HSM engine.
	 */
	public AgentHsmEngine(IPermanentStorage permanentStorage)
	{
		startAgentHsmEngine(permanentStorage);
	}

	/**
	 * Builds the ticker and starts its thread, then sizes the QF service for
	 * AgentHsmSignal.MAX_SIG signals and MAX_ACTIVE_OBJECTS active objects, then creates the agent
	 * HSM. If creation throws, or waitForAdd() returns false, stopHsmEngine() tears everything
	 * down and theAgentHsm stays null, so the accessors below return empty or default values.
	 */
	void startAgentHsmEngine(IPermanentStorage permanentStorage)
	{

		if (theLogger.isDebugEnabled())
		{
			theLogger.debug("startAgentHsmEngine() - called" );
		}

		boolean status = false;
		theTicker = new TickGenerator(kMillisPerTick);
		theAgentHsmService = new QFJManager(theTicker);
		startTimer();

		theAgentHsmService.init(AgentHsmSignal.MAX_SIG, MAX_ACTIVE_OBJECTS);
		theAgentHsmService.initPool(QEvent.class, MICROLINK_HSM_EVENT_POOL_DEPTH);

		try
		{
			theAgentHsm = new AgentHsm(theAgentHsmService, kMillisPerTick, permanentStorage);

			if (theLogger.isDebugEnabled())
			{
				theLogger.debug("Created the PCBE Agent HSM, attempting to start...");
			}

			// status stays false if construction throws, so both failure paths reach the teardown
			// below.
			status = theAgentHsm.waitForAdd();
		}
		catch (Exception e)
		{
			theLogger.error(e.toString());
		}

		if (status == false)
		{
			theLogger.error("Create PCBE Agent HSM failed. ");
			stopHsmEngine();
		}
		else
		{
			if (theLogger.isDebugEnabled())
			{
				theLogger.debug("PCBE HSM started OK");
			}
		}
	}

	/**
	 * Stops the HSM engine.
	 */
	public void stopHsmEngine()
	{
		// Each step is guarded and clears its field, so a second call, or a call after a failed
		// start, skips the HSM and timer steps.
		theLogger.debug("AgentHsmEngine.stopHsmEngine() - called");

		// Un register the service so that the ticker does not need to service it.
		if (theTicker != null && theAgentHsmService != null)
		{
			theTicker.unRegisterService(theAgentHsmService);
		}

		// Delete the HSM
		if (theAgentHsm != null)
		{
			theAgentHsm.stopAndCleanup();
			theAgentHsm = null;
		}

		// Stop the timer
		if (theHsmTimerThread != null)
		{
			theHsmTimerThread.interrupt();
			theHsmTimerThread = null;
		}
	}

	/**
	 * Fires a signal to the PCBE Agent HSM.
	 *
	 * @param hsmSignal
	 */
	@Override
	public synchronized void fireHsmEvent(AgentHsmSignal hsmSignal)
	{
		if (hsmSignal != null && theAgentHsmService != null)
		{
			// A signal is logged only when it differs from the previous one, so a repeating signal
			// gives one debug line. thePreviousSignal is only updated while debug logging is
			// enabled.
			if (theLogger.isDebugEnabled() && thePreviousSignal != hsmSignal) 
			{
				theLogger.debug(String.format("fireHsmEvent(%s) - called",hsmSignal));
				thePreviousSignal = hsmSignal;
			}
			// The enum ordinal is the published signal number, so reordering AgentHsmSignal
			// constants changes which signal the HSM receives.
			theAgentHsmService.publish(new QEvent(hsmSignal.ordinal()));
		}
		else
		{
			// Should never get null, driver should make sure that a signal is always passed.
			theLogger.debug("fireHsmEvent() - null passed in");
		}
	}

	/**
	 * Returns a string which is the current HSM state. This should only be used to aid debugging.
	 * Logic should be based on return of the boolean isIn().
	 */
	@Override
	public synchronized String getHsmState()
	{
		// Empty string, not null, when there is no HSM.
		String state = "";

		if (theAgentHsm != null)
		{
			state = theAgentHsm.getHsmState().toString();
		}

		return state;
	}

	/**
	 * Returns true if the HSM is currently in the state given by theList.
	 *
	 * @param theList - The state path to match, delimited by a "/"
	 */
	@Override
	public synchronized boolean isIn(String theList)
	{
		return theAgentHsm != null && theAgentHsm.isIn(theList);
	}

	/**
	 *
	 * A mechanism for the HSM to notify via the driver the HSM state change transition.
	 * @param listener 
	 */
	@Override
	public void registerStateChangeListener(IAgentHsmStateTransitionListener listener)
	{
		// A listener passed before the HSM exists, or after it has been stopped, is dropped
		// without notice.
		if (theAgentHsm != null)
		{
			theAgentHsm.registerAgentStateTransitionListener(listener);
		}
	}
	
	/**
	 * 
	 * A mechanism for the HSM to notify via the driver every time the detect callback is called.
	 * 
	 * @param listener
	 */
	@Override
	public void addDetectCallbackListener(IDetectCallback listener)
	{
		if (theAgentHsm != null)
		{
			theAgentHsm.addDetectCallbackListener(listener);
		}
	}
	
	@Override
	public void setUPSModelName(String modelName)
	{
		if(theAgentHsm != null)
		{
			theAgentHsm.setUPSModelName(modelName);
		}
	}
	
	@Override
	public void setUPSSerialNumber(String serialNumber)
	{
		if(theAgentHsm != null)
		{
			theAgentHsm.setUPSSerialNumber(serialNumber);
		}
	}
	
	@Override
	public String getModelName()
	{
		String m_name = "";
		if(theAgentHsm != null)
		{
			m_name = theAgentHsm.getUPSModelName();
		}
		return m_name;
	}
	
	@Override
	public String getSerialNumber()
	{
		String serialNum = "";
		if(theAgentHsm != null)
		{
			serialNum = theAgentHsm.getUPSSerialNumber();
		}
		return serialNum;
	}
	
	private void startTimer()
	{
		// Guard so a repeated call does not start a second ticker thread.
		if (theHsmTimerThread == null)
		{
			theHsmTimerThread = new Thread(theTicker);
			theHsmTimerThread.setName("PCBE HSM Timer Ticker");
			theHsmTimerThread.start();
		}		
	}


}
