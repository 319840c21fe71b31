package com.meldevo.lib.microlink;

import java.util.ArrayList;
import java.util.List;

/**
 * A write of one usage: one MultiByteMessage per row the value covers. The HSM reports the result with
 * setSuccessful(ok, code): 0 done, 1 left SEND_DATA before it finished, 2 flushed when the link was reset,
 * 3 the device did not echo the data after the retries.
 */
public class MicroLinkSetMessage
{
    private final List<MultiByteMessage> theMessages = new ArrayList<MultiByteMessage>();
    private int theNext = 0;
    private boolean theDone = false;
    private boolean theSuccess = false;
    private int theCode = -1;

    /**
     * Splits the value at row boundaries. For example, with offset 14, row length 16 and 5 chars,
     * the first message is row 0, column 14, 2 chars and the second is row 1, column 0, 3 chars.
     */
    public MicroLinkSetMessage(Usage usage, char[] data)
    {
        int offset = usage.getOffset();
        int rowLength = usage.getRowLength();
        int i = 0;
        // Empty data produces no messages, and SendDataState then reports success with code 0
        // straight away.
        while (i < data.length)
        {
            int col = (offset + i) % rowLength;
            int n = Math.min(rowLength - col, data.length - i);
            theMessages.add(new MultiByteMessage((offset + i) / rowLength, col, java.util.Arrays.copyOfRange(data, i, i + n)));
            i += n;
        }
    }

    public synchronized boolean hasNextMessage()
    {
        return theNext < theMessages.size();
    }

    public synchronized MultiByteMessage getNextMessage()
    {
        // Callers must check hasNextMessage first, because reading past the end makes
        // ArrayList.get throw.
        return theMessages.get(theNext++);
    }

    public synchronized void setSuccessful(boolean success, int code)
    {
        theSuccess = success;
        theCode = code;
        theDone = true;
        // Wakes any thread blocked in waitForResult.
        notifyAll();
    }

    public synchronized boolean isDone()
    {
        return theDone;
    }

    public synchronized int getResultCode()
    {
        return theCode;
    }

    /** Waits for the result; false on failure or when it did not come within the time. */
    public synchronized boolean waitForResult(long millis) throws InterruptedException
    {
        long end = System.currentTimeMillis() + millis;
        while (!theDone && System.currentTimeMillis() < end)
        {
            // The wait is never shorter than 1 ms, because wait(0) would block until notified with
            // no time limit.
            wait(Math.max(1, end - System.currentTimeMillis()));
        }
        return theDone && theSuccess;
    }
}
