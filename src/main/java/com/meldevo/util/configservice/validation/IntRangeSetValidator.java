package com.meldevo.util.configservice.validation;

import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang.math.IntRange;

public class IntRangeSetValidator extends AbstractConfigurationEntryValidator<Integer>
{
	/**
	 * A HashSet, so equal ranges are stored once; overlapping ranges are allowed and simply both
	 * match.
	 */
	private Set<IntRange>    validValues  = new HashSet<IntRange>();    // valid values to check against.

	public IntRangeSetValidator()
	{
		super(null);
	}

	public IntRangeSetValidator(Integer defaultValue)
	{
		super(defaultValue);
	}

	@Override
	public Class<?> getTypeParameterClass()
	{
		// Overridden directly rather than by setting typeParameter, so that field stays
		// String.class.
		return Integer.class;
	}

	@Override
	public /*@pure*/ boolean isValid(Integer value)
	{
		boolean result = false;
		try
		{
			// Null is always rejected here, whatever setNullsAllowed says.
			if (value == null)
				return result;
			int number = value.intValue();
			// An empty set rejects every value. With add(1, 5) and add(10), 3 and 10 pass and 7
			// fails.
			for (IntRange i : validValues)
			{
				if (i.containsInteger(number))
				{
					result = true; // If any matches you're ok
					break;
				}
			}
		}
		catch (NumberFormatException exception)
		{
			result = false;
		}
		return result;
	}


	/**
	 * Add a new valid value to the list of values the validator will check
	 * against
	 *
	 * @param newValue The new value to add to the validator's check table (same
	 * thing as valid range <newValue,newValue>)
	 */
	public void add(int newValue)
	{
		IntRange valre = new IntRange(newValue);
		validValues.add(valre);
	}

	/**
	 * Add a new valid value to the list of values the validator will check
	 * against, the validator will check for validity in [minVal,maxVal]
	 *
	 * @param minVal The minimum value in an inclusive range of valid values
	 * @param maxVal The maximum value in an inclusive range of valid values
	 */
	public void add(int minVal, int maxVal)
	{
		// IntRange accepts the bounds in either order, so add(5, 1) equals add(1, 5).
		IntRange valre = new IntRange(minVal, maxVal);
		validValues.add(valre);

	}

	public void add(IntRange valre)
	{
		validValues.add(valre);

	}
}
