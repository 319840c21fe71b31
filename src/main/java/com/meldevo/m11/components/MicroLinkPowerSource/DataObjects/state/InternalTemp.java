/*
 * Tracks the battery's internal temperature against a warning threshold and a higher critical
 * threshold, turning changes into warning, exceeded and back-in-range events. dataChangeNotify
 * routes temperature updates to processTempChange and threshold updates to processThresholdChange.
 * Both refresh the cached Float values and then call checkViolations, which moves a three-state
 * machine (normal, warning, fault) held in isInWarning and isInFault. Thresholds not yet known are
 * fetched from the power source when the temperature changes. getData exposes the warning and
 * fault flags under two oids once a temperature has been seen.
 */
package com.meldevo.m11.components.MicroLinkPowerSource.DataObjects.state;

import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.datasource.GetResult;
import com.meldevo.m11.arch.event.Event;
import com.meldevo.m11.components.MicroLinkPowerSource.BaseStateDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.Exceptions.NotInitializedException;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IPowerSourceDataSource;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IReadableDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IStateDataObject;
import com.meldevo.m11.debug.M11Debug;
import com.meldevo.m11.ds.events.flexEvents.powerSource.temperature.InternalTemperatureExceeded;
import com.meldevo.m11.ds.events.flexEvents.powerSource.temperature.InternalTemperatureInRange;
import com.meldevo.m11.ds.events.flexEvents.powerSource.temperature.InternalTemperatureWarning;
import com.meldevo.m11.ds.powersource.battery.InternalBatteryTemp;
import com.meldevo.m11.ds.powersource.device.HiInternalTempThreshold;
import com.meldevo.m11.ds.powersource.device.InternalBatteryTempExceeded;
import com.meldevo.m11.ds.powersource.device.InternalBatteryTempWarning;
import com.meldevo.m11.ds.powersource.device.InternalTempWarningThreshold;

