/*
 * Stands in for a device data cache when no device is communicating. The only object it supports
 * is the communication-state OID, whose value is always kNoDevice paired with the reason given to
 * the constructor, and that object is read-only. Every setter ignores its input, and the identity
 * and presence queries report no device. A new cache can be derived from an earlier one, so that
 * swapping one no-device cache for another keeps the comm parameters and formatter and does not
 * report a device change.
 */
package com.meldevo.components.MicrolinkSlave.protocols.multi;

import com.meldevo.components.MicrolinkSlave.Interfaces.IAllowedValues;
import com.meldevo.components.MicrolinkSlave.Interfaces.ICommParameters;
import com.meldevo.components.MicrolinkSlave.Interfaces.IDeviceIdentity;
import com.meldevo.components.MicrolinkSlave.Interfaces.IFormatter;
import com.meldevo.components.MicrolinkSlave.Interfaces.IReasonStateValue;
import com.meldevo.components.MicrolinkSlave.Interfaces.IUpdatablePublicDataCache;
import com.meldevo.components.MicrolinkSlave.protocols.AllowedValuesList;
import com.meldevo.components.MicrolinkSlave.protocols.ReasonStateValue;
import com.meldevo.components.MicrolinkSlave.protocols.microlink.dataobjects.MicroLinkDataObject;
import com.meldevo.components.MicrolinkSlave.stubs.ObjectId;

public class NoCommUpdatablePublicDataCache implements IUpdatablePublicDataCache
{
	/* commStateChanged */
	private boolean theDeviceChangedFlag = true;
	
	/* commStateOid */
	private IReasonStateValue theCommStateValue= null;
	
	/* commStateOid */
	protected static final Integer kDetectionOk = Integer.valueOf(0);
	protected static final Integer kDetectionUnknown = Integer.valueOf(1);
	protected static final Integer kNoDevice = Integer.valueOf(2);
	
	
	/**
	 * Order matches the three state codes 0, 1 and 2; getAllowedValues wraps this shared array in
	 * a new list on each call.
	 */
	protected static final Object [] kCommStateAllowedValues = {
		kDetectionOk,
		kDetectionUnknown,
		kNoDevice
	};
	
	/* comParameters */
	private ICommParameters theCommParameters;
	
	private IFormatter theCommStateFormatter = null;

	
	
	public NoCommUpdatablePublicDataCache
	(
		ICommParameters theCommParameters, 
		Integer commStateReason	
	)
	{
		this.theCommParameters = theCommParameters;
		// The state part is always kNoDevice; only the reason differs between caches.
		this.theCommStateValue = new ReasonStateValue(kNoDevice, commStateReason);
	}

	
	public NoCommUpdatablePublicDataCache
	(
		ICommParameters theCommParameters, 
		Integer commStateReason,
		IFormatter formatter
	)
	{
		this.theCommParameters = theCommParameters;
		this.theCommStateValue = new ReasonStateValue(kNoDevice, commStateReason);
		this.theCommStateFormatter = formatter;
	}
	
	
	
	
	
	/**
	 * Carries over the comm parameters and formatter of oldCache but builds a new state value from
	 * commStateReason, so one cache can replace another without isUPSChanged turning true.
	 */
	public NoCommUpdatablePublicDataCache
	(
			NoCommUpdatablePublicDataCache oldCache,
			Integer commStateReason	
	)
	{
		this.theDeviceChangedFlag = false;
		this.theCommParameters = oldCache.theCommParameters;
		this.theCommStateValue = new ReasonStateValue(kNoDevice, commStateReason);	
		theCommStateFormatter = oldCache.theCommStateFormatter;
	}
	
	
	
	/**
	 * Each setter below is a no-op, because this cache holds nothing but the fixed comm-state
	 * value.
	 */
	@Override
	public void setValue(ObjectId theOid, Object theValue) {
	}
	
	
	@Override
	public void setAllowedValues(ObjectId theOid, IAllowedValues theAllowedValues) {
	}

	
	@Override
	public void setAccessMask(ObjectId theOid, Integer theAccessMask) {
	}

	
	@Override
	public void setValueFormatter(ObjectId theOid, IFormatter theFormatter) {
	}
	
	

	/**
	 * The cache serves as its own device identity, which is why the serial, model and UID getters
	 * below return null or 0.
	 */
	@Override
	public IDeviceIdentity getDeviceIdentity() {
		return this;
	}
	
	
	
	
	

		
	@Override
	public boolean isUPSChanged() {
		return theDeviceChangedFlag;
	}

	
	@Override
	public boolean isEMUPSChanged() {
		return false;
	}
	
	
	@Override
	public boolean isEMUPSSubDeviceChanged()
	{
		return false;
	}
	
	
	
	
	

	/**
	 * Any OID other than the comm-state OID yields null. Because theOid.equals is called, a null
	 * OID throws a NullPointerException.
	 */
	@Override
	public Object getValue(ObjectId theOid) {
		
		IReasonStateValue theValue = null;
		
		if (theOid.equals(MicroLinkDataObject.communication.CommunicationState.kOid)) {
			theValue = theCommStateValue;
		}

		return theValue;
	}

	
	@Override
	public IAllowedValues getAllowedValues(ObjectId theOid) {

		AllowedValuesList theAllowedValuesList = null;
		
		if (theOid.equals(MicroLinkDataObject.communication.CommunicationState.kOid)) {
			theAllowedValuesList = new AllowedValuesList();
			theAllowedValuesList.setList(kCommStateAllowedValues);
		} 
		
		return theAllowedValuesList;
	}

	@Override
	public Integer getAccessMask(ObjectId theOid) {
		
		Integer theAccessMask = null;
		
		if (theOid.equals(MicroLinkDataObject.communication.CommunicationState.kOid)) {
			// The comm state can only be read, never written, which fits setValue ignoring its
			// input.
			theAccessMask = IUpdatablePublicDataCache.kAccessReadOnly;
		}

		return theAccessMask;
	}

	@Override
	public IFormatter getValueFormatter(ObjectId theOid) {
		IFormatter ret = null;
		if (theOid.equals(MicroLinkDataObject.communication.CommunicationState.kOid)) {
			// Null when the cache was built without a formatter, for example by the two-argument
			// constructor.
			ret = theCommStateFormatter;
		}
		return ret;
	}
	
	
	
	

	/**
	 * Every presence check answers false whatever OID is passed, matching the constant kNoDevice
	 * state.
	 */
	@Override
	public boolean isUPSPresent() {
		return false;
	}

	
	@Override
	public boolean isEMUPSPresent() {
		return false;
	}
	
	
	@Override
	public boolean isDevicePresent( ObjectId obj){
		return false;
	}

	
	
	@Override
	public ICommParameters getCommParameters() {
		return theCommParameters;
	}


	@Override
	public String getUPSSerialNumber() {
		return null;
	}


	@Override
	public String getUPSModelName() {
		return null;
	}


	
	
	@Override
	public boolean isValueSupported(ObjectId theOid) {
		return theOid.equals(MicroLinkDataObject.communication.CommunicationState.kOid);
	}



	@Override
	public long getUPSIdentityUID() {
		return 0;
	}


	@Override
	public long getEMUPSIdentityUID() {
		return 0;
	}



	@Override
	public String toString() {
		
		return "NoCommUpdatablePublicDataCache: CommStateValue=" + theCommStateValue;
	}

}
