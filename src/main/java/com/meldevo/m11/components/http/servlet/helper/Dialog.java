/*
 * Holds a dialog's id and its title and message, both looked up from the locale data at
 * construction, plus a list of buttons that callers fill in.
 */
package com.meldevo.m11.components.http.servlet.helper;

import com.meldevo.m11.components.http.servlet.LocaleData;

import java.util.ArrayList;

/**
 * A confirmation dialog shown before a form page is submitted.
 */
public class Dialog
{
    private String id;
    private String title;
    private String message;
    private ArrayList<Button> buttons = new ArrayList<Button>();

    public Dialog(LocaleData localeData, String id, String titleKey, String messageKey)
    {
        this.id = id;
        this.title = localeData.getText(titleKey);
        this.message = localeData.getText(messageKey);
    }

    public String getId()
    {
        return id;
    }

    public String getTitle()
    {
        return title;
    }

    public String getMessage()
    {
        return message;
    }

    /**
     * Returns the live list, so buttons are added through it; the list starts empty and is never
     * replaced, so it is never null.
     */
    public ArrayList<Button> getButtons()
    {
        return buttons;
    }
}
