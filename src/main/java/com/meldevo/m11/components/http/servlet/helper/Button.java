/*
 * Holds a button's id together with its label text, which is looked up from the locale data by key
 * once, at construction.
 */
package com.meldevo.m11.components.http.servlet.helper;

import com.meldevo.m11.components.http.servlet.LocaleData;

/**
 * A submit button of a form page.
 */
public class Button
{
    private String id;
    private String label;

    public Button(LocaleData localeData, String id, String labelKey)
    {
        this.id = id;
        this.label = localeData.getText(labelKey);
    }

    public String getId()
    {
        return id;
    }

    public String getLabel()
    {
        return label;
    }
}
