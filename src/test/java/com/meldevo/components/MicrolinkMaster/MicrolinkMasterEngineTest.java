package com.meldevo.components.MicrolinkMaster;

import static com.meldevo.testutil.AgentSetup.waitFor;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.SerialPowerSource.SerialPowerSource;
import com.meldevo.components.MicrolinkSlave.protocols.CommParameters;
import com.meldevo.components.MicrolinkSlave.protocols.microlink.MicroLinkSlaveMonitorClient;
import com.meldevo.components.MicrolinkSlaveConfigData.MicrolinkSlaveConfigurationData;
import com.meldevo.datamodel.DataModelRegistry;
import com.meldevo.datamodel.IUPSCapabilities;
import com.meldevo.lib.microlink.MicroLinkTranslator;
import com.meldevo.lib.microlink.interfaces.IDeviceTranslator;
import com.meldevo.testutil.AgentSetup;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.jupiter.api.Test;

/**
 * ProtocolId 6 as the program joins it: MicrolinkMasterEngine over the SerialPowerSource, whose UPS-Link line is an
 * in-memory pipe answering from values the test sets; the slave side (MicroLinkTranslator, SlaveEngine, monitor
 * client) reads the emulated MicroLink rows, and a set of the slave side reaches the UPS through the power source.
 */
public class MicrolinkMasterEngineTest
{
    private static final String kStatus = "2:4.A";
    private static final String kCapacity = "2:4.5.20";
    private static final String kRuntime = "2:4.5.9F";
    private static final String kSelfTest = "2:4.5.10";

    /** A UPS-Link UPS: each command answers its value (NA if none) and is recorded. */
    static final class UpsLinkLine
    {
        final Map<String, String> values = new ConcurrentHashMap<String, String>();
        final LinkedBlockingQueue<Integer> answers = new LinkedBlockingQueue<Integer>();
        final StringBuffer received = new StringBuffer();

        final InputStream in = new InputStream()
        {
            public int read() { Integer c = answers.poll(); return c == null ? -1 : c; }
            public int available() { return answers.size(); }
        };
        final OutputStream out = new OutputStream()
        {
            public synchronized void write(int b)
            {
                received.append((char) b);
                (values.getOrDefault(String.valueOf((char) b), "NA") + "\r\n").chars().forEach(answers::add);
            }
        };
    }

    @Test
    public void serialUpsValuesReachTheSlaveAndASetReachesTheUps() throws Exception
    {
        AgentSetup.temporaryIniFile();
        if (DataModelRegistry.getDataModel(IUPSCapabilities.class) == null)
        {
            DataModelRegistry.addDataModel(IUPSCapabilities.class, (IUPSCapabilities) java.lang.reflect.Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class[] { IUPSCapabilities.class }, (p, m, a) -> m.getReturnType() == boolean.class ? false : null));
        }
        UpsLinkLine line = new UpsLinkLine();
        line.values.putAll(Map.of("Y", "SM", "\u001a", "#pD43020180300600#rD43000060180300", "b", "651.12.I", "n", "AS1234567890",
            "\u0001", "Smart-UPS 1500", "Q", "08", "f", "100.0", "j", "0045:", "p", "020", "W", "OK"));
        SerialPowerSource ps = new SerialPowerSource("line")
        {
            @Override
            protected void connect()
            {
                theInput = line.in;
                theOutput = line.out;
            }
        };
        Map<String, Serializable> dictionary = new MicrolinkSlaveConfigurationData(null).getMicrolinkUsageMap();
        MicroLinkSlaveMonitorClient client = new MicroLinkSlaveMonitorClient(1, new Object(), id -> true, cache -> { },
            dictionary, new CommParameters("6", new String[] { "SerialPort" }), null, null, null)
        {
            @Override
            protected IDeviceTranslator createDeviceTranslator(MicroLinkTranslator translator) throws Exception
            {
                return new MicrolinkMasterEngine(translator, ps);
            }
        };
        client.startProcessing();
        try
        {
            waitFor(() -> client.getData(kCapacity) != null && client.getData(kRuntime) != null);
            assertArrayEquals(new String[] { kCapacity }, client.getFQUN(
                "/root/namespace[@name='Power1']/collection[@name='UPSSystem']/collection[@name='BatterySystem']/usage[@name='StateOfCharge_Pct']/fqun"));
            assertEquals(100L, client.getData(kCapacity).toLong());
            assertEquals(2700L, client.getData(kRuntime).toLong());
            assertEquals(2L, client.getData(kStatus).toLong());
            assertEquals("AS1234567890", client.getDeviceIdentity().getUPSSerialNumber());

            line.values.put("Q", "10"); // on battery
            waitFor(() -> Long.valueOf(4L).equals(client.getData(kStatus).toLong()));

            client.setData(kSelfTest, 1); // start a self test: the UPS gets one "W"
            assertEquals(1, line.received.toString().chars().filter(c -> c == 'W').count());
        }
        finally
        {
            client.stopProcessing();
            ps.stopCommunicating();
        }
    }
}
