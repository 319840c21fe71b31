/*
 * Holds one debug log entry for display. The constructor records wall-clock time, the time since a
 * base timestamp, JVM total and free memory, and the calling site read from the current thread's
 * stack. Other details are attached later through set and associate methods: message, object,
 * exception, event and its bindings, object id, value, get type and thread. Each setter raises a
 * matching valid flag, and each getter checks that flag and returns a bracketed placeholder, -1 or
 * 0 when the detail was never set. An exception is kept as a nested LogRecord built from the
 * exception's own stack trace, and the getException methods read its fields directly.
 */
package com.meldevo.m11.debug;

import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.VariableBinding;
import com.meldevo.m11.arch.event.Event;

import java.util.Enumeration;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Getters test each boolean flag, not the field, to decide whether a detail exists. A detail
 * explicitly set to null, such as a null method name, still counts as present and is returned as
 * null.
 */
class LogRecord {
    
    /**
     * Used only to report a failed stack capture in the first constructor.
     */
    private static final Logger logger = LogManager.getLogger(LogRecord.class);
    private LogRecordType theLogRecordType;
    
    private String theLogMessage;
    private boolean theLogMessageValid;
    
    private StackTraceElement[] theStackTrace;
    private boolean theStackTraceValid;
    
    private String theSourceFile;
    private boolean theSourceFileValid;
    private int theSourceLine;
    private boolean theSourceLineValid;
    
    private String theObjectToString;
    private Object theObject;
    private boolean theObjectValid;
    
    private String theMethodName;
    private boolean theMethodNameValid;
    private String theClassName;
    private boolean theClassNameValid;
    private String thePackageName;
    private boolean thePackageNameValid;

    private String theThreadName;
    private boolean theThreadNameValid;
    private Thread theThread;
    private boolean theThreadValid;
    private int theThreadInstanceId;
    private boolean theThreadInstanceIdValid;
    
    private long theTimestamp;
    /**
     * Milliseconds between the aBaseTimestamp passed to the constructor and the moment this record
     * was created.
     */
    private long theDeltaTimestamp;
    private boolean theTimestampValid;
    
    private long theTotalMemory;
    private long theFreeMemory;
    private boolean theMemoryValid;
    
    /**
     * Built by associateException; only its stack trace and location fields are ever read.
     */
    private LogRecord theExceptionLogRecord;
    private Exception theException;
    private boolean theExceptionValid;
    
    private Event theEvent;
    private boolean theEventValid;
    private ObjectId theEventOid;
    /**
     * Translated once in associateEvent and not recomputed, unlike theEventOid, which keeps the
     * live ObjectId.
     */
    private String theEventOidAsText;
    
    private String theEventFormatterClass;
    private boolean theEventIsActive; 
    /**
     * These three vectors run in parallel: index i in each describes the same binding.
     * associateEvent adds to all three in one step, and getEventVariableBindings relies on their
     * sizes being equal.
     */
    private Vector theVariableBindingsOidsAsText;
    private Vector theVariableBindingsValuesClass;
    private Vector theVariableBindingsValuesAsText;
    
    private ObjectId theObjectId;
    private String theObjectIdAsText;
    private boolean theObjectIdValid;
    
    private String theValueClass;
    private String theValueAsText;
    private boolean theValueValid;
    
    private int theGetType;
    private boolean theGetTypeValid;
    
    private Severity theSeverity;
    
    /**
     * Timestamp and memory are sampled here, at creation time, not when the record is later
     * formatted.
     */
    LogRecord(Severity aSeverity, LogRecordType aType, long aBaseTimestamp) {
        theSeverity = aSeverity;
        
        theTimestamp = System.currentTimeMillis();
        theDeltaTimestamp = theTimestamp - aBaseTimestamp;
        theTimestampValid = true;
        
        theTotalMemory = java.lang.Runtime.getRuntime().totalMemory();
        theFreeMemory = java.lang.Runtime.getRuntime().freeMemory();
        theMemoryValid = true;
        
        theLogRecordType = aType;
        
        try {
            // Counting from getStackTrace at index 0 and this constructor at 1, index 2 is the
            // code that built the record. Index 3 is taken as the site that made the logging call.
            StackTraceElement[] stack_trace = java.lang.Thread.currentThread().getStackTrace();
            // With three frames or fewer, nothing is stored: not even the full stack trace, and
            // all location flags stay false.
            if (stack_trace != null && stack_trace.length > 3) {
                StackTraceElement caller = stack_trace[3];
                // When frame 3 lies in DEBUG.java, one more frame is skipped so the record names
                // DEBUG's caller. If no frame 4 exists, the DEBUG.java frame is kept.
                if (caller.getFileName() != null && caller.getFileName().equals("DEBUG.java")) {
                    //We are calling through DEBUG, so point at our caller
                    if (stack_trace.length > 4) {
                        caller = stack_trace[4];
                    }
                }
                // The whole stack is kept, including the logging frames above the chosen caller.
                setStackTrace(stack_trace);
                setFullyQuM11fiedClassName(caller.getClassName());
                setMethodName(caller.getMethodName());
                setSourceFile(caller.getFileName());
                setSourceLine(caller.getLineNumber());
            }
            
        }
        catch (Exception e) {
            // Failure is only logged, and the record stays usable with its location flags false.
            logger.error("Thread.currentThread().getStackTrace() Failed", e);
        }
    }
    
