package com.meldevo.m11.components.MicroLinkPowerSource.DataModels;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;

/**
 * What the web server knows about its users: failed login attempts per client address (lock-out) and the single active
 * login session.
 */
public final class M11UserInformation {

    /** Failed attempts after which a client address is locked out. */
    public static final int kMaxLoginAttempts = 3;

    /**
     * Static, so the counts and the session are shared by all requests in the process. The
     * concurrent map and the volatile field make updates visible across threads.
     */
    private static final Map<String, Integer> theLockOutCounts = new ConcurrentHashMap<String, Integer>();
    private static volatile String theActiveSessionId = null;

    private M11UserInformation() {
    }

    public static String getRemoteAddress(HttpServletRequest aRequest) {
        // A null request maps to the empty address, so all such calls share one count.
        return aRequest == null ? "" : aRequest.getRemoteAddr();
    }

    public static int getLockOutCount(String anAddress) {
        Integer count = anAddress == null ? null : theLockOutCounts.get(anAddress);
        return count == null ? 0 : count;
    }

    public static boolean isLockedOut(String anAddress) {
        // Example: the third failed attempt brings the count to 3 and locks the address out.
        return getLockOutCount(anAddress) >= kMaxLoginAttempts;
    }

    public static void resetLockOut(String anAddress) {
        if (anAddress != null) {
            theLockOutCounts.remove(anAddress);
        }
    }

    /** One attempt less counted against the address (a successful login). */
    public static void countDownLockOut(String anAddress) {
        if (anAddress != null) {
            // Returning null removes the entry. A count of 2 becomes 1, a count of 1 is removed,
            // and a missing address stays missing.
            theLockOutCounts.computeIfPresent(anAddress, (k, v) -> v > 1 ? v - 1 : null);
        }
    }

    /** One more failed login attempt from the address. */
    public static void countUpLockOut(String anAddress) {
        if (anAddress != null) {
            // merge is atomic in ConcurrentHashMap, so concurrent failures are all counted.
            theLockOutCounts.merge(anAddress, 1, Integer::sum);
        }
    }

    /** The session that logged in becomes the single active login session. */
    public static void setLoggedInState(String aSessionId) {
        // Overwrites any earlier session; only one session counts as logged in.
        theActiveSessionId = aSessionId;
    }

    public static boolean isLoggedIn() {
        return theActiveSessionId != null;
    }

    public static void clearLoggedInState() {
        theActiveSessionId = null;
    }

    public static String getActiveSessionId() {
        return theActiveSessionId;
    }
}
