package com.meldevo.m11.components.http.servlet;

import com.meldevo.datamodel.DataModelException;
import com.meldevo.datamodel.DataModelRegistry;
import com.meldevo.datamodel.IBatterySystem;
import com.meldevo.datamodel.IBypassSystem;
import com.meldevo.datamodel.IOutputSystem;
import com.meldevo.datamodel.IPCBESettings;
import com.meldevo.datamodel.IUPSCapabilities;
import com.meldevo.datamodel.IUPSStatus;
import com.meldevo.datamodel.IUPSSystem;
import com.meldevo.datamodel.IUserInterfaceSystem;
import com.meldevo.m11.components.http.WebServerUtils;
import com.meldevo.m11.components.http.servlet.helper.Button;
import com.meldevo.m11.components.http.servlet.helper.CheckBoxValue;
import com.meldevo.m11.components.http.servlet.helper.FormPage;
import com.meldevo.m11.components.http.servlet.helper.LabelValuePair;
import com.meldevo.m11.components.http.servlet.helper.SelectOption;
import com.meldevo.m11.components.http.servlet.helper.SelectValue;
import com.meldevo.m11.components.http.servlet.helper.StringValue;
import com.meldevo.m11.components.http.servlet.helper.Value;
import com.meldevo.util.configservice.ConfigurationKeys;

import java.io.IOException;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Servlet for controlling and displaying UPS Power Settings information.
 *
 */
public class Configure extends PCBEServlet {
	/** log file logger */
	private static Logger logger = LogManager.getLogger(Configure.class);
	
	/** Bypass input status */
	private static final String kUPS_BYPASS_STATE = "UPS_IN_BYPASS_STATE";
	/**
	 * This is the form name handed to FormPage.
	 */
	private static final String FORM_NAME = "configureform";
	
	//----------------------------------------------------------------------
	//	Value Ids for the various fields on this page
	//----------------------------------------------------------------------
	
	/** Value id for the output voltage selection */
	private static final String kValueIdSupportedOutputVoltages = "value_SupportedOutputVoltage";
	
	/** Value id for the upper bypass limit selection */
	private static final String kValueIdUpperBypassLimit = "value_UpperBypassLimit";
	
	/** Value id for the lower bypass limit selection */
	private static final String kValueIdLowerBypassLimit = "value_LowerBypassLimit";
	
	/** Value id for the high transfer voltage selection */
	private static final String kValueIdHighTransferVoltage = "value_HighTransferVoltage";
	
	/** Value id for the low transfer voltage selection */
	private static final String kValueIdLowTransferVoltage = "value_LowTransferVoltage";
	
	/** Value id for the supported sensitivity settings selection */
	private static final String kValueIdSupportedSensitivitySettings = "value_SupportedSensitivitySettings";
	
	/** Value id for the external battery pack quantity input */
	private static final String kValueIdExternalBatteryPackQty = "value_ExternalBatteryPackQty";
	
	/** Value id for the model name input */
	private static final String kValueIdModelName = "value_ModelName";
	
	/** Value id for the last battery replacement date input */
	private static final String kValueIdLastBatteryReplacementDate = "value_LastBatteryReplacementDate";
	
	/** Value id for the pcbe controls ups input */
	private static final String kValueIdPcbeControlsUps = "value_PcbeControlsUps";
	
	/** Value id for the audible alarms selection */
	private static final String kValueIdAudibleAlarm = "value_AudibleAlarm";
	
	/** Value id for the audible alarm schedule enabled/disabled selection */
	private static final String kValueIdAlarmScheduleEnabled = "value_AlarmScheduleEnabled";
	
	/** Value id for the audible alarm schedule start time selection */
	private static final String kValueIdAlarmScheduleStart = "value_AlarmScheduleStart";
	
	/** Value id for the audible alarm schedule end time selection */
	private static final String kValueIdAlarmScheduleEnd = "value_AlarmScheduleEnd";
	
	/** Value id for the audible alarm schedule start text */
	private static final String kValueIdAlarmScheduleStartText = "value_AlarmScheduleStartText";
	
	/** Value id for the audible alarm schedule end text */
	private static final String kValueIdAlarmScheduleEndText = "value_AlarmScheduleEndText";
	
	/** Value id for the audible alarm schedule off during hibernation */
	private static final String kValueIdAlarmOffDuringHibernation = "value_AlarmOffDuringHibernation";
	
	/** Value id for the UPS output load threshold selection */
	private static final String kValueIdOutputLoadThreshold = "value_UpsOutputLoadThreshold";

	/** Value id for the UPS internal over temp threshold */
	private static final String kValueIdInternalTempExceeded = "value_InternalTempExceeded";
	
	/** Value id for the UPS internal temp warning threshold */
	private static final String kValueIdInternalTempWarning = "value_InternalTempWarning";

	/** Value id for the is voltage setting read only flag */
	private static final String kValueIdIsVoltageSettingReadOnly = "value_IsVoltageSettingReadOnly";
	
	/** Value id for the default bypass limit */
	private static final String kValueIdDefaultBypassLimit = "value_DefaultBypassLimit";
	
	/** Value id for the is voltage setting read only tooltip */
	private static final String kValueIdOutputVoltageReadOnlyTooltip = "value_OutputVoltageReadOnlyTooltip";

	private static final String kValueIdInputStatus = "value_InputStatus";
	
	private static final String kValueIdSelectBypassAction = "value_SelectBypassAction";
	
	/**
	 * getNewValue prefixes this name, so it reads "new_bypass_control" and "old_bypass_control".
	 * Those are the select built in addBypassControlLVP and its hidden input.
	 */
	private static final String kBypassControlName = "bypass_control";
	
	//----------------------------------------------------------------------
	//	Configuration constants
	//----------------------------------------------------------------------
	
	/** Delay after a change in UPS output voltage (10 seconds, in millis) */
	private static final int OUTPUT_VOLTAGE_CHANGE_DELAY = 10000;
	
	/** Read only condition for transfer voltage setting min/max */
	private static final int[] TRANSFER_VOLTAGE_READ_ONLY_MIN_MAX = new int[]{0, 65535};
	
	/** Name of the request attribute flagging a simple signalling UPS */
	private static final String ATTR_IS_SIMPLE_SIGNALING = "isSimpleSignaling";
	
	/** List of times for the schedule start and end dropdowns */
	private static final ArrayList<String> validTimes = new ArrayList<String>(Arrays.asList("00:00","01:00","02:00","03:00","04:00","05:00","06:00","07:00","08:00","09:00","10:00","11:00","12:00","13:00","14:00","15:00","16:00","17:00","18:00","19:00","20:00","21:00","22:00","23:00"));

	/** Map of MicroLink sensitivity values to BackUPS equivalents (and the reverse map) **/
	private static LinkedHashMap<String, String> backUPSValues = new LinkedHashMap<String, String>();
	/**
	 * microLinkValues maps the names shown for isBackUPS() units (High, Medium, Low) to the
	 * data-model names (Normal, Reduced, Low). backUPSValues maps the other way. Both maps are
	 * static and are filled again by every instance. A LinkedHashMap keeps the order of the first
	 * put, so the list shows High, Medium, Low.
	 */
	private static LinkedHashMap<String,String> microLinkValues = new LinkedHashMap<String, String>();
	
	/**
	 * Creates a new Configure servlet.
	 */
	public Configure() {
		setHelpPageURL("/contexthelp?index.html#context/PCSS/NameOfUPSDevice_UPSSettings");
		microLinkValues.put("High", "Normal");
		microLinkValues.put("Medium", "Reduced");
		microLinkValues.put("Low", "Low");
		backUPSValues.put("Normal", "High");
		backUPSValues.put("Reduced", "Medium");
		backUPSValues.put("Low", "Low");
	}

