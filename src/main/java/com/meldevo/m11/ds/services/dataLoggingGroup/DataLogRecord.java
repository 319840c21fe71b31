/*
 * Holds one row of a tab-delimited data log: a timestamp and one text value per column, in column
 * order. A record is filled either by takeSample or by parseLine. takeSample reads each column's
 * current value from a data source, or reads the input frequency from the input system. parseLine
 * reads back a row that formatLine wrote, and formatHeader gives the matching title row. The
 * column list is shared with the caller. The date and value getters need one of the two fill
 * methods to have run first.
 */
package com.meldevo.m11.ds.services.dataLoggingGroup;

import com.meldevo.datamodel.IInputSystem;
import com.meldevo.m11.arch.IFormatter;
import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.datasource.IDataSource;
import com.meldevo.m11.ds.powersource.input.InputFrequency;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DataLogRecord implements Serializable {

    private static final Logger logger = LogManager.getLogger(DataLogRecord.class);

    /**
     * parseLine and formatLine share this pattern, so a written row's date parses back. It yields
     * 19 characters, and the first delimiter follows them.
     */
    private String kTheDateFormatText = "MM/dd/yyyy HH:mm:ss";


    private String kDateTitle = "Date and Time";
    private String kDelim = "\t";
    private String kNA = "N/A";
    /**
     * FindNextDelimiter sets this once it has handed out the line's end. parseLine clears it on
     * each call, so exactly one column gets the end.
     */
    private boolean kEOL = false;
    /**
     * Keeps one or two decimals, so 60 becomes "60.0" and 59.9 stays "59.9". Only the frequency
     * value uses it.
     */
    DecimalFormat decimalFormatter = new DecimalFormat("####0.0#");

    private Date theDate;

    private Vector<DataLogColumn> theColumns;

    /**
     * Holds one String per column, in the same order as theColumns. "N/A" marks a value that could
     * not be read.
     */
    private Vector theSample;

    /**
     * Keeps the caller's Vector itself, not a copy. theDate and theSample stay null until
     * parseLine or takeSample runs.
     */
    public DataLogRecord(Vector<DataLogColumn> aColumns) {
        theColumns = aColumns;
    }

    public String getValueByCol(int col) {
        return (String) theSample.elementAt(col);
    }

    public DataLogColumn getDataLogColumnByCol(int col) {
        DataLogColumn d = theColumns.elementAt(col);
        return d;
    }

    public Date getDate() {
        return theDate;
    }

    /**
     * Linear search that returns the first column whose ObjectId equals oid. It throws
     * InvalidObjectIdException when no column matches.
     */
    public int lookupObjectId(ObjectId oid) throws InvalidObjectIdException {
        for (int i = 0; i < theColumns.size(); i++) {
            if (theColumns.elementAt(i).getObjectId().equals(oid))
                return i;
        }
        throw new InvalidObjectIdException();
    }

    /**
     * parses a row string into the date and the sample values
     */
    public void parseLine(String line) {
        int stringIndex;
        String elemText;
        // Cleared so that FindNextDelimiter can return this line's end once, whatever the previous
        // parse left behind.
        kEOL = false;

        StringTokenizer tok = new StringTokenizer(line, kDelim);
        theSample = new Vector();
        try {
            ParsePosition pp = new ParsePosition(0);
            // Parses the leading date and moves pp past it. On failure it returns null and leaves
            // pp at 0, and the null check below then turns the result into the empty sample.
            theDate = new SimpleDateFormat(kTheDateFormatText).parse(line, pp);

            Enumeration e = theColumns.elements();
            // stringIndex tracks the delimiter before the current field, so each field's text
            // starts one past it.
            stringIndex = pp.getIndex();

            while (e.hasMoreElements()) {
                DataLogColumn dataCol = (DataLogColumn) e.nextElement();
                int nextTab = FindNextDelimiter(line, pp);
                // Take a 19-character date followed by "\t1.5\t2". The first column gets
                // substring(20, 23) = "1.5". The second gets substring(24, 25) = "2", with the
                // line length as its end. Any further column gets -1 and "N/A". Two adjacent tabs
                // give an empty string.
                if (nextTab != -1) {
                    elemText = line.substring(stringIndex + 1, nextTab);
                    theSample.add(elemText);
                    stringIndex = nextTab;
                } else {
                    theSample.add(kNA);
                }
            }

            // If the date text did not parse, whatever the loop collected is discarded.
            if (theDate == null) {
                createEmptySample();
            }
        } catch (Exception e) {
            createEmptySample();
        }
    }

    /**
     * create an empty sample, use to clean up
     * after crashing out of parse line
     */
    private void createEmptySample() {
        Calendar cal = new GregorianCalendar();
        // Setting year, month, day, hour and minute to zero lets the lenient calendar roll the
        // zero day back into the previous month. The result is a placeholder date far in the past,
        // while seconds and milliseconds keep the current time's values.
        cal.set(0, 0, 0, 0, 0);
        theDate = cal.getTime();
        theSample = new Vector();

        // Puts one "N/A" per column, so getValueByCol and formatLine see the same width as a real
        // sample.
        for (int i = 0; i < theColumns.size(); i++) {
            theSample.add(i, kNA);
        }
    }

    /**
     * @return true if at least one value was sampled
     */
    public boolean takeSample(IDataSource ds, IInputSystem inputSystem) {
        logger.trace("takeSample");
        String out;
        boolean atLeastOneSampled = false; // keep track of if at least one sample was taken
        boolean foundFreq = false;
        boolean checkIfOtherNotLogged = true;

        // Each call replaces both the date and the values, so a record holds only the latest
        // sample.
        theDate = new Date();
        theSample = new Vector();

        logger.trace("takeSample Columns:" + theColumns.toString());
        for (int i = 0; i < theColumns.size(); i++) {
            DataLogColumn dataCol = (DataLogColumn) theColumns.elementAt(i);
            // The frequency column is read from the input system, not the data source. A null
            // system or a null reading gives "N/A" and does not count as sampled.
            if (dataCol.getObjectId().equals(InputFrequency.kOid)) {    // catch frequency
                if (inputSystem != null) {
                    Double d = inputSystem.getInputFrequency();
                    if (d != null) {
                        out = decimalFormatter.format(d);
                        atLeastOneSampled = true;
                        foundFreq = true;
                    } else {
                        out = kNA;
                    }
                } else {
                    out = kNA;
                }
            }
            else
                try {
                    // Failures here fall to the catch and record "N/A". Examples are a missing
                    // object, a null value with no formatter, or attribute 3 not being an
                    // IFormatter.
                    Object value = ds.get(dataCol.getObjectId()).getValue();
                    IFormatter formatter = null;

                    // attribute 3 holds the object's formatter
                    formatter = (IFormatter) ds.get(dataCol.getObjectId(), 3).getValue();

                    if (null != formatter) {
                        out = formatter.format(value);
                    } else {
                        out = value.toString();
                    }
                    atLeastOneSampled = true;
                } catch (Exception e) {
                    out = kNA;
                }
            // add(i, out) appends, because i equals the current size on every pass.
            theSample.add(i, out);
        }
        // Clears the flag when a frequency was read but the first ten values are all "N/A".
        // Indices 0 to 9 must exist, or Vector.get throws. A read frequency is never "N/A", so
        // this can apply only when the frequency column is at index 10 or later.
        if ((foundFreq) && checkIfOtherNotLogged) {
            if (((String) theSample.get(0)).equals(kNA) &&
                ((String) theSample.get(1)).equals(kNA) &&
                ((String) theSample.get(2)).equals(kNA) &&
                ((String) theSample.get(3)).equals(kNA) &&
                ((String) theSample.get(4)).equals(kNA) &&
                ((String) theSample.get(5)).equals(kNA) &&
                ((String) theSample.get(6)).equals(kNA) &&
                ((String) theSample.get(7)).equals(kNA) &&
                ((String) theSample.get(8)).equals(kNA) &&
                ((String) theSample.get(9)).equals(kNA)) {
                atLeastOneSampled = false;
            }
        }
        return atLeastOneSampled; //return value indicates whether or not at least one sample was taken
    }

    /**
     * builds the row string from the date and the sample values
     */
    public String formatLine() {
        // Needs theDate and theSample set by parseLine or takeSample. Samples "1.5" and "2" give
        // the date, a tab, "1.5", a tab, "2" with no trailing delimiter. With no samples the line
        // ends in a tab.
        SimpleDateFormat formatter = new SimpleDateFormat(kTheDateFormatText);
        StringBuffer sb = new StringBuffer(formatter.format(theDate));
        sb.append(kDelim);

        Enumeration e = theSample.elements();
        while (e.hasMoreElements()) {
            sb.append((String) e.nextElement());
            if (e.hasMoreElements()) {
                sb.append(kDelim);
            }
        }

        return sb.toString();
    }

    /**
     * builds the header row from the column titles
     */
    public String formatHeader() {
        // The title row has one more field than there are columns, matching the leading date in
        // formatLine. With no columns it ends in a tab.
        String val = kDateTitle + kDelim;

        Enumeration e = theColumns.elements();
        while (e.hasMoreElements()) {
            DataLogColumn i = (DataLogColumn) e.nextElement();
            val = val.concat(i.getTitle());
            if (e.hasMoreElements()) {
                val = val.concat(kDelim);
            }
        }

        return val;
    }

    public int getNumCols() {
        return theColumns.size();
    }

    /**
     * Finds the next delimiter after the parse position. Once no delimiter
     * remains, the end of the string is returned a single time; after that
     * -1 signals that the remaining columns are empty.
     *
     * @return the index of the next delimiter, the string length, or -1
     */
    private int FindNextDelimiter(String str, ParsePosition pp) {
        // Starts one past the current position so the delimiter last returned is not found again.
        // pp is the same ParsePosition that parseLine got from the date parse.
        int i = pp.getIndex() + 1;    //start from last used index

        int nextTab = str.indexOf(kDelim.charAt(0), i);
        // indexOf searches from i, which is at least 1, so any delimiter found is above 0 and this
        // branch catches every hit.
        if (nextTab > 0) {
            pp.setIndex(nextTab);
            return nextTab;
        } else if ((nextTab == -1) && !kEOL) {
            int end = str.length();
            pp.setIndex(end);
            kEOL = true;
            return end;
        } else {
            return -1;
        }

    }
}
