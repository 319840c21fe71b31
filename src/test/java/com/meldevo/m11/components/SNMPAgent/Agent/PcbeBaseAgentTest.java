/*
 * Starts PcbeBaseAgent on a free UDP port, configured through the ConfigurationService singleton,
 * and talks to it with SNMP4J. The first test sets up a read-only v1 community and one v1 trap
 * receiver, walks the allowed-set table with GETNEXT, then fires the comms-lost trap and catches
 * it on a second Snmp instance listening on the receiver port. The second sets up a v3 user with
 * SHA authentication and AES256 privacy with the 3DES key extension; the manager registers that
 * privacy protocol and a USM holding the same user, and one GETNEXT must land inside the table.
 */
package com.meldevo.m11.components.SNMPAgent.Agent;

import static org.junit.jupiter.api.Assertions.*;

import com.meldevo.util.configservice.ConfigurationService;
import com.meldevo.util.configservice.configurationmanagers.ConfigurationManager;
import com.meldevo.testutil.AgentSetup;

import java.net.DatagramSocket;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.PDUv1;
import org.snmp4j.Snmp;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.ScopedPDU;
import org.snmp4j.UserTarget;
import org.snmp4j.mp.MPv3;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.security.AuthSHA;
import org.snmp4j.security.SecurityLevel;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.security.USM;
import org.snmp4j.security.UsmUser;
import org.snmp4j.security.nonstandard.PrivAES256With3DESKeyExtension;
import org.snmp4j.smi.GenericAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

class PcbeBaseAgentTest
{
    @TempDir(cleanup = org.junit.jupiter.api.io.CleanupMode.NEVER) // the agent's threads may still write there
    Path theDir;

    private static int freePort() throws Exception
    {
        // Starts at a random port in 20000 to 39999 and counts up with no upper limit until a bind
        // succeeds.
        for (int port = 20000 + (int) (Math.random() * 20000);; port++) {
            // try-with-resources closes the probe socket before returning, freeing the port for
            // the agent or trap receiver.
            try (DatagramSocket s = new DatagramSocket(port)) {
                return port;
            } catch (Exception busy) {
            }
        }
    }

    @Test
    void agentServesTheAllowedSetTableAndSendsTheCommsLostTrap() throws Exception
    {
        AgentSetup.temporaryIniFile();
        int agentPort = freePort();
        int trapPort = freePort();
        ConfigurationManager cfg = ConfigurationService.getInstance().getConfigurationManager();
        // The discovery port is where the agent listens for requests.
        cfg.setProperty("SNMP", "SNMP_DiscoveryPort", agentPort);
        cfg.setProperty("SNMP", "SNMPv1_Enabled", true);
        cfg.setProperty("SNMP", "SNMPv1_Name_Profile_1", "public");
        cfg.setProperty("SNMP", "SNMPv1_AccessType_Profile_1", "READONLY");
        cfg.setProperty("SNMP", "LostCommsEvents_Enabled", true);
        cfg.setProperty("SNMP", "TrapReceiver_1_Enabled", true);
        // Receiver 1 points at localhost on trapPort, using v1 and the "public" profile, so traps
        // reach the receiver bound below.
        cfg.setProperty("SNMP", "TrapReceiver_1_NMS", "localhost");
        cfg.setProperty("SNMP", "TrapReceiver_1_Port", trapPort);
        cfg.setProperty("SNMP", "TrapReceiver_1_Type", "V1");
        cfg.setProperty("SNMP", "TrapReceiver_1_ProfileName", "public");

        // Both config files go in the temporary directory; the third argument is passed as null.
        PcbeBaseAgent agent = new PcbeBaseAgent(theDir.resolve("boot.cfg").toFile(), theDir.resolve("agent.cfg").toFile(), null);
        // The test goes on to send requests, so run returns with the agent listening.
        agent.run();
        Snmp manager = new Snmp(new DefaultUdpTransportMapping());
        // ArrayBlockingQueue.add throws once four PDUs are waiting.
        BlockingQueue<PDU> traps = new ArrayBlockingQueue<PDU>(4);
        Snmp receiver = new Snmp(new DefaultUdpTransportMapping((UdpAddress) GenericAddress.parse("udp:localhost/" + trapPort)));
        // Every PDU arriving on trapPort is queued, whatever its type.
        receiver.addCommandResponder(e -> traps.add(e.getPDU()));
        try {
            manager.listen();
            receiver.listen();
            CommunityTarget target = new CommunityTarget(GenericAddress.parse("udp:localhost/" + agentPort), new OctetString("public"));
            target.setVersion(SnmpConstants.version1);
            // A request unanswered within 2000 ms gives a null response, which fails the assertion
            // below.
            target.setTimeout(2000);
            List<VariableBinding> walked = new ArrayList<VariableBinding>();
            // GETNEXT returns the first OID after the one sent, so starting at the entry OID
            // yields the table's first cell.
            OID next = PcbeBaseAgent.kAllowedSetEntryOid;
            while (true) {
                PDUv1 request = new PDUv1();
                request.setType(PDU.GETNEXT);
                request.add(new VariableBinding(next));
                ResponseEvent response = manager.send(request, target);
                assertNotNull(response.getResponse(), "the agent answers");
                // A non-zero error status, such as v1's noSuchName past the last object, ends the
                // walk.
                if (response.getResponse().getErrorStatus() != 0)
                    break;
                VariableBinding vb = response.getResponse().get(0);
                // Leaving the entry subtree ends the walk as well.
                if (!vb.getOid().startsWith(PcbeBaseAgent.kAllowedSetEntryOid))
                    break;
                walked.add(vb);
                next = vb.getOid();
            }
            // GETNEXT walks column by column, so with 4 rows index 7 is the second column's fourth
            // row, and index 11 is the third column's fourth row.
            assertEquals(12, walked.size(), "4 rows of 3 columns");
            assertEquals(new OID(".1.3.6.1.4.1.318.1.1.1.5.2.5"), walked.get(7).getVariable());
            assertEquals("0, 30 seconds", walked.get(11).getVariable().toString());

            // The generator singleton sends to the receivers configured above; the text becomes
            // the trap's first variable binding.
            PcbeTrapGenerator.getInstance().startTrap(PcbeTrapGenerator.pcbeComsLost, "comms lost");
            PDUv1 trap = (PDUv1) traps.poll(5, TimeUnit.SECONDS);
            assertNotNull(trap, "trap received");
            // The specific trap number is compared as given.
            assertEquals(792, trap.getSpecificTrap());
            assertEquals("comms lost", trap.get(0).getVariable().toString());
        } finally {
            // Both sessions close and the agent stops even when an assertion fails.
            manager.close();
            receiver.close();
            agent.stop();
        }
    }

