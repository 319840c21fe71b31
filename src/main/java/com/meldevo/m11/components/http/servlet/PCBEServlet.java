/*
 * Base class for the web UI servlets. Each GET or POST first stores the help page URL on the
 * request and caches the outlet system in the servlet context. It then calls the subclass's
 * four-argument doGet or doPost with a copy of the request parameters and a LocaleData built from
 * the request's locale. Subclasses use the protected builders to assemble labelled select, text
 * and input values for a form page, plus the banner and menu for its header. They also use a
 * per-session form token to check posted forms, and analytics calls that send only when the CEIP
 * setting is on.
 */
package com.meldevo.m11.components.http.servlet;

import com.meldevo.datamodel.DataModelRegistry;
import com.meldevo.datamodel.IOutletSystem;
import com.meldevo.datamodel.IPCBESettings;
import com.meldevo.datamodel.IUPSStatus;
import com.meldevo.datamodel.IUPSSystem;
import com.meldevo.m11.components.http.ServerConfig;
import com.meldevo.m11.components.http.servlet.helper.FormPage;
import com.meldevo.m11.components.http.servlet.helper.InputValue;
import com.meldevo.m11.components.http.servlet.helper.LabelValuePair;
import com.meldevo.m11.components.http.servlet.helper.SelectOption;
import com.meldevo.m11.components.http.servlet.helper.SelectValue;
import com.meldevo.m11.components.http.servlet.helper.SelectValueIntegerRange;
import com.meldevo.m11.components.http.servlet.helper.StringValue;
import com.meldevo.m11.components.http.servlet.helper.Value;
import com.meldevo.util.analytics.AnalyticsService;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Base of the web UI servlets: hands the request parameters and the texts of the request's locale to
 * doGet/doPost, and builds the values of form pages.
 */
public abstract class PCBEServlet extends HttpServlet
{
    private static Logger logger = LogManager.getLogger(PCBEServlet.class);

    /**
     * One name serves three uses: the session attribute, the request attribute the view reads, and
     * the hidden form field the browser posts back.
     */
    public static final String ATTR_FORM_TOKEN = "formToken";
    public static final String ATTR_HELP_PAGE_URL = "helpPageURL";

    /**
     * One generator is shared by every request of every subclass.
     */
    private static final SecureRandom theRandom = new SecureRandom();

    /**
     * Stays null until a subclass calls setHelpPageURL; prepare copies it onto each request either
     * way.
     */
    private String helpPageURL;

    /**
     * These are the subclass entry points. The parameters table is a copy, so adding or removing
     * keys in it does not change the request's own map.
     */
    protected abstract void doGet(HttpServletRequest request, HttpServletResponse response, Hashtable<String, String[]> parameters,
            LocaleData localeData) throws ServletException, IOException;

    protected abstract void doPost(HttpServletRequest request, HttpServletResponse response, Hashtable<String, String[]> parameters,
            LocaleData localeData) throws ServletException, IOException;

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
    {
        // prepare runs before the subclass, so the request and context attributes are already set
        // when the subclass handles or forwards the request.
        prepare(request);
        doGet(request, response, getParameters(request), new LocaleData(request.getLocale()));
    }

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
    {
        prepare(request);
        doPost(request, response, getParameters(request), new LocaleData(request.getLocale()));
    }

    private void prepare(HttpServletRequest request)
    {
        request.setAttribute(ATTR_HELP_PAGE_URL, helpPageURL);
        // This is checked on every request. If the registry still returns null, the attribute
        // stays unset and the lookup is tried again on the next request. Once it is non-null, it
        // is kept for the life of the context.
        if (getServletContext().getAttribute("outletSystem") == null)
        {
            // the outlet system is registered once the UPS is known
            getServletContext().setAttribute("outletSystem", DataModelRegistry.getDataModel(IOutletSystem.class));
        }
    }

    private Hashtable<String, String[]> getParameters(HttpServletRequest request)
    {
        // Hashtable's copy constructor copies the mappings, but the String[] arrays themselves are
        // shared with the request's map.
        return new Hashtable<String, String[]>(request.getParameterMap());
    }

    protected void setHelpPageURL(String helpPageURL)
    {
        this.helpPageURL = helpPageURL;
    }

    protected void handleCountlyGET(HttpServletRequest request)
    {
        // Without an explicit page name, the servlet path is reported as the page.
        handleCountlyGET(request, request.getServletPath());
    }

    protected void handleCountlyGET(HttpServletRequest request, String page)
    {
        // Nothing is sent when the settings are off or not registered.
        if (isCEIPEnabled())
        {
            AnalyticsService.getInstance().sendPageView(page);
        }
    }

