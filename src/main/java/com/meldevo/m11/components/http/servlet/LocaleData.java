package com.meldevo.m11.components.http.servlet;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The texts of the web pages (bundle I18N/PCBEAgent) for the locale of a request.
 */
public class LocaleData
{
    /**
     * Name of the resource bundle with the web page texts for each locale.
     */
    public static final String RESOURCE_BUNDLE_NAME = "com.meldevo.m11.components.http.servlet.I18N.PCBEAgent";

    private ResourceBundle resources;
    private Locale resourcesLocale;

    public LocaleData(Locale locale)
    {
        // A request without a locale uses the JVM default locale.
        resources = ResourceBundle.getBundle(RESOURCE_BUNDLE_NAME, (locale != null) ? locale : Locale.getDefault());
        // The root bundle has an empty locale, so texts found only there are reported as English.
        resourcesLocale = resources.getLocale().toString().isEmpty() ? Locale.ENGLISH : resources.getLocale();
    }

    /** The text of a key, or null if the bundle has no such key. */
    public String getProperty(String key)
    {
        try
        {
            // A null key gives null instead of an exception from the bundle.
            return (key == null) ? null : resources.getString(key);
        }
        catch (MissingResourceException e)
        {
            return null;
        }
    }

    /** The text of a key, or the key itself if the bundle has no such key. */
    public String getText(String key)
    {
        String text = getProperty(key);
        return (text != null) ? text : key;
    }

    /** The locale of the texts found. */
    public Locale getResourcesLocale()
    {
        return resourcesLocale;
    }
}
