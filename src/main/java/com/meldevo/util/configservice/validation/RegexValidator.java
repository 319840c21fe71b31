package com.meldevo.util.configservice.validation;

import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class RegexValidator extends AbstractConfigurationEntryValidator<String>
{
	private static final Logger logger = LogManager.getLogger(RegexValidator.class);
	  
	private Pattern pattern;

	/**
	 * Create a validator against a string pattern regex.
	 *
	 * @param pattern The pattern to validate against (use
	 * Matcher.matches()=='true')
	 */
	public RegexValidator(Pattern pattern)
	{
		super();
		// Kept apart from the base-class regex set by setRegex; isValid uses only this pattern.
		this.pattern = pattern;
	}

	/**
	 * This method returns whether or not a given configuration string conforms
	 * to the requirements for this configuration entry.
	 *
	 * @param value The configuration value string to check.
	 * @return <code>True</code> if the value is valid, <code>false</code>
	 * otherwise.
	 */
	public boolean isValid(String value)
	{
		boolean isValid = false;
		// Null is always rejected.
		if (value != null)
		{
			// matches() needs the whole string to match: "\\d+" accepts "42" but rejects "a42".
			isValid = pattern.matcher(value).matches();
		}
		return isValid;
	}  // public boolean isValid( String value )
}  // public class RegexValidator
