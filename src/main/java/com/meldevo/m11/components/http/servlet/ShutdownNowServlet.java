/*
 * Serves the shutdown-now page. GET builds a FormPage that either schedules a shutdown or, when
 * one is pending, shows it and offers a cancel. POST turns the submitted form into a ShutdownNow
 * request or a cancel on the IShutdownHandler data model. Both methods fetch data models from
 * DataModelRegistry and forward to /error with a commslost attribute when UPS communication is not
 * established. The PARAM_* names tie the fields GET renders to the parameters POST reads back.
 * With simple signalling only the start delay is offered and sent; otherwise turn-off type and
 * wakeup delay fields are added too.
 */
package com.meldevo.m11.components.http.servlet;

import com.meldevo.datamodel.DataModelException;
import com.meldevo.datamodel.DataModelRegistry;
import com.meldevo.datamodel.IOSShutdown;
import com.meldevo.datamodel.IOutletSystem;
import com.meldevo.datamodel.IShutdownHandler;
import com.meldevo.datamodel.ISwitchedOutletGroup;
import com.meldevo.datamodel.IUPSCapabilities;
import com.meldevo.datamodel.IUPSStatus;
import com.meldevo.m11.components.MicroLinkPowerSource.DataModels.HelperClasses.ShutdownState;
import com.meldevo.m11.components.http.WebServerUtils;
import com.meldevo.m11.components.http.servlet.helper.Button;
import com.meldevo.m11.components.http.servlet.helper.Dialog;
import com.meldevo.m11.components.http.servlet.helper.FormPage;
import com.meldevo.m11.components.http.servlet.helper.LabelValuePair;
import com.meldevo.m11.components.http.servlet.helper.SelectValue;
import com.meldevo.m11.components.http.servlet.helper.SelectValueIntegerRange;
import com.meldevo.m11.ds.services.picard.InverterShutoffType;
import com.meldevo.m11.ds.services.picard.ShutdownNow;

import java.io.IOException;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Extends PCBEServlet, whose doGet and doPost variants receive the parsed parameters and
 * LocaleData; the constructor only sets the context-help link.
 */
public class ShutdownNowServlet extends PCBEServlet {

	private static Logger logger = LogManager.getLogger(ShutdownNowServlet.class);
	
	private static final int DEFAULT_SHUTDOWN_DELAY_SECS = 300;
	/**
	 * Upper bound for the start delay: 899 seconds is 14 minutes 59 seconds, and 899 / 60 = 14
	 * also gives the cap on the minutes field.
	 */
	private static final int DEFAULT_SHUTDOWN_DELAY_MAX_SECS = 899;
	private static final int SECONDS_PER_DAY = 86400;
	private static final int SECONDS_PER_HOUR = 3600;
	/**
	 * Cap in days for the wakeup delay, enforced by getWakeupDelay and by the days dropdown; 14 *
	 * 86400 = 1209600 seconds is the starting bound in getStayOffDuration.
	 */
	private static final int MAX_DAYS_WAKEUP_DELAY = 14;
	/**
	 * Added to the chosen start delay whenever a ShutdownNow is built, so a 0:00 selection still
	 * yields a 5-second delay.
	 */
	private static final int SHUTDOWN_NOW_DELAY_SECONDS = 5;
	
	private static final String FORM_NAME = "shutdownnowform";
	private static final String TIME_UNIT_SEPARATOR = ":";
	
	/**
	 * Request parameter names; each must match the field name used by the create* methods, or
	 * doPost reads null and falls back to defaults or to a cancel.
	 */
	private static final String PARAM_UPS_TURNOFF = "upsturnoff";
	private static final String PARAM_DELAY_DAYS = "delayDays";
	private static final String PARAM_DELAY_HOURS = "delayHours";
	private static final String PARAM_DELAY_MINUTES = "delayMinutes";
	private static final String PARAM_START_MINUTES = "startMinutes";
	private static final String PARAM_START_SECONDS = "startSeconds";
	
