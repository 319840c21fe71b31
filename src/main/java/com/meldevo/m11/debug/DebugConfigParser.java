/*
 * Turns a debug configuration file into DebugTarget objects registered with M11Debug, plus a
 * global severity threshold. Static fields hold one parse state: the current context, the target
 * being built, the include and exclude lists of the current format, the last filter for chaining,
 * and the template text. parseConfigFile hands each line to the handler for the current context.
 * Top level takes severity and target lines, a target block takes format blocks, and a format
 * block takes filter lines and a template block. Each closing brace commits what was built and
 * steps back one level. Malformed lines are reported on System.out with file name and line number,
 * then skipped.
 */
package com.meldevo.m11.debug;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.StringTokenizer;
import java.util.Vector;

// State machine for the debug configuration parser
class DebugConfigParser {
	// State machine states
	private static final int kNoContext = 0; private static final int kTargetContext = 1; private static final int kFormatContext = 2; private static final int kTemplateContext = 3;
	// Parser state
	private static String theInputFileName; private static LineNumberReader theInput; private static int theContext = kNoContext;
	/**
	 * theDebugTarget is created by a target line and filled by each format block's closing brace;
	 * the two Vectors are replaced at every "format {" so each format gets fresh lists.
	 */
	private static DebugTarget theDebugTarget; private static Vector theIncludeFilters; private static Vector theExcludeFilters;
	/**
	 * theLastFilter is the filter a following "&" line chains onto; theTemplate accumulates raw
	 * lines while inside a template block.
	 */
	private static Filter theLastFilter; private static String theTemplate;

