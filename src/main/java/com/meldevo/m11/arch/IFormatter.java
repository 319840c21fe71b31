package com.meldevo.m11.arch;

import java.io.Serializable;
import java.util.Locale;

/**
 * Turns a value (for example an Event) into display text.
 */
public interface IFormatter extends Serializable
{
	/**
	 * Formats with no explicit locale; the overload below takes one.
	 */
	public String format(Object inObject) throws FormatterException, UnsupportedLocaleException;

	/**
	 * Throws UnsupportedLocaleException when there is no text for inLocale.
	 */
	public String format(Object inObject, Locale inLocale) throws FormatterException, UnsupportedLocaleException;
}