    /**
     * Builds the nested record for an exception. Frame 0 of a Java exception's trace is where the
     * exception was created, so that frame becomes the location. No timestamp or memory is sampled
     * here, so those getters return 0 on this record.
     */
    LogRecord(Exception anException) {
        StackTraceElement[] stack_trace = anException.getStackTrace();
        if (stack_trace != null && stack_trace.length > 0) {
            StackTraceElement caller = stack_trace[0];
            setStackTrace(stack_trace);
            setFullyQuM11fiedClassName(caller.getClassName());
            setMethodName(caller.getMethodName());
            setSourceFile(caller.getFileName());
            setSourceLine(caller.getLineNumber());
        }
        theSeverity = M11Debug.kSeverityCritical;
        theLogRecordType = M11Debug.kExceptionSubRecord;
    }
    
    void setStackTrace(StackTraceElement[] aStackTrace) {
        theStackTrace = aStackTrace;
        theStackTraceValid = true;
    }
    
    /**
     * The text is taken at association time, so later changes to the object do not change what is
     * logged. A toString that returns null or throws an Exception is replaced by placeholder text.
     */
    void associateObject(Object anObject) {
        theObject = anObject;
        if (anObject != null) {
            try {
                theObjectToString = anObject.toString();
                if (theObjectToString == null) {
                    theObjectToString = "<null>";
                }
            }
            catch (Exception e) {
                theObjectToString = "<toString() throws an exception>";
            }
        }
        else {
            theObjectToString = "<null>";
        }
        theObjectValid = true;
    }
    
    /**
     * anException must be non-null, since getMessage is called on it at once. A non-null message
     * replaces any earlier message on this record.
     */
    void associateException(Exception anException) {
        theException = anException;
        if (theException.getMessage() != null) {
            setMessage(theException.getMessage());
        }
        // The nested record takes its location from the exception's own trace, separate from this
        // record's logging site.
        theExceptionLogRecord = new LogRecord(anException);
        theExceptionValid = true;
    }
    
    /**
     * For null, only the flag is cleared; any earlier file name stays in the field but is ignored
     * by getSourceFile.
     */
    void setSourceFile(String aSourceFile) {
        if (aSourceFile != null) {
            theSourceFile = aSourceFile;
            theSourceFileValid = true;
        }
        else {
            theSourceFileValid = false;
        }
    }
    
    /**
     * StackTraceElement reports a negative line number when it is unknown. Any value of 0 or below
     * is treated as unknown.
     */
    void setSourceLine(int aSourceLine) {
        if (aSourceLine > 0) {
            theSourceLine = aSourceLine;
            theSourceLineValid = true;
        }
        else {
            theSourceLineValid = false;
        }
    }
    
    /**
     * Splits at the last dot. For example, "com.x.Foo$Bar" gives class "Foo$Bar" and package
     * "com.x". A name without a dot becomes the class name, and the package fields are left as
     * they were. A null argument throws NullPointerException.
     */
    void setFullyQuM11fiedClassName(String aFQClassName) {
        String class_name = "";
        String package_name = null;
        
        if (aFQClassName.lastIndexOf(".") != -1) {
            class_name = 
                aFQClassName.substring((aFQClassName.lastIndexOf(".") + 1));
            package_name = 
                aFQClassName.substring(0, aFQClassName.lastIndexOf("."));
        }
        else {
            class_name = aFQClassName;
        }
        theClassName = class_name;
        theClassNameValid = true;
        
        if (package_name != null) {
            thePackageName = package_name;
            thePackageNameValid = true;
        }
    }
    
    void setMethodName(String aMethodName) {
        theMethodName = aMethodName;
        theMethodNameValid = true;
    }
    
