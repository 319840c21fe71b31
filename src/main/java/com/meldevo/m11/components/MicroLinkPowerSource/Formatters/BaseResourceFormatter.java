/*
 * Turns keys into localized texts from a resource bundle that subclasses can swap by overriding
 * getBundleName, as the event formatter does. The key is prefixed with the resource root when one
 * is set. A missing bundle or key yields an empty string rather than an exception. The argument
 * variant fills the text with MessageFormat only when there is text and there are arguments.
 * getFormattedString joins already looked-up parts with commas.
 */
package com.meldevo.m11.components.MicroLinkPowerSource.Formatters;

import com.meldevo.m11.arch.IFormatter;

import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * Looks texts up in the power source's resource bundle under "&lt;resource root&gt;.&lt;key&gt;".
 */
public abstract class BaseResourceFormatter implements IFormatter {

    protected static final String kResourceBundle = "com.meldevo.m11.components.MicroLinkPowerSource.Resources.MicroLinkPowerSourceResources";

    private String theResourceRoot = "";

    protected String getBundleName() {
        return kResourceBundle;
    }

    protected void setResourceRoot(String aRoot) {
        // A null root is stored as "", so lookupValue can call isEmpty on it without a null check.
        theResourceRoot = (aRoot == null) ? "" : aRoot;
    }

    protected String getResourceRoot() {
        return theResourceRoot;
    }

    /** @return the text of root.key, or "" when the bundle has none. */
    protected String lookupValue(String aKey, Locale aLocale) {
        try {
            // With no locale given, the JVM default locale picks the bundle variant.
            ResourceBundle bundle = ResourceBundle.getBundle(getBundleName(), aLocale == null ? Locale.getDefault() : aLocale);
            // Root "battery" with key "status" gives "battery.status"; with an empty root the key
            // is used as given.
            String key = theResourceRoot.isEmpty() ? aKey : theResourceRoot + "." + aKey;
            return bundle.getString(key);
        } catch (MissingResourceException e) {
            return "";
        }
    }

    protected String lookupValue(String aKey, Locale aLocale, Object[] someArgs) {
        String text = lookupValue(aKey, aLocale);
        // The pattern "Load {0}%" with arguments {80} gives "Load 80%"; a missing text stays ""
        // and is not formatted.
        return (someArgs == null || text.isEmpty()) ? text : new MessageFormat(text, aLocale).format(someArgs);
    }

    /** Joins the looked-up parts with ", ". */
    protected String getFormattedString(Vector someParts, Locale aLocale) {
        // The locale is not used here; each part is appended through its string form, and a
        // separator goes only between parts, so one part gives no comma.
        StringBuilder sb = new StringBuilder();
        for (Enumeration e = someParts.elements(); e.hasMoreElements();) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(e.nextElement());
        }
        return sb.toString();
    }
}