	// Parse the configuration file line by line
	public static synchronized void parseConfigFile(String aInputFileName) {
		// All parse state lives in static fields, so the method is synchronized to keep two
		// callers from interleaving it. Targets already committed through M11Debug.addDebugTarget
		// stay registered if a later read fails.
		try {
			theInputFileName = aInputFileName;
			File theInputFile = new File(theInputFileName);
			FileReader theInputReader = new FileReader (theInputFile);
			theInput = new LineNumberReader (theInputReader);
			// The handlers change theContext themselves, so which handler gets the next line
			// depends on what this line opened or closed.
			while (theInput.ready()) {
				String theLine = theInput.readLine();
				switch (theContext) {
				case (kNoContext):
					parseLineNoContext (theLine);
					break;
				case (kTargetContext):
					parseLineTargetContext (theLine);
					break;
				case (kFormatContext):
					parseLineFormatContext (theLine);
					break;
				case (kTemplateContext):
					parseLineTemplateContext (theLine);
					break;
				}
			}
		}
		catch (IOException e) {
			// An IOException ends the whole parse with this single message; remaining lines are
			// not read.
			System.out.println ("M11Debug: Error processing configuration file: " + DebugConfigParser.theInputFileName);
		}
	}
	// Parse a line assuming no context
	private static void parseLineNoContext (String aLine) {
		// Whitespace tokenizing means a blank line yields no tokens and is skipped silently;
		// keywords match case-insensitively, so "TARGET" works as well as "target".
		StringTokenizer theTokenizer = new StringTokenizer (aLine);
		if (theTokenizer.hasMoreTokens()) {
			String theFirstTokenString = theTokenizer.nextToken();
			// Severity?
			if (theFirstTokenString.equalsIgnoreCase ("severity")) {
				parseSeverityLine (theTokenizer);
			}
			// Target?
			else if (theFirstTokenString.equalsIgnoreCase ("target")) {
				parseTargetLine (theTokenizer);
			}
			// Huh?
			else {
				System.out.println ("M11Debug: " + theInputFileName + ":" + theInput.getLineNumber() + " Unknown directive: " + theFirstTokenString);
			}
		}
	}
	// Parse a line assuming a target context
	private static void parseLineTargetContext (String aLine) {
		StringTokenizer theTokenizer = new StringTokenizer (aLine);
		if (theTokenizer.hasMoreTokens()) {
			String theFirstTokenString = theTokenizer.nextToken();
			// End of target definition?
			if (theFirstTokenString.equalsIgnoreCase ("}")) {
				// The closing brace registers the target together with every format added by
				// earlier format blocks, then returns to top level.
				M11Debug.addDebugTarget(theDebugTarget);
				theContext = kNoContext;
			}
			// Format definition?
			else if (theFirstTokenString.equalsIgnoreCase ("format")) {
				// Verify a '{'
				if (theTokenizer.hasMoreTokens() && theTokenizer.nextToken().equals ("{")) {
					// The brace must be a separate token and is compared case-sensitively, so
					// "format{" is an unknown directive. Resetting the lists and the chain anchor
					// keeps filters of an earlier format out of this one, and a "&" cannot be the
					// first filter line of a format.
					theIncludeFilters = new Vector();
					theExcludeFilters = new Vector();
					theLastFilter = null;
					theContext = kFormatContext;
				}
				else {
					System.out.println ("M11Debug: " + theInputFileName + ":" + theInput.getLineNumber() + " Expecting { at start of format definition");
				}
			}
			// Huh?
			else {
				System.out.println ("M11Debug: " + theInputFileName + ":" + theInput.getLineNumber() + " Unknown directive for a target: " + theFirstTokenString);
			}
		}
	}
	// Parse a line assuming a format context
	private static void parseLineFormatContext (String aLine) {
		StringTokenizer theTokenizer = new StringTokenizer (aLine);
		if (theTokenizer.hasMoreTokens()) {
			String theFirstTokenString = theTokenizer.nextToken();
			// Include filter?
			if (theFirstTokenString.equalsIgnoreCase ("+")) {
				// "+" adds to the include list, "-" to the exclude list, and "&" chains onto
				// whichever filter was added last.
				parseIncludeFilter (theTokenizer);
			}
			// Exclude filter?
			else if (theFirstTokenString.equalsIgnoreCase ("-")) {
				parseExcludeFilter (theTokenizer);
			}
			// Chained filter?
			else if (theFirstTokenString.equalsIgnoreCase ("&")) {
				parseChainedFilter (theTokenizer);
			}
			// End of format definition?
			else if (theFirstTokenString.equalsIgnoreCase ("}")) {
				// Both lists and theTemplate as it stands go to the target, and the context
				// returns to target so another format block may follow.
				theDebugTarget.addFormat (theIncludeFilters, theExcludeFilters, theTemplate);
				theContext = kTargetContext;
			}
			// Template definition?
			else if (theFirstTokenString.equalsIgnoreCase ("template")) {
				// Verify a '{'
				if (theTokenizer.hasMoreTokens() && theTokenizer.nextToken().equals ("{")) {
					// Opening a template clears its text; lines are then gathered verbatim until a
					// lone "}".
					theTemplate = new String();
					theContext = kTemplateContext;
				}
				else {
					System.out.println ("M11Debug: " + theInputFileName + ":" + theInput.getLineNumber() + " Expecting { at start of template definition");
				}
			}
			// Huh?
			else {
				System.out.println ("M11Debug: " + theInputFileName + ":" + theInput.getLineNumber() + " Unknown directive for a format FOO: " + theFirstTokenString);
			}
		}
	}
	// Parse a line assuming a template context
	private static void parseLineTemplateContext (String aLine) {
		// End of template definition?
		if (aLine.trim().equalsIgnoreCase ("}")) {
			// The end test trims the whole line instead of tokenizing it, so only a line holding
			// nothing but "}" closes the template. Every other line keeps its indentation and gets
			// "\n" appended: lines "  hello" and "}" leave theTemplate as "  hello\n".
			theContext = kFormatContext;
		}
		// Just add line to template
		else {
			theTemplate = theTemplate + aLine + "\n";
		}
	}
	// Parse a severity line
	private static void parseSeverityLine (StringTokenizer aTokenizer) {
		// The level name is compared case-insensitively with the toString of each M11Debug
		// severity constant in turn, and the first match becomes the global filter severity; any
		// tokens after the level are ignored.
		if (aTokenizer.hasMoreTokens()) {
			String theSeverityString = aTokenizer.nextToken();
			// Critical?
			if (theSeverityString.equalsIgnoreCase (M11Debug.kSeverityCritical.toString())) {
				M11Debug.setFilterSeverity (M11Debug.kSeverityCritical);
			}
			// Development?
			else if (theSeverityString.equalsIgnoreCase (M11Debug.kSeverityDevelopment.toString())) {
				M11Debug.setFilterSeverity (M11Debug.kSeverityDevelopment);
			}
			// Verbose?
			else if (theSeverityString.equalsIgnoreCase (M11Debug.kSeverityVerbose.toString())) {
				M11Debug.setFilterSeverity (M11Debug.kSeverityVerbose);
			}
			// I/O?
			else if (theSeverityString.equalsIgnoreCase (M11Debug.kSeverityIO.toString())) {
				M11Debug.setFilterSeverity (M11Debug.kSeverityIO);
			}
			// M11?
			else if (theSeverityString.equalsIgnoreCase (M11Debug.kSeverityM11.toString())) {
				M11Debug.setFilterSeverity (M11Debug.kSeverityM11);
			}
			// Invocations?
			else if (theSeverityString.equalsIgnoreCase (M11Debug.kSeverityInvocations.toString())) {
				M11Debug.setFilterSeverity (M11Debug.kSeverityInvocations);
			}
			// Huh?
			else {
				System.out.println ("M11Debug: " + theInputFileName + ":" + theInput.getLineNumber() + " Unrecognized severity level " + theSeverityString);
			}
		}
		else {
			System.out.println ("M11Debug: " + theInputFileName + ":" + theInput.getLineNumber() + " Missing severity level");
		}
	}
	//	 Parse a target line
	private static void parseTargetLine (StringTokenizer aTokenizer) {
		// Three forms are accepted: "target console" (later tokens are not read), "target app.log
		// {" and "target app.log maxsize 1000", which builds a size-limited target without looking
		// for a brace. theError is set when a file name is followed by nothing, or by anything
		// other than "{" or "maxsize".
		int theError = 0;
		if (aTokenizer.hasMoreTokens()) {
			String theTargetFileName = aTokenizer.nextToken();
			// Special file name? (don't add to file - change destination instead)
			if (theTargetFileName.equalsIgnoreCase ("console")) {
					theDebugTarget = new DebugTarget();
			}
			// Otherwise, must now verify a '{' or a maxsize specification
			else if(aTokenizer.hasMoreTokens()) {
				String maxsize = aTokenizer.nextToken().trim();	
				if (maxsize.equalsIgnoreCase ("maxsize")) {
					if (! aTokenizer.hasMoreTokens()) {
						System.out.println("hey, you forgot specifying max filesize!!!");
					} else {				
						// The size is parsed with new Integer, so a non-numeric value throws
						// NumberFormatException, which propagates out of parseConfigFile.
						Integer max = new Integer(aTokenizer.nextToken());
						int maxval = max.intValue();
						theDebugTarget = new DebugTarget(theTargetFileName, maxval);	
						System.out.println("size controlled debug file" + theTargetFileName + "max " + maxval);
					}
				}
				else if (maxsize.equals("{")) {
					System.out.println("infinite log " + theTargetFileName);
					theDebugTarget = new DebugTarget(theTargetFileName);
				}
				else {
					theError = 1;
				}	
			}
			else {
				theError = 1;
			}
			// On success the following lines are read in target context, where only format blocks
			// and the closing brace are accepted.
			if (theError == 1) {
				System.out.println ("AliDebug: " + theInputFileName + ":" + theInput.getLineNumber() + " Expecting { at start of target definition");
			}
			else {
				theContext = kTargetContext;
			}
		}
		else {
			System.out.println ("M11Debug: " + theInputFileName + ":" + theInput.getLineNumber() + " Missing target filename or \"console\"");
		}
	}
	// Parse an include filter
	private static void parseIncludeFilter (StringTokenizer aTokenizer) {
		// Recording the filter as theLastFilter lets following "&" lines extend it. A null from
		// parseFilter, meaning the spec could not be parsed, leaves both the list and the chain
		// anchor unchanged.
		Filter theFilter = parseFilter (aTokenizer);
		if (theFilter != null) {
			theLastFilter = theFilter;
			theIncludeFilters.add (theFilter);
		}
	}
	// Parse an exclude filter
	private static void parseExcludeFilter (StringTokenizer aTokenizer) {
		Filter theFilter = parseFilter (aTokenizer);
		if (theFilter != null) {
			theLastFilter = theFilter;
			theExcludeFilters.add (theFilter);
		}
	}
	// Parse an chained filter
	private static void parseChainedFilter (StringTokenizer aTokenizer) {
		Filter theFilter = parseFilter (aTokenizer);
		if (theFilter != null) {
			// Must have another filter as the last processed filter.
			if (theLastFilter != null) {
				// The new filter is chained onto the previous one and then becomes the anchor
				// itself: "+ A", "& B", "& C" chains B onto A and C onto B.
				theLastFilter.addChainedFilter (theFilter);
				theLastFilter = theFilter;
			}
			else {
				System.out.println ("M11Debug: " + theInputFileName + ":" + theInput.getLineNumber() + " Chained filters must be preceded by an include or exclude filter");
			}
		}
	}
	// Parse a filter
	private static Filter parseFilter (StringTokenizer aTokenizer) {
		// The first test that matches decides the kind, so the order matters. "x.*" is a package,
		// and any token containing "()" is a method. A token starting with "." returns null with
		// no message. "Foo.java" is a source file, while "Foo.java:12", which does not end in
		// ".java", is a source-and-line spec. Any other dotted token is a class. A bare word such
		// as "Foo" is rejected.
		Filter theFilter = null;
		if (aTokenizer.hasMoreTokens()) {
			String theFilterSpecToken = aTokenizer.nextToken().trim();
			// Severity filter?
			if (theFilterSpecToken.equalsIgnoreCase ("severity")) {
				theFilter = parseSeverityFilter (aTokenizer);
			}
			// Type filter?
			else if (theFilterSpecToken.equalsIgnoreCase ("type")) {
				theFilter = parseTypeFilter (aTokenizer);
			}
			// Package filter?
			else if (theFilterSpecToken.endsWith (".*")) {
				theFilter = parsePackageFilter (theFilterSpecToken);
			}
			// Method filter?
			else if (theFilterSpecToken.indexOf ("()") != -1) {
				theFilter = parseMethodFilter (theFilterSpecToken);
			}
			// Specifications starting with '.' are ignored
			else if (theFilterSpecToken.startsWith(".")) {
			}
			// Source file specification?
			else if (theFilterSpecToken.endsWith (".java")) {
				theFilter = parseSourceFileFilter (theFilterSpecToken);
			}
			// Source file and line specification?
			else if (theFilterSpecToken.indexOf (".java:") != -1) {
				theFilter = parseSourceAndLineFilter (theFilterSpecToken);
			}
			// Class path specification?
			else if (theFilterSpecToken.indexOf(".") != -1) {
				theFilter = parseClassFilter (theFilterSpecToken);
			}
			// Bad specification
			else {
				System.out.println ("M11Debug: " + theInputFileName + ":" + theInput.getLineNumber() + " Unable to parse filter specification");
			}
		}
		else {
			System.out.println ("M11Debug: " + theInputFileName + ":" + theInput.getLineNumber() + " Missing filter specification");
		}
		return theFilter;
	}
	// Parse a severity filter
	private static Filter parseSeverityFilter (StringTokenizer aTokenizer) {
		// Matching is the same case-insensitive comparison as in parseSeverityLine, but the chosen
		// severity constant is wrapped in a filter instead of changing the global threshold; an
		// unknown or missing level returns null.
		Filter theFilter = null;
		if (aTokenizer.hasMoreTokens()) {
			String theSeverityString = aTokenizer.nextToken();
			// Critical?
			if (theSeverityString.equalsIgnoreCase (M11Debug.kSeverityCritical.toString())) {
				theFilter = new Filter (1, 1, M11Debug.kSeverityCritical);
			}
			// Development?
			else if (theSeverityString.equalsIgnoreCase (M11Debug.kSeverityDevelopment.toString())) {
				theFilter = new Filter (1, 1, M11Debug.kSeverityDevelopment);
			}
			// Verbose?
			else if (theSeverityString.equalsIgnoreCase (M11Debug.kSeverityVerbose.toString())) {
				theFilter = new Filter (1, 1, M11Debug.kSeverityVerbose);
			}
			// I/O?
			else if (theSeverityString.equalsIgnoreCase (M11Debug.kSeverityIO.toString())) {
				theFilter = new Filter (1, 1, M11Debug.kSeverityIO);
			}
			// M11?
			else if (theSeverityString.equalsIgnoreCase (M11Debug.kSeverityM11.toString())) {
				theFilter = new Filter (1, 1, M11Debug.kSeverityM11);
			}
			// Invocations?
			else if (theSeverityString.equalsIgnoreCase (M11Debug.kSeverityInvocations.toString())) {
				theFilter = new Filter (1, 1, M11Debug.kSeverityInvocations);
			}
			// Huh?
			else {
				System.out.println ("M11Debug: " + theInputFileName + ":" + theInput.getLineNumber() + " Unrecognized severity level " + theSeverityString);
			}
		}
		else {
			System.out.println ("M11Debug: " + theInputFileName + ":" + theInput.getLineNumber() + " Missing severity specification");
		}
		return theFilter;
	}
	// Parse a type filter
	private static Filter parseTypeFilter (StringTokenizer aTokenizer) {
		// A type name is matched case-insensitively against the toString of the M11Debug
		// record-type constants and wrapped in a filter; an unknown or missing name returns null,
		// so the caller adds nothing.
		Filter theFilter = null;
		if (aTokenizer.hasMoreTokens()) {
			String theTypeString = aTokenizer.nextToken();
			// Plain log message?
			if (theTypeString.equalsIgnoreCase (M11Debug.kLog.toString())) {
				theFilter = new Filter (2, 2, M11Debug.kLog);
			}
			// Error log message?
			else if (theTypeString.equalsIgnoreCase (M11Debug.kException.toString())) {
				theFilter = new Filter (2, 2, M11Debug.kException);
			}
			// Enter message?
			else if (theTypeString.equalsIgnoreCase (M11Debug.kEnter.toString())) {
				theFilter = new Filter (2, 2, M11Debug.kEnter);
			}
			// Exit message?
			else if (theTypeString.equalsIgnoreCase (M11Debug.kExit.toString())) {
				theFilter = new Filter (2, 2, M11Debug.kExit);
			}
			// Update message?
			else if (theTypeString.equalsIgnoreCase (M11Debug.kUpdate.toString())) {
				theFilter = new Filter (2, 2, M11Debug.kUpdate);
			}
			// Get message?
			else if (theTypeString.equalsIgnoreCase (M11Debug.kGet.toString())) {
				theFilter = new Filter (2, 2, M11Debug.kGet);
			}
			// Set message?
			else if (theTypeString.equalsIgnoreCase (M11Debug.kSet.toString())) {
				theFilter = new Filter (2, 2, M11Debug.kSet);
			}
			// Thread start message?
			else if (theTypeString.equalsIgnoreCase (M11Debug.kThreadStart.toString())) {
				theFilter = new Filter (2, 2, M11Debug.kThreadStart);
			}
			// Get result message?
			else if (theTypeString.equalsIgnoreCase (M11Debug.kGetResult.toString())) {
				theFilter = new Filter (2, 2, M11Debug.kGetResult);
			}
			// Huh?
			else {
				System.out.println ("M11Debug: " + theInputFileName + ":" + theInput.getLineNumber() + " Unrecognized log record type " + theTypeString);
			}
		}
		else {
			System.out.println ("M11Debug: " + theInputFileName + ":" + theInput.getLineNumber() + " Missing type specification");
		}
		return theFilter;
	}
	// Parse a package filter
	private static Filter parsePackageFilter (String aFilterSpec) {
		// Everything before the first ".*" becomes the package string: "com.meldevo.m11.*" gives
		// "com.meldevo.m11".
		String thePackageString = aFilterSpec.substring (0, aFilterSpec.indexOf (".*"));
		// Filter matching on the package
		return new Filter (5, 10, thePackageString);
	}
	// Parse a class filter
	private static Filter parseClassFilter (String aFilterSpec) {
		// Filter matching on the package
		Filter thePackageFilter = new Filter (3, 10, aFilterSpec.substring (0, aFilterSpec.lastIndexOf(".")));
		// And on the class
		Filter theClassFilter = new Filter (3, 9, aFilterSpec.substring (aFilterSpec.lastIndexOf(".")+1));
		// Connect them
		theClassFilter.addChainedFilter (thePackageFilter);
		// The split is at the last dot. "com.meldevo.arch.Heap" yields a class filter for "Heap"
		// with a package filter for "com.meldevo.arch" chained to it, and the class filter is what
		// the caller stores.
		return theClassFilter;
	}
	// Parse a method filter
	private static Filter parseMethodFilter (String aFilterSpec) {
		// The method name is the text between the last dot and "()".
		// "com.meldevo.arch.PrintObjectHeap.*()" gives method "*", chained to class
		// "PrintObjectHeap" and package "com.meldevo.arch". "PrintObjectHeap.*()" gives method "*"
		// chained only to that class, and "run()" gives a lone method filter "run".
		Filter theFilter;
		if (aFilterSpec.indexOf (".") != -1) {
			if (aFilterSpec.indexOf (".") != aFilterSpec.lastIndexOf (".")) {
				String theClassPath = aFilterSpec.substring(0, aFilterSpec.lastIndexOf("."));
				// com.meldevo.arch.PrintObjectHeap.*()
				Filter theClassFilter = new Filter (3, 9, theClassPath.substring (theClassPath.lastIndexOf(".")+1));
				Filter thePackageFilter = new Filter (3, 10, theClassPath.substring (0, theClassPath.lastIndexOf(".")));
				// Now add final method filter
				theFilter = new Filter (3, 8, aFilterSpec.substring (aFilterSpec.lastIndexOf(".")+1, aFilterSpec.indexOf ("()")));
				// Chain the filters
				theFilter.addChainedFilter (theClassFilter);
				theFilter.addChainedFilter (thePackageFilter);
			}
			else {
				// PrintObjectHeap.*()
				Filter theClassFilter = new Filter (3, 9, aFilterSpec.substring (0, aFilterSpec.indexOf(".")));
				// Now add final method filter
				theFilter = new Filter (3, 8, aFilterSpec.substring (aFilterSpec.indexOf(".")+1, aFilterSpec.indexOf ("()")));
				// Chain the filters
				theFilter.addChainedFilter (theClassFilter);
			}
		}
		else {
			theFilter = new Filter (3, 8, aFilterSpec.substring (0, aFilterSpec.indexOf ("()")));
		}
		return theFilter;
	}
	// Parse a source file filter
	private static Filter parseSourceFileFilter (String aFilterSpec) {
		// The whole token, ".java" suffix included, is the value the filter matches.
		return new Filter (3, 5, aFilterSpec);
	}
	// Parse a source line filter
	private static Filter parseSourceAndLineFilter (String aFilterSpec) {
		// The file part ends at the last colon. A "-" after that colon separates start and end:
		// "Foo.java:10-20" gives 10 to 20, and "Foo.java:15" gives 15 to 15.
		String theJavaFileNameSpec = aFilterSpec.substring (0, aFilterSpec.lastIndexOf(":"));
		String theStartLineNumberSpec;
		String theEndLineNumberSpec;
		// There are start and end line numbers
		if (aFilterSpec.lastIndexOf ("-") > aFilterSpec.lastIndexOf(":")) {
			theStartLineNumberSpec = aFilterSpec.substring (aFilterSpec.lastIndexOf(":")+1, aFilterSpec.lastIndexOf("-"));
			theEndLineNumberSpec = aFilterSpec.substring (aFilterSpec.lastIndexOf("-")+1);
		}
		// Only a single line number
		else {
			theStartLineNumberSpec = aFilterSpec.substring (aFilterSpec.lastIndexOf(":")+1);
			theEndLineNumberSpec = theStartLineNumberSpec;
		}
		Integer theStartLineNumber;
		Integer theEndLineNumber;
		// A bound that fails to parse becomes 0 instead of rejecting the line, so "Foo.java:x"
		// yields the range 0 to 0.
		try {
			theStartLineNumber = new Integer (theStartLineNumberSpec);
		} catch (NumberFormatException e) {
			theStartLineNumber = new Integer (0);
		}
		try {
			theEndLineNumber = new Integer (theEndLineNumberSpec);
		} catch (NumberFormatException e) {
			theEndLineNumber = new Integer (0);
		}
		// Will result in a filter to match both file and line number range
		Filter theFilter = new Filter (3, 5, theJavaFileNameSpec);
		Filter theLineFilter = new Filter (4, 6, theStartLineNumber, theEndLineNumber);
		theFilter.addChainedFilter (theLineFilter);
		return theFilter;
	}
}
