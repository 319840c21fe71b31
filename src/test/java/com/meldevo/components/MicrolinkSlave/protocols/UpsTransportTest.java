/*
 * Runs the MicroLink slave monitor client against a UPS over two transports: serial (protocol "1")
 * through a socat pseudo-terminal pair with StandInUps serving the far end, and USB (protocol "4")
 * through the native ApcUsb_ul library. A one-time setup loads that library, skipping every test
 * of the class when it cannot be loaded, and places its state file and the adapter's permanent
 * storage in a temporary folder. Both tests go through monitor, which starts the client, waits for
 * capacity 100 and the serial number, switches the mode to on-battery with ApcUsbNativeStandIn and
 * waits for status bit 4, then sets the mode back to online.
 */
package com.meldevo.components.MicrolinkSlave.protocols;

import static com.meldevo.testutil.AgentSetup.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.meldevo.components.MicrolinkSlave.Device.Interfaces.IDataUpdateListener;
import com.meldevo.components.MicrolinkSlave.protocols.microlink.MicroLinkSlaveMonitorClient;
import com.meldevo.components.MicrolinkSlaveConfigData.MicrolinkSlaveConfigurationData;
import com.meldevo.datamodel.DataModelRegistry;
import com.meldevo.datamodel.IUPSCapabilities;
import com.meldevo.m11.components.MicroLinkPowerSource.DataModels.UPSCapabilities;
import com.meldevo.m11.components.USBPowerSource.ApcUsbNativeStandIn;
import com.meldevo.stubs.StandInUps;
import com.meldevo.testutil.AgentSetup;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The agent's MicroLink link over its real transports to the stand-in UPS: serial (protocol 1, SerialTranslator on a
 * socat pseudo-terminal, StandInUps on the other end) and USB (protocol 4, USBMicroLinkDeviceTranslator over the
 * ApcUsb_ul native stand-in). Both need target/native/libApcUsb_ul.so (stubs/native/build.sh) on java.library.path.
 */
public class UpsTransportTest
{
    /**
     * Usage ids the listener watches: status is tested for bit 4, capacity is waited for at 100.
     */
    private static final String kStatus = "2:4.A";
    private static final String kCapacity = "2:4.5.20";

    @TempDir
    static Path theDir;

    /**
     * Runs once before both tests, so the library, properties, storage and data model are shared
     * by them.
     */
    @BeforeAll
    static void nativeStandIn() throws Exception
    {
        try
        {
            // On Linux the name "ApcUsb_ul" resolves to libApcUsb_ul.so, searched on
            // java.library.path.
            System.loadLibrary("ApcUsb_ul");
        }
        catch (UnsatisfiedLinkError e)
        {
            // A failed assumption in @BeforeAll skips the class's tests rather than failing them
            // when the library is absent.
            assumeTrue(false, "libApcUsb_ul not on java.library.path: " + e.getMessage());
        }
        AgentSetup.temporaryIniFile();
        // The file named by this property lands in the temporary folder, so nothing it writes
        // outlives the run.
        System.setProperty("ApcUsb_ul.state", theDir.resolve("ApcUsb_ul.state").toString());
        com.meldevo.util.UpslinkAdapterPermanentStorageFactory.INSTANCE.setPermanentStorage( // the UPS's stay-off delay memory
            new com.meldevo.m11.arch.storage.HashPermanentStorage(theDir.resolve("ups.cfg").toString(), theDir.resolve("ups.bak").toString()));
        // The registry outlives a single test class in the JVM, so a model registered earlier is
        // kept and only a missing one is added.
        if (DataModelRegistry.getDataModel(IUPSCapabilities.class) == null)
        {
            DataModelRegistry.addDataModel(IUPSCapabilities.class, new UPSCapabilities(null));
        }
    }

    /**
     * Records the latest value per usage; getUsagesToBeMonitored limits the updates to status and
     * capacity.
     */
    static final class Listener implements IDataUpdateListener
    {
        final Map<String, Object> values = new ConcurrentHashMap<String, Object>();

        public void dataUpdate(String device, String usage, Object value, Object old) { values.put(usage, value); }
        public List<String> getUsagesToBeMonitored() { return Arrays.asList(kStatus, kCapacity); }
        public void setIsLynxDSP(boolean isLynxDSP) { }
    }

    /** runs the slave side for the protocol until it reads the stand-in's serial number, capacity and on-battery */
    private static void monitor(String protocolId, String serialPort) throws Exception
    {
        // The only comm property is SerialPort; for USB the port passed in is null.
        CommParameters params = new CommParameters(protocolId, new String[] { "SerialPort" });
        params.setCommProperty("SerialPort", serialPort);
        Listener listener = new Listener();
        MicroLinkSlaveMonitorClient client = new MicroLinkSlaveMonitorClient(1, new Object(), id -> true, cache -> { },
            new MicrolinkSlaveConfigurationData(null).getMicrolinkUsageMap(), params, null, null, null);
        client.addDataUpdateListeners(new CopyOnWriteArrayList<IDataUpdateListener>(Arrays.asList(listener)));
        // Set online before starting, so the first capacity read is 100 even if a test before left
        // the UPS on battery.
        ApcUsbNativeStandIn.apply("mode", "online");
        client.startProcessing();
        try
        {
            waitFor(() -> Long.valueOf(100L).equals(listener.values.get(kCapacity))); // on line (a test before may have left it on battery)
            assertEquals("SA0000000001", client.getDeviceIdentity().getUPSSerialNumber());
            ApcUsbNativeStandIn.apply("mode", "onbattery");
            // The instanceof check keeps this false until a status has arrived; status 2 gives 2 &
            // 4 = 0 and waits on, a status holding bit 4 ends the wait.
            waitFor(() -> listener.values.get(kStatus) instanceof Long && ((Long) listener.values.get(kStatus) & 4) != 0);
        }
        finally
        {
            // Restoring online here keeps the next test from starting on battery even when an
            // assertion failed.
            client.stopProcessing();
            ApcUsbNativeStandIn.apply("mode", "online");
        }
    }

    @Test
    public void serialMicroLinkOverPseudoTerminal() throws Exception
    {
        // Skipped, not failed, where socat is not installed.
        assumeTrue(new File("/usr/bin/socat").canExecute(), "socat is not installed");
        Path ups = theDir.resolve("ttyUPS0");
        Path agent = theDir.resolve("ttyUPS1");
        // Links two pseudo-terminals; raw,echo=0 passes bytes unchanged and does not echo them
        // back, and each link= names an end in the temporary folder.
        Process socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + ups, "pty,raw,echo=0,link=" + agent).start();
        try
        {
            // socat creates the links asynchronously, so the test waits until both exist before
            // opening them.
            waitFor(() -> Files.exists(ups) && Files.exists(agent));
            // Exceptions of serve are swallowed; the thread is a daemon so it never keeps the JVM
            // alive after the test.
            Thread standIn = new Thread(() -> {
                try { StandInUps.serve(ups.toString()); } catch (Exception e) { }
            }, "StandInUps");
            standIn.setDaemon(true);
            standIn.start();
            // nrjavaserial opens /dev/pts/N (it does not take a symbolic link outside /dev)
            monitor("1", agent.toRealPath().toString());
        }
        finally
        {
            socat.destroy();
            socat.waitFor(); // its links in the temporary folder go with it
        }
    }

    @Test
    public void usbMicroLinkOverNativeStandIn() throws Exception
    {
        // USB needs no serial port, so null is passed as the port.
        monitor("4", null);
    }
}
