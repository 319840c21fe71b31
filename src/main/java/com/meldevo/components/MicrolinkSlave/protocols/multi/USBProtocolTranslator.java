/*
 * USB variant of the multi-protocol translator: it keeps the base sub-translators and puts a
 * MicroLink translator in slot 2, passing along the resource loader supplied at construction.
 */
package com.meldevo.components.MicrolinkSlave.protocols.multi;

import com.meldevo.components.AgentHSM.IAgentHsm;
import com.meldevo.components.MicrolinkSlave.Interfaces.IProtocolResourceLoader;
import com.meldevo.components.MicrolinkSlave.Interfaces.IProtocolTranslatorClient;
import com.meldevo.components.MicrolinkSlave.protocols.microlink.MicroLinkProtocolTranslator;

import java.io.Serializable;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

final public class USBProtocolTranslator extends BaseMultiProtocolTranslator {

	private static final Logger theLogger = LogManager.getLogger(USBProtocolTranslator.class);
	
	private IProtocolResourceLoader theResourceLoader;
	
	
	public USBProtocolTranslator(
			IProtocolTranslatorClient clientRef, 
			Object theMutex,
			IProtocolResourceLoader theResourceLoader,
			Map<String, Serializable> theUsageMap,
			IAgentHsm theAgentHsm)
	{
		super(clientRef, theMutex, theUsageMap, theAgentHsm);
		this.theResourceLoader = theResourceLoader;
	}

	@Override
	protected ISubprotocolTranslator[] initSupportedPTs()
	{
		ISubprotocolTranslator[] ret = super.initSupportedPTs();
		// Unlike the serial variant, this passes theResourceLoader so the MicroLink translator can
		// load its protocol resources through it.
		ret[2] = new MicroLinkProtocolTranslator(this, theMutex, theResourceLoader, theMicrolinkUsageMap, theAgentHsm);
		
		return ret;
	}
	
}
