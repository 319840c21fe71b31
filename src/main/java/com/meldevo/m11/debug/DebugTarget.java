package com.meldevo.m11.debug;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Vector;

/**
 * A place debug output goes to: a file (at most maxSize bytes), or the console when no file is named. Each format
 * holds include and exclude filters and the template of its lines.
 */
class DebugTarget
{
	/**
	 * A null file name sends every line to the console.
	 */
	private String theFileName;
	private long theMaxSize;
	private Vector theFormats = new Vector();

	/**
	 * Long.MAX_VALUE means there is no size limit.
	 */
	DebugTarget() { this(null, Long.MAX_VALUE); }

	DebugTarget(String aFileName) { this(aFileName, Long.MAX_VALUE); }

	DebugTarget(String aFileName, long aMaxSize)
	{
		theFileName = aFileName;
		theMaxSize = aMaxSize;
	}

	void addFormat(Vector anIncludeFilters, Vector anExcludeFilters, String aTemplate)
	{
		theFormats.add(new Object[] { anIncludeFilters, anExcludeFilters, aTemplate });
	}

	/** The template of the first format whose filters accept the record, or null. */
	String selectTemplate(LogRecord aRecord)
	{
		// Formats are tried in the order they were added, and the first match wins. An empty
		// include list accepts every record; an empty exclude list rejects none.
		for (Object f : theFormats) {
			Object[] format = (Object[]) f;
			if (anyMatches((Vector) format[0], aRecord, true) && !anyMatches((Vector) format[1], aRecord, false)) {
				return (String) format[2];
			}
		}
		return null;
	}

	private static boolean anyMatches(Vector aFilters, LogRecord aRecord, boolean anEmptyResult)
	{
		if (aFilters.isEmpty()) {
			return anEmptyResult;
		}
		for (Object filter : aFilters) {
			if (((Filter) filter).matches(aRecord)) {
				return true;
			}
		}
		return false;
	}

	void write(String aLine)
	{
		if (theFileName == null) {
			System.out.println(aLine);
			return;
		}
		// The size check comes before the write, so a file can end up one line past maxSize. After
		// that, lines for this target are dropped. The file is reopened in append mode for each
		// line.
		File file = new File(theFileName);
		if (file.length() >= theMaxSize) {
			return;
		}
		try (FileWriter out = new FileWriter(file, true)) {
			out.write(aLine + System.lineSeparator());
		}
		catch (IOException e) {
			// A failed write is reported on the console, and the line is lost.
			System.out.println("M11Debug: cannot write to " + theFileName);
		}
	}
}
