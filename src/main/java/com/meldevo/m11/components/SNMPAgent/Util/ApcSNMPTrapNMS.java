package com.meldevo.m11.components.SNMPAgent.Util;

/**
 * A trap receiver (ini [SNMP] TrapReceiver_n_*): address, port, SNMP version and the profile
 * (the community for V1, the user for V3).
 */
public class ApcSNMPTrapNMS {

    /**
     * V1 receivers use the profile as the community. V3 receivers also need a user.
     */
    public enum SNMPType { V1, V3 }

    private final String theNMSip;
    private final int theNMSport;
    private final SNMPType theType;
    private final String theProfile;
    private final boolean theEnabled;
    /**
     * Set only for V3 receivers. ApcTrapGenerator counts a V3 receiver with a null user as failed
     * and skips it.
     */
    private final ApcSNMPv3User theUser;

    /**
     * V1 form. The user stays null and the profile is the community string.
     */
    public ApcSNMPTrapNMS(String ip, int port, SNMPType type, String profile, boolean enabled) {
        this(ip, port, type, profile, enabled, null);
    }

    public ApcSNMPTrapNMS(String ip, int port, SNMPType type, String profile, boolean enabled, ApcSNMPv3User user) {
        theNMSip = ip;
        theNMSport = port;
        theType = type;
        theProfile = profile;
        theEnabled = enabled;
        theUser = user;
    }

    public boolean isEnabled() {
        return theEnabled;
    }

    public String getNMSip() {
        return theNMSip;
    }

    public int getNMSport() {
        return theNMSport;
    }

    public SNMPType getType() {
        return theType;
    }

    public String getProfile() {
        return theProfile;
    }

    /** @return the V3 user of the profile, null for V1 */
    public ApcSNMPv3User getUser() {
        return theUser;
    }
}
