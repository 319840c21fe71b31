package com.meldevo.m11.components.AutoUpdate;

import java.util.Enumeration;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * Fills "##" tags in a template looked up from a resource bundle. With the bundle name or root
 * unset, every lookup yields "".
 */
public class BaseFormatter {

    private static final String kTranslationTag = "##";

    /**
     * A single tag, so with no translated template the result is just the first value, or "##" if
     * no values are given.
     */
    private static final String kDefaultTemplate = "##";
    private String theResourceBundle = null;
    private String theResourceRoot = null;

    // Sections:
    //   Configuration - Setup formatter
    //   Public interface to formatter
    //   Templating routines
    //   Internationalization interface

    /*
     * Section: Configuration
     * ----------------------
     * Use setters to configure the message formatter.  
     * 
     * Both member variables are required to retrieve the translated
     * message templates within this inheriting message formatter.
     * 
     */

    public void setResourceBundle(String name) {
        theResourceBundle = name;
    }

    public void setResourceRoot(String key) {
        theResourceRoot = key;
    }

    /*
     * Section: Public interface
     * ------------------------
     * 
     * The getFormattedString() functions returns the formatted string based upon
     * the current configuration (including internationalization).   
     * 
     * The Vector passed to getFormattedString() contains the strings to replace the
     * embedded template value ("##") with.
     * 
     *  The first getFormattedString() includes a default template for use if a template
     *  is not located for the resource root.
     */

    public String getFormattedString(String defaultTemplate, Vector<String> values, Locale l) {
        return templateReplace(getTemplate(defaultTemplate, l), values);
    }

    public String getFormattedString(Vector<String> values, Locale l) {
        return templateReplace(getTemplate(l), values);
    }

    /*
     * Section: Templating
     * -------------------
     * The following templating routines and substitute passed in values for the template tag.
     * 
     * getTemplate routines return the resource for the configured resourceRoot
     * with ".template" appended.
     * 
     * templateReplace() replaces the tags in the passed in message with the values in the
     * Vector passed in.  The template tag is replaced in the order in which it is found.
     * 
     */

    public String getTemplate(Locale l) {
        return getTemplate(kDefaultTemplate, l);
    }

    public String getTemplate(String defaultTemplate, Locale l) {
        //Look for the template (default if not found)
        String template = lookupValue("template", l);
        // lookupValue returns "" when the bundle, key or locale is not found, so an empty string
        // also selects the default.
        if (template == null || template.equals("")) {
            template = defaultTemplate;
        }
        return template;
    }

    /*
     * Templating routine takes a template and substitutes values in for each
     * of the template tags and returns the filled in message.
     * 
     * This templating routine is very simple.  Template elements are expected to
     * appear in the correct order.
     * 
     * Returns template filled in with values
     */
    public String templateReplace(String message, Vector<String> values) {
        Enumeration<String> e = values.elements();

        String temp = message;
        String replaceValue;

        // Values fill tags left to right, one each. Extra values are ignored once no tag remains,
        // and unfilled tags stay as "##". Each search restarts at the start, so a value containing
        // "##" is filled by the next value. Example: "## of ##" with "2","5" gives "2 of 5", but
        // with "##x","y" it gives "yx of ##".
        while(e.hasMoreElements()) {
            replaceValue = (String)e.nextElement();
            int location = temp.indexOf(kTranslationTag);
            if (location == -1) {
                break;
            }
            temp = temp.substring(0,location) + replaceValue + temp.substring(location+kTranslationTag.length());
        }
        return temp;
    }


    /*
     * Section: Internationalization
     * -----------------------------
     * 
     * Internationalization supported by looking up translated text for
     * the resourceRoot.   
     * 
     * getTemplate[Locale] uses a resourceRoot with ".template" appended to find the template
     * for this formatter.
     * 
     * lookUpValue() looks up the value in the resource bundle at the resource root and passed in resource
     * 
     * Returns resource string (in specified locale) of resourceRoot + passed in resource.
     */

    public String lookupValue(String resource, Locale l) {

        String val = "";

        try {
            // Only properties files are read, and lookup never falls back to the JVM default
            // locale. Any failure, including an unset name, leaves val as "".
            ResourceBundle bundle = ResourceBundle.getBundle(theResourceBundle, l,ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_PROPERTIES));
            // For example, root "update.available" and resource "template" look up the key
            // "update.available.template".
            val = bundle.getString(new String(theResourceRoot + "." + resource));
        }
        catch (Exception e) {
        }
        return val;
    }
}