import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class InternalTemp extends BaseStateDataObject
                          implements IReadableDataObject, IStateDataObject {

	private static final Logger logger = LogManager.getLogger(InternalTemp.class);

	private IPowerSourceDataSource thePowerSource;

	/**
	 * Cached temperature and thresholds stay null until first known; the isHiExceeded, isWarning
	 * and isNormal checks treat a null as not met.
	 */
	private Float theCachedTemp = null;
	private Float theCachedWarningThreshold = null;
	private Float theCachedHiThreshold = null;
	
	/**
	 * Never both TRUE: each transition in checkViolations leaves at most one set, so the pair
	 * encodes normal, warning or fault.
	 */
	private Boolean isInWarning = Boolean.FALSE;
	private Boolean isInFault = Boolean.FALSE;
	
	/**
	 * Last emitted event, handed to undoLastEvent on the next transition.
	 */
	private Event theLastEvent = null;
	
	private static final ObjectId kFaultEventId = InternalTemperatureExceeded.kOid;
	private static final ObjectId kWarningEventId = InternalTemperatureWarning.kOid;
	private static final ObjectId kNormalEventId = InternalTemperatureInRange.kOid;
	
	private static final ObjectId kInternalTempId = InternalBatteryTemp.kOid;
	private static final ObjectId kWarningTempThresholdId = InternalTempWarningThreshold.kOid;
	private static final ObjectId kHiTempThresholdId = HiInternalTempThreshold.kOid;

	private static final String kDataObjectName =  "InternalTemp";
	private static final ObjectId kObjectId1 = InternalBatteryTempExceeded.kOid;
	private static final ObjectId kObjectId2 = InternalBatteryTempWarning.kOid;
	private static final String kWarningTemp = "WarningTemp";
	private static final String kHiTemp = "HiTemp";

	public InternalTemp(IPowerSourceDataSource aPowerSource) {
		this.thePowerSource = aPowerSource;
        setDataObjectName(kDataObjectName);
		addSupportedOid(kObjectId1);
		addSupportedOid(kObjectId2);
	}

	public Vector dataChangeNotify(ObjectId id, Object value) {
		
		Vector eventVector = new Vector();
		
		if (id != null) {
			if (id.equals(kInternalTempId)) {
				// The value is cast to Float, so these three ids must carry Float values.
				eventVector.addAll(processTempChange((Float) value));
			}
			else if (id.equals(kWarningTempThresholdId)) {
				eventVector.addAll(processThresholdChange((Float) value,kWarningTemp));
			}
			else if (id.equals(kHiTempThresholdId)) {
				eventVector.addAll(processThresholdChange((Float) value,kHiTemp));
			}
		}
		return eventVector;
	}
	
	private Vector processTempChange(Float theNewTemperature) {

		Vector eventVector = new Vector();

		// An unchanged temperature produces no events and no threshold fetch.
		if ((theCachedTemp == null) || (!theCachedTemp.equals(theNewTemperature))) {
			
			// Missing thresholds are read through getNonCached; an error result or any exception
			// leaves them null, to be tried again on the next changed temperature.
			if (theCachedHiThreshold == null) {
				try {
					GetResult hiTempThresholdResult = this.thePowerSource.getNonCached(kHiTempThresholdId);
					if (!hiTempThresholdResult.hasError()) {
						theCachedHiThreshold = (Float) hiTempThresholdResult.getValue();
					}
				}
				catch (Exception ex) {
					
				}
			}
			
			if (theCachedWarningThreshold == null) {
				try {
					GetResult warningTempThresholdResult = this.thePowerSource.getNonCached(kWarningTempThresholdId);
					if (!warningTempThresholdResult.hasError()) {
						theCachedWarningThreshold = (Float) warningTempThresholdResult.getValue();
					}
				}
				catch (Exception ex) {
					
				}
			}
			// The temperature is cached before checkViolations, which reads it through the is*
			// helpers.
			theCachedTemp = theNewTemperature.floatValue();
			eventVector.addAll(checkViolations());
		}
		
		return eventVector;
	}
	
	private Vector processThresholdChange(Float theNewValue, String theTempRangeType) {
		
		Vector eventVector = new Vector();
		
		// Each block compares the new value against its own cached threshold and only updates when
		// the range type matches, so a call changes at most one threshold and runs checkViolations
		// at most once.
		if ((theCachedHiThreshold == null) || (!theCachedHiThreshold.equals(theNewValue))) {
			if (theTempRangeType.equals(kHiTemp)) {
				theCachedHiThreshold = theNewValue.floatValue();
				eventVector.addAll(checkViolations());
			}
		}
		
		if ((theCachedWarningThreshold == null) || (!theCachedWarningThreshold.equals(theNewValue))) {
			if (theTempRangeType.equals(kWarningTemp)) {
				theCachedWarningThreshold = theNewValue.floatValue();
				eventVector.addAll(checkViolations());
			}
		}
				
		return eventVector;
		
	}

	/**
	 * Applies at most one transition per call, the first matching branch winning. With warning 45
	 * and hi 60: from normal, 50 gives a warning event; 65 gives a fault event, directly or via
	 * warning; then 50 drops back to warning and 40 to a normal event. Returning to normal needs a
	 * known warning threshold.
	 */
	private Vector checkViolations() {

		Vector eventVector = new Vector();
		Event newEvent = null;

        if (!isInFault && !isInWarning && isWarning() ) {
			logger.warn("Internal temperature {} exceeds warning threshold {}", theCachedTemp, theCachedWarningThreshold);
            isInWarning = Boolean.TRUE;
			undoLastEvent(eventVector, this.theLastEvent);
            newEvent = makeEvent(kWarningEventId);
            eventVector.addElement(newEvent);
            this.theLastEvent = newEvent;
        }
        else if (!isInFault && isInWarning && isHiExceeded() ) {
			logger.warn("Internal temperature {} exceeds critical threshold {}", theCachedTemp, theCachedHiThreshold);
            isInFault = Boolean.TRUE;
            isInWarning = Boolean.FALSE;
			undoLastEvent(eventVector, this.theLastEvent);
            newEvent = makeEvent(kFaultEventId);
            eventVector.addElement(newEvent);
            this.theLastEvent = newEvent;
        }
        else if (!isInFault && !isInWarning && isHiExceeded() ) {
			logger.warn("Internal temperature {} exceeds critical threshold {}", theCachedTemp, theCachedHiThreshold);
            isInFault = Boolean.TRUE;
			undoLastEvent(eventVector, this.theLastEvent);
            newEvent = makeEvent(kFaultEventId);
            eventVector.addElement(newEvent);
            this.theLastEvent = newEvent;
        }
        else if (!isInFault && isInWarning && isNormal()) {
			logger.info("Internal temperature {} is back to normal", theCachedTemp);
            isInWarning = Boolean.FALSE;
			undoLastEvent(eventVector, this.theLastEvent);
            newEvent = makeEvent(kNormalEventId);
            eventVector.addElement(newEvent);
            this.theLastEvent = newEvent;
        }
        else if (isInFault && !isInWarning && isWarning() ) {
			logger.warn("Internal temperature {} exceeds warning threshold {}", theCachedTemp, theCachedWarningThreshold);
            isInFault = Boolean.FALSE;
            isInWarning = Boolean.TRUE;
			undoLastEvent(eventVector, this.theLastEvent);
            newEvent = makeEvent(kWarningEventId);
            eventVector.addElement(newEvent);
            this.theLastEvent = newEvent;
        }
        else if (isInFault && !isInWarning && isNormal()) {
			logger.info("Internal temperature {} is back to normal", theCachedTemp);
            isInFault = Boolean.FALSE;
			undoLastEvent(eventVector, this.theLastEvent);
            newEvent = makeEvent(kNormalEventId);
            eventVector.addElement(newEvent);
            this.theLastEvent = newEvent;
        }

		return eventVector;
	}
	
	private boolean isHiExceeded() {
		boolean hiExceeded = false;
		if (theCachedHiThreshold != null) {
			// At or above the hi threshold counts as exceeded; e.g. 60.0 against 60.0 is true.
			if ((theCachedTemp != null) && (theCachedTemp >= theCachedHiThreshold)) {
				hiExceeded = true;
			}
		}
		
		return hiExceeded;
	}
	
	private boolean isWarning() {
		boolean isWarning = false;
		
		// The warning band is warning <= temp < hi; when hi is unknown, isHiExceeded is false and
		// only the warning threshold decides.
		if (!isHiExceeded() && (theCachedWarningThreshold != null)) {
			if ((theCachedTemp != null) && (theCachedTemp >= theCachedWarningThreshold)) {
				isWarning = true;
			}
		}
		
		return isWarning;
	}
	
	private boolean isNormal() {
		boolean isNormal = false;
		if (theCachedWarningThreshold != null) {
			// Strictly below warning is normal; with warning 45, 45.0 is still warning and 44.9 is
			// normal.
			if ((theCachedTemp != null) && (theCachedTemp < theCachedWarningThreshold)) {
				isNormal = true;
			}
		}
		
		return isNormal;
	}
	
	public GetResult getData(ObjectId nextOid, int position) throws InvalidObjectIdException,
	                                                                NotInitializedException {
		
		if (!supportsOid(nextOid)) {
			if (M11Debug.Development) M11Debug.log("InternalTemp invalid oid exception");
			throw new InvalidObjectIdException();
		}
		
		GetResult result = new GetResult();

		switch (position) {
			case 0:
				if (theCachedTemp != null) {
					// Position 0 answers the warning oid with isInWarning and the exceeded oid
					// with isInFault, and throws until a temperature has been cached.
					result.setValue(kObjectId2.equals(nextOid) ? isInWarning : isInFault);
				}
				else {
					throw new NotInitializedException();
				}
				break;
			case 1:
				// Availability at position 1 follows whether any temperature has been cached.
				result.setValue((null == theCachedTemp) ? kNotAvailable : kAvailable);
				break;
			default:
				result.setError();
				break;
		}

		return result;
	}
}
