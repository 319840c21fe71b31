/*
 * Builds and runs the SNMP agent on top of ApcBaseAgent, filling its setup hooks from the ini SNMP
 * section. The constructor fixes the UDP port and the engine id; run adds extra privacy protocols,
 * initialises, starts listening and then lends itself to the PcbeTrapGenerator, which stop takes
 * back. The overridden hooks set up the transport, the allowed-set table, USM users, VACM groups
 * and views, and community rows. Communities and SNMPv3 users are read fresh from the
 * configuration service each time getCommunities or getSNMPv3UsersStatic is called.
 */
package com.meldevo.m11.components.SNMPAgent.Agent;

import com.meldevo.datamodel.DataModelRegistry;
import com.meldevo.datamodel.IPCBESettings;
import com.meldevo.m11.arch.storage.IPermanentStorage;
import com.meldevo.m11.components.SNMPAgent.Translators.SnmpUpsAdvConfigHighTransferVoltTranslator;
import com.meldevo.m11.components.SNMPAgent.Translators.SnmpUpsAdvConfigLowTransferVoltTranslator;
import com.meldevo.m11.components.SNMPAgent.Translators.SnmpUpsAdvConfigRatedOutputVoltageTranslator;
import com.meldevo.m11.components.SNMPAgent.Util.ApcBaseAgent;
import com.meldevo.m11.components.SNMPAgent.Util.ApcSNMPv3User;
import com.meldevo.util.configservice.ConfigurationService;
import com.meldevo.util.configservice.configurationmanagers.ConfigurationManager;
import com.meldevo.util.configservice.validation.IntRangeSetValidator;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.snmp4j.TransportMapping;
import org.snmp4j.agent.mo.DefaultMOTable;
import org.snmp4j.agent.mo.MOTableIndex;
import org.snmp4j.agent.mo.MOTableSubIndex;
import org.snmp4j.agent.mo.snmp.RowStatus;
import org.snmp4j.agent.mo.snmp.SnmpCommunityMIB;
import org.snmp4j.agent.mo.snmp.SnmpNotificationMIB;
import org.snmp4j.agent.mo.snmp.SnmpTargetMIB;
import org.snmp4j.agent.mo.snmp.StorageType;
import org.snmp4j.agent.mo.snmp.VacmMIB;
import org.snmp4j.agent.security.MutableVACM;
import org.snmp4j.mp.MPv3;
import org.snmp4j.security.AuthHMAC192SHA256;
import org.snmp4j.security.AuthHMAC384SHA512;
import org.snmp4j.security.AuthMD5;
import org.snmp4j.security.AuthSHA;
import org.snmp4j.security.PrivAES128;
import org.snmp4j.security.PrivAES192;
import org.snmp4j.security.nonstandard.PrivAES192With3DESKeyExtension;
import org.snmp4j.security.PrivAES256;
import org.snmp4j.security.nonstandard.PrivAES256With3DESKeyExtension;
import org.snmp4j.security.PrivDES;
import org.snmp4j.security.SecurityLevel;
import org.snmp4j.security.SecurityModel;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.security.USM;
import org.snmp4j.security.UsmUser;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.SMIConstants;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * The SNMP agent of the product: listens on ini [SNMP] SNMP_DiscoveryPort with the SNMPv1
 * communities (SNMPv1_*_Profile_n) and SNMPv3 users (SNMPv3_*_Profile_n) of the ini, serves
 * upsAdvConfigAllowedSetTable, and lends its session to the PcbeTrapGenerator for the traps.
 */
public class PcbeBaseAgent extends ApcBaseAgent {

    private static final Logger logger = LogManager.getLogger(PcbeBaseAgent.class);

    /** upsAdvConfigAllowedSetEntry (upsAdvConfig 16, entry 1) */
    static final OID kAllowedSetEntryOid = new OID(".1.3.6.1.4.1.318.1.1.1.5.2.16.1");
    /**
     * Profiles are numbered 1 to 5 in the ini keys.
     */
    private static final int kMaxProfiles = 5;
    private static final String kReadWrite = "READWRITE";
    /**
     * A profile with this access type is skipped; any type besides READWRITE counts as READONLY.
     */
    private static final String kDisabled = "DISABLED";

