package com.meldevo.util.configservice.validation;

import java.util.regex.Pattern;

/**
 * Valid entity classes represent a descriptor of valid values for a
 * ConfigurationEntry. These class allow us to decouple the notion of
 * empty,default,etc, from the logic of which values are valid for a block of
 * information.
 *
 * For example, if someone wants to store a "date" in his entry class in the
 * date string format "YYYY-MM_DD HH:MM:ss.SSSS", there are certain characters
 * separating the elements in the date string: dashes,colons,spaces,etc. The
 * user might want to support both dashes and slashes between the YYYY and MM or
 * the MM and DD. How is the user supposed to force one checked value
 * conditional on the value of the other? What does the user do when the yyyy is
 * zero if he is not allowed to have a day without a year? Now the user can
 * implement an arbitrary function that validates all the various validation
 * units that make up a date.
 */
public interface ConfigurationEntryValidator<E>
{
	/**
	 * The class values of type E should have; the abstract base returns String.class unless a
	 * subclass changes it.
	 */
	Class<?> getTypeParameterClass();
  
	/**
	 * This method returns whether or not a given configuration string conforms
	 * to the requirements for this configuration entry.
	 *
	 * @param value The configuration value string to check.
	 * @return <code>True</code> if the value is valid, <code>false</code>
	 * otherwise.
	 */
	public boolean isValid( E value );

	/**
	 * This method returns the standard default value (for this particular
	 * implementer of validators). For some validators defaults
	 * makes little sense and they return null
	 *
	 * @return The default return value
	 */
	public E getDefault();
  
	/**
	 * In the abstract base this is true exactly when getDefault() returns non-null.
	 */
	public boolean hasDefault();

	public Pattern getRegex();
  
	/**
	 * Returns the validator itself so setters can be chained.
	 */
	public ConfigurationEntryValidator<E> setRegex(Pattern regex);
  
	public boolean hasRegex();

	public boolean isNullsAllowed();
 
	/**
	 * Also returns the validator itself for chaining.
	 */
	public ConfigurationEntryValidator<E> setNullsAllowed(boolean nullsAllowed);

	/**
	 * defaultAutoLog is the fallback returned when this validator holds no setting of its own.
	 */
	public boolean isAutoLog(boolean defaultAutoLog);
}  // public interface ConfigurationEntryValidator
