/*
 * Accepts a string only if java.net.URL can build a URL from it; any default value is held by the
 * base class.
 */
package com.meldevo.util.configservice.validation;

import java.net.MalformedURLException;
import java.net.URL;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class URLValidator extends AbstractConfigurationEntryValidator<String>
{
	private static final Logger logger = LogManager.getLogger(URLValidator.class);
  
	public URLValidator()
	{
		super();
	}

	public URLValidator(String defaultValue)
	{
		super(defaultValue);
	}

	@Override
	public /*@pure*/ boolean isValid(String stringToCheck)
	{
		boolean result = false;
		try
		{
			// A string with no protocol or an unknown one, such as example, throws
			// MalformedURLException and leaves result false.
			new URL(stringToCheck);
			result = true;
		}
		catch (MalformedURLException e)
		{
		}
		return result;
	}
}
