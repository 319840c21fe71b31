package com.meldevo.lib.microlink;

import java.util.LinkedList;

/**
 * FIFO of the set messages waiting for the HSM's SEND_DATA state.
 */
public class SetMessageQueue
{
    /**
     * Every access is synchronized on this queue, because LinkedList itself is not thread-safe.
     */
    private final LinkedList<MicroLinkSetMessage> theQueue = new LinkedList<MicroLinkSetMessage>();

    public synchronized void enqueue(MicroLinkSetMessage message)
    {
        theQueue.addLast(message);
    }

    /** Null when empty. */
    public synchronized MicroLinkSetMessage dequeue()
    {
        // pollFirst returns null on an empty queue instead of throwing.
        return theQueue.pollFirst();
    }

    public synchronized boolean isEmpty()
    {
        return theQueue.isEmpty();
    }

    public synchronized int size()
    {
        return theQueue.size();
    }
}