    private final IPermanentStorage thePermanentStorage;
    private final int thePort;
    /**
     * Null until registerManagedObjects runs, which is why unregisterManagedObjects checks it.
     */
    private DefaultMOTable theAllowedSetTable;

    public PcbeBaseAgent(File bootCounterFile, File configFile, IPermanentStorage storage) throws IOException {
        // getEngineId is static because it must run before super, which takes the engine id.
        super(bootCounterFile, configFile, getEngineId());
        thePermanentStorage = storage;
        // The validator is built from 161 and the range 80 to 44444; if reading the port throws,
        // 161 is kept and a warning logged.
        IntRangeSetValidator portValidator = new IntRangeSetValidator(161);
        portValidator.add(80, 44444);
        int port = 161;
        try {
            port = getConfig().getInt("SNMP", "SNMP_DiscoveryPort", portValidator);
        } catch (Exception e) {
            logger.warn("SNMP_DiscoveryPort not readable, using {}: {}", port, e.getMessage());
        }
        thePort = port;
    }

    private static ConfigurationManager getConfig() {
        return ConfigurationService.getInstance().getConfigurationManager();
    }

    /** The engine id kept by the settings, a new one (then kept) on the first start. */
    private static OctetString getEngineId() {
        IPCBESettings settings = (IPCBESettings) DataModelRegistry.getDataModel(IPCBESettings.class);
        OctetString engineId = settings == null ? null : settings.getSNMPEngineId();
        // An empty id is treated like a missing one; with no settings model the new id is not
        // kept, so each start makes another.
        if (engineId == null || engineId.length() == 0) {
            engineId = new OctetString(MPv3.createLocalEngineID());
            if (settings != null) {
                settings.setSNMPEngineId(engineId);
            }
        }
        return engineId;
    }

    /** Starts the agent; it answers from its transport threads until stop(). */
    @Override
    public void run() {
        try {
            // The key-extension privacy protocols are added before init, so the ids that
            // getPrivProtocol returns for AES192EX and AES256EX are known when users are set up.
            SecurityProtocols.getInstance().addDefaultProtocols();
            SecurityProtocols.getInstance().addPrivacyProtocol(new PrivAES192With3DESKeyExtension());
            SecurityProtocols.getInstance().addPrivacyProtocol(new PrivAES256With3DESKeyExtension());
            init();
            finishInit();
            super.run();
            // The trap generator gets the agent only after super.run returned without throwing.
            PcbeTrapGenerator.getInstance(thePermanentStorage).setSnmpAgent(this);
            logger.info("SNMP agent listening on UDP port {}", thePort);
        } catch (Exception e) {
            // Failures are logged and not rethrown, so the calling thread goes on with no agent
            // listening.
            logger.error("SNMP agent could not start on port {}: {}", thePort, e.toString());
        }
    }

    @Override
    public void stop() {
        PcbeTrapGenerator generator = PcbeTrapGenerator.getInstance();
        // Only detaches when the generator still points at this agent, so stopping an old agent
        // cannot unhook a newer one.
        if (generator != null && generator.getSnmpAgent() == this) {
            generator.setSnmpAgent(null);
        }
        // super.stop runs only in the running state, so a stop after a failed run or a second stop
        // does nothing more.
        if (agentState == STATE_RUNNING) {
            super.stop();
        }
    }

    @Override
    protected void initTransportMappings() throws IOException {
        // A single UDP mapping on the port chosen in the constructor.
        transportMappings = new TransportMapping[] { new DefaultUdpTransportMapping(new UdpAddress(thePort)) };
    }

    @Override
    protected void registerManagedObjects() {
        UPSAdvConfigAllowedSetTable model = new UPSAdvConfigAllowedSetTable(new SnmpUpsAdvConfigHighTransferVoltTranslator(),
                new SnmpUpsAdvConfigLowTransferVoltTranslator(), new SnmpUpsAdvConfigRatedOutputVoltageTranslator());
        // Rows are indexed by one INTEGER sub-index; columns and values come from the table model
        // with its three voltage translators.
        theAllowedSetTable = new DefaultMOTable(kAllowedSetEntryOid,
                new MOTableIndex(new MOTableSubIndex[] { new MOTableSubIndex(SMIConstants.SYNTAX_INTEGER) }),
                model.getColumns(), model);
        try {
            // A failed registration is only logged, so the agent still starts without this table.
            server.register(theAllowedSetTable, null);
        } catch (Exception e) {
            logger.error("Could not register upsAdvConfigAllowedSetTable: {}", e.getMessage());
        }
    }

