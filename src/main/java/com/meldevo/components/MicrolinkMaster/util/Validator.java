/*
 * Static checks that throw a plain Exception whose message starts with the given name.
 */
package com.meldevo.components.MicrolinkMaster.util;

/**
 * Argument checks that throw with the name of the checked item.
 */
public class Validator
{
    private Validator()
    {
    }

    public static void nullOrZeroLengthString(String theName, String theValue) throws Exception
    {
        // Text of only whitespace passes; only null or length zero throws.
        if (theValue == null || theValue.length() == 0)
        {
            throw new Exception(theName + " is null or empty");
        }
    }

    public static void nullObject(String theName, Object theValue) throws Exception
    {
        if (theValue == null)
        {
            throw new Exception(theName + " is null");
        }
    }
}
