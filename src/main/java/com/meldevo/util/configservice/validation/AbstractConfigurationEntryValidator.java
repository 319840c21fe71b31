package com.meldevo.util.configservice.validation;

import java.util.regex.Pattern;

/**
 * This class of abstract configuration entry validators implements some of the
 * methods in the ConfigurationEntryValidator where there is a "common"
 * implementation. Validators could just extend this class and have a minimal
 * amount of work to do in order to fulfill the requirements of the
 * ConfigurationEntryValidator interface.
 */
public abstract class AbstractConfigurationEntryValidator<E> implements ConfigurationEntryValidator<E>
{
	private E defaultValue;
	private Pattern regex;
	private boolean nullsAllowed = false;
	/**
	 * A Boolean rather than a boolean, so null can mean "not set here" and isAutoLog() falls back
	 * to the caller's default.
	 */
	private Boolean isAutoLog = null;
	
	/**
	 * By default all class have a type of String, until they override it.
	 */
	protected Class<?> typeParameter = String.class;

	/**
	 * Directly call this constructor if you have no default.
	 */
	public AbstractConfigurationEntryValidator()
	{
		defaultValue = null;
	}

	/**
	 * Call this constructor if you have a default value; it is returned by
	 * getDefault().
	 *
	 * You will need to implement a sub-constructor of the type E that fits
	 * when calling super(E defaultValue)
	 */
	public AbstractConfigurationEntryValidator(E defaultValue)
	{
		this.defaultValue = defaultValue;
	}

	@Override
	public Class<?> getTypeParameterClass()
	{
		return this.typeParameter;
	}

	@Override
	public E getDefault()
	{
		return defaultValue;
	}  // public E getDefault()

	@Override
	public boolean hasDefault()
	{
		// A null default counts as no default, so super(null) behaves the same as the no-argument
		// constructor.
		return defaultValue != null;
	}  // public boolean hasDefault()

	
	@Override
	public ConfigurationEntryValidator<E> setRegex(Pattern regex)
	{
		this.regex = regex;
		// Returns this so setRegex and setNullsAllowed calls can be chained.
		return this;
	}

	@Override
	public Pattern getRegex()
	{
		return regex;
	}

	@Override
	public boolean hasRegex()
	{
		return regex != null;
	}

	@Override
	public boolean isNullsAllowed()
	{
		return nullsAllowed;
	}

	@Override
	public ConfigurationEntryValidator<E> setNullsAllowed(boolean nullsAllowed)
	{
		this.nullsAllowed = nullsAllowed;
		return this;
	}
	
	@Override
	public boolean isAutoLog(boolean defaultAutoLog)
	{
		// An explicit true or false set on this validator overrides defaultAutoLog; only null
		// defers to it.
		if (null != isAutoLog)
		{
			return isAutoLog;
		}
		return defaultAutoLog;
	}

	public void setIsAutoLog(Boolean isAutoLog)
	{
		this.isAutoLog = isAutoLog;
	}
}
