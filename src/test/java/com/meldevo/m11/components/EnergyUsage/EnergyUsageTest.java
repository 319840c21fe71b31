/*
 * Writes month logs named yyyy-MM.log, two from 2001 and one for the current month, plus a file
 * that is not a log. PurgeLogFiles deletes an old month and keeps the current one and the other
 * file; EnergyUsageLogger then lists the logs of a range and deletes those older than a year.
 */
package com.meldevo.m11.components.EnergyUsage;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EnergyUsageTest
{
    @TempDir
    Path theDir;

    @Test
    void purgeRotatesOldMonthsAndTheLoggerListsAReportingRange() throws Exception
    {
        // Built from the current time, so this month's log is always within a year and kept.
        String thisMonth = new SimpleDateFormat("yyyy-MM").format(new Date()) + ".log";
        for (String name : new String[] {"2001-01.log", "2001-02.log", thisMonth, "notes.txt"})
            Files.writeString(theDir.resolve(name), "#\n");

        new PurgeLogFiles(theDir.toFile()).execute();
        assertFalse(Files.exists(theDir.resolve("2001-01.log")));
        assertTrue(Files.exists(theDir.resolve(thisMonth)));
        assertTrue(Files.exists(theDir.resolve("notes.txt")));

        // Recreated so the logger's own deletion can be checked.
        Files.writeString(theDir.resolve("2001-01.log"), "#\n");
        EnergyUsageLogger logger = new EnergyUsageLogger(new EnergyUsage(), theDir.toFile(), null, null);
        // Calendar months count from 0, so month 1 is the second month and the range starts after
        // the month 2001-01.log covers.
        List<String> files = logger.getLogFiles(new GregorianCalendar(2001, 1, 10).getTime(), new Date());
        assertTrue(files.contains(thisMonth));
        assertFalse(files.contains("2001-01.log"));
        assertFalse(files.contains("notes.txt"));
        // Returns true and deletes the recreated old log, keeping the current one.
        assertTrue(logger.deleteEnergyLogFilesGreaterOneYearOld());
        assertFalse(Files.exists(theDir.resolve("2001-01.log")));
        assertTrue(Files.exists(theDir.resolve(thisMonth)));
    }
}
