package com.meldevo.m11.components.EnergyUsage;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Accepts the monthly energy log files (<i>yyyy-mm.log</i>) whose month overlaps a date range.
 */
public class DateRangeFileNameFilter implements FilenameFilter {

	private static final Pattern LOG_FILE_NAME = Pattern.compile("(\\d{4})-(\\d{2})\\.log");

	private Date startDate;
	private Date endDate;

	public DateRangeFileNameFilter(Date startDate, Date endDate) {
		this.startDate = startDate;
		this.endDate = endDate;
	}

	@Override
	public boolean accept(File dir, String name) {
		GregorianCalendar month = monthOf(name);
		// A month that starts after the end date cannot overlap the range.
		if (month == null || month.getTime().after(endDate)) {
			return false;
		}
		// The month now holds the first instant of the next month; with a start date of
		// 2020-03-31, "2020-03.log" is accepted because 2020-04-01 is after it.
		month.add(Calendar.MONTH, 1);
		return month.getTime().after(startDate);
	}

	/**
	 * @return the first instant of the month a log file name stands for, or null if the name
	 * is not a monthly log file name.
	 */
	static GregorianCalendar monthOf(String name) {
		Matcher m = LOG_FILE_NAME.matcher(name);
		if (!m.matches()) {
			return null;
		}
		int month = Integer.parseInt(m.group(2));
		// The pattern also admits 00 and 13 to 99; these are rejected here because a lenient
		// GregorianCalendar would roll them into another year.
		if (month < 1 || month > 12) {
			return null;
		}
		// Uses the default time zone; Calendar months are 0-based.
		return new GregorianCalendar(Integer.parseInt(m.group(1)), month - 1, 1);
	}
}