    void setThreadName(String aThreadName) {
        theThreadName = aThreadName;
        theThreadNameValid = true;
    }
    
    void setThread(Thread aThread) {
        theThread = aThread;
        theThreadValid = true;
    }
    
    void setThreadInstance(int anId) {
        theThreadInstanceId = anId;
        theThreadInstanceIdValid = true;
    }
    
    void setMessage(String aMessage) {
        theLogMessage = aMessage;
        theLogMessageValid = true;
    }
    
    /**
     * This getter and those below share one pattern: start from a placeholder and replace it only
     * when the matching valid flag is set.
     */
    String getLogMessage() {
        String ret_val = "<no message>";
        if (theLogMessageValid) {
            ret_val = theLogMessage;
        }
        return ret_val;
    }
    
    String getSourceFile() {
        String ret_val = "<unknown source>";
        if (theSourceFileValid && theSourceFile != null) {
            ret_val = theSourceFile;
        }
        return ret_val;
    }
    
    /**
     * Returns -1, not the placeholder text, when the line is unknown; getSourceLineAsString gives
     * the text form.
     */
    long getSourceLine() {
        long ret_val = -1;
        if (theSourceLineValid) {
            ret_val = theSourceLine;
        }
        return ret_val;
    }
    
    String getSourceLineAsString() {
        String ret_val = "<unknown line>";
        if (theSourceLineValid) {
            ret_val = Long.toString(theSourceLine);
        }
        return ret_val;
    }
    
    /**
     * Returns 0 when no timestamp was taken, as on an exception sub-record.
     */
    long getTimestamp() {
        long ret_val = 0;
        if (theTimestampValid) {
            ret_val = theTimestamp;
        }
        return ret_val;
    }
    
    long getDeltaTimestamp() {
        long ret_val = 0;
        if (theTimestampValid) {
            ret_val = theDeltaTimestamp;
        }
        return ret_val;
    }
    
    /**
     * Adds aStart once, then each frame followed by aDelimiter, including after the last frame.
     * For example, frames A and B with start "[" and delimiter ";" give "[A;B;". With no stack, or
     * an empty one, the placeholder is returned without aStart.
     */
    String getStackTrace(String aStart, String aDelimiter) {
        StringBuffer ret_val = new StringBuffer();
        if (theStackTraceValid && theStackTrace.length > 0) {
            ret_val.append(aStart);
            for (StackTraceElement stack_elem : theStackTrace) {
                ret_val.append(stack_elem.toString());
                ret_val.append(aDelimiter);
            }
        }
        else {
            ret_val = new StringBuffer("<no stack trace>");
        }
        return ret_val.toString();
    }
    
    /**
     * Class.toString prefixes the kind, giving text such as "class java.lang.String".
     */
    String getAssociatedObjectClass() {
        String ret_val = "<no associated object>";
        if (theObjectValid) {
            if (theObject == null) {
                ret_val = "<null>";
            }
            else {
                ret_val = theObject.getClass().toString();
            }
        }
        return ret_val;
    }
    
    /**
     * Returns the text captured by associateObject, not a new toString call.
     */
    String getAssociatedObject() {
        String ret_val = "<no associated object>";
        if (theObjectValid) {
            if (theObject == null) {
                ret_val = "<null>";
            }
            else {
                ret_val = theObjectToString;
            }
        }
        return ret_val;
    }
    
    String getMethodName() {
        String ret_val = "<unknown method>";
        if (theMethodNameValid) {
            ret_val = theMethodName;
        }
        return ret_val;
    }
    
    String getClassName() {
        String ret_val = "<unknown class>";
        if (theClassNameValid) {
            ret_val = theClassName;
        }
        return ret_val;
    }
    
    String getPackageName() {
        String ret_val = "<unknown package>";
        if (thePackageNameValid) {
            ret_val = thePackageName;
        }
        return ret_val;
    }
    
    /**
     * The instance id is shown only alongside a name. For example, "worker" with id 2 gives
     * "worker(2)"; an id without a name still gives the placeholder.
     */
    String getThreadName() {
        String ret_val = "<unknown thread>";
        if (theThreadNameValid) {
            if (theThreadInstanceIdValid) {
                ret_val = theThreadName + "(" + theThreadInstanceId + ")";
            }
            else {
                ret_val = theThreadName;
            }
        }
        return ret_val;
    }
    
    /**
     * Bytes reported by Runtime when the record was created.
     */
    long getTotalMemory() {
        long ret_val = 0;
        if (theMemoryValid) {
            ret_val = theTotalMemory;
        }
        return ret_val;
    }
    