    @Override
    protected void unregisterManagedObjects() {
        if (theAllowedSetTable != null) {
            server.unregister(theAllowedSetTable, null);
        }
    }

    @Override
    protected void addUsmUser(USM usm) {
        for (ApcSNMPv3User user : getSNMPv3UsersStatic(thePermanentStorage)) {
            OID auth = getAuthProtocol(user.getAuthProtocol());
            // A privacy protocol is looked up only with authentication, as SNMPv3 has no privacy
            // without it; an unknown auth name yields a user with neither.
            OID priv = auth == null ? null : getPrivProtocol(user.getPrivProtocol());
            // The profile name serves as both user name and security name, bound to the local
            // engine id; passphrases are set only for protocols that were found.
            usm.addUser(new OctetString(user.getName()), usm.getLocalEngineID(), new UsmUser(new OctetString(user.getName()),
                    auth, auth == null ? null : new OctetString(user.getAuthPassphrase()),
                    priv, priv == null ? null : new OctetString(user.getPrivPassphrase())));
        }
    }

    private static OID getAuthProtocol(String name) {
        // Matching ignores case; null, NONE or any unknown name gives null. Example: "sha256" maps
        // to AuthHMAC192SHA256.ID.
        switch (name == null ? "NONE" : name.toUpperCase()) {
        case "MD5":
            return AuthMD5.ID;
        case "SHA1":
            return AuthSHA.ID;
        case "SHA256":
            return AuthHMAC192SHA256.ID;
        case "SHA512":
            return AuthHMAC384SHA512.ID;
        default:
            return null;
        }
    }

    private static OID getPrivProtocol(String name) {
        // Same matching as getAuthProtocol; the EX names pick the key-extension variants added in
        // run.
        switch (name == null ? "NONE" : name.toUpperCase()) {
        case "AES128":
            return PrivAES128.ID;
        case "AES192":
            return PrivAES192.ID;
        case "AES192EX":
            return PrivAES192With3DESKeyExtension.ID;
        case "AES256":
            return PrivAES256.ID;
        case "AES256EX":
            return PrivAES256With3DESKeyExtension.ID;
        case "DES":
            return PrivDES.ID;
        default:
            return null;
        }
    }

    @Override
    protected void addNotificationTargets(SnmpTargetMIB targetMIB, SnmpNotificationMIB notificationMIB) {
        // the traps go out through PcbeTrapGenerator to the ini's trap receivers
    }

    /** Read-only and read-write groups over the whole tree; communities and users join them by access type. */
    @Override
    protected void addViews(VacmMIB vacm) {
        // Two groups named after the access types; both read and notify through fullView, only
        // READWRITE may also write it, READONLY gets an empty write view. NOAUTH_NOPRIV as the
        // minimum level lets requests of any security level match.
        for (String access : new String[] { "READONLY", kReadWrite }) {
            vacm.addAccess(new OctetString(access), new OctetString(), SecurityModel.SECURITY_MODEL_ANY,
                    SecurityLevel.NOAUTH_NOPRIV, MutableVACM.VACM_MATCH_EXACT, new OctetString("fullView"),
                    new OctetString(kReadWrite.equals(access) ? "fullView" : ""), new OctetString("fullView"),
                    StorageType.nonVolatile);
        }
        // fullView includes the subtree 1.3, so every OID under it is visible.
        vacm.addViewTreeFamily(new OctetString("fullView"), new OID("1.3"), new OctetString(),
                VacmMIB.vacmViewIncluded, StorageType.nonVolatile);
        for (String[] community : getCommunities()) {
            // Each community joins its group under both SNMPv1 and SNMPv2c, with the community
            // name as security name.
            vacm.addGroup(SecurityModel.SECURITY_MODEL_SNMPv1, new OctetString(community[0]),
                    new OctetString(community[1]), StorageType.nonVolatile);
            vacm.addGroup(SecurityModel.SECURITY_MODEL_SNMPv2c, new OctetString(community[0]),
                    new OctetString(community[1]), StorageType.nonVolatile);
        }
        for (ApcSNMPv3User user : getSNMPv3UsersStatic(thePermanentStorage)) {
            // USM users join the group of their access type, already reduced to READWRITE or
            // READONLY.
            vacm.addGroup(SecurityModel.SECURITY_MODEL_USM, new OctetString(user.getName()),
                    new OctetString(user.getAccessType()), StorageType.nonVolatile);
        }
    }