	/**
	 * Override of the PCBE servlet doGet method. Formats the HTTP response
	 * given the specified information.
	 *
	 * @param request   The http request
	 * @param response  The http response
	 * @param hash      A hastable of parameter name/value pairs
	 * @param data      The servlet locale data
	 */
	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response, Hashtable<String, String[]> hash, LocaleData data) throws ServletException, IOException {
		
		// get access to the data models we need
		IUPSStatus iUPSStatus = (IUPSStatus)DataModelRegistry.getDataModel(IUPSStatus.class);
		// assert runs only with assertions enabled. Without them, a missing model fails at its
		// first use with NullPointerException.
		assert(iUPSStatus != null);
		
		IUPSCapabilities iUPSCapabilities = (IUPSCapabilities)DataModelRegistry.getDataModel(IUPSCapabilities.class);
		assert(iUPSCapabilities != null);
        // This is set before the communication check, so the error page gets it too.
        request.setAttribute(ATTR_IS_SIMPLE_SIGNALING, iUPSCapabilities.isSimpleSignalling());
		
		// if communication isn't up with the UPS, go to the error page immediately.
		if (!iUPSStatus.isCommunicationEstablished())
		{
			request.setAttribute("commslost", true);
			// No form is built and no form token is set when communication is down.
			request.getRequestDispatcher("/error").forward(request, response);
		}
		else
		{
			// get the remaining models (early)
			IOutputSystem iOutputSystem = (IOutputSystem)DataModelRegistry.getDataModel(IOutputSystem.class);
			assert(iOutputSystem != null);	
			
			IPCBESettings iPCBESettings = (IPCBESettings)DataModelRegistry.getDataModel(IPCBESettings.class);
			assert(iPCBESettings != null);	
			
			IBypassSystem iBypassSystem = (IBypassSystem)DataModelRegistry.getDataModel(IBypassSystem.class);
			assert(iBypassSystem != null);	
			
			IUserInterfaceSystem iUserInterfaceSystem = (IUserInterfaceSystem)DataModelRegistry.getDataModel(IUserInterfaceSystem.class);
			assert(iUserInterfaceSystem != null);	
			
			IUPSSystem iUPSSystem = (IUPSSystem)DataModelRegistry.getDataModel(IUPSSystem.class);
			assert(iUPSSystem != null);	
			
			IBatterySystem iBatterySystem = (IBatterySystem)DataModelRegistry.getDataModel(IBatterySystem.class);
			assert(iBatterySystem != null);	
			
			handleCountlyGET(request);
			
			// The form action is "/upspowersettings", and doPost redirects back to the same path.
			FormPage formPage = new FormPage(data, "UPS.UPSSettings", FORM_NAME, null, "/upspowersettings", "UPS.UPSSettings");
			formPage.setBanner(getBanner(request, data));
			formPage.setMenus(getMenus(data));
            
            // Output Voltage
			if (iOutputSystem.isOutputVoltageSettingSupported()) {
				getOutputVoltageSelection(data, formPage, iOutputSystem);
			}
			
			// get the Upper and Lower Bypass Limits and/or High and Low Transfer Voltage, depending on protocol and UPS type
			Integer protocolId = iPCBESettings.getProtocolId();
			// Protocol 6 or isMediumOffer() units get select lists of named voltages. Protocols 5
			// and 7 get numeric inputs bounded by the model's min and max.
			if (protocolId.equals(6) || iUPSCapabilities.isMediumOffer()) {
				if (iBypassSystem.isBypassLimitConfigurationSupported()) {
					getUpperBypassLimitForUPSlinkUPS(data, formPage, iOutputSystem, iBypassSystem);
					getLowerBypassLimitForUPSlinkUPS(data, formPage, iOutputSystem, iBypassSystem);
				} else {
					getHighTransferVoltageForUPSlinkUPS(data, formPage, iOutputSystem);
					getLowTransferVoltageForUPSlinkUPS(data, formPage, iOutputSystem);
				}
			} else if ((protocolId.equals(5) || protocolId.equals(7)) && !iUPSCapabilities.isMediumOffer()) {
				if (iBypassSystem.isBypassLimitConfigurationSupported()) {
					getUpperBypassLimit(data, formPage, iBypassSystem);
					getLowerBypassLimit(data, formPage, iBypassSystem);
				} else {
					getHighTransferVoltage(data, formPage, iOutputSystem);
					getLowTransferVoltage(data, formPage, iOutputSystem);	
				}
			} else {
				if (iBypassSystem.isBypassLimitConfigurationSupported() && iUPSCapabilities.isMicrolinkUPS()) {
					getHighTransferVoltage(data, formPage, iOutputSystem);
					getLowTransferVoltage(data, formPage, iOutputSystem);
					getUpperBypassLimit(data, formPage, iBypassSystem);
					getLowerBypassLimit(data, formPage, iBypassSystem);
				} else if (!iBypassSystem.isBypassLimitConfigurationSupported() || iUPSCapabilities.isMicrolinkUPS()){
					getHighTransferVoltage(data, formPage, iOutputSystem);
					getLowTransferVoltage(data, formPage, iOutputSystem);
				}
			}
			
			// We NEED to add the subheader to the first LVP!
			addSubHeaderToFirstLVP(data, formPage);
			
			// Sensitivity
			getSensitivity(data, formPage, iOutputSystem);

			// Model Name
			boolean nameSupport = iUPSCapabilities.isUPSNameSupported();
			if (nameSupport) {
				getModelName(data, formPage, iUPSSystem);
			}
			
			// When the name is supported, getModelName puts this header on the name field.
			// Otherwise it goes on the last pair added so far.
			if (!nameSupport) {
                addSubHeaderToPreviousLVP(data, formPage, "GeneralSettingsSubHeader");
            }
			// Menu Read Only (backsideOnly)
			if (iUPSCapabilities.isMenuReadOnlyPermanentSupported())
			{
				getPcbeControlUps(data, formPage, iUserInterfaceSystem, iUPSCapabilities);
			}
			
			// UPS Output Load Threshold
			if (iOutputSystem.isRealPowerPctSupported()) {
				getUpsOutputLoadThreshholdSelection(data, formPage);
			}
			
            // UPS Internal Temp 
			if ((null != iBatterySystem) && iBatterySystem.isBatteryTemperatureSupported()) {
				getInternalTempExceeded(data, formPage);
				getInternalTempWarning(data, formPage);
			}
			
			// Audible Alarm selection
			getAudibleAlarm(data, formPage, iUserInterfaceSystem, iUPSCapabilities);
			if (iBypassSystem.isSoftwareBypassCommandSupported()) {
                // For isUPSLinkUPS() units the status line is left out, and addBypassControlLVP
                // puts the bypass header on the control instead.
                if(!iUPSCapabilities.isUPSLinkUPS())
                {
                    addBypassStatusLVP(data, formPage, iBypassSystem);
                }
			    addBypassControlLVP(data, formPage, iBypassSystem, iUPSStatus, iUPSCapabilities);
			}

			// add in any needed hidden values (IsVoltageReadOnly and DefaultBypassLimit)
			addHiddenInputs(data, formPage, iUPSCapabilities);
			
			formPage.addAttribute("resLCDReadOnlyTitle", data.getProperty("LCDReadOnlyWarningTitle"));
			formPage.addAttribute("resLCDReadOnlyText1", data.getProperty("LCDReadOnlyWarning1"));
			formPage.addAttribute("resLCDReadOnlyText2", data.getProperty("LCDReadOnlyWarning2"));
			formPage.addAttribute("resLCDReadOnlyText3", data.getProperty("LCDReadOnlyWarning3"));
			formPage.addAttribute("resYesButtonText", data.getProperty("Yes"));
			formPage.addAttribute("resNoButtonText", data.getProperty("No"));
			
			Button applyButton = new Button(data, "apply", "ButtonApply");	// TODO: retrieve ButtonApply from a better place
			formPage.getButtons().add(applyButton);
			
			request.setAttribute("page", formPage);	
			request.setAttribute("localeData", data);
			request.setAttribute("displaySubmitDialog", true);
			formPage.addScriptSource("/js/upssettings.js");
			
			// doPost answers 401 and applies nothing when the token from this page does not
			// verify.
			setFormToken(request);
			request.getRequestDispatcher("/jsp/formpage.jsp").forward(request, response);
			
		}
	}
	
	/**
	 * Add a subcategory header to the first label-value pair in the form.
	 * 
	 * @param data The locale data
	 * @param formPage The form
	 */
	private void addSubHeaderToFirstLVP(LocaleData data, FormPage formPage) {
		// With an empty list, nothing is changed.
		ArrayList<LabelValuePair> labVals = formPage.getLabelValuePairs();
		if (labVals.size() > 0) {
			LabelValuePair lvp = labVals.get(0);
			lvp.setSubHeader(data, "UPSPowerSettingsHeader");
		}
	}
	
	/**
	 * Add a subcategory header to the previous recently-added label value pairing
	 * 
	 * @param data The locale data
	 * @param formPage The formpage being worked on
	 * @param resString The resource string to use
	 */
	private void addSubHeaderToPreviousLVP(LocaleData data, FormPage formPage, String resString) {
		ArrayList<LabelValuePair> labVals = formPage.getLabelValuePairs();
		if (labVals.size() > 0) {
			LabelValuePair lvp = labVals.get(labVals.size()-1);
			lvp.setSubHeader(data, resString);
		}
	}
	
	/**
	 * Gather the necessary information for UPSlink's upper bypass limit. Slightly different from regular getUpperBypassLimit because the read/write limitations of high transfer voltage differ as well.
	 * @param data The resource data
	 * @param formPage The form page to add voltage info to
	 * @param iOutputSystem IOutputSystem
	 * @param iBypassSystem IBypassSystem
	 */
	private void getUpperBypassLimitForUPSlinkUPS(LocaleData data,
            FormPage formPage, IOutputSystem iOutputSystem,
            IBypassSystem iBypassSystem) {
				
        // If a call below throws, the values after it stay null, but the pair is still added. The
        // bounded variants instead leave the field out. The voltage list comes from the output
        // system's high settings, while the current value comes from the bypass system.
        ArrayList<String> voltageValues = null;

        Integer currentVoltage = null;
        String newId = "new_value_UpperBypassLimit";
        String voltageUnits = null;

        try {
            voltageUnits = iBypassSystem.getUpperAcceptableVoltageUnits();
            voltageValues = iOutputSystem.getSupportedHighVoltageSettingsValueNames().stream().map(String::valueOf).collect(java.util.stream.Collectors.toCollection(ArrayList::new));
            currentVoltage = iBypassSystem.getUpperAcceptableVoltage();
        }
        catch (Exception e) {
            logger.error("Problem getting Output Voltage Selection data: " + e);
        }

        // Value 0 of the pair is the select. The hidden "old_" copy lets getNewValue skip
        // unchanged fields on submit.
        LabelValuePair lvp = createLabelSelectValuePair(data, newId,"UpperBypassLimit", voltageUnits, voltageValues, currentVoltage, false);
        formPage.getLabelValuePairs().add(lvp);

        //create the hidden input
        createHiddenInputValue(formPage, "old_value_UpperBypassLimit", (Value)lvp.getValues().get(0));       
	}
	
	/**
	 * Gather the necessary information for UPSlink high transfer voltage. Slightly different from regular getHighTransferVoltage because the read/write limitations of high transfer voltage differ as well.
	 * @param data The resource data
	 * @param formPage The form page to add voltage info to
	 * @param iOutputSystem IOutputSystem
	 */
	private void getHighTransferVoltageForUPSlinkUPS(LocaleData data,
            FormPage formPage, IOutputSystem iOutputSystem) {
				
        ArrayList<String> voltageValues = null;

        Integer currentVoltage = null;
        String newId = "new_value_HighTransferVoltage";
        String voltageUnits = null;

        try {
            voltageUnits = iOutputSystem.getUpperAcceptableVoltageUnits();
            voltageValues = iOutputSystem.getSupportedHighVoltageSettingsValueNames().stream().map(String::valueOf).collect(java.util.stream.Collectors.toCollection(ArrayList::new));
            currentVoltage = iOutputSystem.getUpperAcceptableVoltage();
        }
        catch (Exception e) {
            logger.error("Problem getting Output Voltage Selection data: " + e);
        }

        LabelValuePair lvp = createLabelSelectValuePair(data, newId,"HighTransferVoltage", voltageUnits, voltageValues, currentVoltage, false);
        formPage.getLabelValuePairs().add(lvp);

        //create the hidden input
        createHiddenInputValue(formPage, "old_value_HighTransferVoltage", (Value)lvp.getValues().get(0));		
	}

	/**
	 * Gather the necessary information for UPSlink low transfer voltage. Slightly different from regular getLowTransferVoltage because the read/write limitations of low transfer voltage differ as well.
	 * @param data The resource data
	 * @param formPage The form page to add voltage info to
	 * @param iOutputSystem IOutputSystem
	 */
	private void getLowTransferVoltageForUPSlinkUPS(LocaleData data,
            FormPage formPage, IOutputSystem iOutputSystem) {
				
        ArrayList<String> voltageValues = null;

        Integer currentVoltage = null;
        String newId = "new_value_LowTransferVoltage";
        String voltageUnits = null;

        try {
            voltageUnits = iOutputSystem.getLowerAcceptableVoltageUnits();
            voltageValues = iOutputSystem.getSupportedLowVoltageSettingsValueNames().stream().map(String::valueOf).collect(java.util.stream.Collectors.toCollection(ArrayList::new));
            currentVoltage = iOutputSystem.getLowerAcceptableVoltage();
        }
        catch (Exception e) {
            logger.error("Problem getting Output Voltage Selection data: " + e);
        }

        LabelValuePair lvp = createLabelSelectValuePair(data, newId,"LowTransferVoltage", voltageUnits, voltageValues, currentVoltage, false);
        formPage.getLabelValuePairs().add(lvp);

        //create the hidden input
        createHiddenInputValue(formPage, "old_value_LowTransferVoltage", (Value)lvp.getValues().get(0));		
	}
	
	/**
	 * Gather the necessary information for UPSlink's lower bypass limit. Slightly different from regular getLowerBypassLimit because the read/write limitations of low transfer voltage differ as well.
	 * @param data The resource data
	 * @param formPage The form page to add voltage info to
	 * @param outputSystem IOutputSystem
	 * @param iBypassSystem IBypassSystem
	 */
	private void getLowerBypassLimitForUPSlinkUPS(LocaleData data,
            FormPage formPage, IOutputSystem outputSystem,
            IBypassSystem iBypassSystem) {
				
        ArrayList<String> voltageValues = null;

        Integer currentVoltage = null;
        String newId = "new_value_LowerBypassLimit";
        String voltageUnits = null;

        try {
            voltageUnits = iBypassSystem.getLowerAcceptableVoltageUnits();
            voltageValues = outputSystem.getSupportedLowVoltageSettingsValueNames().stream().map(String::valueOf).collect(java.util.stream.Collectors.toCollection(ArrayList::new));
            currentVoltage = iBypassSystem.getLowerAcceptableVoltage();
        }
        catch (Exception e) {
            logger.error("Problem getting Output Voltage Selection data: " + e);
        }

        LabelValuePair lvp = createLabelSelectValuePair(data, newId,"LowerBypassLimit", voltageUnits, voltageValues, currentVoltage, false);
        formPage.getLabelValuePairs().add(lvp);

        //create the hidden input
        createHiddenInputValue(formPage, "old_value_LowerBypassLimit", (Value)lvp.getValues().get(0));	
	}

	/**
	 * Override of the PCBE servlet doPost method. Processes the submitted form
	 * identified by the supplied information and displays the result.
	 *
	 * @param request   The http request
	 * @param response  The http response
	 * @param hash      A hastable of parameter name/value pairs
	 * @param data      The servlet localized data
	 */
	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response, Hashtable<String, String[]> hash, LocaleData data) throws ServletException, IOException {
		
		// get access to the data model we need before doing anything else
		IUPSStatus iUPSStatus = (IUPSStatus)DataModelRegistry.getDataModel(IUPSStatus.class);
		assert(iUPSStatus != null);
		
		// if communication isn't up with the UPS, go to the error page immediately.
		if (!iUPSStatus.isCommunicationEstablished())
		{
			request.setAttribute("commslost", true);
			request.getRequestDispatcher("/error").forward(request, response);
		} 
		else if (!verifyFormToken(request)) 
		{
			// A post whose form token fails verification applies no setting.
			response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
		}
		else
		{
			/*
			 * Any exception raised while applying the submitted values is
			 * logged and rethrown as a ServletException so that an error
			 * page is returned.
			 */
			try
			{
				// get the models now?
				IUPSCapabilities iUPSCapabilities = (IUPSCapabilities)DataModelRegistry.getDataModel(IUPSCapabilities.class);
				assert(iUPSCapabilities != null);	

				// get the models now
				IOutputSystem iOutputSystem = (IOutputSystem)DataModelRegistry.getDataModel(IOutputSystem.class);
				assert(iOutputSystem != null);
				
				IBypassSystem iBypassSystem = (IBypassSystem)DataModelRegistry.getDataModel(IBypassSystem.class);
				assert(iBypassSystem != null);
				
				IBatterySystem iBatterySystem = (IBatterySystem)DataModelRegistry.getDataModel(IBatterySystem.class);
				assert(iBatterySystem != null);
				
				IUserInterfaceSystem iUserInterfaceSystem = (IUserInterfaceSystem)DataModelRegistry.getDataModel(IUserInterfaceSystem.class);
				assert(iUserInterfaceSystem != null);
				
				IUPSSystem iUPSSystem = (IUPSSystem)DataModelRegistry.getDataModel(IUPSSystem.class);
				assert(iUPSSystem != null);
				
				IPCBESettings iPCBESettings = (IPCBESettings)DataModelRegistry.getDataModel(IPCBESettings.class);
				assert(iPCBESettings != null);

				// Only an enabled bypass adds an entry to this map.
				HashMap<String, String> countlyData = new HashMap <String, String>();
	
				// Process all of the changes?
				
				// Output Voltage
				if (hash.get("new_value_SupportedOutputVoltage") != null)
				{
					String newVal = WebServerUtils.getNewValue(hash, kValueIdSupportedOutputVoltages);
					if (null != newVal)
					{
						try
						{
							// The output voltage is set first. On isUPSLinkUPS() units the request
							// then waits 10000 ms (10 s) before any other setting is sent.
							iOutputSystem.setOutputVoltageSettingByValueName(newVal);
							if (iUPSCapabilities.isUPSLinkUPS()) {
				                
				                // wait after the output voltage change on UPSLink units
				                try {
                                    Thread.sleep(OUTPUT_VOLTAGE_CHANGE_DELAY);
                                } catch (InterruptedException e) {
                                    logger.error("output voltage change delay interrupted: " + e);
                                }
							}
						} catch (DataModelException dme)
						{
							logger.error(String.format("outputSystem.setOutputVoltageSettingByValueName(%s) failed", newVal));
						}
					}
				}
				
				// Upper Bypass Limit
                if (hash.get("new_value_UpperBypassLimit") != null)
                {
                    String newVal = WebServerUtils.getNewValue(hash, kValueIdUpperBypassLimit);
                    if (null != newVal)
                    {
                        try
                        {
                            // A non-numeric value throws NumberFormatException, which this catch
                            // does not take. It reaches the outer catch as a ServletException, and
                            // the settings already applied stay applied.
                            iBypassSystem.setUpperAcceptableVoltage(Integer.valueOf(newVal));
                            

                        } catch (DataModelException dme)
                        {
                            logger.error(String.format("bypassSystem.setUpperAcceptableVoltage(%s) failed", newVal));
                        }
                    }
                }
				
				// Lower Bypass Limit
                if (hash.get("new_value_LowerBypassLimit") != null)
                {
                    String newVal = WebServerUtils.getNewValue(hash, kValueIdLowerBypassLimit);
                    if (null != newVal)
                    {
                        try
                        {
                            iBypassSystem.setLowerAcceptableVoltage(Integer.valueOf(newVal));
                        } catch (DataModelException dme)
                        {
                            logger.error(String.format("bypassSystem.setLowerAcceptableVoltage(%s) failed", newVal));
                        }
                    }
                }
				
				// Bypass Action, if supported
				if (iBypassSystem.isSoftwareBypassCommandSupported()) {
				    logger.debug("UPS Software Bypass Command Supported: Processing Bypass Action.");
				    processBypassAction(hash, iBypassSystem, iPCBESettings, countlyData);
				} else {
				    logger.debug("UPS Software Bypass Command NOT Supported.");
				}
				
				// High Transfer Voltage
				String newVal = WebServerUtils.getNewValue(hash, kValueIdHighTransferVoltage);
				if (null != newVal)
				{
					try
					{
						iOutputSystem.setUpperAcceptableVoltage(Integer.valueOf(newVal));
					} catch (DataModelException dme)
					{
						logger.error(String.format("outputSystem.setUpperAcceptableVoltage(%s) failed", newVal));
					}
				}
				
				// Low Transfer Voltage 
				newVal = WebServerUtils.getNewValue(hash, kValueIdLowTransferVoltage);
				if (null != newVal)
				{
					try
					{
						iOutputSystem.setLowerAcceptableVoltage(Integer.valueOf(newVal));
					} catch (DataModelException dme)
					{
						logger.error(String.format("outputSystem.setLowerAcceptableVoltage(%s) failed", newVal));
					}
				}
				
				// Supported Sensitivity Settings (sensitivity)
				newVal = WebServerUtils.getNewValue(hash, kValueIdSupportedSensitivitySettings);
				if (null != newVal)
				{
					try {
						// The page showed High, Medium or Low for these units, so the choice is
						// mapped back to the model's name. A name not in the map becomes null.
						if (iUPSCapabilities.isBackUPS()) {
							newVal = microLinkValues.get(newVal);
						}
						iOutputSystem.setSensitivitySettingByValueName(newVal);
					} catch (DataModelException dme) {
						logger.error(String.format("(%s) failed", newVal));
					}
				}
				
				// Model Name
				newVal = WebServerUtils.getNewValue(hash, kValueIdModelName);
				if (null != newVal)
				{
					iUPSSystem.setName(newVal);
				}
				
				// Audible alarms
				newVal = WebServerUtils.getNewValue(hash, kValueIdAudibleAlarm);
				if (null != newVal)
				{
					try
					{
						iUserInterfaceSystem.setAudibleAlarmSettingByValueName(newVal);
					} catch (DataModelException dme)
					{
						logger.error(String.format("userInterfaceSystem.setAudibleAlarmSettingByValueName(%s) failed", newVal));
					}
				}
				
				// LCD read only (backsideOnly)
				if (iUPSCapabilities.isMenuReadOnlyPermanentSupported())
				{
					// Any change of the Yes/No choice toggles the setting. With only two choices,
					// a change always means the other one, so the value itself is not used.
					newVal = WebServerUtils.getNewValue(hash, kValueIdPcbeControlsUps);
					if (null != newVal)
					{
						try {
							iUserInterfaceSystem.toggleMenuReadOnlyPermanentSetting();
						}
						catch (DataModelException dme) {
							logger.error(String.format("Setting LCD Readonly value(%s) failed", newVal));
						}					

						// pause after toggling the LCD read only setting
						Thread.sleep(2000);
					}
				}
				
				// Battery Replacement Date
				newVal = WebServerUtils.getNewValue(hash, kValueIdLastBatteryReplacementDate);
				if (null != newVal)
				{
					// Style 1 is DateFormat.LONG. A date that neither format parses is passed on
					// as null.
					Date newDate = WebServerUtils.convertDatePickerDateToJavaDate(newVal,data.getResourcesLocale(), 1);
					try {
						iBatterySystem.setLastBatteryReplacementDate(newDate);
					} catch (DataModelException dme) {
						logger.error(String.format("batterySystem.setLastBatteryReplacementDate(%s) failed", newVal));
					}
				}
				
				// Ups Output Load Threshold
				newVal = WebServerUtils.getNewValue(hash, kValueIdOutputLoadThreshold);
				if (null != newVal)
				{
					// These three have no local catch. A bad number or a model exception ends the
					// post through the outer catch, after the earlier settings.
					iOutputSystem.setOutputLoadThreshold(Integer.valueOf(newVal));
				}

				// Internal Temperature Threshold
				newVal = WebServerUtils.getNewValue(hash, kValueIdInternalTempExceeded);
				if (null != newVal)
				{
					iBatterySystem.setInternalTempExceededThreshold(Float.valueOf(newVal));
				}
				
				// Internal Temperature Warning Threshold
				newVal = WebServerUtils.getNewValue(hash, kValueIdInternalTempWarning);
				if (null != newVal)
				{
					iBatterySystem.setInternalTempWarningThreshold(Float.valueOf(newVal));
				}

				// Enable/Disable / and start/end times for Audible Alarm Schedule
				newVal = WebServerUtils.getNewValue(hash, kValueIdAlarmScheduleEnabled);
                if (null != newVal) {
                    processAlarmSchedule(newVal, hash, iUserInterfaceSystem);
			    }

				// Alarm disabled during hibernation
                newVal = WebServerUtils.getNewValue(hash, kValueIdAlarmOffDuringHibernation);
                if (null != newVal) {
                    processAlarmDisabledDuringHibernation(newVal, iUserInterfaceSystem);
                }
                        
                // post the Countly event(s)
                handleCountlyPOST(request, countlyData);

				// The 2500 ms pause comes before the redirect, so the reloaded page shows the
				// settings just sent. A post can take over 14 s when the voltage and LCD pauses
				// also apply.
				try {
					// pause before redirecting back to the settings page
					Thread.sleep(2500);
				}
				catch (InterruptedException e) {
					// proceed with the redirect
				}
				response.sendRedirect(response.encodeRedirectURL("/upspowersettings"));
			}
			/**
			 * catch to process the events	
			 */
			catch (Exception e)
			{
				logger.error("Exception during page processing, diverting to error page: " + e);
				// Settings applied before the failure are not undone.
				throw new javax.servlet.ServletException(e);
			}
		}
	} 

	/**
	 * Process the alarm disabled during hibernation checkbox.
	 * @param newVal		the new value of the checkbox
	 * @param iUserInterfaceSystem  The user interface system datamodel
	 * @throws DataModelException
	 */
	private void processAlarmDisabledDuringHibernation(String newVal,
	        IUserInterfaceSystem iUserInterfaceSystem) throws DataModelException
    {
        // A checked box submits its value id, kValueIdAlarmOffDuringHibernation. "false" turns the
        // setting off, and any other value changes nothing.
        if (newVal.equals("value_AlarmOffDuringHibernation")) {
            logger.debug("Checkbox enabled");
            iUserInterfaceSystem.setAlarmOffDuringHibernation(true);
        }
        else if (newVal.equals("false")) {
            logger.debug("Checkbox disabled");
            iUserInterfaceSystem.setAlarmOffDuringHibernation(false);
        }
        else {
            logger.debug("No change to Checkbox");
        }
    }

    /**
     * Process alarm schedule
     * @param newVal  The new value of the alarm schedule enabled checkbox
     * @param hash  A hastable of parameter name/value pairs
	 * @param iUserInterfaceSystem  The user interface system datamodel 
     * @throws DataModelException 
     */
    private void processAlarmSchedule(String newVal, Hashtable<String, String[]> hash, IUserInterfaceSystem iUserInterfaceSystem) throws DataModelException 
    {
        if (newVal.equals("value_AlarmScheduleEnabled")) {
            logger.debug("Checkbox enabled");
            iUserInterfaceSystem.setAudibleAlarmScheduleEnabled(true);
            // Start and end are applied only when they differ from the shown values. Each is
            // parsed before it is stored, so a time that makes parseAlarmScheduleTime throw is not
            // stored. The enabled flag set above stays set.
            String startVal = WebServerUtils.getNewValue(hash, kValueIdAlarmScheduleStart);
            String endVal = WebServerUtils.getNewValue(hash, kValueIdAlarmScheduleEnd);
            logger.debug("Validating schedule start {} and end {}",startVal,endVal);
            if (null != startVal)
            {
                iUserInterfaceSystem.parseAlarmScheduleTime(startVal);
                logger.debug("Valid schedule start, persisting");
                iUserInterfaceSystem.setAudibleAlarmScheduleTime(ConfigurationKeys.AlarmSchedule.START, startVal);
            }
            if (null != endVal)
            {
                iUserInterfaceSystem.parseAlarmScheduleTime(endVal);
                logger.debug("Valid schedule end, persisting");
                iUserInterfaceSystem.setAudibleAlarmScheduleTime(ConfigurationKeys.AlarmSchedule.END, endVal);
            }
            // This is called after both times are stored, so the next change uses the new times.
            iUserInterfaceSystem.scheduleNextAudibleAlarmChange(true);
        }
        else if (newVal.equals("false")) {
            logger.debug("Checkbox disabled");
            iUserInterfaceSystem.setAudibleAlarmScheduleEnabled(false);
            // kill schedule
            iUserInterfaceSystem.stopAudibleAlarmSchedule();
        }
        else {
            logger.debug("No change to Checkbox");
        }
    }

    /**
     * Retrieve the list of supported output voltages that we'll use to generate
     * selection lists within the GUI.
     * 
     * @param localedata The internationalization data for labelled text
     * @param formPage The form page to add the output voltage selection to
     * @param iOutputSystem Model
     */
	private void getOutputVoltageSelection(LocaleData localedata, FormPage formPage, IOutputSystem iOutputSystem) {

		ArrayList<String> outputVoltages = null;
		String selectedOutputVoltage = null;
		
		try {
			// The model's list must be an ArrayList. Any other type throws ClassCastException,
			// which is caught, and the select gets no values.
			outputVoltages = (ArrayList)iOutputSystem.getSupportedOutputVoltageSettingsValueNames();
			selectedOutputVoltage = iOutputSystem.getOutputVoltageSettingValueName();
		}
		catch (Exception e) {
			logger.error("Problem getting Output Voltage Selection data: " + e);
		}
		
		LabelValuePair lvp = createLabelSelectValuePair(localedata, "new_value_SupportedOutputVoltage", "OutputVoltage", "Volts", outputVoltages, selectedOutputVoltage, true);
		formPage.getLabelValuePairs().add(lvp);

		//create the hidden input
		createHiddenInputValue(formPage, "old_value_SupportedOutputVoltage", (Value)lvp.getValues().get(0));
	}

    /**
     * Add the upper bypass limit to the form page
     * 
     * @param data The locale data
     * @param formPage The form page to add the upper bypass limit to
     * @param iBypassSystem Model
     */
	private void getUpperBypassLimit(LocaleData data, FormPage formPage, IBypassSystem iBypassSystem) {

		Integer currentBypassLimit = null;		
		String bypassLimitUnits = null;
		Double min = null;
		Double max = null;
		
		try {
			min = iBypassSystem.getUpperAcceptableVoltageMin();
			max = iBypassSystem.getUpperAcceptableVoltageMax();
			bypassLimitUnits = iBypassSystem.getUpperAcceptableVoltageUnits();
			currentBypassLimit = iBypassSystem.getUpperAcceptableVoltage();
		}
		catch (Exception e) {
			logger.error("Problem getting upper bypass limit data: " + e);
		}
		
		//handle if max and min not retrieved (which are valid but can't proceed)
		if ((currentBypassLimit == null) || (bypassLimitUnits == null) || (min == null) || (max == null)) {
			// If any value is missing, the field and its hidden input are left out. doPost then
			// finds no "new_" value for it.
			return;
		}

		// max is passed before min. Both are truncated, so 264.9 becomes 264.
		LabelValuePair lvp = createLabelPositiveIntegerInputValuePair(data, "new_value_UpperBypassLimit", "UpperBypassLimit", bypassLimitUnits, currentBypassLimit, false, max.intValue(), min.intValue());
		formPage.getLabelValuePairs().add(lvp);
		
		//create the hidden input
		createHiddenInputValue(formPage, "old_value_UpperBypassLimit", (Value)lvp.getValues().get(0));		

	}
	
	/**
	 * Add the lower bypass limit to the form page
	 * 
	 * @param data The locale data
	 * @param formPage The form page to add the lower bypass limit to
	 * @param iBypassSystem The bypass system model
	 */
	private void getLowerBypassLimit(LocaleData data, FormPage formPage, IBypassSystem iBypassSystem) {

		Integer currentBypassLimit = null;		
		String bypassLimitUnits = null;
		Double min = null;
		Double max = null;
		
		try {
			min = iBypassSystem.getLowerAcceptableVoltageMin();
			max = iBypassSystem.getLowerAcceptableVoltageMax();
			bypassLimitUnits = iBypassSystem.getLowerAcceptableVoltageUnits();
			currentBypassLimit = iBypassSystem.getLowerAcceptableVoltage();
		}
		catch (Exception e) {
			logger.error("Problem getting lower bypass limit data: " + e);
		}
		
		//handle if max and min not retrieved (which are valid but can't proceed)
		if ((currentBypassLimit == null) || (bypassLimitUnits == null) || (min == null) || (max == null)) {
			return;
		}

		LabelValuePair lvp = createLabelPositiveIntegerInputValuePair(data, "new_value_LowerBypassLimit", "LowerBypassLimit", bypassLimitUnits, currentBypassLimit, false, max.intValue(), min.intValue());
		formPage.getLabelValuePairs().add(lvp);
		
		//create the hidden input
		createHiddenInputValue(formPage, "old_value_LowerBypassLimit", (Value)lvp.getValues().get(0));		

	}
	
    /**
     * Add the high transfer voltage to the form page
     * 
     * @param data The locale data
     * @param formPage The form page to add the upper bypass limit to
     * @param iOutputSystem Model
     */
	private void getHighTransferVoltage(LocaleData data, FormPage formPage, IOutputSystem iOutputSystem) {

		Integer highTransferVoltage = null;		
		String voltageUnits = null;
		Double min = null;
		Double max = null;
		
		try {
			min = iOutputSystem.getUpperAcceptableVoltageMin();
			max = iOutputSystem.getUpperAcceptableVoltageMax();
			voltageUnits = iOutputSystem.getUpperAcceptableVoltageUnits();
			highTransferVoltage = iOutputSystem.getUpperAcceptableVoltage();
		}
		catch (Exception e) {
			logger.error("Problem getting high transfer voltage data: " + e);
		}
		
		//handle if max and min not retrieved (which are valid but can't proceed)
		if ((highTransferVoltage == null) || (voltageUnits == null) || (min == null) || (max == null)) {
			return;
		}

		LabelValuePair lvp = null;
		Integer min2 = min.intValue();
		Integer max2 = max.intValue();
		// A range of exactly 0 to 65535 shows the value read-only, without bounds. Any other range
		// gives a bounded input.
		if (min2.equals(Integer.valueOf(TRANSFER_VOLTAGE_READ_ONLY_MIN_MAX[0]))
				&& max2.equals(Integer.valueOf(TRANSFER_VOLTAGE_READ_ONLY_MIN_MAX[1]))) {
			lvp = createReadOnlyLabelPositiveIntegerInputValuePair(data, "new_value_HighTransferVoltage", "HighTransferVoltage", voltageUnits, highTransferVoltage, false);
		} else {
			lvp = createLabelPositiveIntegerInputValuePair(data, "new_value_HighTransferVoltage", "HighTransferVoltage", voltageUnits, highTransferVoltage, false, max2, min2);
		}
		formPage.getLabelValuePairs().add(lvp);
		
		//create the hidden input
		createHiddenInputValue(formPage, "old_value_HighTransferVoltage", (Value)lvp.getValues().get(0));		
		
	}
	
	/**
	 * Add the low transfer voltage setting to the supplied form page.
	 * @param data The locale data
	 * @param formPage The form page
	 * @param iOutputSystem The output system DM
	 */
	private void getLowTransferVoltage(LocaleData data, FormPage formPage, IOutputSystem iOutputSystem) {

		Integer lowTransferVoltage = null;		
		String voltageUnits = null;
		Double min = null;
		Double max = null;
		
		try {
			min = iOutputSystem.getLowerAcceptableVoltageMin();
			max = iOutputSystem.getLowerAcceptableVoltageMax();
			voltageUnits = iOutputSystem.getLowerAcceptableVoltageUnits();		
			lowTransferVoltage = iOutputSystem.getLowerAcceptableVoltage();
		}
		catch (Exception e) {
			logger.error("Problem getting low transfer voltage data: " + e);
		}
		
		//handle if max and min not retrieved (which are valid but can't proceed)
		if ((lowTransferVoltage == null) || (voltageUnits == null) || (min == null) || (max == null)) {
			return;
		}

		LabelValuePair lvp = null;
		Integer min2 = min.intValue();
		Integer max2 = max.intValue();
		if (min2.equals(Integer.valueOf(TRANSFER_VOLTAGE_READ_ONLY_MIN_MAX[0]))
				&& max2.equals(Integer.valueOf(TRANSFER_VOLTAGE_READ_ONLY_MIN_MAX[1]))) {
			lvp = createReadOnlyLabelPositiveIntegerInputValuePair(data, "new_value_LowTransferVoltage", "LowTransferVoltage", voltageUnits, lowTransferVoltage, false);
		} else {
			lvp = createLabelPositiveIntegerInputValuePair(data, "new_value_LowTransferVoltage", "LowTransferVoltage", voltageUnits, lowTransferVoltage, false, max2, min2);
		}
		formPage.getLabelValuePairs().add(lvp);
		
		//create the hidden input
		createHiddenInputValue(formPage, "old_value_LowTransferVoltage", (Value)lvp.getValues().get(0));		
		
	}
	
	/**
     * Add the Sensitivity information to the supplied form page.
     * @param data The locale data
     * @param formPage The form page
     * @param iOutputSystem The output system DM
     */
	private void getSensitivity(LocaleData data, FormPage formPage, IOutputSystem iOutputSystem) 
	{
		// The model is fetched again here and is not checked for null.
		IUPSCapabilities iCaps = (IUPSCapabilities)DataModelRegistry.getDataModel(IUPSCapabilities.class);
		if (!iCaps.isSensitivitySupported()) 
		{
			logger.debug("Sensitivity not supported by UPS");
		}
		else
		{
			logger.debug("Sensitivity is supported by UPS");
			
			ArrayList<String> sensitivityVals = null;
			String selectedSensVal = null;
			
			//sensitivity value Id
			String newSensValId = "new_value_SupportedSensitivitySettings";
			
			try 
			{
				sensitivityVals = (ArrayList)iOutputSystem.getSupportedSensitivitySettingsValueNames();
				selectedSensVal = iOutputSystem.getSelectedSensitivitySettingValueName();
				// When the list exists but no selection is read, the read is retried once after
				// 1000 ms.
				if (selectedSensVal == null && sensitivityVals != null)
				{
					logger.info("SensitivitySetting value not found, retrying...");
					Thread.sleep(1000);
					selectedSensVal = iOutputSystem.getSelectedSensitivitySettingValueName();
				}
			}
			catch (Exception e) 
			{
				logger.error("Problem getting Sensitivity Setting Selection data: " + e);
			}
			
			if ((selectedSensVal == null) && (sensitivityVals != null)) 
			{
				logger.info("Setting SensitivitySetting value to Normal");
				// "Normal" is used only when there is a list to choose from.
				selectedSensVal = "Normal";
			}
			
			if (iCaps.isBackUPS()) {
				sensitivityVals = new ArrayList<String>(backUPSValues.values());
				// A model name such as "Reduced" is shown as "Medium". A name not in the map
				// leaves no selection.
				selectedSensVal = backUPSValues.get(selectedSensVal);
			}
			LabelValuePair lvp = createLabelSelectValuePair(data, newSensValId, newSensValId, "PowerQSensitivity", null, "Normal", sensitivityVals, selectedSensVal, true, false);
			formPage.getLabelValuePairs().add(lvp);
			
			//create the hidden input
			createHiddenInputValue(formPage, "old_value_SupportedSensitivitySettings", (Value)lvp.getValues().get(0));		
			
		}
		
	}
	
	/**
	 * Add the model name to the supplied form page.
	 * 
	 * @param data The local data
	 * @param formPage The form page
	 * @param iUPSSystem The UPS system DM
	 */
	private void getModelName(LocaleData data, FormPage formPage, IUPSSystem iUPSSystem) {
		String modelName = iUPSSystem.getName();
		Integer maxSize = iUPSSystem.getNameMax();
		
		// If either the name or its maximum length is missing, the field is left out.
		if ((modelName != null) && (maxSize != null)) {

			LabelValuePair lvp = createLabelUSASCIIInputValuePair(data, "new_value_ModelName", maxSize, "ModelName", null, modelName, false);
			lvp.setSubHeader(data, "GeneralSettingsSubHeader");
			formPage.getLabelValuePairs().add(lvp);
			
			//create the hidden input
			createHiddenInputValue(formPage, "old_value_ModelName", (Value)lvp.getValues().get(0));		
		}
	}
	
    /**
     * Retrieve the list of supported audible alarms that we'll use to generate
     * selection lists within the GUI.
     * 
     * @param data The locale page data (includes internationalization data for labelled text)
     * @param formPage The form page to add the audible alarm settings to
     * @param iUserInterfaceSystem The user interface datamodel.
     */
	private void getAudibleAlarm(LocaleData data, FormPage formPage, IUserInterfaceSystem iUserInterfaceSystem, IUPSCapabilities iUPSCapabilities) {

		ArrayList<String> alarms = null;
		String selectedAlarm = null;
		
		try {
			alarms = (ArrayList)iUserInterfaceSystem.getAudibleAlarmSettingValueNames();
			selectedAlarm = iUserInterfaceSystem.getSelectedAudibleAlarmSettingValueName();
		}
		catch (Exception e) {
			logger.error("Problem getting Audible Alarm Setting Selection data: " + e);
		}
		// The alarm select is added only when both the list and the current choice were read.
		if (alarms != null && selectedAlarm != null) {
			LabelValuePair lvp = createLabelSelectValuePair(data, "new_value_AudibleAlarm", "AudibleAlarm", null, alarms, selectedAlarm, true);
			lvp.setSubHeader(data, "AlarmSettingsSubHeader");
			formPage.getLabelValuePairs().add(lvp);
			//create the hidden input
			createHiddenInputValue(formPage, "old_value_AudibleAlarm", (Value)lvp.getValues().get(0));
		}

		// add Audible Alarm schedule enable/disable selector
		if (iUPSCapabilities.isBackUPS()) {
		    try {
                boolean isAlarmScheduleEnabled = iUserInterfaceSystem.isAlarmScheduleEnabled();
    	        String chkBoxId = "new_value_AlarmScheduleEnabled";
    	        // The checkbox submits kValueIdAlarmScheduleEnabled when checked.
    	        // processAlarmSchedule compares against that value.
    	        CheckBoxValue chkboxVal = new CheckBoxValue(chkBoxId, chkBoxId, false, null, kValueIdAlarmScheduleEnabled, isAlarmScheduleEnabled);
    
    	        createHiddenInputValue(formPage, "old_value_AlarmScheduleEnabled", chkboxVal);
    	    // add Audible Alarm schedule start and end selectors
                StringValue labelStart = new StringValue(kValueIdAlarmScheduleStartText); // text label asking start time
    	        labelStart.setValue(data, "Start.Date");
    	        SelectValue startTime = createTimeDropDown(data, formPage, iUserInterfaceSystem, ConfigurationKeys.AlarmSchedule.START);
                StringValue labelEnd = new StringValue(kValueIdAlarmScheduleEndText);  //  text label asking end time
    	        labelEnd.setValue(data, "End.Date");
                SelectValue endTime = createTimeDropDown(data, formPage, iUserInterfaceSystem, ConfigurationKeys.AlarmSchedule.END);
                endTime.addcssClass("validateDisableAlarmTimesDiffer");
    	        LabelValuePair lvpPair = new LabelValuePair(data, "AudibleAlarmDisableSchedule");
    	        ArrayList<Value> lvpVals = lvpPair.getValues();
    	        lvpVals.add(chkboxVal);
    	        lvpVals.add(labelStart);
    	        lvpVals.add(startTime);
    	        lvpVals.add(labelEnd);
    	        lvpVals.add(endTime);
    
                formPage.getLabelValuePairs().add(lvpPair);
            } catch (Exception e) {
                logger.error("Problem getting Audible Alarm Schedule data: {}",e);
            }
			
			// add Audible Alarm Hibernation setting
			try {
                boolean isAlarmDisabledDuringHibernation = iUserInterfaceSystem.isAlarmOffDuringHibernation();
                String chkBoxId = "new_value_AlarmOffDuringHibernation";
                CheckBoxValue chkboxVal = new CheckBoxValue(chkBoxId, chkBoxId, false, null, kValueIdAlarmOffDuringHibernation, isAlarmDisabledDuringHibernation);
                
                createHiddenInputValue(formPage, "old_value_AlarmOffDuringHibernation", chkboxVal);
                LabelValuePair lvpPair = new LabelValuePair(data, "AudibleAlarmHibernation");
                ArrayList<Value> lvpVals = lvpPair.getValues();
                lvpVals.add(chkboxVal);
                formPage.getLabelValuePairs().add(lvpPair);
            } catch (Exception e) {
                logger.error("Problem getting Audible Alarm Hibernation data: {}", e);
            }
		}
	}
	
	/**
	 * Creates a drop down control to be added to the UPS Settings page
	 * @param data LocaleData for the resources
	 * @param pg The form page to add this to
	 * @param ius IUserInterfaceSystem datamodel
	 * @param enumVal enum indicating which selection to add (start or end)
	 * @return the created drop down
	 */
	private SelectValue createTimeDropDown(LocaleData data, FormPage pg, IUserInterfaceSystem ius, ConfigurationKeys.AlarmSchedule enumVal) {
	    String selectedString = null;
	    LocalTime time = null;
        String cls = "";
        try {
            // A stored time that fails to read leaves no selection and marks the drop-down with
            // the class "invalidFromIni".
            time = ius.getAudibleAlarmScheduleTime(enumVal);
        } catch (DataModelException dme) {
            logger.error("Invalid time from ini file: {}", dme.getMessage());
            cls =  "invalidFromIni";
        }
	    if (null != time) {
	        // LocalTime.toString gives "07:00" for seven o'clock, which matches an entry of
	        // validTimes. A time such as 07:30 or 07:00:15 matches none.
	        selectedString = time.toString();
	    }
	    String dropdownId = "new_value_AlarmScheduleStart";
	    String hiddenId = "old_value_AlarmScheduleStart";
	    if (ConfigurationKeys.AlarmSchedule.END == enumVal) {
	        dropdownId = "new_value_AlarmScheduleEnd";
	        hiddenId = "old_value_AlarmScheduleEnd";
	    }
        SelectValue schedTime = null;
    	schedTime = createSelectValue(data, dropdownId, dropdownId, null, validTimes, selectedString, false, false);
    	schedTime.addcssClass(cls);
    	createHiddenInputValue(pg, hiddenId, schedTime);
	    
	    return schedTime;
	}

	/**
	 * Adds a LabelValuePair for the PCBE Controls the UPS toggle value.
	 * 
	 * @param data The locale data
	 * @param formPage The form page to add the output voltage selection to
	 * @param iUserInterfaceSystem Model
	 */
	private void getPcbeControlUps(LocaleData data, FormPage formPage, IUserInterfaceSystem iUserInterfaceSystem, IUPSCapabilities iUPSCapabilities) {

		ArrayList<String> values = new ArrayList<String>();
		String selectedValue = null;
		values.add("Yes");
		values.add("No");
		
		String newValueId = "new_value_PcbeControlsUps";

		try {
			boolean readOnly = iUserInterfaceSystem.getMenuReadOnlyPermanentSetting();
			// "Yes" means the permanent menu read-only setting is on. If it cannot be read, the
			// field is left out.
			selectedValue = readOnly ? "Yes" : "No";
		}
		catch (Exception e) {
			logger.error("Problem getting Menu Read Only data: " + e);
		}
		if (selectedValue != null) {
			LabelValuePair lvp = createLabelSelectValuePair(data, newValueId, "PcbeControlsUps", null, values, selectedValue, true);
			formPage.getLabelValuePairs().add(lvp);
			//create the hidden input
			createHiddenInputValue(formPage, "old_value_PcbeControlsUps", (Value)lvp.getValues().get(0));
		}
	}

	/**
	 * Add the UPS Output Load Threshold to the web page.
	 * 
	 * @param data The locale data holder
	 * @param formPage The formPage to add to
	 */
	private void getUpsOutputLoadThreshholdSelection(LocaleData data, FormPage formPage) {
		ArrayList<String> vals = new ArrayList<String>();
		String nextVal = null;
		int min = 0;
		int max = 0;
		int step = 0;
		Integer threshold = null;
		IOutputSystem iOS = (IOutputSystem)DataModelRegistry.getDataModel(IOutputSystem.class);
		if (iOS != null) {
			threshold = iOS.getUpsOutputLoadThreshhold();
		}
		if (threshold != null) {
			int tmp = threshold.intValue();
			
			// read min, max, and step from the property bundle
			try {
				// Integer.valueOf(null) also throws NumberFormatException, so a missing property
				// falls back to the default as well.
				min = Integer.valueOf(data.getProperty("OutputLoadThreshold.Min"));
			}
			catch (NumberFormatException nfe) {
				logger.error("Problem parsing Min value read from property files: '" + min + "'. Defaulting to 20");
				min = 20;
			}
			
			try {
				max = Integer.valueOf(data.getProperty("OutputLoadThreshold.Max"));
			}
			catch (NumberFormatException nfe) {
				logger.error("Problem parsing Min value read from property files: '" + max + "'. Defaulting to 100");
				max = 100;
			}
			
			try {
				step = Integer.valueOf(data.getProperty("OutputLoadThreshold.Step"));
			}
			catch (NumberFormatException nfe) {
				logger.error("Problem parsing Min value read from property files: '" + step + "'. Defaulting to 5");
				step = 5;
			}
			
			// step must be above zero for the loop to end. With 20, 100 and 5 the list is "20",
			// "25", ... "100": 17 entries.
			for (int i=min; i<=max; i+=step) {
				nextVal =  String.valueOf(i);
				vals.add(nextVal);
			}
			// Get the current threshold value.
			String currVal = String.valueOf(tmp);
			LabelValuePair lvp = createLabelSelectValuePair(data, "new_value_UpsOutputLoadThreshold", "OutputLoadThreshold", "OutputLoadThreshold.Units", vals, currVal, false);
			formPage.getLabelValuePairs().add(lvp);
			//create the hidden input
			createHiddenInputValue(formPage, "old_value_UpsOutputLoadThreshold", (Value)lvp.getValues().get(0));
		}
	}

	/**
	 * Add the UPS Internal Temp Exceeded to the web page.
	 * 
	 * @param data The locale data holder
	 * @param formPage The formPage to add to
	 */
	private void getInternalTempExceeded(LocaleData data, FormPage formPage) {
		Float temp = null;
		Integer min = null;
		Integer max = null;

		IBatterySystem iBS = (IBatterySystem) DataModelRegistry
				.getDataModel(IBatterySystem.class);

		if (iBS != null) {
			temp = iBS.getInternalTempExceededThreshold();
		}

		if (temp != null) {
			// pull min and max from the property files
			try {
				// Both temperature fields read the same min and max keys. Only their fallbacks
				// differ: 20 to 80 here, 15 to 75 for the warning.
				min = Integer.valueOf(data.getProperty("InternalTempThreshold.Min"));
			}
			catch (NumberFormatException nfe) {
				logger.error("Problem parsing Min value read from property files: '" + min + "'. Defaulting to 20");
				min = 20;
			}
			
			try {
				max = Integer.valueOf(data.getProperty("InternalTempThreshold.Max"));
			}
			catch (NumberFormatException nfe) {
				logger.error("Problem parsing Min value read from property files: '" + max + "'. Defaulting to 80");
				max = 80;
			}

			// resource key for the units
			String units = "InternalTempThreshold.Units";

			// The threshold is truncated for display, so 45.7 shows as 45. doPost parses the
			// submitted value as a Float.
			LabelValuePair lvp = createLabelPositiveIntegerInputValuePair(data,
					"new_value_InternalTempExceeded", "InternalTempThreshold",
					units, temp.intValue(), false, max, min);
			formPage.getLabelValuePairs().add(lvp);

			//create the hidden input
			createHiddenInputValue(formPage, "old_value_InternalTempExceeded", (Value)lvp.getValues().get(0));
		}
	}
	
	/**
	 * Add the UPS Warning Threshold to the web page.
	 * 
	 * @param data The locale data holder
	 * @param formPage The formPage to add to
	 */
	private void getInternalTempWarning(LocaleData data, FormPage formPage) {
		Float temp = null;
		Integer min = null;
		Integer max = null;

		IBatterySystem iBS = (IBatterySystem) DataModelRegistry
				.getDataModel(IBatterySystem.class);

		if (iBS != null) {
			temp = iBS.getInternalTempWarningThreshold();
		}

		if (temp != null) {
			// pull min and max from the property files
			try {
				min = Integer.valueOf(data.getProperty("InternalTempThreshold.Min"));
			}
			catch (NumberFormatException nfe) {
				logger.error("Problem parsing Min value read from property files: '" + min + "'. Defaulting to 15");
				min = 15;
			}
			
			try {
				max = Integer.valueOf(data.getProperty("InternalTempThreshold.Max"));
			}
			catch (NumberFormatException nfe) {
				logger.error("Problem parsing Min value read from property files: '" + max + "'. Defaulting to 75");
				max = 75;
			}

			// resource key for the units
			String units = "InternalTempWarningThreshold.Units";

			LabelValuePair lvp = createLabelPositiveIntegerInputValuePair(data,
					"new_value_InternalTempWarning",
					"InternalTempWarningThreshold", units, temp.intValue(), false, max, min);
			formPage.getLabelValuePairs().add(lvp);

			//create the hidden input
			createHiddenInputValue(formPage, "old_value_InternalTempWarning", (Value)lvp.getValues().get(0));
		}
	}
	
	private void addBypassStatusLVP(LocaleData data, FormPage formPage, IBypassSystem iBS) 
	{
		//format the status message (null maybe returned)
		String statusMsg = getBypassInputStatusMessage(data, iBS);
		
		StringValue statusVal = new StringValue("MainsInputStatus");
		if (statusMsg == null) // no status message available
		{
		    // With no status available, the line shows an empty string.
		    statusVal.setValue("");
		}
		else
		{
	        statusVal.setValue(statusMsg.trim()); //remove surrounding whitespace from the message
		}
        
		LabelValuePair lvp = new LabelValuePair(data, "MainsInputStatus", true, kValueIdInputStatus);
		lvp.getValues().add(statusVal);
		
		lvp.setSubHeader(data, "BypassSubHeader");
		
		formPage.getLabelValuePairs().add(lvp);
	}
	
	private void addBypassControlLVP(LocaleData data, FormPage formPage, IBypassSystem iBS, IUPSStatus iUPSStatus, IUPSCapabilities iUUPS) 
	{
	    if (iBS == null)
	    {
	        logger.debug("addBypassControlLVP() - null passed in.");
	        return;
	    }
	    
		// now the select box for enabling or disabling bypass
	    boolean isInBypassState = iUPSStatus.isInAgentHsmStatus(kUPS_BYPASS_STATE);
		SelectValue bypassCmd = new SelectValue("new_bypass_control");
		// Index 0 is the "none" option. Left untouched, the submitted value equals the old one,
		// and processBypassAction does nothing.
		bypassCmd.setSelectedIndex(0);
		
		SelectOption nullValue = new SelectOption(data, "Diagnostic.value.none", "Diagnostic.value.none");
		bypassCmd.getOptionList().add(nullValue);

		if (!isInBypassState)	// in the 'normal' state, so user will want to be able to enable bypass
		{
			SelectOption enable = new SelectOption(data, "EnableBypass", "EnableBypass");
			bypassCmd.getOptionList().add(enable);
		}
		else				// in the 'bypass' state, so user will want to be able to disable bypass
		{
			SelectOption disable = new SelectOption(data, "DisableBypass", "DisableBypass");
			bypassCmd.getOptionList().add(disable);
		}

		LabelValuePair lvp = new LabelValuePair(data, kValueIdSelectBypassAction, "SelectBypassAction");	// TODO: get this resource string from a better place
		lvp.getValues().add(bypassCmd);
		// set the subheader for the UPSLink select menu
		if (iUUPS.isUPSLinkUPS())
		{
            lvp.setSubHeader(data, "BypassSubHeader");
		}
		formPage.getLabelValuePairs().add(lvp);
		//create the hidden input
		createHiddenInputValue(formPage, "old_bypass_control", (Value)lvp.getValues().get(0));	
	}	
	
	/***
	 * Query the UPS and construct an appropriate localized (UI) bypass input status message.
	 * @param data The locale data
	 * @param iBS The IBypassSystem interface
	 * @return A String describing the current bypass input status of the UPS, or "Unknown" if no state can be discerned via the UPS.
	 */
	private String getBypassInputStatusMessage(LocaleData data, IBypassSystem iBS)
	{
		String statusMessage = data.getProperty("Diagnostic.UnknownTestResult");
		
		// first, check for the existence of the bypass system in the server configuration
		if (iBS == null)
		{
			logger.debug("getBypassInputStatusMessage() - bypass system is null");
			return statusMessage;
		}
		else 
		{
			statusMessage = constructTestResultString(data, iBS.getInputStatus());
		}
		return statusMessage;
	}	
	
    /**
     * 
     * Builds a TEST_RESULT String
     * 
     * @param locale locale info
     * @param testResultsSet The Set of input status codes
     * @return the comma separated localized status texts, or the unknown result text
     */
    private String constructTestResultString(LocaleData locale, Set<Integer> testResultsSet)
    {
    	String result = locale.getProperty("Diagnostic.UnknownTestResult");
    	Integer num = 0;
        // Check the set. 
        if (testResultsSet != null && testResultsSet.size() > 0)
        {
            // This is only a capacity hint.
            StringBuilder strBuffer = new StringBuilder(testResultsSet.size());
            Iterator<Integer> setIterator = testResultsSet.iterator();
            // Loop through the set and grab the string representation of the value
            while (setIterator.hasNext())
            {
            	num = setIterator.next();
            	// Codes without a resource text are skipped. {1, 4} with texts "A" and "B" gives
            	// "A, B, ", which is trimmed to "A, B". If no code has a text, the result is ""
            	// and not the unknown text.
            	String temp = locale.getProperty("Input.status."+ num);
            	if (temp != null) {
            		strBuffer.append(temp ).append(", ");
            	}
            }
            result = strBuffer.toString();

            // Clear trailing comma if present
            result = result.trim();
			if (result.endsWith(",")) {
				result = result.substring(0, result.length() - 1);
			}
        }
        return result;
    }
	
    /**
     * Handle a bypass action posted from the form: enable bypass when the input status
     * is acceptable, or disable bypass.
     * 
     * @param form A hashtable of the port server submitted form parameters
     * @param iBS The IBypassSystem interface
     * @param iPCBE The IPCBESettings interface
     * @param countlyData Data related to Countly analytics
     */
	@SuppressWarnings("javadoc")
	private void processBypassAction(Hashtable<String, String[]> form, IBypassSystem iBS, IPCBESettings iPCBE, HashMap<String, String> countlyData)
	{
	    if ((iBS == null) || (iPCBE == null))
	    {
            logger.info("processBypassAction() - null DM passed in");
            return;
	    }
	    
	    // get the posted bypass action param
	    String action = WebServerUtils.getNewValue(form, kBypassControlName);
	    if (action == null)
	    {
	    	// do nothing if selector was not visible to user for action
	    }
	    else
	    {
	    	logger.debug("Bypass action selected = " + action);
	    	
    		// EnableBypass with an unacceptable input status falls through to the warning below,
    		// and bypass is not enabled.
    		if (action.equals("EnableBypass") && iBS.isInputStatusAcceptable())
    		{
				iBS.setOutputIntoBypass();
		        if (null != countlyData) {
		            countlyData.put("Feature", "EnableBypass");
		        }
    		}
    		else if (action.equals("DisableBypass"))
    		{
                iBS.setOutputOutOfBypass();
    		} else {
    		    logger.warn("bypass action " + action + " not processed");
    		}
	    }
	}


    /**
     * Adds hidden values needed by Javascript functions.
     * 
     * @param localeData
     *            The locale data.
     * @param formPage
     *            The form page to add the hidden fields to
     * @param iUPSCapabilities The UPS capabilities interface
     */
    private void addHiddenInputs(LocaleData localeData, FormPage formPage, IUPSCapabilities iUPSCapabilities) {

        StringValue defaultStringValue = new StringValue();
        
        //output voltage read only
        defaultStringValue.setValue("true");
        if (iUPSCapabilities != null && !iUPSCapabilities.isOutputVoltageSettingReadonly()) {
            defaultStringValue.setValue("false");
        }
        createHiddenInputValue(formPage, kValueIdIsVoltageSettingReadOnly, defaultStringValue);

        // A new StringValue is needed because the previous one is held by the hidden input just
        // created.
        defaultStringValue = new StringValue();
        defaultStringValue.setValue(localeData, "DefaultBypassLimit");
        createHiddenInputValue(formPage, kValueIdDefaultBypassLimit, defaultStringValue);
        
    }
    
}
