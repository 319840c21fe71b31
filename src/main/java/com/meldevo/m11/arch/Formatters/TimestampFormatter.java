package com.meldevo.m11.arch.Formatters;

import com.meldevo.m11.arch.FormatterException;
import com.meldevo.m11.arch.IFormatter;
import com.meldevo.m11.arch.UnsupportedLocaleException;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

public class TimestampFormatter implements IFormatter{

  /**
	 * format in units of application
	 *	@param aValue to be formatted
	 *	@return formatted value
	 */

	public String format( Object aValue )
	   throws FormatterException, UnsupportedLocaleException
	{
	   return( format(aValue, Locale.getDefault()) );
	}

	/**
	 * format in units specified by aLocale
	 *	@param aValue to be formatted
	 *	@param aLocale locale to format for
	 *	@return formatted value
	 */

	public String format(Object aValue, Locale aLocale)
	   throws FormatterException, UnsupportedLocaleException
	{
	   String  tString = null;
	   Date	  tDate = null;

	   // Only java.util.Date is accepted; null or any other type throws FormatterException with
	   // code 1.
	   if ( aValue instanceof Date )
	   {
		   tDate = (Date)aValue;
		   // Short date style with long time style. A new DateFormat is made on each call because
		   // DateFormat instances are not thread-safe to share.
		   tString =
		   DateFormat.getDateTimeInstance( DateFormat.SHORT, DateFormat.LONG, aLocale ).format( tDate );
	   }
	   else
	   {
		   throw( new FormatterException( 1 ) );
	   }

	   return( tString );
	}
}
