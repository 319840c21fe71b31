/*
 * Reads and writes one outlet group's settings on the UPS through the slave, building each usage
 * address from the group index with fqun(). The private get, set, min, max and supported helpers
 * wrap the inherited readers and writers. An unread value comes back as -1, a missing range bound
 * as 0, and a failed write is logged and dropped. Load-shedding switches are bits of a single
 * config usage, changed by read-modify-write in setConfigBit. Target, PCBE, manual-turn-on and
 * shutdown marks, allowed-value lists and turn-off range overrides are held only in fields here
 * and are not written to the UPS by this class.
 */
package com.meldevo.m11.components.MicroLinkPowerSource.DataModels;

import com.meldevo.components.MicrolinkSlave.Device.Interfaces.IMicroLinkSlave;
import com.meldevo.datamodel.DataModelException;
import com.meldevo.datamodel.ISwitchedOutletGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * One outlet group of the UPS (index 0 = main outlet group, 1.. = switched groups): its countdown settings, load
 * shedding settings, status and name, read from and written to the group's usages 2:4.3E.&lt;id&gt; (main) or 2:4.3E[i].&lt;id&gt;; the agent's
 * own marks (target of commands, PCBE outlet, shutdown issued by PCBE) are kept here and in m11.cfg by OutletSystem.
 */
public class SwitchedOutletGroup extends AbstractXPathDataModel implements ISwitchedOutletGroup {

    /**
     * Usage ids that fqun() appends to the group's address; the kStatus value is split into bit
     * constants by getOutletStatusAsEnumArrayList.
     */
    static final String kStatus = "B6";
    static final String kName = "82";
    static final String kTurnOffSetting = "B8";
    static final String kStayOffSetting = "B7";
    static final String kTurnOnSetting = "B9";
    static final String kMinReturnRuntime = "30";
    static final String kTurnOffCountdown = "2D";
    static final String kStayOffCountdown = "2E";
    static final String kTurnOnCountdown = "AD";
    static final String kLoadShedConfig = "3C";
    static final String kLoadShedTimeOnBattery = "3D";
    static final String kLoadShedRuntime = "3F";
    static final String kLoadShedThreshold = "40";
    static final String kLoadRestartThreshold = "41";
    static final String kOutletCommand = "B5";

    /**
     * Group position: 0 addresses the main group and any other value a switched group; it also
     * picks the OutletGroup constant that gives the label.
     */
    private final int theIndex;
    private boolean theIsTarget = false;
    private boolean theIsPCBEOutlet = false;
    private boolean theIsManualTurnOn = false;
    private boolean theShutdownIssuedByPCBE = false;
    /**
     * Filled from the size of the name usage in initOutletGroup, or 0 when the UPS reports none;
     * setMaxNameLength replaces it.
     */
    private int theMaxNameLength = 0;
    /**
     * Allowed-value lists given from outside. Null means none were given, which the getters turn
     * into an empty list and isTurnOffCountdownSettingDiscrete turns into false.
     */
    private List<Integer> theAllowedTurnOff = null;
    private List<Integer> theAllowedTurnOn = null;
    private List<Integer> theAllowedMinimumReturn = null;
    /**
     * Local overrides of the device's turn-off range. Once set, they take precedence over the
     * UPS's bounds, because nothing here resets them to null.
     */
    private Integer theMinTurnOff = null;
    private Integer theMaxTurnOff = null;

    public SwitchedOutletGroup(IMicroLinkSlave aSlave, int anIndex) {
        super(aSlave);
        theIndex = anIndex;
        // The name length limit is read only here, at construction, unless initOutletGroup is
        // called again later.
        initOutletGroup();
    }

    /** The main group's usages lie in the outlet collection itself (2:4.3E.&lt;id&gt;), a switched group's in 3E[i]. */
    String fqun(String anId) {
        // For usage B6, index 0 gives "2:4.3E.B6" and index 2 gives "2:4.3E[2].B6".
        return theIndex == 0 ? "2:4.3E." + anId : "2:4.3E[" + theIndex + "]." + anId;
    }

    /**
     * An unread usage becomes -1; a Long is narrowed to int by intValue, so a value outside the
     * int range wraps.
     */
    private int get(String anId) {
        Long value = readLong(fqun(anId));
        return value == null ? -1 : value.intValue();
    }

