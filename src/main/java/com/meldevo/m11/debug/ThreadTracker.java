/*
 * Keeps a per-thread registry so log records can carry a readable thread name and a per-name
 * instance number. registerThread must run on the thread being registered, because it keys the
 * entry by the current thread. fillInLogRecord later looks up the current thread and falls back to
 * Thread.toString when that thread was never registered. Both methods synchronize on the class,
 * which guards the two shared maps.
 */
package com.meldevo.m11.debug;

import java.util.HashMap;

class ThreadTracker {

    static private HashMap theThreadDb = new HashMap();

    static private HashMap theThreadInstanceCounts = new HashMap();

    static synchronized void fillInLogRecord(LogRecord aLogRecord)
    {
        Thread current_thread = Thread.currentThread();
        ThreadTrackingEntry thread_entry = (ThreadTrackingEntry) theThreadDb.get(current_thread);

        if (thread_entry != null) {
            aLogRecord.setThreadName(thread_entry.theThreadName);
            aLogRecord.setThread(current_thread);
            aLogRecord.setThreadInstance(thread_entry.theInstanceId);
        } else {
            aLogRecord.setThreadName(current_thread.toString());
        }
    }


    static synchronized void registerThread(Object theOwningObject, String theThreadName)
    {
        ThreadTracker.ThreadTrackingEntry thread_entry = new ThreadTrackingEntry();

        thread_entry.theThread = Thread.currentThread();
        thread_entry.theThreadName = theThreadName;

        // Instance ids count registrations per name, starting at 1, so the second thread
        // registered as "Worker" gets id 2.
        Integer current_instance_count = (Integer) theThreadInstanceCounts.get(theThreadName);
        if (current_instance_count == null) {
            thread_entry.theInstanceId = 1;
            theThreadInstanceCounts.put(theThreadName, new Integer(1));
        } else {
            int incremented_value = current_instance_count.intValue() + 1;
            thread_entry.theInstanceId = incremented_value;
            theThreadInstanceCounts.put(theThreadName, new Integer(incremented_value));
        }

        if (theOwningObject != null) {
            thread_entry.theOwningObject = theOwningObject;
            thread_entry.theOwningObjectVM11d = true;
        }

        // Registering the same thread again replaces its entry, while the count for that name
        // still rises.
        theThreadDb.put(thread_entry.theThread, thread_entry);
    }

    static class ThreadTrackingEntry {

        public Thread theThread;

        public String theThreadName;

        public Object theOwningObject;

        public boolean theOwningObjectVM11d;

        public int theInstanceId;
    }

}
