package com.meldevo.m11.components.SNMPAgent.Util;

/**
 * An SNMPv3 user of the agent: one ini [SNMP] SNMPv3_*_Profile_n profile.
 * Protocols as in the ini: MD5, SHA1, SHA256, SHA512 or NONE; AES128, AES192(EX), AES256(EX), DES or NONE.
 */
public class ApcSNMPv3User {

    private final String theName;
    private final String theAuthProtocol;
    private final String theAuthPassphrase;
    private final String thePrivProtocol;
    private final String thePrivPassphrase;
    private final String theAccessType;

    /**
     * Values are kept exactly as given, without checks. ApcTrapGenerator treats a null or "NONE"
     * auth protocol, in any case, as no authentication, and then ignores the priv protocol.
     */
    public ApcSNMPv3User(String name, String authProtocol, String authPassphrase, String privProtocol,
            String privPassphrase, String accessType) {
        theName = name;
        theAuthProtocol = authProtocol;
        theAuthPassphrase = authPassphrase;
        thePrivProtocol = privProtocol;
        thePrivPassphrase = privPassphrase;
        theAccessType = accessType;
    }

    public String getName() {
        return theName;
    }

    public String getAuthProtocol() {
        return theAuthProtocol;
    }

    public String getAuthPassphrase() {
        return theAuthPassphrase;
    }

    public String getPrivProtocol() {
        return thePrivProtocol;
    }

    public String getPrivPassphrase() {
        return thePrivPassphrase;
    }

    /** @return READONLY or READWRITE */
    public String getAccessType() {
        return theAccessType;
    }
}