    /**
     * Write failures are only logged and the caller is not told, so a setter that returns normally
     * does not prove the UPS took the value.
     */
    private void set(String anId, int aValue) {
        try {
            writeData(fqun(anId), aValue);
        } catch (DataModelException e) {
            logger.error("Outlet group {} setting {} = {} failed: {}", theIndex, anId, aValue, e.getMessage());
        }
    }

    /**
     * Range bounds become int, and any fraction of the Double bound is dropped; a missing bound
     * reads as 0, as it does in max().
     */
    private int min(String anId) {
        Double v = getMin(fqun(anId));
        return v == null ? 0 : v.intValue();
    }

    private int max(String anId) {
        Double v = getMax(fqun(anId));
        return v == null ? 0 : v.intValue();
    }

    private boolean supported(String anId) {
        return isOneDescriptorSupportedFQUN(fqun(anId));
    }

    private boolean configBit(int aBit) {
        // The second test keeps an unread config false: get returns -1, whose bits are all set, so
        // -1 & bit == bit alone would report every switch as enabled.
        return (get(kLoadShedConfig) & aBit) == aBit && get(kLoadShedConfig) >= 0;
    }

    private void setConfigBit(int aBit, boolean anOn) {
        // An unread config counts as 0 before the bit is changed. With current 0b0101, turning on
        // 0b0010 writes 0b0111, and turning off 0b0100 writes 0b0001.
        int current = Math.max(get(kLoadShedConfig), 0);
        setLoadShedConfigSetting_BF(anOn ? current | aBit : current & ~aBit);
    }

    public int getOutletGroupIndex() {
        return theIndex;
    }

    /** Reads the name length limit of the group from the UPS. */
    public void initOutletGroup() {
        // A null size, meaning no limit is known, leaves the limit at 0.
        Integer size = getSize(fqun(kName));
        theMaxNameLength = size == null ? 0 : size;
    }

    public OutletGroup getOutletGroup() {
        return OutletGroup.getEnumConst(theIndex);
    }

    public int getTurnOffCountdownSetting() { return get(kTurnOffSetting); }
    public void setTurnOffCountdownSetting(int aValue) { set(kTurnOffSetting, aValue); }
    public int getStayOffCountdownSetting() { return get(kStayOffSetting); }
    public void setStayOffCountdownSetting(int aValue) { set(kStayOffSetting, aValue); }
    public int getTurnOnCountdownSetting() { return get(kTurnOnSetting); }
    public void setTurnOnCountdownSetting(int aValue) { set(kTurnOnSetting, aValue); }
    public int getMinimumReturnRuntimeSetting() { return get(kMinReturnRuntime); }
    public void setMinimumReturnRuntimeSetting(int aValue) { set(kMinReturnRuntime, aValue); }
    public int getTurnOffCountdown() { return get(kTurnOffCountdown); }
    public void setTurnOffCountdown(int aValue) { set(kTurnOffCountdown, aValue); }
    public int getStayOffCountdown() { return get(kStayOffCountdown); }
    public int getTurnOnCountdown() { return get(kTurnOnCountdown); }
    public void setTurnOnCountdown(int aValue) { set(kTurnOnCountdown, aValue); }
    public void setStayOffCountdown(int aValue) { set(kStayOffCountdown, aValue); }
    public void setLoadShedConfigSetting_BF(int aValue) { set(kLoadShedConfig, aValue); }