    protected void handleCountlyPOST(HttpServletRequest request, Map<String, String> segments)
    {
        // Besides the CEIP check, a null or empty segment map sends nothing, so an event always
        // carries at least one segment.
        if (isCEIPEnabled() && segments != null && !segments.isEmpty())
        {
            // The service receives its own map, so later changes the caller makes to segments do
            // not reach it.
            AnalyticsService.getInstance().sendEvent(request.getServletPath(), new HashMap<String, String>(segments));
        }
    }

    private static boolean isCEIPEnabled()
    {
        // The setting is looked up on each call, so toggling it takes effect on the next request.
        IPCBESettings settings = (IPCBESettings) DataModelRegistry.getDataModel(IPCBESettings.class);
        return (settings != null) && settings.isCEIPEnabled();
    }

    /** The banner line: the UPS name, or that communication with the UPS is lost. */
    protected String getBanner(HttpServletRequest request, LocaleData localeData)
    {
        IUPSStatus upsStatus = (IUPSStatus) DataModelRegistry.getDataModel(IUPSStatus.class);
        IUPSSystem upsSystem = (IUPSSystem) DataModelRegistry.getDataModel(IUPSSystem.class);
        // Lost or unknown communication takes precedence over the name. With a working link but no
        // UPS system or no name, the banner is an empty string rather than null.
        if (upsStatus == null || !upsStatus.isCommunicationEstablished())
        {
            return localeData.getText("CommunicationLost");
        }
        return (upsSystem != null && upsSystem.getName() != null) ? upsSystem.getName() : "";
    }

    /** The menu: text and path of the pages. */
    protected Map<String, String> getMenus(LocaleData localeData)
    {
        // LinkedHashMap keeps insertion order, so the menu shows in the order below. The keys are
        // translated texts, so two entries that translate to the same text leave one item: it
        // stays at the first position but carries the later path.
        Map<String, String> menus = new LinkedHashMap<String, String>();
        menus.put(localeData.getText("UPS.UPSSettings"), ServerConfig.kConfigUPSPowerSettingsPath);
        menus.put(localeData.getText("ShutdownSystemNowHeader"), ServerConfig.kShutdownNowPath);
        menus.put(localeData.getText("ShutdownWizard.TitleOfPage"), ServerConfig.kShutdownWizardPath);
        return menus;
    }

    /** Gives the session a new form token, which the page sends back with its form. */
    protected void setFormToken(HttpServletRequest request)
    {
        // Two random 64-bit values in hex give up to 32 characters. toHexString drops leading
        // zeros, so the length varies; for example, 0x1f gives "1f".
        String token = Long.toHexString(theRandom.nextLong()) + Long.toHexString(theRandom.nextLong());
        // The token is stored in the session (created here if needed) for verifyFormToken, and on
        // the request so the view can write it into the form.
        request.getSession(true).setAttribute(ATTR_FORM_TOKEN, token);
        request.setAttribute(ATTR_FORM_TOKEN, token);
    }

    /** True if the form sent back the session's form token. */
    protected boolean verifyFormToken(HttpServletRequest request)
    {
        // getSession(false) never creates a session. With no session there is no token, and the
        // check fails.
        Object token = (request.getSession(false) == null) ? null : request.getSession(false).getAttribute(ATTR_FORM_TOKEN);
        // A match does not remove the token from the session, so it stays valid for later posts
        // until setFormToken replaces it.
        boolean valid = (token != null) && token.equals(request.getParameter(ATTR_FORM_TOKEN));
        if (!valid)
        {
            logger.warn("verifyFormToken() - form token missing or wrong for {}", request.getServletPath());
        }
        return valid;
    }

    /** The page shown when the shutdown wizard is left. */
    protected String getPageAfterWizard()
    {
        return ServerConfig.kStatusPath;
    }

    protected String getRedirectContextPath()
    {
        return getServletContext().getContextPath();
    }

    protected SelectValue createSelectValueIntegerRange(LocaleData localeData, String id, String unitKey, int min, int max,
            int selected, boolean disabled)
    {
        // The unit key is translated; a null key leaves the unit null.
        SelectValueIntegerRange value = new SelectValueIntegerRange(id, min, max, selected);
        value.setUnit(text(localeData, unitKey));
        value.setDisabled(disabled);
        return value;
    }

