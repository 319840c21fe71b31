package com.meldevo.m11.util;

/**
 * The version of the M11 architecture.
 */
public class Version
{
	public static final String kVersion = "1.1.0";

	public Version()
	{
	}

	/**
	 * Printing an instance shows kVersion, "1.1.0".
	 */
	public String toString() { return kVersion; }
}
