/*
 * Builds and sends one enterprise trap to each enabled receiver in a list. For each receiver its
 * address and port form a UDP address. V3 receivers get a scoped notification sent through the
 * running agent's session with a user target. Every other receiver gets a V1 trap with a community
 * target built from its profile. When the agent has no session, one temporary UDP session is
 * opened on the first send and closed at the end. A failure for one receiver is logged and
 * recorded in the result, and the remaining receivers are still sent to.
 */
package com.meldevo.m11.components.SNMPAgent.Util;

import java.lang.management.ManagementFactory;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.PDUv1;
import org.snmp4j.ScopedPDU;
import org.snmp4j.Snmp;
import org.snmp4j.Target;
import org.snmp4j.UserTarget;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.security.SecurityLevel;
import org.snmp4j.smi.GenericAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.TimeTicks;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * Sends the enterprise traps (.1.3.6.1.4.1.318.0.N) with their text to trap receivers:
 * V1 traps with the receiver's community, V3 notifications with its user (through the
 * running agent's USM).
 */
public class ApcTrapGenerator {

    private static final Logger logger = LogManager.getLogger(ApcTrapGenerator.class);

    /** mtrapargsString.0: the text of a trap */
    public static final OID kTrapTextOid = new OID(".1.3.6.1.4.1.318.2.3.3.0");

    public ApcTrapGenerator() {
    }

    /**
     * @return true if the trap went out to every enabled receiver
     */
    public static boolean sendSnmpTraps(OID trapOid, String message, Vector<ApcSNMPTrapNMS> receivers,
            ApcBaseAgent agent) {
        // Stays true only if no enabled receiver failed or was skipped; disabled receivers do not
        // affect it.
        boolean result = true;
        // getSession gives null unless the agent is running; V3 receivers are then skipped, since
        // their user is known only to the agent's USM.
        Snmp session = agent == null ? null : agent.getSession();
        // Opened at most once, on the first send that has no agent session, and closed in the
        // finally block.
        Snmp ownSession = null;
        try {
            for (ApcSNMPTrapNMS nms : receivers) {
                if (!nms.isEnabled()) {
                    continue;
                }
                try {
                    PDU pdu;
                    Target target;
                    // The address string has the form "udp:<ip>/<port>". It is built inside the
                    // per-receiver try, so an error here counts only as that receiver's failure.
                    UdpAddress address = (UdpAddress) GenericAddress.parse("udp:" + nms.getNMSip() + "/" + nms.getNMSport());
                    if (nms.getType() == ApcSNMPTrapNMS.SNMPType.V3) {
                        // A skipped V3 receiver also makes the overall result false.
                        if (session == null || nms.getUser() == null) {
                            logger.warn("SNMPv3 trap to {} needs the running agent and a user", nms.getNMSip());
                            result = false;
                            continue;
                        }
                        pdu = createV3Trap(trapOid, message);
                        target = createUserTarget(nms.getUser(), address);
                    } else {
                        pdu = createV1Trap(trapOid, message);
                        // For V1 the profile string is used as the community.
                        CommunityTarget ct = new CommunityTarget(address, new OctetString(nms.getProfile()));
                        ct.setVersion(SnmpConstants.version1);
                        target = ct;
                    }
                    // Created lazily, so a run with only V3 receivers, or one with an agent
                    // session, never opens a socket of its own.
                    if (session == null && ownSession == null) {
                        ownSession = new Snmp(new DefaultUdpTransportMapping());
                    }
                    (session != null ? session : ownSession).send(pdu, target);
                    logger.info("Trap {} sent to {}:{}", trapOid, nms.getNMSip(), nms.getNMSport());
                } catch (Exception e) {
                    logger.error("Trap {} to {} failed: {}", trapOid, nms.getNMSip(), e.toString());
                    result = false;
                }
            }
        } finally {
            // Closed even when a send threw; errors on close are ignored because the result
            // already reflects the sends.
            if (ownSession != null) {
                try {
                    ownSession.close();
                } catch (Exception ignore) {
                }
            }
        }
        return result;
    }

    private static PDU createV1Trap(OID trapOid, String message) {
        PDUv1 pdu = new PDUv1();
        pdu.setType(PDU.V1TRAP);
        // The enterprise is the trap OID without its last two sub-identifiers, and the specific
        // trap is the last one: .1.3.6.1.4.1.318.0.5 gives enterprise .1.3.6.1.4.1.318 and
        // specific trap 5.
        OID enterprise = new OID(trapOid);
        enterprise.trim(2);
        pdu.setEnterprise(enterprise);
        pdu.setGenericTrap(PDUv1.ENTERPRISE_SPECIFIC);
        pdu.setSpecificTrap(trapOid.last());
        // The JVM uptime in milliseconds divided by 10 gives hundredths of a second; for example,
        // 12345 ms gives a timestamp of 1234.
        pdu.setTimestamp(ManagementFactory.getRuntimeMXBean().getUptime() / 10);
        // A null message is sent as empty text instead of failing.
        pdu.add(new VariableBinding(kTrapTextOid, new OctetString(message == null ? "" : message)));
        return pdu;
    }

    private static PDU createV3Trap(OID trapOid, String message) {
        ScopedPDU pdu = new ScopedPDU();
        pdu.setType(PDU.TRAP);
        // SNMPv2-style notifications carry sysUpTime first and snmpTrapOID second; the text
        // binding follows them.
        pdu.add(new VariableBinding(SnmpConstants.sysUpTime,
                new TimeTicks(ManagementFactory.getRuntimeMXBean().getUptime() / 10)));
        pdu.add(new VariableBinding(SnmpConstants.snmpTrapOID, trapOid));
        pdu.add(new VariableBinding(kTrapTextOid, new OctetString(message == null ? "" : message)));
        return pdu;
    }

    private static Target createUserTarget(ApcSNMPv3User user, UdpAddress address) {
        UserTarget target = new UserTarget();
        target.setAddress(address);
        target.setVersion(SnmpConstants.version3);
        target.setSecurityName(new OctetString(user.getName()));
        // Auth is on when a protocol is set and is not NONE (any case). Priv also needs auth, so a
        // priv protocol combined with auth NONE gives NOAUTH_NOPRIV. The passphrases are not read
        // here; only the security name is set on the target.
        boolean auth = user.getAuthProtocol() != null && !"NONE".equalsIgnoreCase(user.getAuthProtocol());
        boolean priv = auth && user.getPrivProtocol() != null && !"NONE".equalsIgnoreCase(user.getPrivProtocol());
        target.setSecurityLevel(priv ? SecurityLevel.AUTH_PRIV : auth ? SecurityLevel.AUTH_NOPRIV : SecurityLevel.NOAUTH_NOPRIV);
        return target;
    }
}
