package com.meldevo.lib.microlink;

import java.util.Random;

/**
 * Authentication of the slave: the host writes a random slave verification record (SVR) to usage 2:4.8.5; the device
 * answers by putting the master verification record MVR = calcMVR(SVR, serial number 2:4.9.40) into usage 2:4.8.6,
 * sets byte 1 bit 0 of 2:4.8.9 (unlocked) and sends the row of 2:4.8.6.
 */
public class MicroLinkAuthenticator
{
    private static final Random theRandom = new Random();

    private final Usage theMVRUsage;
    private final Usage theSVRUsage;
    private final Usage theSerialUsage;
    private final char[] theSVR;

    /**
     * @param mvrUsage 2:4.8.6, written by the device
     * @param svrUsage 2:4.8.5, written by the host
     * @param serialUsage 2:4.9.40, the device serial number
     */
    public MicroLinkAuthenticator(Usage mvrUsage, Usage svrUsage, Usage serialUsage, Blob blob)
    {
        theMVRUsage = mvrUsage;
        theSVRUsage = svrUsage;
        theSerialUsage = serialUsage;
        // The SVR is as long as its usage, so one set message writes it whole.
        theSVR = new char[svrUsage.getSize()];
        for (int i = 0; i < theSVR.length; i++)
        {
            // A fresh random SVR for each instance. Use a new instance for each attempt so that an
            // old MVR does not match.
            theSVR[i] = (char) theRandom.nextInt(256);
        }
    }

    /** The set message that writes the SVR. */
    public MultiByteMessage getMessage()
    {
        // Written at the usage's row and offset within that row.
        return new MultiByteMessage(theSVRUsage.getRowNumber(), theSVRUsage.getOffsetInRow(), theSVR);
    }

    /** True if the blob's 2:4.8.6 holds the MVR that belongs to the SVR sent and the blob's serial number. */
    public boolean verifyMVR(Blob blob)
    {
        // Reads the blob as it is now, so call this after the device has sent the row with
        // 2:4.8.6.
        char[] mvr = blob.copyDeviceDescriptorCharArray(theMVRUsage.getOffset(), theMVRUsage.getSize());
        char[] serial = blob.copyDeviceDescriptorCharArray(theSerialUsage.getOffset(), theSerialUsage.getSize());
        // The expected MVR is computed at the length of the MVR read, so the comparison is byte
        // for byte.
        return mvr != null && serial != null && java.util.Arrays.equals(mvr, calcMVR(theSVR, serial, mvr.length));
    }

    /** MVR[i] = ((SVR[i % |SVR|] xor SERIAL[i % |SERIAL|]) + 0x5A + i) mod 256, SERIAL = raw bytes of 2:4.9.40. */
    public static char[] calcMVR(char[] svr, char[] serial, int size)
    {
        char[] mvr = new char[size];
        for (int i = 0; i < size; i++)
        {
            // An empty serial number counts as zero bytes, which also avoids a modulo by zero.
            int s = serial.length == 0 ? 0 : serial[i % serial.length];
            // For example, at i = 0 with SVR 0x10 and SERIAL 0x31: 0x10 xor 0x31 = 0x21, and 0x21
            // + 0x5A = 0x7B.
            mvr[i] = (char) ((((svr[i % svr.length] ^ s) & 0xFF) + 0x5A + i) & 0xFF);
        }
        return mvr;
    }
}
