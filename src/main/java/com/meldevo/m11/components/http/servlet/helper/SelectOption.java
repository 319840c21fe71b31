package com.meldevo.m11.components.http.servlet.helper;

import com.meldevo.m11.components.http.servlet.LocaleData;

/**
 * One option of a select field: the submitted value and its shown text.
 */
public class SelectOption
{
    private String value;
    private String label;

    /**
     * With no LocaleData the key itself becomes the label, as the integer range select does for
     * its numbers.
     */
    public SelectOption(LocaleData localeData, String value, String labelKey)
    {
        this.value = value;
        this.label = (localeData == null) ? labelKey : localeData.getText(labelKey);
    }

    public String getValue()
    {
        return value;
    }

    public String getLabel()
    {
        return label;
    }
}
