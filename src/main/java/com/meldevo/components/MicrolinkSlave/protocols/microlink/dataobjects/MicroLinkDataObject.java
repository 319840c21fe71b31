/*
 * Base data object that binds one MicroLink usage id to a usage descriptor and copies that usage's
 * snapshot value into the public data cache. reset decides whether the usage is present; if so, it
 * registers the object in the association map and keeps its Usage. update then converts the raw
 * char snapshot through whichever descriptor type matches and stores the result under the usage
 * id. Both steps act only while the comm-established mode from the last reset, or the no-comm
 * support flag, is set. Writes are refused by default.
 */
package com.meldevo.components.MicrolinkSlave.protocols.microlink.dataobjects;

import com.meldevo.components.MicrolinkSlave.Interfaces.IMicroLinkUpdatablePublicDataCache;
import com.meldevo.components.MicrolinkSlave.Interfaces.UsageObjects.IBinaryPointIntegerDescriptor;
import com.meldevo.components.MicrolinkSlave.Interfaces.UsageObjects.IBitFieldDescriptor;
import com.meldevo.components.MicrolinkSlave.Interfaces.UsageObjects.IEnumerationDescriptor;
import com.meldevo.components.MicrolinkSlave.Interfaces.UsageObjects.IStringDescriptor;
import com.meldevo.components.MicrolinkSlave.Interfaces.UsageObjects.IUsageData;
import com.meldevo.components.MicrolinkSlave.Interfaces.UsageObjects.IUsageDescriptor;
import com.meldevo.components.MicrolinkSlave.protocols.microlink.IMicroLinkDataObject;
import com.meldevo.components.MicrolinkSlave.stubs.ObjectId;
import com.meldevo.lib.microlink.SlaveEngine;
import com.meldevo.lib.microlink.Usage;
import com.meldevo.lib.microlink.interfaces.IMicrolinkUpdate;

