/*
 * Turns a two-byte MicroLink command bit field into UPS-Link commands and reports back which
 * commands the UPS accepted. writeData sends the command mapped to each set bit, in bit order. It
 * records the whole value only if every answer is non-null and not "NA". readData then reports
 * that recorded value once and clears it. A write must therefore come before the read that is
 * meant to confirm it.
 */
package com.meldevo.components.MicrolinkMaster.upsLinkAdapter.SerialPowerSource.FQUNDataTranslator;

import com.meldevo.components.MicrolinkMaster.data.IMicroLinkDataType;
import com.meldevo.components.MicrolinkMaster.data.MicroLinkBitfield;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.Exceptions.DeviceClosedException;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.SerialPowerSource.Interfaces.IFQUIDDataTranslator;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.SerialPowerSource.Interfaces.ISerialUPS;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.SerialPowerSource.TimeoutException;

import java.io.IOException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A MicroLink command bit field written as UPS-Link commands, one per bit (index = bit). A doubled command ("KK")
 * is sent twice, 1.6 s apart, as the UPS asks for its turn-off commands. Reads back the command the UPS
 * accepted last, once (the echo the MicroLink slave waits for), then no command pending.
 */
public class CommandTranslator implements IFQUIDDataTranslator
{
    final private static Logger theLogger = LogManager.getLogger(CommandTranslator.class);
    /**
     * The delay is counted from before the first character is sent, so time spent waiting for that
     * first answer is part of the 1.6 s.
     */
    private static final long kConfirmDelay = 1600;

    private String theMask;
    private String[] theCommands;
    /**
     * Holds the bits of the last write whose every command succeeded; 0 after a failed write or
     * after readData has reported it.
     */
    private int theAccepted = 0;

    public CommandTranslator(String theMask, String... theCommands)
    {
        this.theMask = theMask;
        // The array index is the bit number, and a null entry means the bit sends nothing; with
        // null, null, "KK", null, null, null, "S", bit 3 sends K twice and bit 7 sends S.
        this.theCommands = theCommands;
    }

    public IMicroLinkDataType readData(ISerialUPS theUPS)
    {
        MicroLinkBitfield data = new MicroLinkBitfield(2, false);
        data.setMaskHex(theMask);
        for (int bit = 0; bit < theCommands.length; bit++)
        {
            if ((theAccepted & (1 << bit)) != 0)
            {
                data.setBit(bit);
            }
        }
        // Clearing here makes a second read return no bits until the next successful write.
        theAccepted = 0;
        return data;
    }

    public boolean writeData(ISerialUPS theUPS, char[] data) throws IOException
    {
        // data[0] is the high byte; {0x00, 0x88} gives 0x0088, so bits 3 and 7.
        int value = (data[0] << 8) | data[1];
        boolean success = true;
        try
        {
            for (int bit = 0; bit < theCommands.length; bit++)
            {
                String command = theCommands[bit];
                // Bits at or above theCommands.length are never checked, so setting them sends
                // nothing.
                if ((value & (1 << bit)) == 0 || command == null)
                {
                    continue;
                }
                if (command.length() == 2)
                {
                    long confirmAt = System.currentTimeMillis() + kConfirmDelay;
                    try
                    {
                        // A timeout on the first character is expected, so it is swallowed and the
                        // wait still runs.
                        theUPS.writeAndRead(command.substring(0, 1));
                    }
                    catch (TimeoutException e)
                    {
                        // the UPS answers the repeated command only
                    }
                    // Sleeps only what is left of the 1.6 s; the max with 0 keeps the sleep from
                    // going negative if the first answer took longer.
                    Thread.sleep(Math.max(0, confirmAt - System.currentTimeMillis()));
                }
                // The last character is the whole command for a one-character entry and the repeat
                // for a doubled one.
                String response = theUPS.writeAndRead(command.substring(command.length() - 1));
                theLogger.debug("command " + command + " answered " + response);
                // One failed answer makes the whole write fail, but the commands for the remaining
                // bits are still sent.
                success &= response != null && !response.equals("NA");
            }
        }
        catch (TimeoutException | DeviceClosedException | InterruptedException e)
        {
            theLogger.error("UPS-Link command failed: " + e);
            // Returns without touching theAccepted, so an earlier unreported value stays; an
            // IOException is not caught here and reaches the caller.
            return false;
        }
        // All or nothing: the MicroLink side sees either every requested bit or none.
        theAccepted = success ? value : 0;
        return success;
    }

    public Integer[] getRange(ISerialUPS theUPS)
    {
        return null;
    }
}
