// Stand-in for a UPS on a serial MicroLink port (MicroLinkPowerSource.ProtocolId 1). It is the same stand-in UPS as the
// one behind the ApcUsb_ul native stand-in (ApcUsbNativeStandIn, same values, same state file): the rows are made by
// the project's MicrolinkMasterEngine over its HID values, so it needs -Djava.library.path=target/native.
// It opens one end of a pseudo-terminal pair, e.g.
//   socat -d -d pty,raw,echo=0,link=/tmp/ttyUPS0 pty,raw,echo=0,link=/tmp/ttyUPS1
// and answers the host on it: ACK 0xFE (next row), NAK 0xFD (the row again), STOP 0xF7 (back to row 0, no reply) and
// set messages [row][offset][len][data][c0][c1] (applied, the changed row is the reply; this includes the
// authentication). Its values change while it runs through the state file (-DApcUsb_ul.state=...) or a line
// "key = value" on its standard input, e.g. "mode = onbattery", "mode = online", "capacity = 40".
// Usage: java -Djava.library.path=target/native -cp ... com.meldevo.stubs.StandInUps [/tmp/ttyUPS0]
package com.meldevo.stubs;

import com.meldevo.datamodel.DataModelRegistry;
import com.meldevo.datamodel.IUPSCapabilities;
import com.meldevo.m11.components.MicroLinkPowerSource.DataModels.UPSCapabilities;
import com.meldevo.m11.arch.storage.XmlPermanentStorage;
import com.meldevo.m11.components.USBPowerSource.ApcUsbNativeStandIn;
import com.meldevo.util.UpslinkAdapterPermanentStorageFactory;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.ByteBuffer;

public class StandInUps
{
    public static void main(String[] args) throws IOException
    {
        String port = args.length > 0 ? args[0] : "/tmp/ttyUPS0";
        Thread console = new Thread(() -> readSettings(new BufferedReader(new InputStreamReader(System.in))), "stdin");
        console.setDaemon(true);
        console.start();
        System.out.println("stand-in UPS on " + port);
        serve(port);
    }

    /** serves the UPS on the pseudo-terminal port until it closes */
    public static void serve(String port) throws IOException
    {
        // the engine waits for this data model, which the agent's power source component registers
        DataModelRegistry.addDataModel(IUPSCapabilities.class, new UPSCapabilities(null));
        // the UPS's own settings memory (stay-off delay), which the agent keeps in its m11.cfg
        UpslinkAdapterPermanentStorageFactory.INSTANCE.setPermanentStorage(new XmlPermanentStorage("StandInUps.cfg", "StandInUps.bak"));
        long ups = ApcUsbNativeStandIn.create(port, null);
        ApcUsbNativeStandIn.openPowerDevice(ups);
        try (DataInputStream in = new DataInputStream(new FileInputStream(port)); OutputStream out = new FileOutputStream(port))
        {
            serve(ups, in, out);
        }
    }

    /** answers commands and set messages until the port closes */
    private static void serve(long ups, DataInputStream in, OutputStream out) throws IOException
    {
        for (int b = in.read(); b >= 0; b = in.read())
        {
            if (b == 0xFE || b == 0xFD || b == 0xF7)
            {
                ApcUsbNativeStandIn.writeSingleByteCommand(ups, (byte) b, b != 0xF7);
                if (b == 0xF7)
                {
                    continue;
                }
            }
            else
            {
                byte[] head = { (byte) b, in.readByte(), in.readByte() };
                byte[] message = new byte[3 + (head[2] & 0xFF) + 2];
                System.arraycopy(head, 0, message, 0, 3);
                in.readFully(message, 3, message.length - 3);
                ApcUsbNativeStandIn.writeMultiByteMessage(ups, message);
            }
            ByteBuffer row = ApcUsbNativeStandIn.readMicrolinkRow(ups);
            if (row != null && row.capacity() > 1)
            {
                // the USB report byte first, then the row
                byte[] bytes = new byte[row.capacity() - 1];
                row.position(1);
                row.get(bytes);
                out.write(bytes);
                out.flush();
            }
        }
    }

    private static void readSettings(BufferedReader reader)
    {
        try
        {
            for (String line = reader.readLine(); line != null; line = reader.readLine())
            {
                int eq = line.indexOf('=');
                if (eq > 0)
                {
                    ApcUsbNativeStandIn.apply(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
                    System.out.println("set " + line.trim());
                }
            }
        }
        catch (IOException | RuntimeException e)
        {
            System.err.println("stand-in UPS: " + e);
        }
    }
}