    @Test
    void anSnmpV3UserWithTheExtendedKeyAes256IsAnswered() throws Exception
    {
        AgentSetup.temporaryIniFile();
        int agentPort = freePort();
        ConfigurationManager cfg = ConfigurationService.getInstance().getConfigurationManager();
        cfg.setProperty("SNMP", "SNMP_DiscoveryPort", agentPort);
        cfg.setProperty("SNMP", "SNMPv3_Enabled", true);
        cfg.setProperty("SNMP", "SNMPv3_Name_Profile_1", "v3user");
        cfg.setProperty("SNMP", "SNMPv3_ACCESS_TYPE_Profile_1", "READONLY");
        cfg.setProperty("SNMP", "SNMPv3_AUTH_PROTOCOL_Profile_1", "SHA1");
        cfg.setProperty("SNMP", "SNMPv3_AUTH_PASSPHRASE_Profile_1", "authpass123");
        cfg.setProperty("SNMP", "SNMPv3_PRIV_PROTOCOL_Profile_1", "AES256EX");
        cfg.setProperty("SNMP", "SNMPv3_PRIV_PASSPHRASE_Profile_1", "privpass123");

        PcbeBaseAgent agent = new PcbeBaseAgent(theDir.resolve("boot.cfg").toFile(), theDir.resolve("agent.cfg").toFile(), null);
        agent.run();
        // Registered with the global SecurityProtocols so the user's
        // PrivAES256With3DESKeyExtension.ID resolves on this side.
        SecurityProtocols.getInstance().addPrivacyProtocol(new PrivAES256With3DESKeyExtension());
        // A USM with a fresh local engine ID and zero engine boots, used only by this manager.
        USM usm = new USM(SecurityProtocols.getInstance(), new OctetString(MPv3.createLocalEngineID()), 0);
        // Same name and passphrases as the agent's profile 1, so the agent can check the keys and
        // decrypt the request.
        usm.addUser(new OctetString("v3user"), new UsmUser(new OctetString("v3user"), AuthSHA.ID, new OctetString("authpass123"),
                PrivAES256With3DESKeyExtension.ID, new OctetString("privpass123")));
        Snmp manager = new Snmp(new DefaultUdpTransportMapping());
        // The default MPv3 model is swapped for one that uses this USM, since the user lives only
        // there.
        manager.getMessageDispatcher().removeMessageProcessingModel(manager.getMessageDispatcher().getMessageProcessingModel(MPv3.ID));
        manager.getMessageDispatcher().addMessageProcessingModel(new MPv3(usm));
        try {
            manager.listen();
            UserTarget target = new UserTarget();
            target.setAddress(GenericAddress.parse("udp:localhost/" + agentPort));
            target.setVersion(SnmpConstants.version3);
            // AUTH_PRIV requires both the SHA authentication and the AES256 privacy to work.
            target.setSecurityLevel(SecurityLevel.AUTH_PRIV);
            target.setSecurityName(new OctetString("v3user"));
            target.setTimeout(2000);
            ScopedPDU request = new ScopedPDU();
            request.setType(PDU.GETNEXT);
            request.add(new VariableBinding(PcbeBaseAgent.kAllowedSetEntryOid));
            ResponseEvent response = manager.send(request, target);
            assertNotNull(response.getResponse(), "the agent answers");
            // A reply inside the table shows the agent authenticated and decrypted the request.
            assertTrue(response.getResponse().get(0).getOid().startsWith(PcbeBaseAgent.kAllowedSetEntryOid));
        } finally {
            manager.close();
            agent.stop();
        }
    }
}