    /**
     * The *_supported checks ask whether the bit exists in the config usage's bitmask descriptor;
     * the *_enabled checks read whether it is set in the current value.
     */
    public boolean isUseOffDelay_supported() { return isBitPresentInBFBitmask(fqun(kLoadShedConfig), kUseOffDelay); }
    public boolean isManRestartRequired_supported() { return isBitPresentInBFBitmask(fqun(kLoadShedConfig), kManualRestartRequired); }
    public boolean isTimeOnBattery_supported() { return isBitPresentInBFBitmask(fqun(kLoadShedConfig), kTimeOnbattery); }
    public boolean isRunTimeRemaining_supported() { return isBitPresentInBFBitmask(fqun(kLoadShedConfig), kRuntimeRemaining); }
    public boolean isLoadThreshold_supported() { return isBitPresentInBFBitmask(fqun(kLoadShedConfig), kLoadThreshold); }
    public boolean isLoadShed_UseOffDelay_enabled() { return configBit(kUseOffDelay); }
    public void setLoadShed_UseOffDelay_enabled(boolean anOn) { setConfigBit(kUseOffDelay, anOn); }
    public boolean isLoadShed_ManRestartRequired_enabled() { return configBit(kManualRestartRequired); }
    public void setLoadShed_ManRestartRequired_enabled(boolean anOn) { setConfigBit(kManualRestartRequired, anOn); }
    public boolean isRunTimeRemaining_enabled() { return configBit(kRuntimeRemaining); }
    public boolean isLoadThreshold_enabled() { return configBit(kLoadThreshold); }
    public boolean isTimeOnBattery_enabled() { return configBit(kTimeOnbattery); }
    public void setRunTimeRemaining_enabled(boolean anOn) { setConfigBit(kRuntimeRemaining, anOn); }
    public void setLoadThreshold_enabled(boolean anOn) { setConfigBit(kLoadThreshold, anOn); }
    public void setTimeOnBattery_enabled(boolean anOn) { setConfigBit(kTimeOnbattery, anOn); }
    public boolean isLoadShedding_supported() { return supported(kLoadShedConfig); }

    public void setLoadShedTimeOnBatterySetting(int aSeconds) { set(kLoadShedTimeOnBattery, aSeconds); }
    public int getLoadShedTimeOnBatterySetting() { return get(kLoadShedTimeOnBattery); }
    public int getMinLoadShedTimeOnBattery() { return min(kLoadShedTimeOnBattery); }
    public int getMaxLoadShedTimeOnBattery() { return max(kLoadShedTimeOnBattery); }
    public void setLoadShedRunTimeRemainingSetting(int aSeconds) { set(kLoadShedRuntime, aSeconds); }
    public int getLoadShedRunTimeRemainingSetting() { return get(kLoadShedRuntime); }
    public int getMinLoadShedRunTimeRemaining() { return min(kLoadShedRuntime); }
    public int getMaxLoadShedRunTimeRemaining() { return max(kLoadShedRuntime); }
    public boolean isLoadShedThreshold_Pct_supported() { return supported(kLoadShedThreshold); }
    public void setLoadShedThreshold_Pct(int aPct) { set(kLoadShedThreshold, aPct); }
    public int getLoadShedThreshold_Pct() { return get(kLoadShedThreshold); }
    public int getMinLoadShedThreshold_Pct() { return min(kLoadShedThreshold); }
    public int getMaxLoadShedThreshold_Pct() { return max(kLoadShedThreshold); }
    public boolean isLoadRestartThreshold_supported() { return supported(kLoadRestartThreshold); }
    public void setLoadRestartThreshold(int aPct) { set(kLoadRestartThreshold, aPct); }
    public int getLoadRestartThreshold() { return get(kLoadRestartThreshold); }
    public int getMinLoadRestartThreshold_Pct() { return min(kLoadRestartThreshold); }
    public int getMaxLoadRestartThreshold_Pct() { return max(kLoadRestartThreshold); }

    /**
     * A value stored by the setter below wins over the UPS's range; only while none is stored is
     * the device asked.
     */
    public int getMinTurnOffCountdownSetting() { return theMinTurnOff != null ? theMinTurnOff : min(kTurnOffSetting); }
    public int getMaxTurnOffCountdownSetting() { return theMaxTurnOff != null ? theMaxTurnOff : max(kTurnOffSetting); }
    public void setMinTurnOffCountdownSetting(int aValue) { theMinTurnOff = aValue; }
    public void setMaxTurnOffCountdownSetting(int aValue) { theMaxTurnOff = aValue; }
    public int getMinStayOffCountdownSetting() { return min(kStayOffSetting); }
    public int getMaxStayOffCountdownSetting() { return max(kStayOffSetting); }
    public int getMinTurnOnCountdownSetting() { return min(kTurnOnSetting); }
    public int getMaxTurnOnCountdownSetting() { return max(kTurnOnSetting); }
    public int getMinMinimumReturnRuntimeSetting() { return min(kMinReturnRuntime); }
    public int getMaxMinimumReturnRuntimeSetting() { return max(kMinReturnRuntime); }
    public int getMinTurnOffCountdown() { return min(kTurnOffCountdown); }
    public int getMaxTurnOffCountdown() { return max(kTurnOffCountdown); }
    public int getMinStayOffCountdown() { return min(kStayOffCountdown); }
    public int getMaxStayOffCountdown() { return max(kStayOffCountdown); }
    public int getMinTurnOnCountdown() { return min(kTurnOnCountdown); }
    public int getMaxTurnOnCountdown() { return max(kTurnOnCountdown); }
    public boolean isMinimumReturnRuntimeSupported() { return supported(kMinReturnRuntime); }

