/*
 * Formats auto-update events into a localized message that ends with an HTML link to an update
 * URL, all through one shared instance. The URL is stored on that instance with setUpdateURL.
 * format then looks up text under the event's object id and fills BaseFormatter's template with
 * it.
 */
package com.meldevo.m11.components.AutoUpdate;

import com.meldevo.datamodel.DataModelRegistry;
import com.meldevo.datamodel.IPCBESettings;
import com.meldevo.m11.arch.FormatterException;
import com.meldevo.m11.arch.IFormatter;
import com.meldevo.m11.arch.UnsupportedLocaleException;
import com.meldevo.m11.arch.event.Event;

import java.util.Locale;
import java.util.Vector;

public class AutoUpdateEventFormatter extends BaseFormatter implements IFormatter {

    private static IFormatter theOnlyEventFormatter = new AutoUpdateEventFormatter();

    private static final String kResourceBundle = 
            "com.meldevo.m11.components.MicroLinkPowerSource.Resources.MicroLinkPowerSourceEvents";
    
    private String updateURL = null;

    private AutoUpdateEventFormatter() {
        setResourceBundle(kResourceBundle);
    }
    
    public static IFormatter getEventFormatter() {
        return theOnlyEventFormatter;
    }
    
    public void setUpdateURL(String url) {
        updateURL = url;
    }
    
    public String getUpdateURL() {
        return updateURL;
    }

    @Override
    public String format(Object o) throws FormatterException, UnsupportedLocaleException {
        IPCBESettings settings = (IPCBESettings) DataModelRegistry.getDataModel(IPCBESettings.class);
        return format(o, settings.getLocale());
    }

    /**
     * Synchronized because setResourceRoot writes shared state on the single instance, and the
     * lookups below must see the root set for this event.
     */
    @Override
    public synchronized String format(Object o, Locale l) throws FormatterException, UnsupportedLocaleException {
        if(!(o instanceof Event)) {
            throw new FormatterException(1);
        }

        Event event = (Event)o;
        Boolean status = event.isActive();
        
        setResourceRoot(event.getObjectId().toString());

        Vector<String> stringVector = new Vector<String>();
        // The key is the object id plus ".true" or ".false" from the event's active flag. A
        // missing key yields an empty string, so the format becomes just "%s" and the message is
        // only the link. That text then replaces the "##" in the bundle's template, or the default
        // "##" template outright.
        String messageTemplate = lookupValue(status.toString(), l);         
        messageTemplate += "%s";
        String embeddedUrl = "<a href=" + updateURL + ">" + updateURL + "</a>";
        stringVector.addElement(String.format(messageTemplate, embeddedUrl));
        
        return getFormattedString(stringVector, l);
    }
}
