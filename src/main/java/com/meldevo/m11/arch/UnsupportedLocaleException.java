package com.meldevo.m11.arch;

/**
 * Thrown by a formatter that has no text for the requested locale.
 */
public class UnsupportedLocaleException extends Exception
{
	/**
	 * Message-less form; the other constructor lets the thrower name the locale.
	 */
	public UnsupportedLocaleException() { super(); }

	public UnsupportedLocaleException(String inMessage) { super(inMessage); }
}
