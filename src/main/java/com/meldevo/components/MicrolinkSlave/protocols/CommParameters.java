/*
 * Holds the protocol id and a fixed set of named string properties for one device connection, plus
 * an optional write-to-read delay. The property names are fixed at construction, and
 * setCommProperty can only change their values. The supported protocol list is one static array
 * shared by every instance, so getSupportedProtocols returns null until setSupportedProtocols has
 * been called.
 */
package com.meldevo.components.MicrolinkSlave.protocols;

import com.meldevo.components.MicrolinkSlave.Interfaces.ICommParameters;

import java.util.HashMap;
import java.util.Map;

/**
 * This class defines the parameters that are needed for setting up communications with a device.
 * Some parameters are mandatory/predefined, like Protocol Id and COM Port name.
 * Some parameters are optional.
 */
public class CommParameters implements ICommParameters {

	protected int theProtocolId = ICommParameters.kProtocolUnknown;
	protected Map thePropertyValuesMap = new HashMap();
	protected static transient int [] kSupportedProtocolIds;
	 
	public static void setSupportedProtocols(int protocols [])
	{
		kSupportedProtocolIds = protocols;
	}
	
	
	public static  ICommParameters getInstance(String protocolId, String [] propertyNames)
	{
		return new CommParameters(protocolId, propertyNames);
	}
	
	public CommParameters(String protocolId, String [] propertyNames) {
		// parseInt throws NumberFormatException for a non-numeric id such as "abc", so
		// construction fails.
		theProtocolId = Integer.parseInt(protocolId);
		for (int i=0; i < propertyNames.length; i++)
		{
			// Each name starts with the empty string, and duplicate names collapse into one key.
			thePropertyValuesMap.put(propertyNames[i], ""); //$NON-NLS-1$
		}
	}

	public int getProtocolId() {
		return theProtocolId;
	}

	public String[] getSupportedCommProperties() {
		String [] propertyNames = new String[thePropertyValuesMap.size()];
		return (String [])thePropertyValuesMap.keySet().toArray(propertyNames);
	}

	public String getCommProperty(String propertyName) {
		// A name not given to the constructor yields null.
		return (String)thePropertyValuesMap.get(propertyName);
	}

	public void setCommProperty(String propertyName, String propertyValue) {
		// Unknown names are ignored, so the set of properties never grows after construction.
		if (thePropertyValuesMap.containsKey(propertyName)) {
			thePropertyValuesMap.put(propertyName,propertyValue);
		}
	}

	public int [] getSupportedProtocols() {
		return kSupportedProtocolIds;
	}
	
	public boolean equals(Object o) {
		boolean ret =  false;
		if (o!=null && o instanceof CommParameters) {
			CommParameters dest = (CommParameters) o;
			// Two objects are equal when they have the same protocol id and the same number of
			// property names, and each of this object's names has an equal value in the other, or
			// null in both.
			if (dest.theProtocolId==this.theProtocolId) {
				String [] supportedProperties = this.getSupportedCommProperties(); 
				String [] destProperties = dest.getSupportedCommProperties(); 
				if (supportedProperties.length==destProperties.length) {
					ret = true;
					for (int i=0; i < supportedProperties.length; i++) {
						String customProperty = this.getCommProperty(supportedProperties[i]);
						String destCustomProperty = dest.getCommProperty(supportedProperties[i]);
						if (customProperty==destCustomProperty || (customProperty!=null && customProperty.equals(destCustomProperty))) {
							// equal, nothing to do
						} else {
							ret =  false;
							break;
						}
					}
					
				}
			}
		}
		return ret;
	}
	
	
	public boolean isSimpleSignaling()
	{
		// Any id other than the two MicroLink ones counts as simple, including unknown (0) and
		// no-op (-1); for example, id 7 gives true.
		return !isSmartSignaling();
	}
	
	public boolean isSmartSignaling()
	{
		boolean ret =  false;
		if (theProtocolId==kProtocolSerialMicroLink || theProtocolId==kProtocolUSBMicrolink) {
			ret =  true;
		} 
		return ret;
	}
	
	/**
	 * Null until set; no default delay is applied here.
	 */
	protected Integer delayBetweenWriteAndRead = null;
	
	public void setDelayBetweenWriteAndRead(Integer delayBetweenWriteAndRead) {
		this.delayBetweenWriteAndRead = delayBetweenWriteAndRead;
	}

	public Integer getDelayBetweenWriteAndRead() {
		return delayBetweenWriteAndRead;
	}
}
