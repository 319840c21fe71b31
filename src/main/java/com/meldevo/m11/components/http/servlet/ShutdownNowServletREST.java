/*
 * Handles AJAX posts from the shutdown page by either scheduling a shutdown or cancelling a
 * pending one, always answering with one JSON-quoted status string. doPost first checks UPS
 * communication, then uses the capabilities model to pick one of two paths. The full path sends a
 * command with the target outlets and an optional restart delay. The simple-signalling path sends
 * only the start delay. Delay parameters become seconds through getShutdownDelay or
 * getWakeupDelay, both feeding getTimeInSeconds, and each handler begins by counting down the
 * caller's lock-out.
 */
package com.meldevo.m11.components.http.servlet;

import com.meldevo.datamodel.DataModelException;
import com.meldevo.datamodel.DataModelRegistry;
import com.meldevo.datamodel.IOutletSystem;
import com.meldevo.datamodel.IShutdownHandler;
import com.meldevo.datamodel.IUPSCapabilities;
import com.meldevo.datamodel.IUPSStatus;
import com.meldevo.datamodel.OutletDelayException;
import com.meldevo.m11.components.MicroLinkPowerSource.DataModels.M11UserInformation;
import com.meldevo.m11.ds.services.picard.InverterShutoffType;
import com.meldevo.m11.ds.services.picard.ShutdownNow;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONObject;

/**
 * Rest/AJAX servlet to issue a shutdown now command to the data model and to cancel a pending shutdown now.
 * This is REST version for shutdown page
 * 
 **/
public class ShutdownNowServletREST extends PCBEServlet {

	private static Logger logger = LogManager.getLogger(ShutdownNowServletREST.class);

	private static final int SECONDS_PER_DAY = 86400;
	private static final int SECONDS_PER_HOUR = 3600;

	private static final String PARAM_UPS_TURNOFF = "upsturnoff";
	private static final String PARAM_DELAY_DAYS = "delayDays";
	private static final String PARAM_DELAY_HOURS = "delayHours";
	private static final String PARAM_DELAY_MINUTES = "delayMinutes";
	private static final String PARAM_START_MINUTES = "startMinutes";
	private static final String PARAM_START_SECONDS = "startSeconds";
	public static final String ATTR_MIN_SHUTDOWN_DURATION_MINS = "minShutdownDurationMins";
	public static final long SHUTDOWN_NOW_SUBMIT_SLEEP=2000;

