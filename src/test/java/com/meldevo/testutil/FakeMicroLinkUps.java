package com.meldevo.testutil;

import com.meldevo.components.AgentHSM.IAgentHsm;
import com.meldevo.components.MicrolinkSlave.Device.Interfaces.IDataUpdateListener;
import com.meldevo.components.MicrolinkSlave.Device.Interfaces.IMicroLinkSlave;
import com.meldevo.components.MicrolinkSlave.Interfaces.IProtocolTranslatorClient;
import com.meldevo.components.MicrolinkSlave.Interfaces.UsageObjects.IUsageData;
import com.meldevo.components.MicrolinkSlave.Interfaces.UsageObjects.IUsageDescriptor;
import com.meldevo.components.MicrolinkSlave.protocols.CommParameters;
import com.meldevo.components.MicrolinkSlave.protocols.microlink.MicroLinkSlaveMonitorClient;
import com.meldevo.lib.microlink.BlobBuilder;
import com.meldevo.lib.microlink.MicroLinkAuthenticator;
import com.meldevo.lib.microlink.MicroLinkTranslator;
import com.meldevo.lib.microlink.MultiByteMessage;
import com.meldevo.lib.microlink.Row;
import com.meldevo.lib.microlink.Row0;
import com.meldevo.lib.microlink.TimeoutException;
import com.meldevo.lib.microlink.interfaces.IDeviceTranslator;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A MicroLink device behind IDeviceTranslator, its rows made with the project's BlobBuilder: ACK next row, NAK repeat,
 * STOP to row 0, set messages written and echoed; silent() stops answering (comms lost).
 */
public final class FakeMicroLinkUps implements IDeviceTranslator
{
    public final BlobBuilder blob = new BlobBuilder(20, 16, Row0.kFlagNoStraddle, 1201, 1);
    private int current = 0;
    private char[] reply = null;
    public volatile int setMessages = 0;
    private volatile boolean silent = false;

    public FakeMicroLinkUps()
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
        blob.addUsage("02:04.05.21", 2, null, null, null);
        blob.addUsage("02:04.06.25", 2, null, null, null);
        blob.addUsage("02:04.06.27", 2, null, null, null);
        blob.addUsage("02:04.07.25", 2, null, null, null);
        blob.addUsage("02:04.07.27", 2, null, null, null);
        blob.addUsage("02:04.07.28", 2, null, null, null);
        blob.addUsage("02:04.34", 2, null, null, 0x07L);
        blob.addUsage("02:04.36", 2, null, null, 0x0411L);
        blob.addUsage("02:04.82", 8, null, null, null);
        blob.addUsage("02:04.B5", 2, null, null, 0x11DDL);
        blob.addUsage("02:04.3E.B6", 2, null, null, 0x0709L);
        blob.addUsage("02:04.07.0D", 2, new char[] { 0, 127 }, new char[] { 0, 136 }, null);
        blob.addUsage("02:04.07.0E", 2, new char[] { 0, 97 }, new char[] { 0, 106 }, null);
        blob.addUsage("02:04.2F.0D", 2, null, null, null);
        blob.addUsage("02:04.2F.0E", 2, null, null, null);
        blob.addUsage("02:04.2F.16", 2, null, null, 0x0071L);
        blob.addUsage("02:04.09.19", 2, null, null, null);
        blob.build();
        set("2:4.9.40", "AS1234567890  ".toCharArray());
        set("2:4.9.44", Arrays.copyOf("Smart-UPS 1500".toCharArray(), 32));
        set("2:4.A", new char[] { 0, 0x02 }); // online
        set("2:4.5.20", new char[] { 0xC8, 0x00 }); // 100 % at bpl 9
        set("2:4.5.24", new char[] { 0x0B, 0xB8 }); // 3000 s
        set("2:4.5.31", new char[] { 0, 120 });
        set("2:4.5.21", new char[] { 0x03, 0x60 }); // 27.0 V at bpl 5
        set("2:4.6.25", new char[] { 0x1E, 0x00 }); // 120.0 V at bpl 6
        set("2:4.6.27", new char[] { 0x1E, 0x00 }); // 60.0 Hz at bpl 7
        set("2:4.7.25", new char[] { 0x1E, 0x40 }); // 121.0 V
        set("2:4.7.27", new char[] { 0x1E, 0x00 });
        set("2:4.7.28", new char[] { 0x19, 0x00 }); // 25 % at bpl 8
        set("2:4.82", "UPS-One ".toCharArray());
        set("2:4.3E.B6", new char[] { 0, 0x01 }); // main outlet group on
        set("2:4.7.D", new char[] { 0, 136 });
        set("2:4.7.E", new char[] { 0, 103 });
        set("2:4.2F.D", new char[] { 0, 132 });
        set("2:4.2F.E", new char[] { 0, 106 });
        set("2:4.2F.16", new char[] { 0, 0x01 }); // bypass input acceptable
        set("2:4.9.19", new char[] { 0x1F, 0x72 }); // 8050 days after 2000-01-01: 2022-01-15
    }

    public synchronized void set(String fqun, char[] value)
    {
        blob.setValue(fqun, value);
    }

    public synchronized char[] get(String fqun, int size)
    {
        int offset = blob.getOffset(fqun);
        return Arrays.copyOfRange(blob.getBlob(), offset, offset + size);
    }

    /** true: the device stops answering, as if unplugged. */
    public void silent(boolean aSilent)
    {
        silent = aSilent;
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
            row = silent ? null : reply;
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

    /** A MicroLink monitor client (SlaveEngine, DOM, data objects) over a device, with the given dictionary. */
    public static MicroLinkSlaveMonitorClient client(IDeviceTranslator device, Map<String, Serializable> dictionary,
        IProtocolTranslatorClient ptClient, IAgentHsm hsm)
    {
        return new MicroLinkSlaveMonitorClient(1, new Object(), id -> true, ptClient, dictionary,
            new CommParameters("1", new String[] { "SerialPort" }), null, null, hsm)
        {
            @Override
            protected IDeviceTranslator createDeviceTranslator(MicroLinkTranslator translator)
            {
                return device;
            }
        };
    }

    /** The agent's UPS link over this device: what MicroLinkSlaveComponent offers, minus its protocol pick. */
    public IMicroLinkSlave link(Map<String, Serializable> dictionary, IAgentHsm hsm)
    {
        CopyOnWriteArrayList<IDataUpdateListener> listeners = new CopyOnWriteArrayList<IDataUpdateListener>();
        MicroLinkSlaveMonitorClient client = client(this, dictionary, cache -> { }, hsm);
        client.addDataUpdateListeners(listeners);
        return new IMicroLinkSlave()
        {
            public void addDataUpdateListener(IDataUpdateListener l) { listeners.addIfAbsent(l); }
            public void startTranslator() { client.startProcessing(); }
            public void stopTranslator() { client.stopProcessing(); }
            public String[] getFQUN(String xpath) { return client.getFQUN(xpath); }
            public IUsageDescriptor getUsageDescriptor(String fqun) { return client.getUsageDescriptor(fqun); }
            public IUsageData getData(String fqun) { return client.getData(fqun); }
            public void setData(String fqun, Object value) throws com.meldevo.components.MicrolinkSlave.Exceptions.MicroLinkWriteException,
                com.meldevo.components.MicrolinkSlave.Exceptions.InvalidValueException { client.setData(fqun, value); }
            public void sendShutdownStartedSignal() { client.sendShutdownStartedSignal(); }
        };
    }
}
