package com.meldevo.m11.debug;

import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.datasource.GetResult;
import com.meldevo.m11.arch.datasource.SetResult;
import com.meldevo.m11.arch.event.Event;

import java.util.Date;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;

/**
 * Logging facilities within M11 and available for use by consumer code. This class is the main interface to all of
 * M11's logging and debugging support. If you want to use debugging provided by the M11 framework then use this class
 * and nothing else.
 */

public class M11Debug {

    /**
     * Nobody is supposed to instantiate the logger, ever.
     */
    private M11Debug()
    {}


    public static final Severity kSeverityCritical = new Severity(1, "Critical");

    public static final Severity kSeverityDevelopment = new Severity(2, "Development");

    public static final Severity kSeverityVerbose = new Severity(3, "Verbose");

    public static final Severity kSeverityIO = new Severity(4, "IO");

    public static final Severity kSeverityM11 = new Severity(5, "M11");

    public static final Severity kSeverityInvocations = new Severity(6, "Invocations");

    private static final Severity kSeverityNoDebug = new Severity(0, "NoDebug");

    public static final LogRecordType kLog = new LogRecordType(1, "Log");

    public static final LogRecordType kException = new LogRecordType(2, "Exception");

    public static final LogRecordType kExceptionSubRecord = new LogRecordType(3, "ExceptionSubRecord");

    public static final LogRecordType kEnter = new LogRecordType(4, "Enter");

    public static final LogRecordType kExit = new LogRecordType(5, "Exit");

    public static final LogRecordType kUpdate = new LogRecordType(6, "Update");

    public static final LogRecordType kGet = new LogRecordType(6, "Get");

    public static final LogRecordType kSet = new LogRecordType(7, "Set");

    public static final LogRecordType kThreadStart = new LogRecordType(8, "ThreadStart");

    public static final LogRecordType kGetResult = new LogRecordType(9, "GetResult");

    /** Whether to log Critical level messages. */
    public static boolean Critical = true;

    /** Whether to log Development level messages. */
    public static boolean Development = true;

    /** Whether to log Verbose level messages. */
    public static boolean Verbose = true;

    /** Whether to log IO level messages. */
    public static boolean IO = true;

    /** Whether to log M11 level messages. */
    public static boolean M11 = true;

    /** Whether to log Invocations level messages. */
    public static boolean Invocations = false;

    /**
     * The base for every record's delta timestamp, set once when the class loads.
     */
    private static long theBaseTimestamp;
    static {
        theBaseTimestamp = System.currentTimeMillis();
    }

    /**
     * Targets are only ever added. Lines are queued as {DebugTarget, String} pairs, and one daemon
     * thread writes them, so file output stays off the caller's thread.
     */
    private static final java.util.Vector theDebugTargets = new java.util.Vector();
    private static final java.util.concurrent.LinkedBlockingQueue theTargetLines = new java.util.concurrent.LinkedBlockingQueue();
    private static Thread theLoggingThread = null;

    /**
     * Reads the debug configuration files named among the program's arguments (any argument that is a readable file).
     */
    public static void setupM11Debug(String[] args)
    {
        // Every argument that names an existing regular file is parsed as debug configuration,
        // whatever else it means to the program.
        for (String arg : args) {
            if (new java.io.File(arg).isFile()) {
                DebugConfigParser.parseConfigFile(arg);
            }
        }
    }

    /** Logs the severities up to and including the given one, and no others. */
    static void setFilterSeverity(Severity aSeverity)
    {
        Critical = aSeverity.log(kSeverityCritical);
        Development = aSeverity.log(kSeverityDevelopment);
        Verbose = aSeverity.log(kSeverityVerbose);
        IO = aSeverity.log(kSeverityIO);
        M11 = aSeverity.log(kSeverityM11);
        Invocations = aSeverity.log(kSeverityInvocations);
    }

    /**
     * Synchronized so that concurrent calls start only one logging thread. The thread is a daemon
     * and does not keep the JVM alive, so lines still queued at exit may never be written.
     */
    static synchronized void addDebugTarget(DebugTarget aTarget)
    {
        theDebugTargets.add(aTarget);
        if (theLoggingThread == null) {
            theLoggingThread = new Thread(new RunAdapter(), "M11Debug");
            theLoggingThread.setDaemon(true);
            theLoggingThread.start();
        }
    }

