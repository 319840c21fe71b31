/*
 * Describes one labelled row of a form page. The label, and any sub header, are looked up from the
 * locale data when they are set, and the values shown in the row are added to the live list
 * returned by getValues.
 */
package com.meldevo.m11.components.http.servlet.helper;

import com.meldevo.m11.components.http.servlet.LocaleData;

import java.util.ArrayList;

/**
 * A row of a form page: a label, its values and an optional sub header above it.
 */
public class LabelValuePair
{
    private String id;
    private String label;
    private String subHeader;
    private boolean readOnly;
    private ArrayList<Value> values = new ArrayList<Value>();

    public LabelValuePair(LocaleData localeData, String labelKey)
    {
        // Delegates with a null id, so a row built this way has no id.
        this(localeData, null, labelKey);
    }

    public LabelValuePair(LocaleData localeData, String id, String labelKey)
    {
        this.id = id;
        this.label = localeData.getText(labelKey);
    }

    /**
     * The argument order differs from the three-argument form: here the label key comes before the
     * id, and the id comes last.
     */
    public LabelValuePair(LocaleData localeData, String labelKey, boolean readOnly, String id)
    {
        this(localeData, id, labelKey);
        this.readOnly = readOnly;
    }

    public String getId()
    {
        return id;
    }

    public String getLabel()
    {
        return label;
    }

    public boolean isReadOnly()
    {
        return readOnly;
    }

    public String getSubHeader()
    {
        return subHeader;
    }

    /**
     * Looks the text up at call time, so the locale data passed here can differ from the one given
     * to the constructor.
     */
    public void setSubHeader(LocaleData localeData, String key)
    {
        this.subHeader = localeData.getText(key);
    }

    public ArrayList<Value> getValues()
    {
        return values;
    }
}
