package com.meldevo.m11.util;

/**
 * Base64 text of binary data (used for serialized objects in the XML m11.cfg).
 */
public class Base64
{
	private Base64()
	{
	}

	public static char[] encode(byte[] inData)
	{
		return java.util.Base64.getEncoder().encodeToString(inData).toCharArray();
	}

	public static byte[] decode(char[] inData)
	{
		// The MIME decoder skips line breaks that the basic decoder would reject.
		return java.util.Base64.getMimeDecoder().decode(new String(inData));
	}
}
