package com.meldevo.m11.debug;

/**
 * A debug-output filter from the debug configuration file. The first number says what is compared (1 severity,
 * 2 record type, 3 a name, 4 a source-line range, 5 a package prefix); the second says which field of the record
 * (5 source file, 6 source line, 8 method, 9 class, 10 package). Chained filters must all match too.
 */
class Filter
{
	private int theKind;
	private int theField;
	private Object theValue;
	private int theLow;
	private int theHigh;
	private Filter theChainedFilter = null;

	/**
	 * Kind and field numbers are not checked. Any kind other than 1 to 4 does a prefix match.
	 */
	Filter(int aKind, int aField, Severity aSeverity) { theKind = aKind; theField = aField; theValue = aSeverity; }

	Filter(int aKind, int aField, LogRecordType aType) { theKind = aKind; theField = aField; theValue = aType; }

	Filter(int aKind, int aField, String aName) { theKind = aKind; theField = aField; theValue = aName; }

	/**
	 * This constructor leaves theValue null; only kind 4 reads theLow and theHigh.
	 */
	Filter(int aKind, int aField, Integer aLow, Integer aHigh)
	{
		theKind = aKind;
		theField = aField;
		theLow = aLow.intValue();
		theHigh = aHigh.intValue();
	}

	/**
	 * Only one chained filter is held, and a later call replaces the earlier one. The added filter
	 * can still carry its own chain.
	 */
	void addChainedFilter(Filter aFilter)
	{
		theChainedFilter = aFilter;
	}

	boolean matches(LogRecord aRecord)
	{
		boolean result;
		switch (theKind) {
		case 1:
			result = ((Severity) theValue).log(aRecord.getSeverity());
			break;
		case 2:
			result = theValue.equals(aRecord.getRecordType());
			break;
		case 3:
			result = theValue.equals(field(aRecord));
			break;
		case 4:
			// The range is inclusive. An unknown line reads "<unknown line>", which fails to
			// parse, so it never matches.
			try {
				int line = Integer.parseInt(aRecord.getSourceLineAsString());
				result = line >= theLow && line <= theHigh;
			}
			catch (NumberFormatException e) {
				result = false;
			}
			break;
		default:
			result = field(aRecord).startsWith((String) theValue);
			break;
		}
		// The chained filter is consulted only when this one matches.
		return result && (theChainedFilter == null || theChainedFilter.matches(aRecord));
	}

	private String field(LogRecord aRecord)
	{
		// Field numbers other than 5, 8 and 9 read the package name.
		switch (theField) {
		case 5:  return aRecord.getSourceFile();
		case 8:  return aRecord.getMethodName();
		case 9:  return aRecord.getClassName();
		default: return aRecord.getPackageName();
		}
	}
}
