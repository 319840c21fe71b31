/*
 * Static string tests over a value's characters. Every test rejects null, and all but
 * isAlphaString also reject an empty string; isAlphaString accepts it because allMatch over no
 * characters is true.
 */
package com.meldevo.m11.components.MicroLinkPowerSource;

/** Character-class checks of strings used by the validators. */
public final class DataObjectUtils {

    private DataObjectUtils() {
    }

    public static boolean isAlphaString(String aValue) {
        return aValue != null && aValue.chars().allMatch(Character::isLetter);
    }

    public static boolean isNumericString(String aValue) {
        return aValue != null && !aValue.isEmpty() && aValue.chars().allMatch(Character::isDigit);
    }

    public static boolean isAlphaNumericString(String aValue) {
        return aValue != null && !aValue.isEmpty() && aValue.chars().allMatch(Character::isLetterOrDigit);
    }

    public static boolean isHexString(String aValue) {
        // Accepts any character that Character.digit maps to a value in radix 16, such as 0-9, a-f
        // and A-F.
        return aValue != null && !aValue.isEmpty() && aValue.chars().allMatch(c -> Character.digit(c, 16) >= 0);
    }

    public static boolean isDecimalString(String aValue) {
        if (aValue == null || aValue.isEmpty()) {
            return false;
        }
        try {
            // Parsing decides: "-2.5" and "1e3" pass, while "1,5" fails with
            // NumberFormatException.
            new java.math.BigDecimal(aValue);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
