package com.meldevo.util.configservice.validation;

import java.util.HashSet;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class StringSetValidator extends AbstractConfigurationEntryValidator<String>
{
	private static final Logger logger = LogManager.getLogger(StringSetValidator.class);
  
	private Set<String> validValues;    // valid values to check against.

	public StringSetValidator()
	{
		super();
		validValues = new HashSet<String>();
	}

	public StringSetValidator(String defaultValue)
	{
		super(defaultValue);
		logger.debug("New StringSetValidator with default: " + defaultValue);
		validValues = new HashSet<String>();
		// The default is stored uppercased so it passes isValid; a null default adds null itself,
		// making null valid.
		if (defaultValue != null)
			validValues.add(defaultValue.toUpperCase());
		else
			validValues.add(null);
	}

	public /*@pure*/ boolean isValid(String value)
	{
		boolean result = false;
		if (value == null)
		{
			// Null passes only when the validator was built with a null default.
			result = validValues.contains(null);
		}
		else
		{
			// Both stored and checked values are uppercased, so matching ignores case: "yes"
			// matches an added "Yes".
			result = validValues.contains(value.toUpperCase());
		}
		logger.debug("isValid() - " + value + " is valid: " + result);
		return result;
	}

	public boolean add(String newValue)
	{
		logger.debug("Adding valid value: " +  newValue);
		// A little extreme but there is a possibility that some get/set will be used and it might 
    // have mixed case (don't want to restruct the underlying data representation just because there is this validator)
    // So we set up the add to account for that.
		// force common case
		return validValues.add(newValue.toUpperCase());
	}
}  // public class StringSetValidator
