/*
 * Converts between byte arrays and uppercase hex text, two digits per byte.
 */
package com.meldevo.components.MicrolinkMaster.util;

/**
 * Hex string / byte array conversions.
 */
public class TypeUtil
{
    private TypeUtil()
    {
    }

    public static String byteArrayToHexString(byte[] theBytes)
    {
        StringBuilder sb = new StringBuilder();
        for (byte b : theBytes)
        {
            // Masking with 0xFF keeps negative bytes at two digits, so -1 becomes FF.
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }

    public static byte[] getByteArrayFromHexString(String theHex)
    {
        // The division drops an odd trailing digit.
        byte[] result = new byte[theHex.length() / 2];
        for (int i = 0; i < result.length; i++)
        {
            result[i] = (byte) Integer.parseInt(theHex.substring(2 * i, 2 * i + 2), 16);
        }
        return result;
    }
}
