package com.meldevo.m11.components.EnergyUsage;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Accepts the monthly energy log files (<i>yyyy-mm.log</i>) whose whole month lies more than
 * one year before a given date.
 */
public class DeleteUpsLogFilesFilter implements FilenameFilter {

	private Date cutoffDate;

	public DeleteUpsLogFilesFilter(Date currentDate) {
		GregorianCalendar cutoff = new GregorianCalendar();
		cutoff.setTime(currentDate);
		// The cutoff is one year before the given date, in the default time zone.
		cutoff.add(Calendar.YEAR, -1);
		cutoffDate = cutoff.getTime();
	}

	@Override
	public boolean accept(File dir, String name) {
		GregorianCalendar month = DateRangeFileNameFilter.monthOf(name);
		if (month == null) {
			return false;
		}
		month.add(Calendar.MONTH, 1);
		// A month is accepted when its end is at or before the cutoff: with 2021-05-10,
		// "2020-04.log" (ends 2020-05-01) is accepted, "2020-05.log" is not.
		return !month.getTime().after(cutoffDate);
	}
}
