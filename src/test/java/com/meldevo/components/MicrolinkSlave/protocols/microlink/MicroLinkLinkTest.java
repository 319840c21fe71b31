package com.meldevo.components.MicrolinkSlave.protocols.microlink;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.meldevo.components.MicrolinkSlave.Device.Interfaces.IDataUpdateListener;
import com.meldevo.components.MicrolinkSlave.protocols.CommParameters;
import com.meldevo.components.MicrolinkSlaveConfigData.MicrolinkSlaveConfigurationData;
import com.meldevo.lib.microlink.BlobBuilder;
import com.meldevo.lib.microlink.MicroLinkAuthenticator;
import com.meldevo.lib.microlink.MicroLinkTranslator;
import com.meldevo.lib.microlink.MultiByteMessage;
import com.meldevo.lib.microlink.Row;
import com.meldevo.lib.microlink.Row0;
import com.meldevo.lib.microlink.TimeoutException;
import com.meldevo.lib.microlink.interfaces.IDeviceTranslator;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.jupiter.api.Test;

/**
 * Rows of a device (made with the project's BlobBuilder) go through MicroLinkTranslator / SlaveEngine / HSM to the
 * monitor client: authentication, the DOM with the names of conf.dat, values to the IDataUpdateListeners, and a write
 * that succeeds on the echoed row.
 */
public class MicroLinkLinkTest
{
    private static final String kStatus = "2:4.A";
    private static final String kCapacity = "2:4.5.20";
    private static final String kLowRuntime = "2:4.5.31";

    /** A MicroLink device behind IDeviceTranslator: ACK next row, NAK repeat, STOP to row 0, set messages echoed. */
    static final class FakeUps implements IDeviceTranslator
    {
        final BlobBuilder blob = new BlobBuilder(20, 16, Row0.kFlagNoStraddle, 1201, 1);
        int current = 0;
        char[] reply = null;
        volatile int setMessages = 0;

        FakeUps()
        {
            blob.addUsage("02:04.08.05", 4, null, null, null);
            blob.addUsage("02:04.08.06", 4, null, null, null);
            blob.addUsage("02:04.08.09", 2, null, null, null);
            blob.addUsage("02:04.09.40", 14, null, null, null);
            blob.addUsage("02:04.09.44", 32, null, null, null);
            blob.addUsage("02:04.0A", 2, null, null, 0x04AEL);
            blob.addUsage("02:04.05.20", 2, null, null, null);
            blob.addUsage("02:04.05.24", 2, null, null, null);
            blob.addUsage("02:04.05.31", 2, new char[] { 0, 0 }, new char[] { 0x0E, 0x10 }, null);
            blob.build();
            blob.setValue("2:4.9.40", "AS1234567890  ".toCharArray());
            blob.setValue("2:4.9.44", Arrays.copyOf("Smart-UPS 1500".toCharArray(), 32));
            blob.setValue(kStatus, new char[] { 0, 0x02 });
            blob.setValue(kCapacity, new char[] { 0xC8, 0x00 }); // 100 % at bpl 9
            blob.setValue("2:4.5.24", new char[] { 0x0B, 0xB8 }); // 3000 s
            blob.setValue(kLowRuntime, new char[] { 0, 120 });
        }

        synchronized void set(String fqun, char[] value)
        {
            blob.setValue(fqun, value);
        }

        synchronized char[] get(String fqun, int size)
        {
            int offset = blob.getOffset(fqun);
            return Arrays.copyOfRange(blob.getBlob(), offset, offset + size);
        }

        public boolean isMicrolinkSupported() { return true; }
        public void openDevice() { }
        public void closeDevice() { }
        public boolean isDeviceOpen() { return true; }
        public int getDelayBetweenWriteAndRead() { return 0; }

        public Row readRow() throws TimeoutException
        {
            char[] row;
            synchronized (this)
            {
                row = reply;
                reply = null;
            }
            if (row == null)
            {
                try { Thread.sleep(100); } catch (InterruptedException e) { }
                throw new TimeoutException("no reply");
            }
            return row[0] == 0 ? new Row0(row) : new Row(row);
        }

        public synchronized boolean writeSingleByteCommand(char command)
        {
            if (command == MicroLinkTranslator.kSTOP)
            {
                current = 0;
                return true;
            }
            if (command == MicroLinkTranslator.kACK)
            {
                current = (current + 1 >= blob.getNumberOfRows()) ? 1 : current + 1;
            }
            reply = blob.getRow(current);
            return true;
        }

