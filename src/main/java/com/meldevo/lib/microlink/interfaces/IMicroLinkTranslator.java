package com.meldevo.lib.microlink.interfaces;

import com.meldevo.lib.microlink.MultiByteMessage;

/**
 * The protocol side the MicroLinkSlaveHSM drives: it writes commands and set messages to the device and
 * publishes the rows it reads (or the receive time-out) as HSM events.
 */
public interface IMicroLinkTranslator
{
    /**
     * The changed row comes back as a row event and can be checked with MultiByteMessage.compare.
     */
    void sendRow(MultiByteMessage message);

    /** Reads the next row in the background and publishes it to the HSM. */
    void doReadRow();

    void sendAck();

    void sendNak();

    void sendStop();

    void term();

    /**
     * This arms the row receive timer, whose expiry is published like a row time-out.
     */
    void startReadRowTimer();

    boolean getIsLinuxInstall();

    /** A row delivered by a native upcall: theRow[0 .. length-2] is the row, length 0 means receive time-out. */
    void createRowRecvSignal(char[] theRow, byte length);
}
