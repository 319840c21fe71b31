package com.meldevo.util.configservice.validation;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Since booleans are NOT ints in JAVA we need to have a separate boolean
 * validity checker
 */
public class BooleanValidator extends AbstractConfigurationEntryValidator<Boolean>
{
	private static final Logger logger = LogManager.getLogger(BooleanValidator.class);
	
	public BooleanValidator()
	{
		super();
		// Set after super() in both constructors so getTypeParameterClass reports Boolean instead
		// of the inherited String.
		this.typeParameter = Boolean.class;
	}
	
	public BooleanValidator(Boolean defaultValue)
	{
		super(defaultValue);
		this.typeParameter = Boolean.class;
	}

	@Override
	public /*@pure*/ boolean isValid(Boolean value)
	{
		// By definition of a Boolean, it is always valid
		logger.traceEntry();
		// Returns true for every input, null included.
		return true;
	}
}
