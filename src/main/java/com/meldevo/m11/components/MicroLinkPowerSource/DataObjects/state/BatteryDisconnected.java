/*
 * Turns battery-present changes into battery disconnect and reconnect events, and serves the
 * resulting disconnected flag for reads. dataChangeNotify keeps theCachedValue as the inverse of
 * the last battery-present value and emits an event only when that flag flips. getData reports the
 * flag at position 0 and its availability at position 1.
 */
package com.meldevo.m11.components.MicroLinkPowerSource.DataObjects.state;

import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.datasource.Availability;
import com.meldevo.m11.arch.datasource.GetResult;
import com.meldevo.m11.arch.event.Event;
import com.meldevo.m11.components.MicroLinkPowerSource.BaseStateDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.Exceptions.NotInitializedException;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IPowerSourceDataSource;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IReadableDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IStateDataObject;
import com.meldevo.m11.ds.events.flexEvents.powerSource.battery.BatteryReconnected;
import com.meldevo.m11.ds.powersource.state.BatteryPresent;

import java.util.Vector;

public class BatteryDisconnected extends BaseStateDataObject
                                 implements IReadableDataObject, IStateDataObject {

	private IPowerSourceDataSource thePowerSourceDataSource;
	private final static ObjectId kBatteryPresentId = BatteryPresent.kOid;
	private final static ObjectId kDisconnectEventId = com.meldevo.m11.ds.events.flexEvents.powerSource.battery.BatteryDisconnected.kOid;
    private final static ObjectId kReconnectEventId = BatteryReconnected.kOid;
    private final static int kBatteryDisconnectedMask = 0x0020;
	/**
	 * TRUE means disconnected, so this holds the inverse of BatteryPresent. Starting at FALSE, a
	 * first false report yields a disconnect event and a first true report yields nothing.
	 */
	private Boolean theCachedValue = Boolean.FALSE;
	/**
	 * Most recent event emitted, passed to undoLastEvent before the next one is made.
	 */
	private Event theLastEvent = null;

	
	private final static String kDataObjectName =  "BatteryDisconnected";
	private static final ObjectId kObjectId = com.meldevo.m11.ds.powersource.battery.BatteryDisconnected.kOid;

	public BatteryDisconnected(IPowerSourceDataSource aPowerSourceDataSource) {
		this.thePowerSourceDataSource = aPowerSourceDataSource;
        setDataObjectName(kDataObjectName);
		addSupportedOid(kObjectId);
	}
	
	public GetResult getData(ObjectId id, int pos) throws InvalidObjectIdException, NotInitializedException {

		// Only the battery-disconnected oid is served; a null or any other id is rejected before a
		// result is built.
		if ((null == id) || (!id.equals(kObjectId))) {
			throw new InvalidObjectIdException();
		}
		
		GetResult result = new GetResult();

		switch (pos) {
			case 0:
				if (null != theCachedValue) {
					result.setValue(this.theCachedValue);
				}
				else {
					throw new NotInitializedException();
				}
				break;
            case 1:
                // Position 1 reports availability, true whenever a value is cached.
                result.setValue(new Availability(theCachedValue != null));
                break;
			default:
				// Positions other than 0 and 1 return an error result rather than throwing.
				result.setError();
				break;
		}

		return result;
	}

	public Vector dataChangeNotify(ObjectId id, Object value) {
		
		Vector eventVector = new Vector();
		Event event = null;

		// Other ids, or a non-Boolean value, return an empty vector and leave state unchanged.
		if (id.equals(kBatteryPresentId)) {
            if ((value instanceof Boolean)) {
                Boolean newValue = (Boolean) value;
                // A false report acts only while not already disconnected, so present=false twice
                // in a row yields one disconnect event; likewise true acts only while
                // disconnected.
                if ((newValue.booleanValue() == false) && ((theCachedValue == null) || 
                   (!theCachedValue.booleanValue()))) {
                    undoLastEvent(eventVector, this.theLastEvent);
                    event = makeEvent(kDisconnectEventId);
                    eventVector.addElement(event);
                    theLastEvent = event;
                    theCachedValue = Boolean.TRUE;
                } else if ((newValue.booleanValue() == true) && (theCachedValue != null) &&
                   (theCachedValue.booleanValue())) {
                    undoLastEvent(eventVector, this.theLastEvent);
                    event = makeEvent(kReconnectEventId);
                    eventVector.addElement(event);
                    theLastEvent = event;
                    theCachedValue = Boolean.FALSE;
                }
            }
        }

		return eventVector;
	}

}