	private static final String START_ID = "start";
	private static final String CONFIRM_DIALOG_ID = "confirmDialog";
	private static final String DELAY_ID = "delay";
	/**
	 * Public keys for the attributes doGet sets on the FormPage: the minimum shutdown duration in
	 * whole minutes and its localized error text.
	 */
	public static final String ATTR_MIN_SHUTDOWN_DURATION_MINS = "minShutdownDurationMins";
	public static final String ATTR_MIN_SHUTDOWN_DURATION_ERROR = "resErrorShutdownDuration";
	private static final String ATTR_IS_SIMPLE_SIGNALING = "isSimpleSignaling";
	/**
	 * Milliseconds doPost waits before redirecting back to the page.
	 */
	public static final long SHUTDOWN_NOW_SUBMIT_SLEEP = 2000L;

	public ShutdownNowServlet() {
		setHelpPageURL("/contexthelp?index.html#context/PCSS/Shutdown_ShutdownNow");
	}

	/**
	 * This implements the GET method for the http server
	 * 
	 * @param request
	 * @param response
	 * @param parameters
	 * @param localeData
	 * @throws ServletException
	 * @throws IOException
	 */
	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response, Hashtable<String, String[]> parameters,
			LocaleData localeData) throws ServletException, IOException {
		// get data models
		IUPSStatus upsStatus = (IUPSStatus) DataModelRegistry.getDataModel(IUPSStatus.class);
		assert upsStatus != null;
		
		IUPSCapabilities upsCapabilities = (IUPSCapabilities) DataModelRegistry.getDataModel(IUPSCapabilities.class);
		assert upsCapabilities != null;
		boolean isSimpleSignaling = upsCapabilities.isSimpleSignalling();
		// Set before any branch, so the /error forward and the BackUPS redirect paths also carry
		// this attribute.
		request.setAttribute(ATTR_IS_SIMPLE_SIGNALING, isSimpleSignaling);
		
		// make sure we have communications with the UPS
		if (!upsStatus.isCommunicationEstablished()) {
			request.setAttribute("commslost", true);
			request.getRequestDispatcher("/error").forward(request, response);
		} else {
			// Same data model class as upsCapabilities, fetched again under a second name.
			IUPSCapabilities ups = (IUPSCapabilities) DataModelRegistry.getDataModel(IUPSCapabilities.class);
			assert ups != null;
			if (ups.isBackUPS()) {
				
				// BackUPS models get no shutdown-now page and are sent to the status page instead.
				response.sendRedirect(response.encodeRedirectURL("/status"));
				
			} else {
				
				IShutdownHandler shutdownHandler = (IShutdownHandler) DataModelRegistry
						.getDataModel(IShutdownHandler.class);
				assert shutdownHandler != null;
				IOutletSystem outletSystem = (IOutletSystem) DataModelRegistry.getDataModel(IOutletSystem.class);
				assert outletSystem != null;
				IOSShutdown osShutdown = (IOSShutdown) DataModelRegistry.getDataModel(IOSShutdown.class);
				assert osShutdown != null;
				
				handleCountlyGET(request);
				
				// check if a ShutdownNow is pending
				ShutdownNow shutdownNow = null;
				// These null checks only take effect when assertions are disabled; a missing
				// IOSShutdown data model is treated as no stored ShutdownNow.
				if (shutdownHandler != null) {
					shutdownNow = shutdownHandler.getShutdownNow();
				}
				if (osShutdown == null) {
					shutdownNow = null;
				}
	
				boolean shutdownPending = false;
				if (shutdownNow != null) {
					// A stored ShutdownNow alone does not mean pending: the handler status must
					// equal the ordinal of ADMIN_SD_PEND or EV_ADM_SD_PEND, otherwise the
					// scheduling form is shown.
					int status = shutdownHandler.getShutdownStatus();
					if (status == ShutdownState.ADMIN_SD_PEND.ordinal() || status == ShutdownState.EV_ADM_SD_PEND.ordinal()) {
						shutdownPending = true;
					}
				}
				
				// create page
				FormPage page = new FormPage(localeData, "ShutdownSystemNowHeader", FORM_NAME, FORM_NAME, "/shutdownnow",
						"ShutdownSystemNowHeader");
		
				ArrayList<String> scripts = new ArrayList<String>();
				scripts.add("/js/shutdownnow.js");
				page.setScriptSource(scripts);
				
				// Pending branch: the fields are read-only text built from the stored ShutdownNow,
				// and the only action is a cancel confirmed through a Yes/No dialog.
				if (shutdownNow != null && shutdownPending) {
					
					createShutdownStartInfo(localeData, page, shutdownNow);
					if (!isSimpleSignaling) {
						createUPSTurnOffInfo(localeData, page, shutdownNow);
						createWakeupDelayInfo(localeData, page, shutdownNow);
					}
						
					// create buttons
					Button cancel = new Button(localeData, "cancel", "CancelShutdownButton");
					page.getButtons().add(cancel);
					
					// create dialog
					Dialog confirmDialog = new Dialog(localeData, CONFIRM_DIALOG_ID, "ConfirmCancelShutdownTitle",
							"ConfirmCancelMessageSD");
					confirmDialog.getButtons().add(new Button(localeData, "apply", "Yes"));
					confirmDialog.getButtons().add(new Button(localeData, "cancel", "No"));
					page.getDialogs().add(confirmDialog);
					
				} else {
					
					// create fields
					createShutdownStart(localeData, page);
					if (!isSimpleSignaling) {
						createUPSTurnOff(localeData, page);
						// isUPSLinkUPS selects a minutes dropdown stepped by 6 instead of one by
						// 1.
						createWakeuupDelay(localeData, page, outletSystem, ups.isUPSLinkUPS());
					}
					
					// create buttons
					Button apply = new Button(localeData, "apply", "ButtonApply");
					page.getButtons().add(apply);
		
					// create dialog
					Dialog confirmDialog = new Dialog(localeData, CONFIRM_DIALOG_ID, "ConfirmShutdownTitle",
							"ConfirmShutdownMessage");
					confirmDialog.getButtons().add(new Button(localeData, "apply", "Yes"));
					confirmDialog.getButtons().add(new Button(localeData, "cancel", "No"));
					page.getDialogs().add(confirmDialog);
										
					int minScheduleDurationSecs = 0;
					
					// get min shutdown duration from data model
					try {
						// The minimum is the largest total off delay over the target outlets plus
						// the OS shutdown delay. If the first call throws, the value stays 0; if
						// the second throws, only the outlet delay is kept.
						minScheduleDurationSecs = outletSystem.getMaxTotalOffDelay(outletSystem.getTargetOutlets());
						if (osShutdown != null) {
							minScheduleDurationSecs += osShutdown.getOSShutdownDelay();
						}
					} catch (DataModelException e) {
						logger.error("Could not get minimum schedule duration from DM, leaving as default value (zero minutes)", e);
					}
		
					// convert to minutes and seconds
					int[] minutesAndSeconds = WebServerUtils
							.convertSecondsToMinutesAndSeconds(minScheduleDurationSecs);
		
					// round up if seconds remainder is greater than zero
					if (minutesAndSeconds[1] > 0) {
						// Example: 125 seconds gives [2, 5]; the 5-second remainder bumps it to 3
						// minutes, so the reported minimum is never below the real one.
						minutesAndSeconds[0]++;
					}
		
					// add attributes to page and pass to confirmation dialog
					page.addAttribute(ATTR_MIN_SHUTDOWN_DURATION_MINS, Integer.valueOf(minutesAndSeconds[0]).toString());
					// The rounded minutes are the single argument to the localized
					// ErrorShutdownDuration template.
					page.addAttribute(ATTR_MIN_SHUTDOWN_DURATION_ERROR, MessageFormat
							.format(localeData.getProperty("ErrorShutdownDuration"), Integer.valueOf(minutesAndSeconds[0]).toString()));
				}
				// add page to request
				request.setAttribute("page", page);
				request.setAttribute("localeData", localeData);
		
				// update banner and menus
				page.setBanner(getBanner(request, localeData));
				page.setMenus(getMenus(localeData));
		
				// set form security token
				setFormToken(request);
				
				// execute page
				request.getRequestDispatcher("/jsp/formpage.jsp").forward(request, response);
			}
		}
	}


	/**
	 * This implements the POST method for the http server
	 * 
	 * @param request
	 * @param response
	 * @param parameters
	 * @param localeData
	 * @throws ServletException
	 * @throws IOException
	 */
	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response, Hashtable<String, String[]> parameters,
			LocaleData localeData) throws ServletException, IOException {
		// get data models
		IUPSStatus upsStatus = (IUPSStatus) DataModelRegistry.getDataModel(IUPSStatus.class);
		assert upsStatus != null;
		
		// make sure we have communications with the UPS
		if (!upsStatus.isCommunicationEstablished()) {
			request.setAttribute("commslost", true);
			request.getRequestDispatcher("/error").forward(request, response);
		} else if (!verifyFormToken(request)) {
			// A failed token check answers 401 and sends nothing to the shutdown handler.
			response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
		} else {
			// get data models
			IShutdownHandler shutdownHandler = (IShutdownHandler) DataModelRegistry
					.getDataModel(IShutdownHandler.class);
			assert shutdownHandler != null;
			IUPSCapabilities ups = (IUPSCapabilities) DataModelRegistry.getDataModel(IUPSCapabilities.class);
			assert ups != null;
			IOutletSystem outletSystem = (IOutletSystem) DataModelRegistry.getDataModel(IOutletSystem.class);
			assert outletSystem != null;
			// The defaults describe a cancel; each branch that sets a shutdown overwrites the
			// feature and fills in the delays.
			String countlyFeature = "CANCEL";
			Integer stayOffDelay = null;
			Integer shutdownDelay = null;
						
			if (!ups.isSimpleSignalling()) {
			
				String upsTurnoff = request.getParameter(PARAM_UPS_TURNOFF);
				
				// A missing turn-off parameter is read as a cancel. When it is present a shutdown
				// is set, and the UPS stays off unless the value is exactly TurnOnType.delayed.
				if (upsTurnoff != null) {
					Integer shutoffType = InverterShutoffType.kUPSRemainsOff;
					stayOffDelay = 0;
					shutdownDelay = this.getShutdownDelay(request);
					countlyFeature = "TURNOFF";
					if ("TurnOnType.delayed".equals(upsTurnoff)) {
						shutoffType = InverterShutoffType.kUPSRestartsAfterDelay;
						// For a delayed restart the stay-off time comes from the days, hours and
						// minutes fields, e.g. 1 day 2 hours 30 minutes = 86400 + 7200 + 1800 =
						// 95400 seconds.
						stayOffDelay = this.getWakeupDelay(request);
						countlyFeature = "REBOOT";
					}
		
					// get target outlets
					ArrayList<Integer> targetOutlets = outletSystem.getTargetOutlets();
		
					// set shutdown now
					if (targetOutlets != null) {
						// Example: a start of 2:30 gives a shutdownDelay of 150, so the
						// ShutdownNow delay is 155 seconds. When getTargetOutlets returns null, no
						// request is sent.
						ShutdownNow shutdownNow = new ShutdownNow(SHUTDOWN_NOW_DELAY_SECONDS + shutdownDelay,
								shutoffType, stayOffDelay, targetOutlets);
		
						if (shutdownHandler != null) {
							try {
								shutdownHandler.handleShutdownNowSet(shutdownNow);
							} catch (DataModelException e) {
								logger.error("IShutdownHandler.handleShutdownNowSet failed", e);
							}
						}
					}
		
				} else {
					shutdownHandler.handleCancelShutdownNowSet();
				}
			} else {
				// in simple signaling, only Apply or Cancel
				String shutdownDelayMinutes = request.getParameter(PARAM_START_MINUTES);
				if (shutdownDelayMinutes == null) {
					// no shutdown delay given: cancel the pending shutdown
					shutdownHandler.handleCancelShutdownNowSet();
				} else {
					shutdownDelay = this.getShutdownDelay(request);
					// Simple signalling always uses kUPSRemainsOff with a zero stay-off delay and
					// the constructor without target outlets; stayOffDelay stays null, so it is
					// not reported.
					ShutdownNow shutdownNow = new ShutdownNow(SHUTDOWN_NOW_DELAY_SECONDS + shutdownDelay,
							InverterShutoffType.kUPSRemainsOff, 0);
					countlyFeature = "TURNOFF";
					try {
						shutdownHandler.handleShutdownNowSet(shutdownNow);
					} catch (DataModelException e) {
						logger.error("IShutdownHandler.handleShutdownNowSet failed", e);
					}
				}
				
			}
			
			Map<String,String> parametersCountly = new HashMap<>();
			parametersCountly.put("Feature", countlyFeature);
			// Delays are only added when a shutdown was requested; a cancel passes just the
			// Feature entry to handleCountlyPOST.
			if (null != shutdownDelay) {
				parametersCountly.put("UPSCommandTurnOffDelay", String.valueOf(shutdownDelay));
			}
			if (null != stayOffDelay) {
				parametersCountly.put("UPSCommandStayOffDelay", String.valueOf(stayOffDelay));
			}
			
			handleCountlyPOST(request,parametersCountly);
			
			try {
				// An InterruptedException ends the wait early, and the redirect still follows.
				Thread.sleep(SHUTDOWN_NOW_SUBMIT_SLEEP);
			} catch (InterruptedException e) {
				/* Ignore; we don't care. */
			}
	
			response.sendRedirect(response.encodeRedirectURL("/shutdownnow"));
		}
	}

	/**
	 * This method creates the shutdown start fields
	 * 
	 * @param localeData
	 * @param page
	 */
	private void createShutdownStart(LocaleData localeData, FormPage page) {
		LabelValuePair labelValue = new LabelValuePair(localeData, START_ID, "BeginOSShutdown");
		labelValue.setSubHeader(localeData, "InitiateShutdownSubHeader");
		
		// The 0 and 14 bounds here match the minutes range check in getShutdownDelay.
		SelectValue start = createSelectValueIntegerRange(localeData, PARAM_START_MINUTES, null, 0, 14, 5, false);
		assert start != null;
		// The ':' unit sits between this minutes field and the seconds field that follows.
		start.setUnit(TIME_UNIT_SEPARATOR);
		labelValue.getValues().add(start);
		// Seconds run from 0 to 59, the same range getShutdownDelay accepts.
		SelectValue secVal = createSelectValueIntegerRange(localeData, PARAM_START_SECONDS, "PSShutdownNow.MinutesSeconds", 0, 59, 0, false);
		labelValue.getValues().add(secVal);
		
		page.getLabelValuePairs().add(labelValue);
	}

	/**
	 * This method creates the UPS turn off fields
	 * 
	 * @param localeData
	 * @param page
	 */
	private void createUPSTurnOff(LocaleData localeData, FormPage page) {
		ArrayList<String> options = new ArrayList<String>();
		options.add("TurnOnType.delayed");
		options.add("TurnOnType.manual");
		// The option strings are also the submitted values; doPost compares against
		// TurnOnType.delayed, and createUPSTurnOffInfo maps back to both keys, so they must stay
		// identical.
		LabelValuePair labelValue = createLabelSelectValuePair(localeData, PARAM_UPS_TURNOFF, "UPSShutdownType", null, options, "TurnOnType.delayed", true);
		page.getLabelValuePairs().add(labelValue);
	}

	/**
	 * This method creates the wakeup delay fields
	 * 
	 * @param localeData
	 * @param page
	 * @param outletSystem
	 * @param isLinkUPS
	 */
	private void createWakeuupDelay(LocaleData localeData, FormPage page, IOutletSystem outletSystem, boolean isLinkUPS) {
		// Example: if the smallest group maximum is 500000 seconds, integer division by 86400
		// gives 5, so the days dropdown offers 0 to 5; partial days are dropped.
		int maxdelay = getStayOffDuration(outletSystem);
		// Picard's values are in Seconds, We have to convert them into days, hours and minutes
		maxdelay = maxdelay / SECONDS_PER_DAY;
		// Currently the max number of days that we can handle is 14
		if (maxdelay > MAX_DAYS_WAKEUP_DELAY) {
			maxdelay = MAX_DAYS_WAKEUP_DELAY;
		}
		
		LabelValuePair labelValue = new LabelValuePair(localeData, DELAY_ID, "WakeupDelay");
		SelectValue delayValDay = createSelectValueIntegerRange(localeData, PARAM_DELAY_DAYS, null, 0, maxdelay, 0, false);
		assert delayValDay != null;
		delayValDay.setUnit(TIME_UNIT_SEPARATOR);
		labelValue.getValues().add(delayValDay);
		
		// Hours run from 0 to 23, the same range getWakeupDelay accepts.
		SelectValue delayValHour = createSelectValueIntegerRange(localeData, PARAM_DELAY_HOURS, null, 0, 23, 0, false);
		assert delayValHour != null;
		delayValHour.setUnit(TIME_UNIT_SEPARATOR);
		labelValue.getValues().add(delayValHour);

		SelectValue delayValMinutes;
		
		// UPSLink UPSs get minutes 0 to 54 with a step size of 6, set through the cast to
		// SelectValueIntegerRange; getWakeupDelay checks only the 0 to 59 range.
		if (isLinkUPS) {
			delayValMinutes = createSelectValueIntegerRange(localeData, PARAM_DELAY_MINUTES, "WakeupDelay.units", 0, 54, 0, false);
			assert delayValMinutes != null;
			( (SelectValueIntegerRange) delayValMinutes).setStepSize(6);
		} else {
			delayValMinutes = createSelectValueIntegerRange(localeData, PARAM_DELAY_MINUTES, "WakeupDelay.units", 0, 59, 0, false);
		}

		labelValue.getValues().add(delayValMinutes);

		page.getLabelValuePairs().add(labelValue);
	}
	
	/**
	 * This method creates the shutdown start info
	 * 
	 * @param localeData
	 * @param page
	 * @param shutdownNow
	 */
	private void createShutdownStartInfo(LocaleData localeData, FormPage page, ShutdownNow shutdownNow) {
		// While a shutdown is pending, the start time is shown as one formatted date/time string
		// rather than selectable fields.
		LabelValuePair labelValue = createLabelStringValuePair(localeData, START_ID,
				"PendingShutdownTime.label", null, this.createShutdownTime(localeData, shutdownNow), false);
		labelValue.setSubHeader(localeData, "ShutdownNowInProgressSubHeader");

		page.getLabelValuePairs().add(labelValue);

	}

	/**
	 * This method creates the UPS turn off info
	 * 
	 * @param localeData
	 * @param page
	 * @param shutdownNow
	 */
	private void createUPSTurnOffInfo(LocaleData localeData, FormPage page, ShutdownNow shutdownNow) {
		Integer shutoffType = shutdownNow.getShutoffType();
		String value = "ValueNotFound";
		// Calling equals on the constants keeps a null shutoff type from throwing; any type other
		// than the two known ones shows ValueNotFound.
		if (InverterShutoffType.kUPSRemainsOff.equals(shutoffType)) {
			value = "TurnOnType.manual";
		} else if (InverterShutoffType.kUPSRestartsAfterDelay.equals(shutoffType)) {
			value = "TurnOnType.delayed";
		}

		LabelValuePair labelValue = createLabelStringValuePair(localeData, PARAM_UPS_TURNOFF, "SelectedRebootTypeSD.label", null, value, true);
		page.getLabelValuePairs().add(labelValue);
	}

	/**
	 * This method creates the wakeup delay info
	 * 
	 * @param localeData
	 * @param page
	 * @param shutdownNow
	 */
	private void createWakeupDelayInfo(LocaleData localeData, FormPage page, ShutdownNow shutdownNow) {
		Integer shutoffType = shutdownNow.getShutoffType();
		
		// Only a delayed restart has a wakeup delay to show; kUPSRemainsOff adds no field.
		if (shutoffType.equals(InverterShutoffType.kUPSRestartsAfterDelay)) {
			LabelValuePair labelValue = createLabelStringValuePair(localeData, DELAY_ID,
					"PendingSleepTime.label", null, this.getSleepTime(localeData, shutdownNow), false);
			page.getLabelValuePairs().add(labelValue);
		}
	}

	/**
	 * This method creates the shutdown start time
	 * 
	 * @param localeData
	 * @param shutdownNow
	 * @return
	 */
	private String createShutdownTime(LocaleData localeData, ShutdownNow shutdownNow) {
		// The shutdown time is passed to java.util.Date as epoch milliseconds and formatted with
		// short date and time styles in the resources locale.
		return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, localeData.getResourcesLocale())
				.format(new Date(shutdownNow.getShutdownTime()));
	}

	/**
	 * This method retrieves the shutdown delay in seconds
	 * 
	 * @param request
	 * @return
	 */
	private int getShutdownDelay(HttpServletRequest request) {
		int days = 0;
		int hours = 0;
		int minutes = 0;
		int seconds = 0;

		// Integer.valueOf throws NumberFormatException for a missing (null) or non-numeric
		// parameter, so either case resets both values to 0.
		try {
			minutes = Integer.valueOf(request.getParameter(PARAM_START_MINUTES));
			seconds = Integer.valueOf(request.getParameter(PARAM_START_SECONDS));
		} catch (NumberFormatException e) {
			logger.error("Failed to read shutdown delay request parameters - using defaults", e);
			minutes = 0;
			seconds = 0;
		}

		// Example: 14:59 gives 840 + 59 = 899 and passes, and any minutes value above 14 fails
		// before the total is checked. Out-of-range input becomes 0, not a clamped value.
		if (minutes < 0 || minutes > DEFAULT_SHUTDOWN_DELAY_MAX_SECS / 60 || seconds < 0 || seconds > 59
				|| this.getTimeInSeconds(0, 0, minutes, seconds) > DEFAULT_SHUTDOWN_DELAY_MAX_SECS) {
			logger.error("Shutdown delay request parameters out of range - using defaults");
			minutes = 0;
			seconds = 0;
		}

		// Days and hours are always 0 here, so the result is minutes * 60 + seconds, from 0 to
		// 899.
		return this.getTimeInSeconds(days, hours, minutes, seconds);
	}

	/**
	 * This method retrieves the wakeup delay in seconds
	 * @param request
	 * @return
	 */
	private int getWakeupDelay(HttpServletRequest request) {
		int days = 0;
		int hours = 0;
		int minutes = 0;

		try {
			// A missing or non-numeric parameter for any of the three fields resets all three to
			// 0.
			days = Integer.valueOf(request.getParameter(PARAM_DELAY_DAYS));
			hours = Integer.valueOf(request.getParameter(PARAM_DELAY_HOURS));
			minutes = Integer.valueOf(request.getParameter(PARAM_DELAY_MINUTES));
		} catch (NumberFormatException e) {
			logger.error("Failed to read wakeup delay request parameters - using defaults", e);
			days = 0;
			hours = 0;
			minutes = 0;
		}

		// The largest accepted value is 14 days, 23 hours and 59 minutes = 1209600 + 82800 + 3540
		// = 1295940 seconds, which can exceed the days range shown in the dropdown.
		if (days < 0 || days > MAX_DAYS_WAKEUP_DELAY || hours < 0 || hours > 23 || minutes < 0 || minutes > 59) {
			logger.error("Wakeup delay request parameters out of range - using defaults");
			days = 0;
			hours = 0;
			minutes = 0;
		}
		
		return this.getTimeInSeconds(days, hours, minutes, 0);
	}

	/**
	 * This method retrieves the stay off duration in seconds
	 * @param outletSystem
	 * @return
	 */
	private int getStayOffDuration(IOutletSystem outletSystem) {
		// Takes the smallest getMaxStayOffCountdown across all outlet groups, bounded above by
		// 1209600 seconds.
		ArrayList<ISwitchedOutletGroup> groups = outletSystem.getAllOutletGroups();
		// start from the 14 day limit and take the smallest group maximum
		int maxDelay = MAX_DAYS_WAKEUP_DELAY * SECONDS_PER_DAY;
		
		// An empty group list returns 1209600, and a group that reports more than the current
		// bound never raises it.
		for (ISwitchedOutletGroup group : groups) {
			int currDelay = group.getMaxStayOffCountdown();
			if (currDelay < maxDelay) {
				maxDelay = currDelay;
			}
		}
		
		return maxDelay;
	}
	
	/**
	 * This method converts a time into seconds
	 * 
	 * @param days
	 * @param hours
	 * @param minutes
	 * @param seconds
	 * @return
	 */
	private int getTimeInSeconds(int days, int hours, int minutes, int seconds) {
		// Example: (1, 2, 3, 4) = 4 + 180 + 7200 + 86400 = 93784 seconds.
		return seconds + (minutes * 60) + (hours * SECONDS_PER_HOUR) + (days * SECONDS_PER_DAY);
	}

	/**
	 * This method calculates the sleep time info string 
	 * 
	 * @param localeData
	 * @param shutdownNow
	 * @return
	 */
	private String getSleepTime(LocaleData localeData, ShutdownNow shutdownNow) {
		Integer[] values = new Integer[3];
		// Splits the restart delay into days, hours and whole minutes, dropping leftover seconds.
		// Example: 90061 gives 1 day, then 3661 gives 1 hour, then 61 gives 1 minute, and the
		// final second is unused.
		int seconds = shutdownNow.getRestartDelay();
		values[0] = seconds / SECONDS_PER_DAY;
		seconds = seconds - values[0] * SECONDS_PER_DAY;
		values[1] = seconds / SECONDS_PER_HOUR;
		seconds = seconds - values[1] * SECONDS_PER_HOUR;
		values[2] = seconds / 60;
		// Each array element becomes one argument of the localized SleepTimeTemplate, in the order
		// days, hours, minutes.
		return MessageFormat.format(localeData.getProperty("SleepTimeTemplate"), (Object[]) values);
	}
}
