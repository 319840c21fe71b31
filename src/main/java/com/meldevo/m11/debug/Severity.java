/*
 * Pairs a numeric level with a display name. The number alone drives equality, the filter test and
 * the mapping to a Log4j level name.
 */
package com.meldevo.m11.debug;

import org.apache.logging.log4j.Level;

/**
 * A class that defines the severity/preference for a log message.
 *
 */
public class Severity {

    private int theSeverityLevel;
    private String theSeverityLevelName;

    Severity(int aSeverityLevel, String aSeverityLevelName)
    {
        theSeverityLevel = aSeverityLevel;
        theSeverityLevelName = aSeverityLevelName;
    }


    @Override
    public boolean equals(Object o)
    {
        boolean ret_val = false;

        if (o instanceof Severity) {
            if (theSeverityLevel == ((Severity) o).theSeverityLevel) {
                ret_val = true;
            }
        }

        return ret_val;
    }


    @Override
    public String toString()
    {
        return theSeverityLevelName;
    }


    /**
     * Returns true when this severity's level is at least the argument's. For example, a filter at
     * level 3 passes levels 1, 2 and 3 but not 4.
     */
    public boolean log(Severity aSeverity)
    {
        if (theSeverityLevel >= aSeverity.theSeverityLevel) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Returns a Log4j level name: 1 gives INFO, 2 gives DEBUG and 3 gives TRACE, and every other
     * number falls back to DEBUG.
     */
    public String getLevel()
    {

        String result = "DEBUG";

        switch (theSeverityLevel) {
        case 1:
            result = Level.INFO.toString();
            break;
        case 2:
            result = Level.DEBUG.toString();
            break;
        case 3:
            result = Level.TRACE.toString();
            break;
        default:
            result = Level.DEBUG.toString();
            break;
        }

        return result;
    }

}
