package com.meldevo.components.AgentHSM;

import com.meldevo.interfaces.IAgentHsmStateTransitionListener;
import com.meldevo.interfaces.IDetectCallback;

/**
 * The agent state machine: callers drive it with AgentHsmSignal events, read its current state as
 * a String, and register listeners for transitions and detection.
 */
public interface IAgentHsm 
{
	public void fireHsmEvent(AgentHsmSignal hsmSignal);

	public String getHsmState();

	public boolean isIn(String theList);

	/**
	 * Call this method to register the upper level driver as a lister to the agent state transitions
	 * @param stateTransListener - the upper driver that wants to listen to the state transiton activity.
	 */
	public void registerStateChangeListener(IAgentHsmStateTransitionListener stateTransListener);	
	
	public void setUPSModelName(String modelName);

	public void setUPSSerialNumber(String serialNumber);	
	
	public void addDetectCallbackListener(IDetectCallback detectCallbackListener);
	
	/**
	 * 
	 * @return model name
	 */
	public String getModelName();
	
	/**
	 * 
	 * @return serialnumber
	 */
	public String getSerialNumber();

}