    public boolean isMainOutlet() { return theIndex == 0; }
    /**
     * These marks are agent-side state held only in this object; changing them writes nothing to
     * the UPS.
     */
    public boolean isTargetOutlet() { return theIsTarget; }
    public void setTargetOutlet(boolean anIsTarget) { theIsTarget = anIsTarget; }
    public boolean ispcbeOutlet() { return theIsPCBEOutlet; }
    public void setPCBEOutlet(boolean anIsPCBEOutlet) { theIsPCBEOutlet = anIsPCBEOutlet; }
    public boolean isManualTurnOn() { return theIsManualTurnOn; }
    public void setManualTurnOn(boolean aManualTurnOn) { theIsManualTurnOn = aManualTurnOn; }
    public void setOutletGroupShutdownIssuedByPCBE(boolean anIssued) { theShutdownIssuedByPCBE = anIssued; }
    public boolean isOutletGroupShutdownIssuedByPCBE() { return theShutdownIssuedByPCBE; }

    public int getOutletStatus() { return get(kStatus); }

    public ArrayList<OutletStatusBF_bit> getOutletStatusAsEnumArrayList() {
        // Each call reads the status bitfield afresh from the UPS before splitting it into bit
        // constants.
        return OutletStatusBF_bit.getEnumConstArray(getOutletStatus());
    }

    public String[] getDescribedOutletStatus() {
        // Names keep the order of the bit list, one entry per set bit.
        ArrayList<OutletStatusBF_bit> bits = getOutletStatusAsEnumArrayList();
        String[] names = new String[bits.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = bits.get(i).getName();
        }
        return names;
    }

    /** MOG for the main group, SOG1.. for the switched groups. */
    public String getOutletLabel() { return getOutletGroup().name(); }

    public String getOutletName() {
        // A name read from the UPS is trimmed; only when none can be read does the group label
        // stand in, for example SOG1.
        String name = readString(fqun(kName));
        return name == null ? getOutletLabel() : name.trim();
    }

    public void setOutletName(String aName) {
        try {
            writeData(fqun(kName), aName);
        } catch (DataModelException e) {
            // A rejected name is only logged, as in set().
            logger.error("Outlet group {} name not set: {}", theIndex, e.getMessage());
        }
    }

    public boolean isOutletNameSupported() { return supported(kName); }
    public int getMaxNameLength() { return theMaxNameLength; }
    public void setMaxNameLength(int aLength) { theMaxNameLength = aLength; }

    private static List<Integer> orEmpty(List<Integer> aList) {
        // A null list yields a new empty list on every call, so changes to that list are not kept;
        // a stored list is returned as the same object the setter received.
        return aList == null ? new ArrayList<Integer>() : aList;
    }

    public void setAllowedTurnOffCountdownSettings(List<Integer> someValues) { theAllowedTurnOff = someValues; }
    public List<Integer> getAllowedTurnOffCountdownSettings() { return orEmpty(theAllowedTurnOff); }
    /**
     * Discrete only when a non-empty allowed list was given; otherwise callers use the min/max
     * range.
     */
    public boolean isTurnOffCountdownSettingDiscrete() { return theAllowedTurnOff != null && !theAllowedTurnOff.isEmpty(); }
    public void setAllowedTurnOnCountdownSettings(List<Integer> someValues) { theAllowedTurnOn = someValues; }
    public List<Integer> getAllowedTurnOnCountdownSettings() { return orEmpty(theAllowedTurnOn); }
    public void setAllowedMinimumReturnSettings(List<Integer> someValues) { theAllowedMinimumReturn = someValues; }
    public List<Integer> getAllowedMinimumReturnSettings() { return orEmpty(theAllowedMinimumReturn); }
}