    protected SelectValue createSelectValue(LocaleData localeData, String id, String name, String unitKey, ArrayList<String> values,
            String selected, boolean localize, boolean disabled)
    {
        SelectValue value = new SelectValue(id);
        value.setName(name);
        value.setUnit(text(localeData, unitKey));
        value.setDisabled(disabled);
        if (values != null)
        {
            for (String option : values)
            {
                // Each option uses its string as both its value and its label source. LocaleData
                // is passed only when localize is true.
                value.getOptionList().add(new SelectOption(localize ? localeData : null, option, option));
                // If several options equal selected, the last one's index wins. If none matches,
                // the index is left at whatever SelectValue starts with.
                if (option.equals(selected))
                {
                    value.setSelectedIndex(value.getOptionList().size() - 1);
                }
            }
        }
        return value;
    }

    protected LabelValuePair createLabelSelectValuePair(LocaleData localeData, String id, String labelKey, String unitKey,
            ArrayList<String> values, Object selected, boolean localize)
    {
        // In this short form the field name equals id, there is no default, and the field is
        // enabled. selected is turned into a string for matching; for example, Integer 30 becomes
        // "30".
        return createLabelSelectValuePair(localeData, id, id, labelKey, unitKey, null, values,
                (selected == null) ? null : String.valueOf(selected), localize, false);
    }

    protected LabelValuePair createLabelSelectValuePair(LocaleData localeData, String id, String name, String labelKey,
            String unitKey, String defaultValue, ArrayList<String> values, String selected, boolean localize, boolean disabled)
    {
        // Falls back to defaultValue when selected is null or not among values. For example,
        // values ["5","10"] with selected "7" and default "5" selects "5". If the default is not
        // listed either, no option matches.
        String shown = (selected == null || values == null || !values.contains(selected)) ? defaultValue : selected;
        LabelValuePair pair = new LabelValuePair(localeData, id, labelKey);
        pair.getValues().add(createSelectValue(localeData, id, name, unitKey, values, shown, localize, disabled));
        return pair;
    }

    protected LabelValuePair createLabelStringValuePair(LocaleData localeData, String id, String labelKey, String unitKey,
            String value, boolean localize)
    {
        StringValue stringValue = new StringValue(id);
        // With localize, value is used as a bundle key, and an unknown key is shown as the key
        // itself.
        stringValue.setValue(localize ? localeData.getText(value) : value);
        stringValue.setUnit(text(localeData, unitKey));
        LabelValuePair pair = new LabelValuePair(localeData, id, labelKey);
        pair.getValues().add(stringValue);
        return pair;
    }

    protected LabelValuePair createLabelPositiveIntegerInputValuePair(LocaleData localeData, String id, String labelKey,
            String unitKey, int value, boolean readOnly, int max, int min)
    {
        // true marks the input as numeric, which the view renders as type number.
        InputValue input = new InputValue(id, String.valueOf(value), true);
        // Note that max comes before min in the parameters. A negative minimum is raised to 0; for
        // example, min -5 and max 60 gives the range 0..60.
        input.setRange(Math.max(0, min), max);
        input.setReadOnly(readOnly);
        input.setUnit(text(localeData, unitKey));
        LabelValuePair pair = new LabelValuePair(localeData, id, labelKey);
        pair.getValues().add(input);
        return pair;
    }

    protected LabelValuePair createReadOnlyLabelPositiveIntegerInputValuePair(LocaleData localeData, String id, String labelKey,
            String unitKey, int value, boolean localize)
    {
        // The input is read-only and no range is set.
        InputValue input = new InputValue(id, String.valueOf(value), true);
        input.setReadOnly(true);
        input.setUnit(text(localeData, unitKey));
        LabelValuePair pair = new LabelValuePair(localeData, id, labelKey);
        pair.getValues().add(input);
        return pair;
    }

    protected LabelValuePair createLabelUSASCIIInputValuePair(LocaleData localeData, String id, int maxLength, String labelKey,
            String unitKey, String value, boolean readOnly)
    {
        // false makes this a text input, limited only by maxLength.
        InputValue input = new InputValue(id, value, false);
        input.setMaxLength(maxLength);
        input.setReadOnly(readOnly);
        input.setUnit(text(localeData, unitKey));
        LabelValuePair pair = new LabelValuePair(localeData, id, labelKey);
        pair.getValues().add(input);
        return pair;
    }

    /** Adds a hidden input that sends the value the field was shown with. */
    protected void createHiddenInputValue(FormPage page, String id, Value value)
    {
        // Hidden inputs are keyed by id, so a second call with the same id replaces the first. The
        // view writes each one as a hidden field named id that carries value.getValue().
        page.getHiddenInputs().put(id, value);
    }

    private static String text(LocaleData localeData, String key)
    {
        // A null key gives a null unit, which the view skips instead of printing.
        return (key == null) ? null : localeData.getText(key);
    }
}
