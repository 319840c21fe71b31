/*
 * Declares the services the agent's parts use from the PCBE component manager: starting it,
 * posting events, recording whether comms are established, and holding the MicroLink slave
 * component and the agent HSM.
 */
package com.meldevo.m11.application;

import com.meldevo.components.AgentHSM.IAgentHsm;
import com.meldevo.components.MicrolinkSlave.Device.Interfaces.IMicroLinkSlave;
import com.meldevo.m11.arch.event.Event;

/**
 * What the agent's parts ask of the PCBE component manager.
 */
public interface IPCBE_M11ComponentManager
{
	public void begin();

	public void sendEvent(Event event);

	public void setCommsEstablishedFlag(boolean commsEstablishedFlag);

	public void setMicrolinkSlaveComponent(IMicroLinkSlave theMicroLinkSlaveComponent);

	public IMicroLinkSlave getMicrolinkSlaveComponent();

	public IAgentHsm getAgentHsm();
}
