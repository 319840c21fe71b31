// Stand-in for the UPS behind the native library ApcUsb_ul (libApcUsb_ul.so, the HID access of an APC USB UPS):
// stubs/native/ApcUsb_ul.c (built by stubs/native/build.sh) implements the natives of protocols.usb.ApcUsb/UsbUps
// by calling the static methods below. It holds one UPS as HID usage values; com.meldevo.stubs.StandInUps serves
// the same UPS on a serial pseudo-terminal.
// Its values can be changed while it runs through a state file (system property ApcUsb_ul.state, default
// ./ApcUsb_ul.state), read again whenever it changes; lines "key = value":
//   mode = online | onbattery | lowbattery     present = true | false (false: no UPS attached)
//   capacity = <%>   runtime = <s>   inputvoltage = <V>   serial = <serial number>
//   <HID path, e.g. 0x84:0x12:0x85:0x68> = <value>
// The MicroLink row functions (readMicrolinkRow, writeSingleByteCommand, writeMultiByteMessage) serve the same UPS as
// MicroLink rows, made by the project's MicrolinkMasterEngine over the HID values (needs the ulDict XML files in the
// working folder).
package com.meldevo.m11.components.USBPowerSource;

import com.meldevo.components.MicrolinkMaster.MicrolinkMasterEngine;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.USBPowerSource;
import com.meldevo.components.MicrolinkSlave.protocols.usb.ApcUsb;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class ApcUsbNativeStandIn
{
    private static final String kACPresent = "0x84:0x02:0x85:0xD0";
    private static final String kTest = "0x84:0x12:0x84:0x58";
    private static final long kRowIntervalMs = 20;

    private static final Map<String, String> theValues = new HashMap<String, String>();
    private static final Map<String, int[]> theRanges = new HashMap<String, int[]>();
    private static final Map<Long, Boolean> theOpenDevices = new HashMap<Long, Boolean>();
    private static long theNextHandle = 1;
    private static long theStateFileTime = -1;
    private static long theTestEnd = 0;
    private static String theMode = "online";
    private static boolean thePresent = true;
    private static String theSerial = "SA0000000001";

    static
    {
        String[][] v = {
            {"0x84:0x12:0x84:0x30", "2720"}, {"0x84:0x12:0x84:0x36", "2982"}, {kTest, "6"}, {"0x84:0x12:0x85:0x2A", "120"},
            {"0x84:0x12:0x85:0x85", "22063"}, {"0x84:0x12:0xFF86:0x19", "15"}, {"0x84:0x12:0xFF86:0x1A", "2"},
            {"0x84:0x12:0xFF86:0x1B", "0"}, {"0x84:0x1A:0x84:0x32", "6000"}, {"0x84:0x1A:0xFF86:0x61", "2"},
            {"0x84:0x1A:0x84:0x54", "136"}, {"0x84:0x1A:0x84:0x53", "103"}, {"0x84:0x1C:0x84:0x30", "1200"},
            {"0x84:0x1C:0x84:0x32", "6000"}, {"0x84:0x1C:0x84:0x35", "250"}, {"0x84:0x1C:0x84:0x40", "120"},
            {"0x84:0x1C:0x84:0x53", "103"}, {"0x84:0x1C:0x84:0x54", "136"}, {"0x84:0x1C:0x84:0x55", "-1"},
            {"0x84:0x1C:0x84:0x56", "-1"}, {"0x84:0x1C:0x84:0x57", "-1"}, {"0x84:0x1C:0xFF86:0x76", "90"},
            {"0x84:0x1C:0xFF86:0x7E", "0"}, {"0x84:0x1C:0x84:0x31", "15"}, {"0x84:0x1C:0x84:0x33", "180"},
            {"0x84:0x1C:0xFF86:0x30", "250"}, {"0x84:0x1C:0xFF86:0x83", "0"}, {"0x84:0x1C:0xFF86:0x84", "0"},
            {"0x84:0x04:0x84:0x01", "UPS_IDEN"}, {"0x84:0x04:0x84:0x5A", "2"}, {"0x84:0x04:0x84:0xFD", "American Power Conversion"},
            {"0x84:0x04:0x84:0xFE", "Smart-UPS 1500 (stand-in)"}, {"0x84:0x04:0x85:0x85", "21551"},
            {"0x84:0x04:0xFF86:0x27", "UPS_"}, {"0x84:0x04:0xFF86:0x28", "IDEN"}, {"0x84:0x04:0xFF86:0x42", "653.18.I"},
            {"0x84:0x04:0xFF86:0x72", "0"}, {"0x84:0x04:0xFF86:0x79", "7.3"}, {"0x84:0x02:0x84:0x65", "false"},
            {"0x84:0x02:0x84:0x73", "false"}, {"0x84:0x02:0x85:0x4B", "false"}, {"0x84:0x02:0x85:0xD1", "true"},
            {"0x84:0x02:0x85:0xDB", "false"}, {"0x84:0x02:0xFF86:0x80", "false"}, {"0x84:0x02:0xFF86:0x81", "false"},
            {"0x84:0x02:0xFF86:0x82", "false"}};
        for (String[] kv : v)
        {
            theValues.put(kv[0], kv[1]);
        }
        int[][] r = {{120, 1500}, {0, 90}, {0, 10}, {127, 136}, {97, 106}, {100, 127}, {97, 106}, {127, 136},
            {-1, 32767}, {-1, 32767}, {-1, 32767}, {0, 960}, {0, 960}};
        String[] rk = {"0x84:0x12:0x85:0x2A", "0x84:0x12:0xFF86:0x19", "0x84:0x12:0xFF86:0x1B", "0x84:0x1A:0x84:0x54",
            "0x84:0x1A:0x84:0x53", "0x84:0x1C:0x84:0x40", "0x84:0x1C:0x84:0x53", "0x84:0x1C:0x84:0x54", "0x84:0x1C:0x84:0x55",
            "0x84:0x1C:0x84:0x56", "0x84:0x1C:0x84:0x57", "0x84:0x1C:0xFF86:0x76", "0x84:0x1C:0xFF86:0x7E"};
        for (int i = 0; i < rk.length; i++)
        {
            theRanges.put(rk[i], r[i]);
        }
        applyMode("online");
    }

    /** the power values of a mode; the modes differ in AC present, battery charge and runtime */
    private static void applyMode(String mode)
    {
        boolean online = mode.equals("online");
        boolean low = mode.equals("lowbattery");
        theValues.put(kACPresent, String.valueOf(online));
        theValues.put("0x84:0x02:0x85:0x44", String.valueOf(online));
        theValues.put("0x84:0x02:0x85:0x45", String.valueOf(!online));
        theValues.put("0x84:0x02:0x85:0x43", String.valueOf(low));
        theValues.put("0x84:0x1A:0x84:0x30", online ? "1200" : "0");
        theValues.put("0x84:0x1A:0xFF86:0x52", online ? "0" : "1");
        theValues.put("0x84:0x12:0x85:0x66", online ? "1000" : low ? "100" : "800");
        theValues.put("0x84:0x12:0x85:0x68", online ? "3600" : low ? "100" : "2400");
        theMode = mode;
    }

    private static synchronized void readStateFile()
    {
        File f = new File(System.getProperty("ApcUsb_ul.state", "ApcUsb_ul.state"));
        long time = f.exists() ? f.lastModified() : -1;
        if (time == theStateFileTime)
        {
            return;
        }
        theStateFileTime = time;
        if (time < 0)
        {
            return;
        }
        try
        {
            for (String line : Files.readAllLines(f.toPath()))
            {
                int eq = line.indexOf('=');
                if (line.trim().startsWith("#") || eq < 0)
                {
                    continue;
                }
                apply(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
            }
        }
        catch (Exception e)
        {
            System.err.println("ApcUsb_ul stand-in: cannot read " + f + ": " + e);
        }
    }

    /** one "key = value" of the state file (capacity, input voltage in tenths as the UPS reports them) */
    public static synchronized void apply(String key, String value)
    {
        if (key.equals("mode"))
        {
            applyMode(value);
        }
        else if (key.equals("present"))
        {
            thePresent = Boolean.parseBoolean(value);
        }
        else if (key.equals("serial"))
        {
            theSerial = value;
        }
        else if (key.equals("capacity") || key.equals("inputvoltage"))
        {
            theValues.put(key.equals("capacity") ? "0x84:0x12:0x85:0x66" : "0x84:0x1A:0x84:0x30",
                String.valueOf(Math.round(Double.parseDouble(value) * 10)));
        }
        else
        {
            theValues.put(key.equals("runtime") ? "0x84:0x12:0x85:0x68" : key, value);
        }
    }

    private static final Object theEngineLock = new Object();
    private static MicrolinkMasterEngine theEngine;

    /** calls back addPowerDevice(serial, path) for each UPS */
    public static synchronized int enumPowerDevices(ApcUsb anApcUsb)
    {
        readStateFile();
        if (!thePresent)
        {
            return 0;
        }
        anApcUsb.addPowerDevice(theSerial, "/dev/usb/hiddev0");
        return 1;
    }

    private static MicrolinkMasterEngine engine() throws Exception
    {
        synchronized (theEngineLock)
        {
            if (theEngine == null)
            {
                theEngine = new MicrolinkMasterEngine(null, new USBPowerSource());
            }
            return theEngine;
        }
    }

    /** [report byte][row number][L data bytes][2 checksum bytes]; a single byte when no row is ready (time-out) */
    public static ByteBuffer readMicrolinkRow(long aUsbUps)
    {
        if (!isPowerDeviceOpen(aUsbUps))
        {
            return null;
        }
        ByteBuffer buffer;
        try
        {
            Thread.sleep(kRowIntervalMs); // a UPS answers at its report rate, not at once
            char[] row = engine().readRow().getRow();
            buffer = ByteBuffer.allocateDirect(row.length + 1);
            buffer.put((byte) 0);
            for (char c : row)
            {
                buffer.put((byte) c);
            }
        }
        catch (Exception e)
        {
            buffer = ByteBuffer.allocateDirect(1);
        }
        buffer.rewind();
        return buffer;
    }

    public static boolean writeSingleByteCommand(long aUsbUps, byte aByte, boolean useTwoBytes)
    {
        try
        {
            return isPowerDeviceOpen(aUsbUps) && engine().writeSingleByteCommand((char) (aByte & 0xFF));
        }
        catch (Exception e)
        {
            return false;
        }
    }

    public static boolean writeMultiByteMessage(long aUsbUps, byte[] aRawData)
    {
        char[] message = new char[aRawData.length];
        for (int i = 0; i < message.length; i++)
        {
            message[i] = (char) (aRawData[i] & 0xFF);
        }
        try
        {
            return isPowerDeviceOpen(aUsbUps) && engine().writeMultiByteMessage(message);
        }
        catch (Exception e)
        {
            return false;
        }
    }

    public static synchronized long create(String aDevicePath, String aSerialNumber)
    {
        theOpenDevices.put(theNextHandle, false);
        return theNextHandle++;
    }

    public static synchronized void destroy(long aUsbUps)
    {
        theOpenDevices.remove(aUsbUps);
    }

    public static synchronized boolean openPowerDevice(long aUsbUps)
    {
        readStateFile();
        if (!thePresent || !theOpenDevices.containsKey(aUsbUps))
        {
            return false;
        }
        theOpenDevices.put(aUsbUps, true);
        return true;
    }

    public static synchronized boolean closePowerDevice(long aUsbUps)
    {
        return theOpenDevices.replace(aUsbUps, false) != null;
    }

    public static synchronized boolean isPowerDeviceOpen(long aUsbUps)
    {
        return thePresent && Boolean.TRUE.equals(theOpenDevices.get(aUsbUps));
    }

    public static synchronized Object get(long aUsbUps, String aKey, int aType)
    {
        readStateFile();
        if (!isPowerDeviceOpen(aUsbUps))
        {
            return null;
        }
        if (aKey.equals(kTest) && theTestEnd != 0 && System.currentTimeMillis() > theTestEnd)
        {
            theValues.put(kTest, "1");
            theTestEnd = 0;
        }
        String value = aKey.equals("0x84:0x04:0x84:0xFF") ? theSerial : theValues.get(aKey);
        if (value == null)
        {
            return null;
        }
        try
        {
            switch (aType)
            {
                case 0:
                    return value;
                case 2:
                    return Boolean.valueOf(value.equals("true") || value.equals("1"));
                default:
                    return value.equals("true") ? 1 : value.equals("false") ? 0 : Integer.valueOf(value);
            }
        }
        catch (NumberFormatException e)
        {
            return null;
        }
    }

    public static synchronized boolean set(long aUsbUps, String aKey, String aValue, int aType)
    {
        if (!isPowerDeviceOpen(aUsbUps) || aValue == null || !(theValues.containsKey(aKey)))
        {
            return false;
        }
        int[] range = theRanges.get(aKey);
        if (range != null && aType == 1)
        {
            int v = Integer.parseInt(aValue.trim());
            if (v < range[0] || v > range[1])
            {
                return false;
            }
        }
        if (aKey.equals(kTest))
        {
            // 1 quick test, 2 deep test (calibration): in progress (5) for 10 s, then passed (1); 3 abort (4)
            int cmd = Integer.parseInt(aValue.trim());
            if (cmd == 1 || cmd == 2)
            {
                theTestEnd = System.currentTimeMillis() + 10000;
                aValue = "5";
            }
            else if (cmd == 3)
            {
                theTestEnd = 0;
                aValue = "4";
            }
            else
            {
                return true;
            }
        }
        theValues.put(aKey, aValue);
        if (aKey.equals("0x84:0x04:0xFF86:0x27") || aKey.equals("0x84:0x04:0xFF86:0x28"))
        {
            // the two halves of the UPS name
            theValues.put("0x84:0x04:0x84:0x01", theValues.get("0x84:0x04:0xFF86:0x27") + theValues.get("0x84:0x04:0xFF86:0x28"));
        }
        return true;
    }

    public static synchronized Object getRange(long aUsbUps, String aKey, int aIndex)
    {
        int[] range = theRanges.get(aKey);
        return range == null || !isPowerDeviceOpen(aUsbUps) ? null : Integer.valueOf(range[aIndex == 0 ? 0 : 1]);
    }

    /** the current mode, for logs and tests */
    public static synchronized String getMode()
    {
        readStateFile();
        return theMode;
    }
}
