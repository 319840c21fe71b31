/*
 * Formatter that returns a fixed message given at construction, ignoring both the event object and
 * the locale.
 */
package com.meldevo.m11.components.AutoUpdate;

import com.meldevo.datamodel.DataModelRegistry;
import com.meldevo.datamodel.IPCBESettings;
import com.meldevo.m11.arch.FormatterException;
import com.meldevo.m11.arch.IFormatter;
import com.meldevo.m11.arch.UnsupportedLocaleException;

import java.util.Locale;

public class EventFormatterPredefinedMessage extends BaseFormatter implements IFormatter {

    private EventFormatterPredefinedMessage() {
        super();
    }

    String theMessage;

    public EventFormatterPredefinedMessage(String message) {
        super();
        theMessage = message;
    }

    @Override
    public String format(Object o) throws FormatterException, UnsupportedLocaleException {
        // The locale is read from the settings model but has no effect on the returned text.
        IPCBESettings settings = (IPCBESettings) DataModelRegistry.getDataModel(IPCBESettings.class);
        return format(o, settings.getLocale());
    }

    @Override
    public String format(Object o, Locale l) throws FormatterException, UnsupportedLocaleException {
        // A null message passed to the public constructor makes every format call throw
        // FormatterException with code 1.
        if (theMessage == null) {
            throw new FormatterException(1);
        }

        return theMessage;
    }
}