    long getFreeMemory() {
        long ret_val = 0;
        if (theMemoryValid) {
            ret_val = theFreeMemory;
        }
        return ret_val;
    }
    
    Severity getSeverity() {
        return theSeverity;
    }
    
    String getExceptionClass() {
        String ret_val = "<no exception>";
        if (theExceptionValid) {
            ret_val = theException.getClass().toString();
        }
        return ret_val;
    }
    
    /**
     * Same format as getStackTrace, but reads the nested exception record's stack fields directly.
     */
    String getExceptionStackTrace(String aStart, String aDelimiter) {
        StringBuffer ret_val = new StringBuffer();
        if (theExceptionValid && theExceptionLogRecord.theStackTraceValid 
          && theExceptionLogRecord.theStackTrace.length > 0) {
            ret_val.append(aStart);
            for (StackTraceElement stack_elem : theExceptionLogRecord.theStackTrace) {
                ret_val.append(stack_elem.toString());
                ret_val.append(aDelimiter);
            }
        }
        else {
            ret_val = new StringBuffer("<no exception stack trace>");
        }
        return ret_val.toString();
    }
    
    /**
     * This getter and the ones below read the nested exception record. They return placeholders,
     * or -1 for the line, when no exception has been associated.
     */
    String getExceptionMethodName() {
        String ret_val = "<unknown method>";
        if (theExceptionValid && theExceptionLogRecord.theMethodNameValid) {
            ret_val = theExceptionLogRecord.theMethodName;
        }
        return ret_val;
    }
    
    String getExceptionOriginClassName() {
        String ret_val = "<unknown class>";
        if (theExceptionValid && theExceptionLogRecord.theClassNameValid) {
            ret_val = theExceptionLogRecord.theClassName;
        }
        return ret_val;
    }
    
    String getExceptionPackageName() {
        String ret_val = "<unknown package>";
        if (theExceptionValid && theExceptionLogRecord.thePackageNameValid) {
            ret_val = theExceptionLogRecord.thePackageName;
        }
        return ret_val;
    }
    
    String getExceptionSourceFile() {
        String ret_val = "<unknown source>";
        if (theExceptionValid && theExceptionLogRecord.theSourceFileValid && 
                theExceptionLogRecord.theSourceFile != null) {
            ret_val = theExceptionLogRecord.theSourceFile;
        }
        return ret_val;
    }
    
    long getExceptionSourceLine() {
        long ret_val = -1;
        if (theExceptionValid && theExceptionLogRecord.theSourceLineValid) {
            ret_val = theExceptionLogRecord.theSourceLine;
        }
        return ret_val;
    }
    
    String getExceptionSourceLineAsString() {
        String ret_val = "<unknown line>";
        if (theExceptionValid && theExceptionLogRecord.theSourceLineValid) {
            ret_val = Long.toString(theExceptionLogRecord.theSourceLine);
        }
        return ret_val;
    }
    
    LogRecordType getRecordType() {
        return theLogRecordType;
    }
    
    String getRecordTypeAsString() {
        return theLogRecordType.toString();
    }
    
    /**
     * Converts everything to text now: the OID, the formatter class, the active flag, and each
     * binding's OID, value class and value. Later changes to the event do not affect the record.
     * anEvent must be non-null.
     */
    void associateEvent(Event anEvent) {
        theEvent = anEvent;
        theEventOid = anEvent.getObjectId();
        theEventOidAsText = OidMapper.translate(anEvent.getObjectId());
        if (anEvent.getFormatter() != null) {
            theEventFormatterClass = anEvent.getFormatter().getClass().toString();
        }
        else {
            theEventFormatterClass = "<no formatter>";
        }
        theEventIsActive = anEvent.isActive();
        
        theVariableBindingsOidsAsText = new Vector();
        theVariableBindingsValuesClass = new Vector();
        theVariableBindingsValuesAsText = new Vector();
        
        // The elements come from a raw Enumeration and are cast to VariableBinding one at a time.
        Enumeration iter = anEvent.getVariableBindings();
        while (iter.hasMoreElements()) {
            VariableBinding var_bind = (VariableBinding) iter.nextElement();
            theVariableBindingsOidsAsText.add(OidMapper.translate(var_bind.getObjectId()));
            // For a null value, "<null>" is stored in both the class and text vectors, which keeps
            // all three vectors the same length.
            if (var_bind.getValue() == null) {
                theVariableBindingsValuesClass.add("<null>");
                theVariableBindingsValuesAsText.add("<null>");
            }
            else {
                theVariableBindingsValuesClass.add(var_bind.getValue().getClass().toString());
                theVariableBindingsValuesAsText.add(var_bind.getValue().toString());
            }
        }
        theEventValid = true;
    }
    
