/*
 * Raises and clears a FrequentUndervoltage smart event based on how often SmartBoostEnabled
 * activations occur. It counts the stored activation timestamps that fall inside a short window
 * and a long window, both ending at the current time. processEvent records each activation, raises
 * the event when either count reaches its max threshold, and clears it once both counts fall below
 * their min thresholds. A checkSmartEventStatus event only retries the clear, so the event can
 * lapse with time alone, and setValue clears it on request. The history and the inherited
 * theEventActiveStatus flag are shared by these paths, and the thresholds are loaded once in the
 * constructor.
 */
package com.meldevo.m11.components.SmartEventHandler.EventRules;

import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.component.ComponentID;
import com.meldevo.m11.arch.datasource.IDataSource;
import com.meldevo.m11.arch.event.Event;
import com.meldevo.m11.arch.storage.IPermanentStorage;
import com.meldevo.m11.components.SmartEventHandler.EventFormatter;
import com.meldevo.m11.ds.Consolidator.SmartEvents.ConfirmFrequentUndervoltage;
import com.meldevo.m11.ds.events.flexEvents.powerSource.utilityLineStatus.SmartBoostEnabled;
import com.meldevo.m11.ds.events.internalEvents.checkSmartEventStatus;
import com.meldevo.m11.ds.events.smartEvents.FrequentUndervoltage;