    @Override
    protected void addCommunities(SnmpCommunityMIB communityMIB) {
        for (String[] community : getCommunities()) {
            // Row values in order: community name and security name (both the profile name),
            // context engine id, empty context name, empty transport tag, storage type, and row
            // status active.
            Variable[] row = new Variable[] { new OctetString(community[0]), new OctetString(community[0]),
                    getAgent().getContextEngineID(), new OctetString(), new OctetString(),
                    new Integer32(StorageType.nonVolatile), new Integer32(RowStatus.active) };
            // The row index is the name as an implied-length sub-index.
            communityMIB.getSnmpCommunityEntry().addRow(communityMIB.getSnmpCommunityEntry()
                    .createRow(new OctetString(community[0]).toSubIndex(true), row));
        }
    }

    /** @return {name, access type} of each usable SNMPv1 profile, none if SNMPv1 is disabled */
    private static Vector<String[]> getCommunities() {
        Vector<String[]> communities = new Vector<String[]>();
        ConfigurationManager cfg = getConfig();
        try {
            // SNMPv1 is off when the key is missing.
            if (!cfg.getBoolean("SNMP", "SNMPv1_Enabled", false)) {
                return communities;
            }
            for (int n = 1; n <= kMaxProfiles; n++) {
                String name = cfg.getString("SNMP", "SNMPv1_Name_Profile_" + n, "");
                String access = cfg.getString("SNMP", "SNMPv1_AccessType_Profile_" + n, "READONLY").toUpperCase();
                // Example: name "public" with access "readwrite" becomes {"public", "READWRITE"},
                // "WRITE" would give READONLY, and an empty name or DISABLED is skipped.
                if (name.length() > 0 && !kDisabled.equals(access)) {
                    communities.add(new String[] { name, kReadWrite.equals(access) ? kReadWrite : "READONLY" });
                }
            }
        } catch (Exception e) {
            // On a read error the profiles collected so far are returned.
            logger.error("SNMPv1 profiles not readable: {}", e.getMessage());
        }
        return communities;
    }

    /** @return the usable SNMPv3 profiles of the ini, none if SNMPv3 is disabled */
    public static Vector<ApcSNMPv3User> getSNMPv3UsersStatic(IPermanentStorage storage) {
        Vector<ApcSNMPv3User> users = new Vector<ApcSNMPv3User>();
        ConfigurationManager cfg = getConfig();
        try {
            // SNMPv3 is also off when the key is missing.
            if (!cfg.getBoolean("SNMP", "SNMPv3_Enabled", false)) {
                return users;
            }
            for (int n = 1; n <= kMaxProfiles; n++) {
                String name = cfg.getString("SNMP", "SNMPv3_Name_Profile_" + n, "");
                String access = cfg.getString("SNMP", "SNMPv3_ACCESS_TYPE_Profile_" + n, "READONLY").toUpperCase();
                if (name.length() > 0 && !kDisabled.equals(access)) {
                    // Protocols default to NONE, which addUsmUser turns into a user without
                    // authentication or privacy.
                    users.add(new ApcSNMPv3User(name, cfg.getString("SNMP", "SNMPv3_AUTH_PROTOCOL_Profile_" + n, "NONE"),
                            cfg.getString("SNMP", "SNMPv3_AUTH_PASSPHRASE_Profile_" + n, ""),
                            cfg.getString("SNMP", "SNMPv3_PRIV_PROTOCOL_Profile_" + n, "NONE"),
                            cfg.getString("SNMP", "SNMPv3_PRIV_PASSPHRASE_Profile_" + n, ""),
                            kReadWrite.equals(access) ? kReadWrite : "READONLY"));
                }
            }
        } catch (Exception e) {
            // As with communities, a read error keeps the users read before it.
            logger.error("SNMPv3 profiles not readable: {}", e.getMessage());
        }
        return users;
    }
}
