/*
 * Interns Integer objects so each value is handed out as one shared instance. Values 0 to 99 are
 * built at class load into an array, and other values go into a map the first time they are asked
 * for. A second map keyed by decimal text serves valueOf. Lookups read the maps without a lock,
 * and new entries are added only inside a block synchronized on theIntegerCache, after a second
 * lookup.
 */
package com.meldevo.m11.arch;

import com.meldevo.m11.debug.M11Debug;

import java.util.Date;
import java.util.HashMap;

public class IntegerPool
{
	private static final int kCommonIntegerMax = 100;

	private static long theRequests = 0;
	private static Integer[] theCommonIntegers;
	private static HashMap theIntegerCache;
	private static HashMap theIntStrCache;
	
	static
	{
		theCommonIntegers = new Integer[kCommonIntegerMax];
		theIntegerCache = new HashMap();
		theIntStrCache = new HashMap();

		for (int i = 0; i < kCommonIntegerMax; i++)
		{
			theCommonIntegers[i] = new Integer(i);
			theIntegerCache.put(theCommonIntegers[i], theCommonIntegers[i]);
			theIntStrCache.put(theCommonIntegers[i].toString(), theCommonIntegers[i]);
		}
	}
	
	public static Integer getInteger(int anInt)
	{
		Integer result;

		// getInteger(42) returns array slot 42 and leaves theRequests unchanged, while -5 or 100
		// take the map path, which counts the request.
		if ((anInt >= 0) && (anInt < kCommonIntegerMax))
		{
			result = theCommonIntegers[anInt];
		}
		else
		{
			result = getInteger(new Integer(anInt));
		}

		return result;
	}
	
	public static Integer getInteger(Integer anInt)
	{
		Integer result;

		theRequests++;
		result = (Integer) theIntegerCache.get(anInt);
		
		if (result == null)
		{
			synchronized (theIntegerCache)
			{
				result = (Integer) theIntegerCache.get(anInt);
				
				if (result == null)
				{
					theIntegerCache.put(anInt, anInt);
					theIntStrCache.put(anInt.toString(), anInt);
					result = anInt;
				}
			}
		}

		return result;
	}

	public static Integer valueOf(String s)
	{
		Integer result;

		theRequests++;
		result = (Integer) theIntStrCache.get(s);

		if (result == null)
		{
			// Text that is not a decimal int throws NumberFormatException here, before anything is
			// cached. Text such as "07" is never added to the string map once 7 exists, so it is
			// parsed on every call but still yields the shared 7.
			Integer temp = Integer.valueOf(s);

			synchronized (theIntegerCache)
			{
				result = (Integer) theIntegerCache.get(temp);
				
				if (result == null)
				{
					theIntegerCache.put(temp, temp);
					theIntStrCache.put(s, temp);
					result = temp;
				}
			}
		}

		return result;
	}
	
	public static void reportStats()
	{
		if (M11Debug.Development)
		{
			// The unique count is the map size, so it includes the 100 preloaded values.
			M11Debug.log(M11Debug.kSeverityDevelopment, new Date() + ": IntegerPool: Total Requests=" + theRequests + " Unique Requests=" + theIntegerCache.size());
		}
	}
} // end IntegerPool class
