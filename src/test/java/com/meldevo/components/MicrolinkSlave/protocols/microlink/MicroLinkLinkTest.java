package com.meldevo.components.MicrolinkSlave.protocols.microlink;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.meldevo.components.MicrolinkSlave.Device.Interfaces.IDataUpdateListener;
import com.meldevo.components.MicrolinkSlaveConfigData.MicrolinkSlaveConfigurationData;
import com.meldevo.testutil.FakeMicroLinkUps;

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

        FakeMicroLinkUps ups = new FakeMicroLinkUps();
        Listener listener = new Listener();
        MicroLinkSlaveMonitorClient client = FakeMicroLinkUps.client(ups, dictionary, cache -> { }, null);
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
