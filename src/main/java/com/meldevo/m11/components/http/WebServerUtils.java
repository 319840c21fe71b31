package com.meldevo.m11.components.http;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;

/**
 * Helpers of the servlets for form values.
 */
public class WebServerUtils
{
    /**
     * The submitted value "new_&lt;id&gt;" if it differs from the value "old_&lt;id&gt;" the page was shown with.
     *
     * @return the new value, or null if it is absent or unchanged
     */
    public static String getNewValue(Hashtable<String, String[]> parameters, String id)
    {
        // Only the first value of each parameter is used. An empty string counts as a value.
        String[] newValues = parameters.get("new_" + id);
        if (newValues == null || newValues.length == 0)
        {
            return null;
        }
        String[] oldValues = parameters.get("old_" + id);
        // If "old_<id>" is absent, the new value is returned even when it is the same as what was
        // shown.
        if (oldValues != null && oldValues.length > 0 && newValues[0].equals(oldValues[0]))
        {
            return null;
        }
        return newValues[0];
    }

    /** Seconds as {minutes, seconds}. */
    public static int[] convertSecondsToMinutesAndSeconds(int seconds)
    {
        // 125 gives {2, 5}. A negative number gives negative parts: -125 gives {-2, -5}.
        return new int[] { seconds / 60, seconds % 60 };
    }

    /**
     * Parses a date picker date of the locale in the given DateFormat style (or yyyy-MM-dd).
     *
     * @return the date, or null if it cannot be parsed
     */
    public static Date convertDatePickerDateToJavaDate(String date, Locale locale, int style)
    {
        try
        {
            // DateFormat.parse reads from the start of the text and can stop before trailing
            // characters. The fallback pattern parses "2024-03-05" as 5 March.
            return DateFormat.getDateInstance(style, locale).parse(date);
        }
        catch (ParseException e)
        {
            try
            {
                return new SimpleDateFormat("yyyy-MM-dd").parse(date);
            }
            catch (ParseException e2)
            {
                return null;
            }
        }
    }
}