import java.util.Date;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FrequentUndervoltageRule extends BaseEventRule implements
		IEventRule {

	private static Logger logger = LogManager
			.getLogger(FrequentUndervoltageRule.class);

	private static final ComponentID kComponentID = new ComponentID(
			"FrequentUnderVoltage");

	private static final String kShortMaxThreshold = "ShortMaxThreshold";
	private static final String kShortMinThreshold = "ShortMinThreshold";
	private static final String kLongMaxThreshold = "LongMaxThreshold";
	private static final String kLongMinThreshold = "LongMinThreshold";
	private static final String kShortTimePeriod = "ShortTimePeriod";
	private static final String kLongTimePeriod = "LongTimePeriod";

	private static final int kShortMaxThresholdDefault = 5;
	private static final int kShortMinThresholdDefault = 2;
	private static final int kLongMaxThresholdDefault = 15;
	private static final int kLongMinThresholdDefault = 7;
	private static final long kShortPeriodDefault = 86400000L; // 1 DAY in ms
	private static final long kLongPeriodDefault = 7 * kShortPeriodDefault; // 7
																			// DAYS
																			// in
																			// ms

	private Long theShortTimePeriod;
	/**
	 * The window lengths, in milliseconds, and the four count thresholds are loaded by
	 * initalizeThresholds; a max threshold raises the event and the lower min threshold clears it,
	 * so counts between the two leave the state unchanged.
	 */
	private Long theLongTimePeriod;
	private Integer theShortMaxThreshold;
	private Integer theShortMinThreshold;
	private Integer theLongMaxThreshold;
	private Integer theLongMinThreshold;

	private static final String kRuleName = "FrequentUndervoltage";
	/**
	 * Holds timestamps of active SmartBoostEnabled events; it stays null until the first such
	 * event arrives and is only appended to, so older entries drop out of each window as time
	 * passes.
	 */
	private Vector<Date> history = null;

	public FrequentUndervoltageRule(IPermanentStorage permanentStorage) {
		super(permanentStorage);
		initalizeThresholds();
	}

	@Override
	public synchronized Vector<Event> processEvent(Event event) {

		Vector<Event> eventsFired = new Vector<Event>();
		Event fevent = null;
		if (event.getObjectId().equals(SmartBoostEnabled.kOid)) {
			logger.debug("SmartBoostEnabled");
			if (null == history) {
				history = new Vector<Date>();
				// On the first boost event the inactive state is passed to addEvent before any
				// raise can happen.
				addEvent(kComponentID, false);
			}

			if (event.isActive()) {
				// Only activations are recorded, but an inactive notification still runs the
				// checks below against the existing history.
				history.add(event.getTimestamp());
			}

			// With defaults, five activations within the last day or fifteen within the last week
			// raise the event; the active flag keeps it from firing twice.
			if (isFrequentUndervoltage(history) && false == theEventActiveStatus) {
				System.out.println("Creating event for freq under voltage");
				fevent = new Event(FrequentUndervoltage.kOid, true,
						EventFormatter.getEventFormatter());
				eventsFired.add(fevent);
				addEvent(kComponentID, true);
				theEventActiveStatus = true;



			} else if (theEventActiveStatus
					&& isReturnedFromFrequentUndervoltage(history)) {
				// Clearing needs both windows below their min thresholds: with defaults, at most
				// one activation in the last day and at most six in the last week.
				System.out
						.println("Creating event for coming off freq under voltage");
				fevent = new Event(FrequentUndervoltage.kOid, false,
						EventFormatter.getEventFormatter());
				eventsFired.add(fevent);
				addEvent(kComponentID, false);
				theEventActiveStatus = false;
			}
		} else if (event.getObjectId().equals(checkSmartEventStatus.kOid)) {
			logger.debug("checkSmartEventStatus");

			// A null history means no boost was ever seen, so there is nothing to clear; this
			// periodic check lets an active event clear without a new boost.
			if (null != history
					&& theEventActiveStatus
					&& isReturnedFromFrequentUndervoltage(history)) {
				logger.debug("Creating event for coming off freq under voltage");
				fevent = new Event(FrequentUndervoltage.kOid, false,
						EventFormatter.getEventFormatter());
				eventsFired.add(fevent);
				addEvent(kComponentID, false);
				theEventActiveStatus = false;
			}



		}

		return eventsFired;
	}

	@Override
	public String getRuleName() {
		return kRuleName;
	}

	@Override
	public Vector<ObjectId> getSupportedOids() {
		Vector<ObjectId> vect = new Vector<ObjectId>();
		vect.add(FrequentUndervoltage.kOid);
		vect.add(ConfirmFrequentUndervoltage.kOid);
		return vect;
	}

	@Override
	public void setDataSource(IDataSource datasource) {

	}

	@Override
	public Event setValue(ObjectId oid) throws InvalidObjectIdException,
			InvalidValueException {
		Event fevent = null;

		// Any oid other than the confirmation is rejected before the state is touched.
		if (oid.equals(ConfirmFrequentUndervoltage.kOid) == false) {
			throw new InvalidObjectIdException();
		}
		// If there is no active smart event, then throw the value as invalid
		// since there is nothing to drop.

		if (theEventActiveStatus == false) {
			throw new InvalidValueException();
		}
		// The clearing event is returned rather than queued, and history is left as it is, so the
		// next activation can raise the event again if the counts still reach a max threshold.
		fevent = new Event(FrequentUndervoltage.kOid, false,
				EventFormatter.getEventFormatter());
		addEvent(kComponentID, false);
		theEventActiveStatus = false;

		return fevent;

	}

	private boolean isFrequentUndervoltage(Vector history) {

		boolean state = false;
		// Window start points come from the current clock, not from the event timestamp; compareTo
		// > 0 excludes a timestamp that lies exactly on the boundary.
		Date dateBefore = new Date(new Date().getTime()
				- this.theShortTimePeriod);
		Date dateBefore2 = new Date(new Date().getTime()
				- this.theLongTimePeriod);
		int shortCounter = 0;
		int longCounter = 0;

		for (Date value : (Vector<Date>) history) {

			if (value.compareTo(dateBefore) > 0) {
				shortCounter++;
			}
			if (value.compareTo(dateBefore2) > 0) {
				longCounter++;
			}
		}

		// Either window reaching its max is enough: 3 activations in the last day but 15 in the
		// last week still raise the event with defaults.
		if ((shortCounter >= this.theShortMaxThreshold)
				|| (longCounter >= this.theLongMaxThreshold))
			state = true;
		logger.debug("isFrequentlyUnderVoltage:" + state);
		return state;

	}

	private boolean isReturnedFromFrequentUndervoltage(Vector history) {
		boolean state = false;
		Date dateBefore = new Date(new Date().getTime()
				- this.theShortTimePeriod);
		Date dateBefore2 = new Date(new Date().getTime()
				- this.theLongTimePeriod);
		int shortCounter = 0;
		int longCounter = 0;

		for (Date value : (Vector<Date>) history) {
			if (value.compareTo(dateBefore) > 0) shortCounter++;
			if (value.compareTo(dateBefore2) > 0) longCounter++;
		}

		// Both windows must be under their min: 1 activation in the last day but 7 in the last
		// week does not clear with defaults.
		if ((shortCounter < this.theShortMinThreshold)
				&& (longCounter < this.theLongMinThreshold))
			state = true;

		logger.debug("isReturnedFromFrequentlyUndervoltage:" + state);
		return state;
	}

	/**
	 * Each setting is read on its own; any exception from storage, including a failed cast when
	 * the stored value has another type, falls back to that setting's default while the others
	 * keep their stored values.
	 */
	private void initalizeThresholds() {

		try {
			theShortMaxThreshold = (Integer) thePermanentStorage.readData(
					kComponentID, kShortMaxThreshold);
		} catch (Exception e1) {
			theShortMaxThreshold = kShortMaxThresholdDefault;
		}

		try {
			theShortMinThreshold = (Integer) thePermanentStorage.readData(
					kComponentID, kShortMinThreshold);
		} catch (Exception e1) {
			theShortMinThreshold = kShortMinThresholdDefault;
		}

		try {
			theLongMaxThreshold = (Integer) thePermanentStorage.readData(
					kComponentID, kLongMaxThreshold);
		} catch (Exception e1) {
			theLongMaxThreshold = kLongMaxThresholdDefault;
		}

		try {
			theLongMinThreshold = (Integer) thePermanentStorage.readData(
					kComponentID, kLongMinThreshold);
		} catch (Exception e1) {
			theLongMinThreshold = kLongMinThresholdDefault;
		}

		try {
			theShortTimePeriod = (Long) thePermanentStorage.readData(
					kComponentID, kShortTimePeriod);
		} catch (Exception e1) {
			theShortTimePeriod = kShortPeriodDefault;
		}

		try {
			theLongTimePeriod = (Long) thePermanentStorage.readData(
					kComponentID, kLongTimePeriod);
		} catch (Exception e1) {
			theLongTimePeriod = kLongPeriodDefault;
		}

		logger.debug("Thresholds:" + theShortMaxThreshold + ","
				+ theShortMinThreshold + "," + theLongMaxThreshold + ","
				+ theLongMinThreshold + "," + theShortTimePeriod + ","
				+ theLongTimePeriod);

	}
}