import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MicroLinkDataObject implements IMicroLinkDataObject
{
	private static final Logger theLogger = LogManager.getLogger(MicroLinkDataObject.class);

	/**
	 * Returned by setValue to mean the usage cannot be written; a subclass that allows writes must
	 * override setValue.
	 */
	public static final int kNonWritable = -13;

	protected boolean theNoCommSupportFlag;
	protected String theUsageId;
	protected Usage theUsage;
	protected IUsageDescriptor theUsageDescriptor;
	/**
	 * Set only in reset and read by update and isFqunSupported, so without the no-comm flag
	 * nothing is stored until a reset has set it.
	 */
	protected boolean theCommEstablishedMode;
	
	public MicroLinkDataObject(String fqun, boolean noCommSupportFlag,IUsageDescriptor usageDescriptor)
	{
		theUsageId=fqun;
		theNoCommSupportFlag=noCommSupportFlag;
		theUsageDescriptor=usageDescriptor;
	}

	@Override
	public void reset(Map<String, IMicroLinkDataObject> theUsageAssociations,
			boolean commEstablishedMode,IMicrolinkUpdate theUpdateObject,IMicroLinkUpdatablePublicDataCache modelUpdatedData)
	{
		// Must be stored before isFqunSupported runs, because that check reads this mode.
		theCommEstablishedMode=commEstablishedMode;
		if(isFqunSupported(theUpdateObject))
		{
			theUsageAssociations.put((String)theUsageId,this);
			theUsage=theUpdateObject.getUsage(theUsageId);
		}
		else
		{
			// Clears a Usage left from an earlier reset, so an unsupported usage keeps no old
			// handle; such an object is also not put in the association map.
			theUsage=null;
		}
	}

	@Override
	public void update(IMicrolinkUpdate theUpdateObject,IMicroLinkUpdatablePublicDataCache modelUpdatedData)
	{
		if(theCommEstablishedMode || theNoCommSupportFlag)
		{
			// The snapshot is read again on every update, so a usage that is missing from this
			// update's snapshot is logged and skipped rather than stored.
			char[] updateValue=theUpdateObject.getSnapshotValue(theUsageId);
			if(updateValue!=null)
			{
				try
				{
					IUsageData usageData=null;
					// Descriptor types are tried in this order, and the first match builds the
					// data. A descriptor of none of these types leaves usageData null, so nothing
					// is written to the cache.
					if(theUsageDescriptor instanceof IStringDescriptor)
					{
						usageData=((IStringDescriptor)theUsageDescriptor).createUsageData(updateValue);
					}
					else if(theUsageDescriptor instanceof IBinaryPointIntegerDescriptor)
					{
						usageData=((IBinaryPointIntegerDescriptor)theUsageDescriptor).createUsageData(updateValue);
					}
					else if(theUsageDescriptor instanceof IBitFieldDescriptor)
					{
						usageData=((IBitFieldDescriptor)theUsageDescriptor).createUsageData(updateValue);
					}
					else if(theUsageDescriptor instanceof IEnumerationDescriptor)
					{
						usageData=((IEnumerationDescriptor)theUsageDescriptor).createUsageData(updateValue);
					}
					if(usageData!=null)
					{
						modelUpdatedData.setValue(theUsageId,usageData);
					}
				}
				catch(Exception e)
				{
					// Conversion failures are swallowed and show only at debug level; nothing is
					// stored for this usage on this update.
					if(theLogger.isDebugEnabled()){
						theLogger.debug(theUsageId+": problem translating from uLink, Exception: "+e);
					}
				}

			}
			else
			{
				if(theLogger.isDebugEnabled()){
					theLogger.debug(theUsageId+": problem translating from uLink. Null update value.");
				}
			}
		}
	}

	/**
	 * Default implementation - nothing is writable
	 */
	@Override
	public int setValue(SlaveEngine theSlaveEngine, Object data)
	{
		return MicroLinkDataObject.kNonWritable;
	}

	/**
	 * A usage counts as supported only in established or no-comm mode, and then only if its id is
	 * empty or the update object has a non-null snapshot value for it. A null update object makes
	 * any non-empty id unsupported.
	 */
	protected boolean isFqunSupported(IMicrolinkUpdate theUpdateObject)
	{
		boolean supportedFlag = false;
		if(theCommEstablishedMode || theNoCommSupportFlag)
		{
			if("".equals(theUsageId) ||
					(theUpdateObject!=null && 
					theUpdateObject.getSnapshotValue(theUsageId)!=null))
			{
				supportedFlag = true;
			}
			else
			{
				if(theLogger.isDebugEnabled()){
					theLogger.debug(theUsageId+": Usage not supported by this device");
				}
			}
		}
		return supportedFlag;
	}

	/**
	 * Object ids and numeric code tables for the communication group; CommunicationStateDO takes
	 * its object id from here.
	 */
	public static class communication 
	{

		public static class Group 
		{
			public static final ObjectId kOid = new ObjectId("3.1.2");
		}

		public static class CommunicationState 
		{
			/**
			 * CommunicationStateDO stores its own literals 0 to 3, which equal the first four of
			 * these codes in value.
			 */
			public static final int kEstablished = 0;
			public static final int kUnknown = 1;
			public static final int kNotPresent = 2;
			public static final int kNoComm = 3;
			public static final int kLostWhileOnBattery = 4;

			/**
			 * Reason codes paired with a state; CommunicationStateDO always pairs its states with
			 * reason 0.
			 */
			public static final int kNoCommReasonUnknown = 0;
			public static final int kNoCommReasonTimeout = 1;
			public static final int kNoCommReasonBadPortId = 2;
			public static final int kNoCommReasonLockedPort = 3;
			public static final int kNoCommReasonFailedPortOpen = 4;
			public static final int kNoCommReasonFailedPortCfg = 5;
			public static final int kNoCommReasonFailedAuth = 6;
			/**
			 * Added to represent the native library for HID USB has not been found
			 */
			public static final int kNoCommReasonNoNativeLibrary = 7;
			/**
			 * Represents a connected device that does not support the required commands.
			 */
			public static final int kNoCommReasonUnsupportedDevice = 8;
			/**
			 * Represents a device whose running firmware version is not supported
			 * by this version of Microlink.
			 */
			public static final int kNoCommReasonUnsupportedVersion = 9;
			/**
			 * Represents a device that is present but does not support the commands
			 * required to get Power Tracking information.
			 */
			public static final int kNoCommReasonNoPT = 10;

			private static final String kUniqueOid = "1"; //$NON-NLS-1$
			/**
			 * Built by concatenating Group's ObjectId, ".", and "1", so it depends on ObjectId's
			 * string form.
			 */
			public static final ObjectId kOid = new ObjectId(Group.kOid + "."	+ kUniqueOid); //$NON-NLS-1$
		}
	}

}