        public synchronized boolean writeMultiByteMessage(char[] message)
        {
            MultiByteMessage m = MultiByteMessage.decode(message);
            char[] data = m.getData();
            int offset = m.getRowNumber() * 16 + m.getOffset();
            System.arraycopy(data, 0, blob.getBlob(), offset, data.length);
            current = m.getRowNumber();
            if (offset == blob.getOffset("2:4.8.5"))
            {
                blob.setValue("2:4.8.6", MicroLinkAuthenticator.calcMVR(data, get("2:4.9.40", 14), 4));
                blob.setValue("2:4.8.9", new char[] { 0, 1 });
                current = blob.getOffset("2:4.8.6") / 16;
            }
            else
            {
                setMessages++;
            }
            reply = blob.getRow(current);
            return true;
        }
    }

    static final class Listener implements IDataUpdateListener
    {
        final Map<String, Object> values = new ConcurrentHashMap<String, Object>();

        public void dataUpdate(String device, String usage, Object value, Object old) { values.put(usage, value); }
        public List<String> getUsagesToBeMonitored() { return Arrays.asList(kStatus, kCapacity); }
        public void setIsLynxDSP(boolean isLynxDSP) { }
    }

    @Test
    public void rowsReachListenersAndWriteIsEchoed() throws Exception
    {
        File ini = File.createTempFile("pcssconfig", ".ini");
        ini.deleteOnExit();
        try (FileWriter w = new FileWriter(ini))
        {
            w.write("[LostComms]\nCommsTimeout = 10\n");
        }
        if (System.getProperty("iniFile") == null)
        {
            System.setProperty("iniFile", ini.getPath());
        }
        Map<String, java.io.Serializable> dictionary = new MicrolinkSlaveConfigurationData(null).getMicrolinkUsageMap();
        assertTrue(dictionary != null && dictionary.containsKey("02:0A:U"), "conf.dat loaded");

        FakeUps ups = new FakeUps();
        Listener listener = new Listener();
        CommParameters params = new CommParameters("1", new String[] { "SerialPort" });
        MicroLinkSlaveMonitorClient client = new MicroLinkSlaveMonitorClient(1, new Object(), id -> true, cache -> { },
            dictionary, params, null, null, null)
        {
            @Override
            protected IDeviceTranslator createDeviceTranslator(MicroLinkTranslator translator)
            {
                return ups;
            }
        };
        java.util.concurrent.CopyOnWriteArrayList<IDataUpdateListener> listeners = new java.util.concurrent.CopyOnWriteArrayList<IDataUpdateListener>();
        listeners.add(listener);
        client.addDataUpdateListeners(listeners);
        client.startProcessing();
        try
        {
            waitFor(() -> listener.values.containsKey(kCapacity), 20000);
            assertEquals(100L, listener.values.get(kCapacity));
            assertEquals(2L, listener.values.get(kStatus));
            assertArrayEquals(new String[] { kStatus }, client.getFQUN(
                "/root/namespace[@name='Power1']/collection[@name='UPSSystem']/usage[@name='UPSStatus_BF']/fqun"));
            assertArrayEquals(new String[] { kCapacity }, client.getFQUN(
                "/root/namespace[@name='Power1']/collection[@name='UPSSystem']/collection[@name='BatterySystem']/usage[@name='StateOfCharge_Pct']/fqun"));
            assertEquals("AS1234567890", client.getDeviceIdentity().getUPSSerialNumber());

            ups.set(kStatus, new char[] { 0, 0x04 }); // on battery
            waitFor(() -> Long.valueOf(4L).equals(listener.values.get(kStatus)), 5000);

            client.setData(kLowRuntime, 300);
            assertArrayEquals(new char[] { 0x01, 0x2C }, ups.get(kLowRuntime, 2));
            assertEquals(1, ups.setMessages);
            waitFor(() -> Long.valueOf(300L).equals(client.getData(kLowRuntime).toLong()), 5000);
        }
        finally
        {
            client.stopProcessing();
        }
    }

    private static void waitFor(java.util.function.BooleanSupplier condition, long millis) throws InterruptedException
    {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end)
        {
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean(), "condition not reached in " + millis + " ms");
    }
}
