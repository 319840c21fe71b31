package com.meldevo.interfaces;

import com.meldevo.components.AgentHSM.StateTransitionSignal;

/**
 * Listener for the state transitions of the agent HSM (AgentHsm). Called on the HSM's thread.
 */
public interface IAgentHsmStateTransitionListener
{
	/**
	 * This is delivered on the HSM's thread, so blocking here holds up the HSM.
	 */
	public void stateTransitionNotify(StateTransitionSignal signal);
}