    /** Writes the queued lines to their debug targets. */
    private static void runLoggingThread()
    {
        try {
            while (true) {
                // Blocks until a line is queued. An interrupt ends the loop and restores the
                // interrupt flag.
                Object[] line = (Object[]) theTargetLines.take();
                ((DebugTarget) line[0]).write((String) line[1]);
            }
        }
        catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Log a message at {@link #kSeverityCritical} level.
     *
     * @param aLogMessage
     *            the message to log
     */
    public static void log(String aLogMessage)
    {
        // Unlike enter, exit and the M11 hooks, the log methods check no severity flag; the
        // targets' filters decide what is shown. This overload records Critical severity but logs
        // to log4j at DEBUG.
        LogRecord record = new LogRecord(kSeverityCritical, kLog, theBaseTimestamp);
        record.setMessage(aLogMessage);
        write(record, Level.DEBUG);
    }


    /**
     * Log a message at the given severity level.
     *
     * @param aSeverity
     *            the severity level of this message
     * @param aLogMessage
     *            the message to log
     */
    public static void log(Severity aSeverity, String aLogMessage)
    {
        LogRecord record = new LogRecord(aSeverity, kLog, theBaseTimestamp);
        record.setMessage(aLogMessage);
        // Level.toLevel returns DEBUG when the severity's level name is null or is not a log4j
        // level.
        write(record, Level.toLevel(aSeverity.getLevel(), Level.DEBUG));
    }


    /**
     * @param aSeverity
     *            the severity of this message
     * @param anObject
     *            the object on which this message pertains (used in grouping)
     * @param aLogMessage
     *            the message to log
     */
    public static void log(Severity aSeverity, Object anObject, String aLogMessage)
    {
        LogRecord record = new LogRecord(aSeverity, kLog, theBaseTimestamp);
        record.setMessage(aLogMessage);
        record.associateObject(anObject);
        write(record, Level.toLevel(aSeverity.getLevel(), Level.DEBUG));
    }


    /**
     * Log an exception at {@link #kSeverityCritical} level.
     *
     * @param anException
     *            the exception being logged
     */
    public static void log(Exception anException)
    {
        // An exception at Critical goes to log4j at ERROR.
        LogRecord record = new LogRecord(kSeverityCritical, kException, theBaseTimestamp);
        record.associateException(anException);
        write(record, Level.ERROR);
    }


    /**
     * Log an exception at the given severity level.
     *
     * @param aSeverity
     *            the severity level of this message
     * @param anException
     *            the exception being logged
     */
    public static void log(Severity aSeverity, Exception anException)
    {
        LogRecord record = new LogRecord(aSeverity, kException, theBaseTimestamp);
        record.associateException(anException);
        write(record, Level.toLevel(aSeverity.getLevel(), Level.DEBUG));
    }


    /**
     * Log an exception at the given severity level.
     *
     * @param aSeverity
     *            the severity of this message
     * @param anObject
     *            the object on which this message pertains (used in grouping)
     * @param anException
     *            the exception being logged
     */
    public static void log(Severity aSeverity, Object anObject, Exception anException)
    {
        LogRecord record = new LogRecord(aSeverity, kException, theBaseTimestamp);
        record.associateException(anException);
        record.associateObject(anObject);
        write(record, Level.toLevel(aSeverity.getLevel(), Level.DEBUG));
    }


    /**
     * Log an object at the given severity level.
     *
     * @param aSeverity
     *            the severity level of this message
     * @param anObject
     *            the object being logged
     */
    public static void log(Severity aSeverity, Object anObject)
    {
        LogRecord record = new LogRecord(aSeverity, kLog, theBaseTimestamp);
        record.associateObject(anObject);
        write(record, Level.toLevel(aSeverity.getLevel(), Level.DEBUG));
    }


    //
    // Begin invocation tracking methods
    //

    /**
     * Called after entering a method to track the fact of the entrance. If invocations are enabled, then this method
     * logs the fact that an entry to the containing method has occurred.
     */
    public static void enter()
    {
        // The flag is checked first, so no record is built and no stack walk is made while
        // invocations are off.
        if (Invocations == false) {
            return;
        }
        LogRecord record = new LogRecord(kSeverityInvocations, kEnter, theBaseTimestamp);
        record.setMessage("Entered");
        write(record, Level.DEBUG);
    }


    /**
     * Called before exiting a method to track the fact of the exit. If invocations are enabled, then this method logs
     * the fact that an exit from the containing method has occurred.
     */
    public static void exit()
    {
        if (Invocations == false) {
            return;
        }
        LogRecord record = new LogRecord(kSeverityInvocations, kExit, theBaseTimestamp);
        record.setMessage("Exited");
        write(record, Level.DEBUG);
    }


    /**
     * Called after entering a method to track the fact of the entrance. If invocations are enabled, then this method
     * logs the fact that an entry to the containing method has occurred, and associates the given object with the log
     * record.
     *
     * @param anObject
     *            the object with which to associate the invocation record
     */
    public static void enter(Object anObject)
    {
        if (Invocations == false) {
            return;
        }
        LogRecord record = new LogRecord(kSeverityInvocations, kEnter, theBaseTimestamp);
        record.setMessage("Entered");
        record.associateObject(anObject);
        write(record, Level.DEBUG);
    }


    /**
     * Called before exiting a method to track the fact of the exit. If invocations are enabled, then this method logs
     * the fact that an exit from the containing method has occurred, and associates the given object with the log
     * record.
     *
     * @param anObject
     *            the object with which to associate the invocation record
     */
    public static void exit(Object anObject)
    {
        if (Invocations == false) {
            return;
        }
        LogRecord record = new LogRecord(kSeverityInvocations, kExit, theBaseTimestamp);
        record.setMessage("Exited");
        record.associateObject(anObject);
        write(record, Level.DEBUG);
    }


    //
    // Begin M11-specific reporting hooks
    //

    /**
     * Associates the given object with an update of the given event.
     *
     * @param anObject
     *            the object that performed an update
     * @param anEvent
     *            the event that was updated
     */
    public static void logUpdate(Object anObject, Event anEvent)
    {
        // Gated by the M11 flag, as are logGet and logSet.
        if (M11 == false) {
            return;
        }
        LogRecord record = new LogRecord(kSeverityM11, kUpdate, theBaseTimestamp);
        record.associateObject(anObject);
        record.associateEvent(anEvent);
        write(record, Level.DEBUG);
    }


    /**
     * Records an communication between the given object and the given Oid. This is used when an object gets a value for
     * the given oid.
     *
     * @param anObject
     *            the calling object
     * @param anOid
     *            the Oid whose value to get
     * @param aResult
     *            the result that was gotten
     */
    public static void logGet(Object anObject, ObjectId anOid, GetResult aResult)
    {
        if (M11 == false) {
            return;
        }
        LogRecord record = new LogRecord(kSeverityM11, kGet, theBaseTimestamp);
        record.associateObject(anObject);
        record.associateObjectId(anOid);
        // Registered with get type 0 and no value, while the record itself shows "<no get type>".
        ResultMonitor.registerGetResult(anObject, anOid, 0, null, aResult);
        write(record, Level.DEBUG);
    }


    /**
     * Records an communication between the given object and the given Oid. This is used when an object gets a value for
     * the given oid.
     *
     * @param anObject
     *            the calling object
     * @param anOid
     *            the Oid whose value to get
     * @param aGetType
     *            the type of get this particular get was
     * @param aResult
     *            the result that was gotten
     */
    public static void logGet(Object anObject, ObjectId anOid, int aGetType, GetResult aResult)
    {
        if (M11 == false) {
            return;
        }
        LogRecord record = new LogRecord(kSeverityM11, kGet, theBaseTimestamp);
        record.associateObject(anObject);
        record.associateObjectId(anOid);
        record.setGetType(aGetType);
        ResultMonitor.registerGetResult(anObject, anOid, aGetType, null, aResult);
        write(record, Level.DEBUG);
    }


    /**
     * Records an communication between the given object and the given Oid. This is used when an object gets a value for
     * the given oid.
     *
     * @param anObject
     *            the calling object
     * @param anOid
     *            the Oid whose value to get
     * @param aGetObject
     *            something getting in return
     * @param aResult
     *            the result that was gotten
     */
    public static void logGet(Object anObject, ObjectId anOid, Object aGetObject, GetResult aResult)
    {
        if (M11 == false) {
            return;
        }
        LogRecord record = new LogRecord(kSeverityM11, kGet, theBaseTimestamp);
        record.associateObject(anObject);
        record.associateObjectId(anOid);
        record.associateValue(aGetObject);
        // The returned object is recorded as the value, and the get type is registered as 0.
        ResultMonitor.registerGetResult(anObject, anOid, 0, aGetObject, aResult);
        write(record, Level.DEBUG);
    }


    /**
     * Records an communication between the given object and the given Oid. This is used when an object sets a value for
     * the given oid.
     *
     * @param anObject
     *            the calling object
     * @param anOid
     *            the Oid whose value to set
     * @param aValue
     *            the value to which to set the Oid
     * @param aResult
     *            the result that was gotten
     */
    public static void logSet(Object anObject, ObjectId anOid, Object aValue, SetResult aResult)
    {
        if (M11 == false) {
            return;
        }
        LogRecord record = new LogRecord(kSeverityM11, kSet, theBaseTimestamp);
        record.associateObject(anObject);
        record.associateObjectId(anOid);
        record.associateValue(aValue);
        ResultMonitor.registerSetResult(anObject, anOid, aValue, aResult);
        write(record, Level.DEBUG);
    }


    /**
     * Records the start of a thread.
     *
     * @param anObject
     *            the object responsible with creating the thread
     * @param aThreadDescription
     *            some description of the thread as a String
     */
    public static void logThreadStart(Object anObject, String aThreadDescription)
    {
        // Gated by no flag. Verbose severity goes to log4j at INFO.
        LogRecord record = new LogRecord(kSeverityVerbose, kThreadStart, theBaseTimestamp);
        record.associateObject(anObject);
        write(record, Level.INFO);
    }


    /**
     * Write a record.
     *
     * @param aLogRecord
     *            a log record
     */
    private static void write(LogRecord aLogRecord, Level aLogLevel)
    {
        // Builds one default line that goes to log4j and to targets with an empty template. Each
        // other target's own template is filled in further down.
        StringBuffer output_string = new StringBuffer();

        // Severity is matched by name, so any severity named "IO" or "M11" gets the prefix.
        if (aLogRecord.getSeverity().toString().equals("IO")) {
            output_string.append("=IO= ");
        }
        if (aLogRecord.getSeverity().toString().equals("M11")) {
            output_string.append("=M11= ");
        }

        // The exception layout serves both kException and kExceptionSubRecord.
        if ((aLogRecord.getRecordType() != kException) && (aLogRecord.getRecordType() != kExceptionSubRecord)) {
            //
            // No the message is not an Exception
            //
            output_string.append("{SourceFile}:{SourceLine} - ");
            output_string.append("{LogMessage}");
        } else {
            //
            // Yes the message is an Exception. Use a special set of fields
            // to report on the Exception.
            //
            output_string.append("Exception ");
            output_string.append("{ExceptionClass}:{ExceptionMessage}");
            output_string.append(" On Thread ");
            output_string.append("{ThreadName}");
            output_string.append(" Caught at ");
            output_string.append("{ClassName}.{MethodName}()[{SourceFile}:{SourceLine}]");
            output_string.append(" Thrown at ");
            output_string.append("{ExceptionOriginClassName}.{ExceptionOriginMethod}()");
            output_string.append("[{ExceptionOriginSourceFile}:{ExceptionOriginSourceLine}]");
        }

        // Every placeholder is tried, even if the layout lacks it. Each replacement scans the
        // whole buffer, so placeholder text inside a value already inserted, such as a message
        // containing "{Severity}", is also replaced by later steps.
        replace(output_string, "{LogMessage}", aLogRecord.getLogMessage());
        replace(output_string, "{Timestamp}", Long.toString(aLogRecord.getTimestamp()));
        replace(output_string, "{DateTimestamp}", new Date(aLogRecord.getTimestamp()).toString());
        replace(output_string, "{DeltaTimestamp}", Long.toString(aLogRecord.getDeltaTimestamp()));

        replace(output_string, "{StackTrace}", aLogRecord.getStackTrace("\t", "\n\t"));

        // These literals must match LogRecord's placeholders. With file and line both unknown,
        // "{SourceFile}:{SourceLine} - msg" becomes " - msg", and the exception layout shows "[]".
        if (aLogRecord.getSourceFile().equals("<unknown source>")) {
            //
            // If the source file is "unknown" then remove the
            // {SourceFile}: replaceable parameter augmented text
            // marker.
            //
            replace(output_string, "{SourceFile}:", "");
        } else {
            //
            // If the source file is known, then show the source
            // file in the log output.
            //
            replace(output_string, "{SourceFile}", aLogRecord.getSourceFile());
        }

        if (aLogRecord.getSourceLineAsString().equals("<unknown line>")) {
            //
            // If the source line number is "unknown" then remove the
            // {SourceLine} replaceable parameter marker.
            //
            replace(output_string, "{SourceLine}", "");
        } else {
            //
            // If the source line number is known, then show the
            // source line number in the log output.
            //
            replace(output_string, "{SourceLine}", aLogRecord.getSourceLineAsString());
        }

        replace(output_string, "{AssociatedObjectClass}", aLogRecord.getAssociatedObjectClass());
        replace(output_string, "{AssociatedObject}", aLogRecord.getAssociatedObject());
        replace(output_string, "{MethodName}", aLogRecord.getMethodName());
        replace(output_string, "{ClassName}", aLogRecord.getClassName());
        replace(output_string, "{PackageName}", aLogRecord.getPackageName());
        replace(output_string, "{ThreadName}", aLogRecord.getThreadName());
        replace(output_string, "{TotalMemory}", Long.toString(aLogRecord.getTotalMemory()));
        replace(output_string, "{FreeMemory}", Long.toString(aLogRecord.getFreeMemory()));
        replace(output_string, "{Severity}", aLogRecord.getSeverity().toString());

        replace(output_string, "{ExceptionClass}", aLogRecord.getExceptionClass());
        // The exception's message arrives through the record's message, copied in by
        // associateException. A null message shows "<no message>".
        replace(output_string, "{ExceptionMessage}", aLogRecord.getLogMessage());
        replace(output_string, "{ExceptionStackTrace}", aLogRecord.getExceptionStackTrace("    ", "\n    "));
        replace(output_string, "{ExceptionOriginMethod}", aLogRecord.getExceptionMethodName());
        replace(output_string, "{ExceptionOriginClassName}", aLogRecord.getExceptionOriginClassName());
        replace(output_string, "{ExceptionOriginPackageName}", aLogRecord.getExceptionPackageName());
        replace(output_string, "{ExceptionOriginSourceFile}", aLogRecord.getExceptionSourceFile());
        replace(output_string, "{ExceptionOriginSourceLine}", aLogRecord.getExceptionSourceLineAsString());

        replace(output_string, "{LogRecordType}", aLogRecord.getRecordTypeAsString());
        replace(output_string, "{EventOid}", aLogRecord.getEventOidAsText());
        replace(output_string, "{EventFormatterClass}", aLogRecord.getEventFormatterClass());
        replace(output_string, "{EventActive}", aLogRecord.getEventActiveAsText());
        replace(output_string, "{EventVariableBindings}", aLogRecord.getEventVariableBindings("    ", "\n    "));
        replace(output_string, "{ObjectId}", aLogRecord.getObjectIdAsText());
        replace(output_string, "{ValueClass}", aLogRecord.getValueClass());
        replace(output_string, "{Value}", aLogRecord.getValueAsText());
        replace(output_string, "{GetType}", aLogRecord.getGetTypeAsText());

        // A null template skips the target, and an empty one takes the default line. Any other
        // template gets only {LogMessage}, {Severity}, {ClassName} and {DateTimestamp}.
        for (Object target : theDebugTargets) {
            String template = ((DebugTarget) target).selectTemplate(aLogRecord);
            if (template != null) {
                StringBuffer line = new StringBuffer(template.isEmpty() ? output_string.toString() : template);
                replace(line, "{LogMessage}", aLogRecord.getLogMessage());
                replace(line, "{Severity}", aLogRecord.getSeverity().toString());
                replace(line, "{ClassName}", aLogRecord.getClassName());
                replace(line, "{DateTimestamp}", new Date(aLogRecord.getTimestamp()).toString());
                // The line is only queued here; the logging thread writes it.
                theTargetLines.add(new Object[] { target, line.toString() });
            }
        }

        // The log4j logger is named after the caller, for example "com.a.B"; an unknown package
        // gives "<unknown package>.B". The line reaches log4j whether or not any target took it.
        String class_str = aLogRecord.getPackageName() + "." + aLogRecord.getClassName();
        LogManager.getLogger(class_str).log(aLogLevel, output_string.toString());
    }


    /**
     * Replaces the search string with the replacement string provided by the log record.
     *
     * @param anOriginalString
     *            the pattern into which text has to be replaced
     * @param aSearchString
     *            the text to search for
     * @param aReplacementString
     *            the text to substitute
     */
    private static void replace(StringBuffer anOriginalString, String aSearchString, String aReplacementString)
    {
        //
        // If the search string appears in the substitution string,
        // a runaway substitution cycle would occur.
        // Prevent that from happening here.
        //
        if (aReplacementString.indexOf(aSearchString) != -1) {
            aReplacementString = "<bad replacement string>";
        }

        // Replaces every occurrence, rescanning from the start each time, so "{A}-{A}" with "x"
        // gives "x-x". The guard above is what makes the loop end.
        while (anOriginalString.toString().indexOf(aSearchString) != -1) {
            anOriginalString.replace(
                anOriginalString.toString().indexOf(aSearchString),
                anOriginalString.toString().indexOf(aSearchString) + aSearchString.length(),
                aReplacementString);
        }
    }

    /**
     * Runs the logging thread's loop, which ends only on interrupt.
     */
    private static class RunAdapter implements Runnable
    {
        @Override
        public void run()
        {
            runLoggingThread();
        }

    }
}