	public ShutdownNowServletREST() {
		super();
		this.setHelpPageURL("/contexthelp?index.html#context/PCSS/Shutdown_ShutdownNow");
	}

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp, Hashtable<String, String[]> parameters, LocaleData localeData)
			throws ServletException, IOException {

		// GET only counts down the lock-out for the caller; it writes no response body.
		successfulLoginDecrementLoginAttempts(req);
	}

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp, Hashtable<String, String[]> parameters, LocaleData localeData)
			throws ServletException, IOException {

		successfulLoginDecrementLoginAttempts(req);
		resp.setContentType("application/json");

		IUPSStatus upsStatus = (IUPSStatus) DataModelRegistry.getDataModel(IUPSStatus.class);
		// The asserts only run when assertions are enabled, so a missing model otherwise fails
		// later with a NullPointerException.
		assert (upsStatus != null);
		// With communication lost, no command is sent; the body is just the quoted "Comms Lost"
		// text.
		if (!upsStatus.isCommunicationEstablished())  {
			req.setAttribute("commslost", true);
			String js=JSONObject.quote("Comms Lost");
			resp.getWriter().print(js);
            
		} else {
			IShutdownHandler handler = (IShutdownHandler) DataModelRegistry.getDataModel(IShutdownHandler.class);
			assert (handler != null);
			IUPSCapabilities capabilities = (IUPSCapabilities) DataModelRegistry.getDataModel(IUPSCapabilities.class);
			assert (capabilities != null);
			IOutletSystem outletSystem = (IOutletSystem) DataModelRegistry.getDataModel(IOutletSystem.class);
			assert (outletSystem != null);
			// On this path, whether the upsturnoff parameter is present decides between shutdown
			// and cancel; its value only decides whether the UPS restarts.
			if (!capabilities.isSimpleSignalling()) {
				String upsTurnOffOption = req.getParameter(PARAM_UPS_TURNOFF);
				if (upsTurnOffOption != null) {
					// Any upsturnoff value other than "TurnOnType.delayed" keeps the UPS off with
					// a turn-on delay of zero.
					Integer inverterShutOffType = InverterShutoffType.kUPSRemainsOff;
					int inverterTurnOnDelay = 0;
					// The start delay comes from startMinutes and startSeconds here as well, not
					// from the upsturnoff value.
					int startTime = getShutdownDelay(req);
					if ("TurnOnType.delayed".equals(upsTurnOffOption)) {
						inverterShutOffType = InverterShutoffType.kUPSRestartsAfterDelay;
						inverterTurnOnDelay = getWakeupDelay(req);
					}
					ArrayList targetOutlets = outletSystem.getTargetOutlets();
					// With no target outlet list, no command is sent and an error string is
					// returned instead.
					if (targetOutlets != null) {
						ShutdownNow shutdownNow = new ShutdownNow(startTime, inverterShutOffType, inverterTurnOnDelay, targetOutlets);
						try {
							if (handler != null) {
								handler.handleShutdownNowSet(shutdownNow);
								String js=JSONObject.quote("Shutdown Requested:" + upsTurnOffOption);
								resp.getWriter().print(js);
							}
						} catch (OutletDelayException e) {
							// Failures are reported in the response body with their message, not
							// as an HTTP error status.
							String js=JSONObject.quote("OutletDelayException:" + e.getLocalizedMessage());
							resp.getWriter().print(js);
						} catch (DataModelException e) {
							String js=JSONObject.quote("Exception:"+ e.getLocalizedMessage());
							resp.getWriter().print(js);
						}
					} else {
						String js=JSONObject.quote("ERROR:  No targetOutlets");
						resp.getWriter().print(js);
					}
				} else {
					// No shutdown scenario has been selected so must be cancel
					handler.handleCancelShutdownNowSet();
					String js=JSONObject.quote("Shutdown Cancel Sent");
					resp.getWriter().print(js);
				}
			} else {
				// For simple-signalling units, the presence of startMinutes alone decides between
				// shutdown and cancel.
				String minutes = req.getParameter(PARAM_START_MINUTES);
				if (minutes == null) {
					//No delay time, cancel any ongoing shutdowns
					handler.handleCancelShutdownNowSet();
					String js=JSONObject.quote("Shutdown Cancel Sent");
					resp.getWriter().print(js);
				} else {
					//Shutdown now option selected
					ShutdownNow shutdownNow = new ShutdownNow(getShutdownDelay(req), InverterShutoffType.kUPSRemainsOff, 0);
					try {
						handler.handleShutdownNowSet(shutdownNow);
						String js=JSONObject.quote("Shutdown Requested");
						resp.getWriter().print(js);

					} catch (DataModelException d) {
						// On failure the error is only logged, so the client receives an empty
						// body.
						logger.error("IShutdownHandler.handleShutdownNowSet failed",d);
					}
				}
			}
		}
		// Reached by every branch, so each response is closed after at most one string has been
		// written.
		resp.getWriter().close();
	}

	/**
	 * Returns 0 when either parameter is missing or not numeric: Integer.valueOf throws
	 * NumberFormatException on null too, and both parts are reset. Example: startMinutes=2,
	 * startSeconds=30 gives 150; startMinutes=2 with no startSeconds gives 0.
	 */
	private int getShutdownDelay(HttpServletRequest req) {
		int days = 0;
		int hours = 0;
		int minutes = 0;
		int seconds = 0;
		try {
			minutes = Integer.valueOf(req.getParameter(PARAM_START_MINUTES));
			seconds = Integer.valueOf(req.getParameter(PARAM_START_SECONDS));
		} catch (NumberFormatException ex) {
			logger.error("Failed to read shutdown delay request parameters - using defaults",ex);
			minutes = 0;
			seconds = 0;
		}
		return getTimeInSeconds(days, hours, minutes, seconds);
	}

	/**
	 * Seconds stay 0, so the result is a whole number of minutes. Example: delayDays=1,
	 * delayHours=2, delayMinutes=3 gives 86400 + 7200 + 180 = 93780. If any of the three
	 * parameters is bad, all three fall back to 0.
	 */
	private int getWakeupDelay(HttpServletRequest req) {
		int days = 0;
		int hours = 0;
		int minutes = 0;
		int seconds = 0;
		try {
			days = Integer.valueOf(req.getParameter(PARAM_DELAY_DAYS));
			hours = Integer.valueOf(req.getParameter(PARAM_DELAY_HOURS));
			minutes = Integer.valueOf(req.getParameter(PARAM_DELAY_MINUTES));
		} catch (NumberFormatException ex) {
			logger.error("Failed to read wakeup delay request parameters - using defaults",ex);
			days = 0;
			hours = 0;
			minutes = 0;
		}
		return getTimeInSeconds(days, hours, minutes, seconds);
	}

	private int getTimeInSeconds(int days, int hours, int minutes, int seconds) {
		// Plain int arithmetic with no range check, so negative parts pass through unchanged and a
		// days value above 24855 wraps around.
		return seconds + (minutes * 60) + (hours * SECONDS_PER_HOUR) + (days * SECONDS_PER_DAY);
	}

	/**
	 * Runs at the start of both handlers, so every request that reaches them counts down the
	 * lock-out for its remote address, whatever the outcome.
	 */
	private void successfulLoginDecrementLoginAttempts(HttpServletRequest request) {
		String remoteAddress = M11UserInformation.getRemoteAddress(request);
		M11UserInformation.countDownLockOut(remoteAddress);
	}
}
