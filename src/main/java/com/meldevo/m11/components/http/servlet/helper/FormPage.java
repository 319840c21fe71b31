/*
 * Collects everything a form page shows: the localized title and header, the form name, id and
 * action, and ordered collections of rows, hidden inputs, buttons, dialogs, menus, script sources
 * and attributes. Title and header are looked up from the locale data once, in the constructor.
 * Everything else is filled in afterwards, either through the getters, which return the live
 * collections, or through the setters and add methods. The linked maps keep their entries in
 * insertion order.
 */
package com.meldevo.m11.components.http.servlet.helper;

import com.meldevo.m11.components.http.servlet.LocaleData;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * View model of a form page, rendered by the form page view (/jsp/formpage.jsp).
 */
public class FormPage
{
    private String title;
    private String header;
    private String formName;
    private String formId;
    private String action;
    private String banner;
    private Map<String, String> menus = new LinkedHashMap<String, String>();
    private ArrayList<String> scriptSource = new ArrayList<String>();
    private ArrayList<LabelValuePair> labelValuePairs = new ArrayList<LabelValuePair>();
    private LinkedHashMap<String, Value> hiddenInputs = new LinkedHashMap<String, Value>();
    private ArrayList<Button> buttons = new ArrayList<Button>();
    private ArrayList<Dialog> dialogs = new ArrayList<Dialog>();
    private LinkedHashMap<String, String> attributes = new LinkedHashMap<String, String>();

    public FormPage(LocaleData localeData, String titleKey, String formName, String formId, String action, String headerKey)
    {
        this.title = localeData.getText(titleKey);
        this.header = localeData.getText(headerKey);
        this.formName = formName;
        // A null form id falls back to the form name, so a form named "login" with a null id gets
        // the form id "login".
        this.formId = (formId != null) ? formId : formName;
        this.action = action;
    }

    public String getTitle()
    {
        return title;
    }

    public String getHeader()
    {
        return header;
    }

    public String getFormName()
    {
        return formName;
    }

    public String getFormId()
    {
        return formId;
    }

    public String getAction()
    {
        return action;
    }

    public String getBanner()
    {
        return banner;
    }

    public void setBanner(String banner)
    {
        this.banner = banner;
    }

    public Map<String, String> getMenus()
    {
        return menus;
    }

    /**
     * Replaces the map itself, so a map obtained earlier from getMenus no longer affects the page;
     * passing null makes getMenus return null.
     */
    public void setMenus(Map<String, String> menus)
    {
        this.menus = menus;
    }

    public ArrayList<String> getScriptSource()
    {
        return scriptSource;
    }

    /**
     * Replaces the list itself; setting it to null makes a later addScriptSource throw
     * NullPointerException.
     */
    public void setScriptSource(ArrayList<String> scriptSource)
    {
        this.scriptSource = scriptSource;
    }

    public void addScriptSource(String script)
    {
        scriptSource.add(script);
    }

    public ArrayList<LabelValuePair> getLabelValuePairs()
    {
        return labelValuePairs;
    }

    /** Hidden inputs by name; each shows the value of its field when the page is rendered. */
    public LinkedHashMap<String, Value> getHiddenInputs()
    {
        return hiddenInputs;
    }

    public ArrayList<Button> getButtons()
    {
        return buttons;
    }

    public ArrayList<Dialog> getDialogs()
    {
        return dialogs;
    }

    public LinkedHashMap<String, String> getAttributes()
    {
        return attributes;
    }

    public void addAttribute(String name, String value)
    {
        // A second call with the same name replaces the value but keeps the name's original
        // position in the map.
        attributes.put(name, value);
    }
}
