/*
 * Wraps a MicroLinkSetMessage in a QF event so that a set message can be posted to the HSM; the
 * message is fixed when the event is built.
 */
package com.meldevo.lib.microlink;

import com.codingknights.qf.QEvent;

/**
 * Hands a set message to the HSM (signal 10).
 */
public class SendMessageEvent extends QEvent
{
    private final MicroLinkSetMessage theSetMessage;

    public SendMessageEvent(int signal, MicroLinkSetMessage setMessage)
    {
        super(signal);
        theSetMessage = setMessage;
    }

    public MicroLinkSetMessage getSetMessage()
    {
        return theSetMessage;
    }
}
