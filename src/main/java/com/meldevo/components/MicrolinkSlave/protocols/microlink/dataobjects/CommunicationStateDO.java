/*
 * Turns the communication state in each MicroLink update into a reason/state value in the
 * updatable data cache. reset re-arms a "no communication yet" flag and registers this object
 * under its object id. update then maps raw state 2 to no-device or lost, depending on whether raw
 * state 3 (established) has been seen since that reset. Updates are ignored unless the
 * comm-established mode passed to reset, or the no-comm support flag, is set.
 */
package com.meldevo.components.MicrolinkSlave.protocols.microlink.dataobjects;

import com.meldevo.components.MicrolinkSlave.Interfaces.IMicroLinkUpdatablePublicDataCache;
import com.meldevo.components.MicrolinkSlave.Interfaces.IReasonStateValue;
import com.meldevo.components.MicrolinkSlave.Interfaces.UsageObjects.IUsageDescriptor;
import com.meldevo.components.MicrolinkSlave.protocols.ReasonStateValue;
import com.meldevo.components.MicrolinkSlave.protocols.microlink.IMicroLinkDataObject;
import com.meldevo.components.MicrolinkSlave.stubs.ObjectId;
import com.meldevo.lib.microlink.interfaces.IMicrolinkUpdate;

import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class builds the model object for an MicroLink Comm Status update
 */
public class CommunicationStateDO extends MicroLinkDataObject
{
	private final static Logger theLogger = LogManager.getLogger(CommunicationStateDO.class);
	/**
	 * The id is Group's id with "." and "1" appended. Its string form is both the usage id given
	 * to the base class and the key used in reset.
	 */
	private final static ObjectId kObjectId = communication.CommunicationState.kOid; //$NON-NLS-1$
	private final static Integer kEstablishedStateValue = 0;
	private final static Integer kUnknownStateValue = 1;
	private final static Integer kNoDeviceStateValue = 2;
	private final static Integer kLostStateValue = 3;
	private final static Integer kUnknownReasonValue = 0;

	/**
	 * Shared instances for the two fixed outcomes; the no-device and lost values are built fresh
	 * on each update.
	 */
	private static final IReasonStateValue kEstablishedReasonStateValue =
		new ReasonStateValue(kEstablishedStateValue, kUnknownReasonValue);
	public static final IReasonStateValue kUnknownReasonStateValue =
		new ReasonStateValue(kUnknownStateValue, kUnknownReasonValue);
	
	/**
	 * True until a raw state 3 arrives; it decides whether a later raw state 2 means the device
	 * was never seen or has been lost.
	 */
	private boolean theNoCommYetFlag=true;
	
	public CommunicationStateDO(boolean noCommSupportFlag,IUsageDescriptor descriptor)
	{
		super(kObjectId.toString(),noCommSupportFlag, descriptor);
		if(theLogger.isDebugEnabled()){
			theLogger.debug("CommunicationStateDO - constructed");
		}
	}

	@Override
	public void reset(Map<String, IMicroLinkDataObject> theUsageAssociations,
			boolean commEstablishedMode, IMicrolinkUpdate theUpdateObject, IMicroLinkUpdatablePublicDataCache modelUpdatedData)
	{
		if(theLogger.isDebugEnabled()){
			theLogger.debug("CommunicationStateDO.reset() - called, theCommEstablishedMode = " + theCommEstablishedMode); //$NON-NLS-1$
		}
		theNoCommYetFlag=true; 
		theCommEstablishedMode=commEstablishedMode;
		// Registers without any check, unlike the base reset, which first requires the usage to be
		// present in the snapshot.
		theUsageAssociations.put((String)kObjectId.toString(),this);
	}
	
	@Override
	public void update(IMicrolinkUpdate theUpdateObject, IMicroLinkUpdatablePublicDataCache updatableCache)
	{
		int commState=theUpdateObject.getCommState();
		if(theCommEstablishedMode || theNoCommSupportFlag) 
		{
			// Raw input values differ from the stored ones: input 3 stores 0 (established), and
			// input 2 stores 2 or 3. Example after reset: input 2 stores no-device (2); then 3
			// stores established (0) and clears the flag; then 2 again stores lost (3).
			switch (commState) 
			{
				// no device yet, or communication lost after it was established
				case 2:
					if(theNoCommYetFlag){
						updatableCache.setCommStateValue(new ReasonStateValue(kNoDeviceStateValue,kUnknownReasonValue));
					}
					else{
						updatableCache.setCommStateValue(new ReasonStateValue(kLostStateValue,kUnknownReasonValue));
					}
					break;
				// communication established
				case 3:
					updatableCache.setCommStateValue(kEstablishedReasonStateValue);
					theNoCommYetFlag=false;
					break;
				// Any other raw state, including 0 and 1, stores unknown (1) with reason 0 and
				// leaves the flag as it was.
				default:
					if(theLogger.isDebugEnabled()){
						theLogger.debug("IMicrolinkUpdate.kCommStateUnknown"); //$NON-NLS-1$
					}
					updatableCache.setCommStateValue(kUnknownReasonStateValue);
					break;
			}
		}
	}

}
