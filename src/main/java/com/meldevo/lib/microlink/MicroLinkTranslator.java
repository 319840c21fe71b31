/*
 * Bridges the slave HSM and a device. ACK, NAK, STOP and set messages are written straight through
 * on the caller's thread, and only while the device is open. Each doReadRow queues one read on a
 * single daemon thread, which opens the device if needed, waits the device's write-to-read delay,
 * reads a row and publishes it as an event through the QF service. init must have supplied the
 * service before doReadRow does anything. term stops the reader and closes the device, after which
 * no more events are published; read failures are reported as RCV_TO_SIG, so the HSM sees an
 * unreadable device as a time-out.
 */
package com.meldevo.lib.microlink;

import com.codingknights.qf.QEvent;
import com.codingknights.qf.QFJService;
import com.meldevo.lib.microlink.interfaces.IDeviceTranslator;
import com.meldevo.lib.microlink.interfaces.IMicroLinkTranslator;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Drives an IDeviceTranslator for the MicroLinkSlaveHSM: writes ACK/NAK/STOP and set messages, reads rows on its
 * own thread and publishes them as ReceiveRowEvents (5 row, 8 row 0, 9 bad row) or RCV_TO_SIG (4).
 */
public class MicroLinkTranslator implements IMicroLinkTranslator
{
    private static final Logger theLogger = LogManager.getLogger(MicroLinkTranslator.class);

    public static final char kACK = (char) 0xFE;
    public static final char kNAK = (char) 0xFD;
    public static final char kSTOP = (char) 0xF7;

    /** Wait before reporting a time-out when the device is closed or unreadable, like the 1 s row time-out. */
    private static final int kClosedDeviceWait = 1000;

    /**
     * These are volatile so the reader thread sees the values init set on another thread; each
     * method copies them into a local once, so a concurrent init cannot swap them in the middle of
     * a call.
     */
    private volatile IDeviceTranslator theDevice;
    private volatile QFJService theService;
    /**
     * One thread runs the queued reads one at a time, in the order of the doReadRow calls; as a
     * daemon it does not keep the JVM alive while a read is pending.
     */
    private final ExecutorService theReader = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "MicroLinkTranslator reader");
        t.setDaemon(true);
        return t;
    });

    public MicroLinkTranslator()
    {
    }

    public MicroLinkTranslator(IDeviceTranslator device, QFJService service)
    {
        init(device, service);
    }

    public void init(IDeviceTranslator device, QFJService service)
    {
        theDevice = device;
        theService = service;
    }

    @Override
    public void sendRow(MultiByteMessage message)
    {
        IDeviceTranslator device = theDevice;
        if (device != null && device.isDeviceOpen())
        {
            device.writeMultiByteMessage(message.getMessage());
        }
    }

    @Override
    public void doReadRow()
    {
        // Without a service there is nowhere to publish. After term the executor is shut down and
        // would reject the task.
        if (theService == null || theReader.isShutdown())
        {
            return;
        }
        try
        {
            theReader.execute(this::readAndPublish);
        }
        catch (java.util.concurrent.RejectedExecutionException e)
        {
            theLogger.debug("doReadRow() - translator terminated");
        }
    }

    private void readAndPublish()
    {
        IDeviceTranslator device = theDevice;
        try
        {
            // A missing device, or one that will not open, is handled as an IOException, so it
            // takes the paced time-out path below.
            if (device == null)
            {
                throw new IOException("no device");
            }
            if (!device.isDeviceOpen())
            {
                device.openDevice();
                if (!device.isDeviceOpen())
                {
                    throw new IOException("device not open");
                }
            }
            // When term calls shutdownNow, this sleep or the read is interrupted, and the task
            // ends without publishing.
            Thread.sleep(device.getDelayBetweenWriteAndRead());
            Row row = device.readRow();
            publish(classify(row));
        }
        catch (TimeoutException e)
        {
            theLogger.debug("readRow: " + e.getMessage());
            publish(new QEvent(MicroLinkHSMSignals.RCV_TO_SIG));
        }
        catch (IOException e)
        {
            theLogger.debug("readRow: " + e.getMessage());
            try
            {
                // The one-second wait paces the time-outs, so repeated doReadRow calls against a
                // closed device do not spin.
                Thread.sleep(kClosedDeviceWait);
            }
            catch (InterruptedException ie)
            {
                // An interrupt here comes from term, so nothing is published.
                return;
            }
            publish(new QEvent(MicroLinkHSMSignals.RCV_TO_SIG));
        }
        catch (InterruptedException e)
        {
            // terminated
        }
    }

    private static QEvent classify(Row row)
    {
        // An invalid row becomes BAD_ROW_SIG whatever its number. A valid row 0 is wrapped as a
        // Row0 unless it already is one; every other row gets ROW_RECEIVED_SIG.
        if (!row.isValid())
        {
            return new ReceiveRowEvent(MicroLinkHSMSignals.BAD_ROW_SIG, row);
        }
        if (row.getRowNumber() == 0)
        {
            return new ReceiveRowEvent(MicroLinkHSMSignals.ROW0_RECEIVED_SIG, (row instanceof Row0) ? row : new Row0(row.getRow()));
        }
        return new ReceiveRowEvent(MicroLinkHSMSignals.ROW_RECEIVED_SIG, row);
    }

    private void publish(QEvent event)
    {
        QFJService service = theService;
        // Checking isShutdown here drops a row that was read just before term ran.
        if (service != null && !theReader.isShutdown())
        {
            service.publish(event);
        }
    }

    @Override
    public void sendAck()
    {
        writeCommand(kACK);
    }

    @Override
    public void sendNak()
    {
        writeCommand(kNAK);
    }

    @Override
    public void sendStop()
    {
        writeCommand(kSTOP);
    }

    private void writeCommand(char command)
    {
        IDeviceTranslator device = theDevice;
        if (device != null && device.isDeviceOpen())
        {
            device.writeSingleByteCommand(command);
        }
    }

    @Override
    public void term()
    {
        theReader.shutdownNow();
        IDeviceTranslator device = theDevice;
        if (device != null)
        {
            device.closeDevice();
        }
    }

    /** Rows are read on demand (doReadRow); nothing to start. */
    @Override
    public void startReadRowTimer()
    {
        theLogger.debug("startReadRowTimer()");
    }

    @Override
    public boolean getIsLinuxInstall()
    {
        // This is true when os.name contains "linux" in any case; if the property is absent, the
        // empty default gives false.
        return System.getProperty("os.name", "").toLowerCase().contains("linux");
    }

    @Override
    public void createRowRecvSignal(char[] theRow, byte length)
    {
        // The length is read unsigned and the last char is left out, so (byte) 0xFF gives n = 254.
        // A result below 3 is reported as a time-out rather than as a row.
        int n = (length & 0xFF) - 1;
        if (n < 3)
        {
            publish(new QEvent(MicroLinkHSMSignals.RCV_TO_SIG));
        }
        else
        {
            publish(classify(new Row(java.util.Arrays.copyOf(theRow, n))));
        }
    }

    public static String getPrintableRow(char[] row)
    {
        // Each char is printed as two hex digits separated by spaces, for example {0x0A, 0xFE}
        // becomes "0a fe"; null gives "".
        StringBuilder sb = new StringBuilder();
        if (row != null)
        {
            for (char c : row)
            {
                sb.append(getPrintableChar(c)).append(' ');
            }
        }
        return sb.toString().trim();
    }

    public static String getPrintableChar(char c)
    {
        // Only the low byte is printed, so 0x1FE prints as "fe".
        return String.format("%02x", c & 0xFF);
    }
}
