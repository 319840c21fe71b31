package com.meldevo.util.configservice.validation;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Empty validator is only used in the edge cases where the entry is supposed to
 * remain empty (not set, and hence the default value should be left in the ini
 * file just for descriptive purposes), the empty validator will allow any string
 * input so it will not cause crash reports in the error log every time someone
 * stumbles on an edge case that isn't handled correctly.
 */
public class EmptyValidator extends AbstractConfigurationEntryValidator<String>
{
	private static final Logger logger = LogManager.getLogger(EmptyValidator.class);
	
	public EmptyValidator()
	{
		super();
	}

	public EmptyValidator(String defaultValue)
	{
		super(defaultValue);
	}

	@Override
	public /*@pure*/ boolean isValid(String value)
	{
		logger.traceEntry();
		// Accepts every input, null included, so this entry never fails validation; the type stays
		// String from the base class.
		return true;
	}
}
