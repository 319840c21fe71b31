package com.meldevo.m11.components.EnergyUsage;

import java.io.File;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Rotates the monthly energy log files: deletes the files of months that ended more than
 * two years ago (the reports cover at most the last year; one more year is kept).
 */
public class PurgeLogFiles {

	private static Logger logger = LogManager.getLogger(PurgeLogFiles.class);

	private File logFolder;

	public PurgeLogFiles(File logFolder) {
		this.logFolder = logFolder;
	}

	public void execute() {
		// The filter gets a cutoff one calendar year before now.
		GregorianCalendar oneYearAgo = new GregorianCalendar();
		oneYearAgo.add(Calendar.YEAR, -1);
		String[] oldFiles = logFolder.list(new DeleteUpsLogFilesFilter(oneYearAgo.getTime()));
		// File.list gives null if the folder is missing or unreadable; then nothing is purged.
		if (oldFiles == null) {
			return;
		}
		for (String name : oldFiles) {
			// A failed delete is only logged, and the loop goes on with the next file.
			if (new File(logFolder, name).delete()) {
				logger.info("Purged energy log file {}", name);
			} else {
				logger.warn("Could not purge energy log file {}", name);
			}
		}
	}
}
