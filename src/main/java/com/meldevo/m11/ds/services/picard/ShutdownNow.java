/*
 * Holds one shutdown request: the delay in seconds, shutoff type, restart delay, target outlets
 * and an absolute shutdown time. The constructor sets every value, and the getters only read them
 * back. The three-argument constructor passes on an empty outlet list. The shutdown time is taken
 * when the object is built, not when it is later read.
 */
package com.meldevo.m11.ds.services.picard;

import com.meldevo.m11.arch.ObjectId;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 *
 * (It gives the picard agent the information to shutdown the OS.)
 *
 *
 */
public class ShutdownNow implements Serializable {
    private static final String kUniqueOid = "17";
    public static final ObjectId kOid = new ObjectId(Group.kOid + "." + kUniqueOid);

    int                         theShutdownDelay;

    long                        theShutdownTime;

    Integer                     theShutoffType;

    int                         theRestartDelay;

    ArrayList<Integer>          theTargetOutlets;


    public ShutdownNow(final int theShutdownDelay, final Integer theShutoffType, final int theRestartDelay) {
        this(theShutdownDelay, theShutoffType, theRestartDelay, new ArrayList<Integer>());
    }

    public ShutdownNow(final int theShutdownDelay, final Integer theShutoffType, final int theRestartDelay,
            final ArrayList<Integer> theTargetOutlets) {
        this.theShutdownDelay = theShutdownDelay;
        this.theShutoffType = theShutoffType;
        this.theRestartDelay = theRestartDelay;
        this.theTargetOutlets = theTargetOutlets;

        // round the current time to the nearest whole second
        final Date d1 = new Date();
        final long t1 = d1.getTime();
        // Rounds to the nearest second: t1=12345 gives mod 345 and adj 12000, while t1=12500 gives
        // mod 500 and adj 13000.
        final long mod = t1 % 1000;
        long adj;
        if(mod >= 500)
            adj = t1 + 1000 - mod;
        else
            adj = t1 - mod;

        // The long literal 1000l makes the product long, so a large delay cannot overflow int.
        // Example: adj 13000 and a delay of 30 give 43000.
        this.theShutdownTime = adj + (1000l * theShutdownDelay);
    }

    public long getShutdownTime() {
        return theShutdownTime;
    }

    public int getShutdownDelay() {
        return theShutdownDelay;
    }

    public Integer getShutoffType() {
        return theShutoffType;
    }

    public int getRestartDelay() {
        return theRestartDelay;
    }

    public ArrayList<Integer> getTargetOutlets() {
        return theTargetOutlets;
    }

    @Override
    public String toString() {
        // The stored epoch milliseconds are shown as a Date in the default time zone, so the
        // printed time depends on the host's zone setting.
        final Calendar c = Calendar.getInstance();
        c.setTimeInMillis(theShutdownTime);

        final StringBuilder buf = new StringBuilder(String.format(
                "ShutdownNow: SDdelay=%d, SDTime=%s, ShutOffType=%d, RestartDelay=%d, targetOutlets=%s",
                theShutdownDelay, c.getTime(), theShutoffType, theRestartDelay, theTargetOutlets));

        return buf.toString();
    }

}