    /**
     * The OID is translated once here and the stored text is reused by getObjectIdAsText.
     */
    void associateObjectId(ObjectId anOid) {
        theObjectId = anOid;
        theObjectIdAsText = OidMapper.translate(anOid);
        theObjectIdValid = true;
    }
    
    /**
     * Same capture as associateObject, except a null or throwing toString is not replaced by
     * placeholder text.
     */
    void associateValue(Object aValue) {
        if (aValue == null) {
            theValueClass = "<null>";
            theValueAsText = "<null>";
        }
        else {
            theValueClass = aValue.getClass().toString();
            theValueAsText = aValue.toString();
        }
        theValueValid = true;
    }
    
    void setGetType(int aGetType) {
        theGetType = aGetType;
        theGetTypeValid = true;
    }
    
    /**
     * Returns null when no event has been associated.
     */
    ObjectId getEventOid() {
        return theEventOid;
    }
    
    String getEventOidAsText() {
        String ret_val = "<no event>";
        if (theEventValid) {
            ret_val = theEventOidAsText;
        }
        return ret_val;
    }
    
    String getEventFormatterClass() {
        String ret_val = "<no formatter>";
        if (theEventValid) {
            ret_val = theEventFormatterClass;
        }
        return ret_val;
    }
    
    /**
     * Not checked against theEventValid, so it returns false both for an inactive event and for no
     * event; getEventActiveAsText tells these apart.
     */
    boolean getEventActive() {
        return theEventIsActive;
    }
    
    String getEventActiveAsText() {
        String ret_val = "<no event>";
        if (theEventValid) {
            if (theEventIsActive) {
                ret_val = "<active>";
            }
            else {
                ret_val = "<not active>";
            }
        }
        return ret_val;
    }
    
    /**
     * Each binding is written as "oid: (class) value" followed by aDelimiter. For example, one
     * binding with class "class java.lang.Integer" and value 5 gives aStart + "oid: (class
     * java.lang.Integer) 5" + aDelimiter. Unlike the stack getters, this returns an empty string
     * when no event is associated.
     */
    String getEventVariableBindings(String aStart, String aDelimiter) {
        StringBuffer ret_val = new StringBuffer();
        if (theEventValid) {
            if (theVariableBindingsOidsAsText.size() > 0) {
                ret_val.append(aStart);
                for (int i = 0; i < theVariableBindingsOidsAsText.size(); i++) {
                    ret_val.append((String) theVariableBindingsOidsAsText.elementAt(i));
                    ret_val.append(": (");
                    ret_val.append((String) theVariableBindingsValuesClass.elementAt(i));
                    ret_val.append(") ");
                    ret_val.append((String) theVariableBindingsValuesAsText.elementAt(i));
                    ret_val.append(aDelimiter);
                }
            }
            else {
                ret_val.append("<no variable bindings>");
            }
        }
        return ret_val.toString();
    }
    
    ObjectId getObjectId() {
        return theObjectId;
    }
    
    String getObjectIdAsText() {
        String ret_val = "<no oid>";
        if (theObjectIdValid) {
            ret_val = theObjectIdAsText;
        }
        return ret_val;
    }
    
    String getValueClass() {
        String ret_val = "<no value>";
        if (theValueValid) {
            ret_val = theValueClass;
        }
        return ret_val;
    }
    
    String getValueAsText() {
        String ret_val = "<no value>";
        if (theValueValid) {
            ret_val = theValueAsText;
        }
        return ret_val;
    }
    
    /**
     * Returns -1 when unset, which no caller-supplied code should use.
     */
    int getGetType() {
        int ret_val = -1;
        if (theGetTypeValid) {
            ret_val = theGetType;
        }
        return ret_val;
    }
    
    /**
     * Only codes 0 to 3 have labels. Any other code gives "<unknown get type>", and an unset type
     * gives "<no get type>".
     */
    String getGetTypeAsText() {
        String ret_val = "<no get type>";
        if (theGetTypeValid) {
            switch (theGetType) {
                case 0: {
                    ret_val = "<Get Value>";
                    break;
                }
                case 1: {
                    ret_val = "<Get Availability>";
                    break;
                }
                case 2: {
                    ret_val = "<Get Allowed Values>";
                    break;
                }
                case 3: {
                    ret_val = "<Get Formatter>";
                    break;
                }
                default: {
                    ret_val = "<unknown get type>";
                    break;
                }
            }
        }
        return ret_val;
    }
    
}
