/*
 * Discovers the outlet groups the UPS describes, keeps one SwitchedOutletGroup per index across
 * calls, and sends on, off, shutdown, reboot and cancel commands to them. Every query goes through
 * groups(), which probes the device again and refreshes each group's PCBE, target and manual
 * turn-on flags from permanent storage, so changed settings take effect on the next call. A
 * command is one write to the outlet command usage that combines action bits, delay bits, one
 * target bit per group and the agent source bit. After a successful write, one outlet command
 * event is logged per group.
 */
package com.meldevo.m11.components.MicroLinkPowerSource.DataModels;

import com.meldevo.components.MicrolinkSlave.Device.Interfaces.IMicroLinkSlave;
import com.meldevo.datamodel.DataModelException;
import com.meldevo.datamodel.DataModelRegistry;
import com.meldevo.datamodel.IEventGenerator;
import com.meldevo.datamodel.IOutletCommandValidator;
import com.meldevo.datamodel.IOutletSystem;
import com.meldevo.datamodel.ISwitchedOutletGroup;
import com.meldevo.datamodel.ISwitchedOutletGroup.OutletGroupCommand;
import com.meldevo.datamodel.ISwitchedOutletGroup.OutletStatusBF_bit;
import com.meldevo.m11.arch.storage.IPermanentStorage;
import com.meldevo.util.IM11ConfigConstants;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

/**
 * The UPS's outlet groups (main outlet group 0, switched groups 1..) and the commands to them through the UPS's
 * OutletCommand_BF; the agent's choice of target and PCBE outlet groups lives in m11.cfg (IM11ConfigConstants keys of
 * the MicroLinkPowerSource component).
 */
public class OutletSystem extends AbstractXPathDataModel implements IOutletSystem {

    /**
     * Command word bits: the low byte holds the action and delay choices, kMOG and its left shifts
     * select groups, and send always adds kSourceAgent.
     */
    static final String kOutletCommand = "2:4.B5";
    static final int kCancel = 0x01;
    static final int kOn = 0x02;
    static final int kOff = 0x04;
    static final int kShutdown = 0x08;
    static final int kReboot = 0x10;
    static final int kUseOnDelay = 0x40;
    static final int kUseOffDelay = 0x80;
    static final int kMOG = 0x100;
    static final int kSourceAgent = 0x1000;
    /**
     * Discovery probes indices 0 through 9 at most.
     */
    static final int kMaxGroups = 10;
    private final IPermanentStorage thePermanentStorage;
    /**
     * Guarded by the lock of groups(). Keeping the objects means per-group state set through them,
     * such as the PCBE shutdown flag, survives rediscovery.
     */
    private final Map<Integer, SwitchedOutletGroup> theGroups = new TreeMap<Integer, SwitchedOutletGroup>();

    public OutletSystem(IMicroLinkSlave aSlave, IPermanentStorage aPermanentStorage) {
        super(aSlave);
        thePermanentStorage = aPermanentStorage;
    }

    // ---------------------------------------------------------------- m11.cfg

    private boolean flag(String aKey) {
        // A missing setting reads as false; only a case-insensitive "true" gives true.
        Object value = readSetting(thePermanentStorage, aKey);
        return value != null && Boolean.parseBoolean(value.toString());
    }

    /** An index list stored as "0,1,2" (or a Vector/List of Integers). */
    private ArrayList<Integer> indices(String aKey) {
        ArrayList<Integer> list = new ArrayList<Integer>();
        Object value = readSetting(thePermanentStorage, aKey);
        // Collection elements are parsed one by one after trimming. A string is split on runs of
        // commas, semicolons and spaces, so "0, 1;2" gives [0, 1, 2]. Empty tokens, such as the
        // one a leading comma leaves, are skipped, and a non-numeric token throws
        // NumberFormatException from Integer.valueOf. A missing setting gives an empty list.
        if (value instanceof java.util.Collection) {
            for (Object o : (java.util.Collection) value) {
                list.add(Integer.valueOf(o.toString().trim()));
            }
        } else if (value != null) {
            for (String s : value.toString().split("[,; ]+")) {
                if (!s.isEmpty()) {
                    list.add(Integer.valueOf(s));
                }
            }
        }
        return list;
    }

    // ---------------------------------------------------------------- groups

    /** The groups the UPS describes: MOG when it has an outlet command, SOGs while their status usage exists. */
    private synchronized ArrayList<ISwitchedOutletGroup> groups() {
        ArrayList<ISwitchedOutletGroup> list = new ArrayList<ISwitchedOutletGroup>();
        ArrayList<Integer> pcbe = indices(IM11ConfigConstants.kPCBEOutletKey);
        ArrayList<Integer> targets = indices(IM11ConfigConstants.kTargetOutletsKey);
        // Index 0 is present when the outlet command usage exists; when it is missing it is
        // skipped without ending the scan. For later indices, the first one whose status usage is
        // missing ends the scan. Groups must therefore be numbered without gaps: with status
        // usages only for 1 and 3, group 3 is never found.
        for (int i = 0; i < kMaxGroups; i++) {
            boolean present = i == 0 ? isOneDescriptorSupportedFQUN(kOutletCommand)
                : isOneDescriptorSupportedFQUN("2:4.3E[" + i + "]." + SwitchedOutletGroup.kStatus);
            if (!present) {
                if (i > 0) {
                    break;
                }
                continue;
            }
            // Reuses the cached object when the index was seen before and creates one only on
            // first discovery.
            SwitchedOutletGroup group = theGroups.get(i);
            if (group == null) {
                group = new SwitchedOutletGroup(getMicroLinkSlave(), i);
                theGroups.put(i, group);
            }
            // These flags are reassigned on every call, so a group removed from a setting loses
            // its flag at the next discovery.
            group.setPCBEOutlet(pcbe.contains(i));
            group.setTargetOutlet(targets.contains(i));
            group.setManualTurnOn(isManualTurnOn());
            list.add(group);
        }
        return list;
    }

    public ArrayList<ISwitchedOutletGroup> getAllOutletGroups() {
        return groups();
    }

    public ArrayList<ISwitchedOutletGroup> getAllSwitchedOutletGroups() {
        ArrayList<ISwitchedOutletGroup> list = groups();
        // groups() builds a new list on each call, so removing the main group here leaves the
        // cache untouched.
        list.removeIf(ISwitchedOutletGroup::isMainOutlet);
        return list;
    }

    public ArrayList<Integer> getAllOutletGroupIndices() {
        ArrayList<Integer> list = new ArrayList<Integer>();
        for (ISwitchedOutletGroup g : groups()) {
            list.add(g.getOutletGroupIndex());
        }
        return list;
    }

    /**
     * Returns null when the index is not among the discovered groups, including 0 on a UPS without
     * an outlet command usage.
     */
    public ISwitchedOutletGroup getOutletGroup(int anIndex) {
        for (ISwitchedOutletGroup g : groups()) {
            if (g.getOutletGroupIndex() == anIndex) {
                return g;
            }
        }
        return null;
    }

    public ISwitchedOutletGroup getOutletGroup(ISwitchedOutletGroup.OutletGroup anOutletGroup) {
        return getOutletGroup(anOutletGroup.getValue());
    }

    public ArrayList<ISwitchedOutletGroup> getOutletGroups(ArrayList<Integer> someIndices) {
        ArrayList<ISwitchedOutletGroup> list = new ArrayList<ISwitchedOutletGroup>();
        for (ISwitchedOutletGroup g : groups()) {
            if (someIndices != null && someIndices.contains(g.getOutletGroupIndex())) {
                list.add(g);
            }
        }
        return list;
    }

    public ISwitchedOutletGroup getMainOutletGroup() {
        return getOutletGroup(0);
    }

    public ISwitchedOutletGroup getDefaultPCBEOutletGroup() {
        return getMainOutletGroup();
    }

    /**
     * The first flagged group in index order wins. With none flagged, the main group is used,
     * which is null when the UPS has none.
     */
    public ISwitchedOutletGroup getPCBEOutletGroup() {
        for (ISwitchedOutletGroup g : groups()) {
            if (g.ispcbeOutlet()) {
                return g;
            }
        }
        return getDefaultPCBEOutletGroup();
    }

    /**
     * Compares against the configured PCBE indices, whether or not those groups were discovered.
     */
    public boolean containsPCBEOutletGroup(ArrayList<Integer> someIndices) {
        for (Integer i : indices(IM11ConfigConstants.kPCBEOutletKey)) {
            if (someIndices != null && someIndices.contains(i)) {
                return true;
            }
        }
        return false;
    }

    public boolean containsMainOutletGroup(ArrayList<Integer> someIndices) {
        return someIndices != null && someIndices.contains(0);
    }

    /**
     * Lists each requested index that discovery did not find, duplicates included: [0, 5, 5]
     * against groups 0 to 2 gives [5, 5].
     */
    public ArrayList<Integer> containsInvalidOutletGroup(ArrayList<Integer> someIndices) {
        ArrayList<Integer> invalid = new ArrayList<Integer>();
        ArrayList<Integer> valid = getAllOutletGroupIndices();
        for (Integer i : someIndices) {
            if (!valid.contains(i)) {
                invalid.add(i);
            }
        }
        return invalid;
    }

    public ArrayList<Integer> getTargetOutlets() {
        return indices(IM11ConfigConstants.kTargetOutletsKey);
    }

    public ArrayList<ISwitchedOutletGroup> getTargetOutletGroups() {
        return getOutletGroups(getTargetOutlets());
    }

    public IOutletCommandValidator getOutletCommandValidator() {
        return new IOutletCommandValidator() {
        };
    }

    public boolean isMainOutletGroup() {
        return getMainOutletGroup() != null;
    }

    public boolean isOutletGroupsSupported() {
        return !getAllSwitchedOutletGroups().isEmpty();
    }

    public boolean isOutletSetupSupported() {
        return isOutletGroupsSupported();
    }

    public boolean isLoadSheddingSupported() {
        for (ISwitchedOutletGroup g : getAllSwitchedOutletGroups()) {
            if (g.isLoadShedding_supported()) {
                return true;
            }
        }
        return false;
    }

    public boolean isLoadSheddingEnabled() {
        for (ISwitchedOutletGroup g : getAllSwitchedOutletGroups()) {
            if (g.isTimeOnBattery_enabled() || g.isRunTimeRemaining_enabled() || g.isLoadThreshold_enabled()) {
                return true;
            }
        }
        return false;
    }

    public boolean isRenamingOutletGroupsSupported() {
        for (ISwitchedOutletGroup g : groups()) {
            if (g.isOutletNameSupported()) {
                return true;
            }
        }
        return false;
    }

    public boolean isShowOutletCfgTooltips() {
        // Unlike flag, this treats a missing setting as true.
        Object value = readSetting(thePermanentStorage, IM11ConfigConstants.kShowOutletCfgTooltips);
        return value == null || Boolean.parseBoolean(value.toString());
    }

    public void setShowOutletCfgTooltips(boolean aShow) {
        writeSetting(thePermanentStorage, IM11ConfigConstants.kShowOutletCfgTooltips, aShow);
    }

    public boolean isManualTurnOn() {
        return flag(IM11ConfigConstants.kManualTurnOnKey);
    }

    public void setManualTurnOn(boolean aManualTurnOn) {
        writeSetting(thePermanentStorage, IM11ConfigConstants.kManualTurnOnKey, aManualTurnOn);
    }

    public void setOutletsHaveBeenConfigured() {
        writeSetting(thePermanentStorage, IM11ConfigConstants.kOutletGroupsConfiguredKey, Boolean.TRUE);
    }

    public boolean getOutletsHaveBeenConfigured() {
        return flag(IM11ConfigConstants.kOutletGroupsConfiguredKey);
    }

    /**
     * Only discovered groups among the indices are flagged; unknown indices are ignored.
     */
    public void setOutletGroupShutdownIssuedByPCBE(ArrayList<Integer> someIndices, boolean anIssued) {
        for (ISwitchedOutletGroup g : getOutletGroups(someIndices)) {
            g.setOutletGroupShutdownIssuedByPCBE(anIssued);
        }
    }

    /**
     * Either the shutdown process bit or the pending off delay bit is enough.
     */
    public boolean isOutletShuttingDown(long aState) {
        return OutletStatusBF_bit.isStatusbitSet(aState, OutletStatusBF_bit.PROCESS_SHUTDOWN)
            || OutletStatusBF_bit.isStatusbitSet(aState, OutletStatusBF_bit.PENDING_OFF_DELAY);
    }

    // ---------------------------------------------------------------- delays

    public int getMaxStayOffDelay(ArrayList<ISwitchedOutletGroup> someGroups) {
        // Starting at 0 means an empty list gives 0 and negative settings never lower the result.
        int max = 0;
        for (ISwitchedOutletGroup g : someGroups) {
            max = Math.max(max, g.getStayOffCountdownSetting());
        }
        return max;
    }

    public int getMaxSogTurnOffDelay() {
        return getMaxSogTurnOffDelay(getAllOutletGroupIndices());
    }

    public int getMaxSogTurnOffDelay(ArrayList<Integer> someIndices) {
        int max = 0;
        for (ISwitchedOutletGroup g : getOutletGroups(someIndices)) {
            // The main group is left out even when index 0 is passed in.
            if (!g.isMainOutlet()) {
                max = Math.max(max, g.getTurnOffCountdownSetting());
            }
        }
        return max;
    }

    /** Turn-off delay plus stay-off delay of the group, in seconds. */
    public int getTotalOffDelay(ISwitchedOutletGroup aGroup) throws DataModelException {
        // A null group, which is what getOutletGroup returns for an unknown index, is reported as
        // a DataModelException.
        if (aGroup == null) {
            throw new DataModelException("No such outlet group");
        }
        // Each part is clamped at 0 before adding, so a turn-off delay of 30 and a stay-off delay
        // of -1 give 30.
        return Math.max(aGroup.getTurnOffCountdownSetting(), 0) + Math.max(aGroup.getStayOffCountdownSetting(), 0);
    }

    public int getTotalOffDelay(ISwitchedOutletGroup.OutletGroup anOutletGroup) throws DataModelException {
        return getTotalOffDelay(getOutletGroup(anOutletGroup));
    }

    public int getMaxTotalOffDelay(ArrayList<Integer> someIndices) throws DataModelException {
        int max = 0;
        // An empty list, or one holding only unknown indices, gives 0.
        for (ISwitchedOutletGroup g : getOutletGroups(someIndices)) {
            max = Math.max(max, getTotalOffDelay(g));
        }
        return max;
    }

    // ---------------------------------------------------------------- commands

    /** The target bits of the groups: MOG 0x100, SOGn 0x200 << (n-1). */
    private static int targetBits(ArrayList<Integer> someIndices) {
        int bits = 0;
        for (Integer i : someIndices) {
            // Index 0 maps to kMOG and index n to kMOG << n, so SOG1 is 0x200 and SOG2 is 0x400,
            // and [0, 2] gives 0x500. A duplicate index sets the same bit again.
            bits |= (i == 0) ? kMOG : (kMOG << i);
        }
        return bits;
    }

    private void send(int aCommand, ArrayList<Integer> someIndices) throws DataModelException {
        // Refuses a null or empty index list before anything is written.
        if (someIndices == null || someIndices.isEmpty()) {
            throw new DataModelException("No outlet groups to command");
        }
        // For example, a delayed shutdown to SOG1 writes 0x08 | 0x80 | 0x40 | 0x200 | 0x1000 =
        // 0x12C8.
        writeData(kOutletCommand, aCommand | targetBits(someIndices) | kSourceAgent);
    }

    public ArrayList<Integer> removeTargetOutletsInInvalidState(OutletGroupCommand aCommand, ArrayList<Integer> someIndices) {
        ArrayList<Integer> valid = new ArrayList<Integer>();
        // Walks the discovered groups, so unknown indices drop out and the result follows index
        // order, not input order. On commands skip groups already on, and off, shutdown and reboot
        // commands skip groups already off.
        for (ISwitchedOutletGroup g : getOutletGroups(someIndices)) {
            int status = g.getOutletStatus();
            boolean on = OutletStatusBF_bit.isStatusbitSet(status, OutletStatusBF_bit.STATE_ON);
            boolean off = OutletStatusBF_bit.isStatusbitSet(status, OutletStatusBF_bit.STATE_OFF);
            if ((aCommand.isOnDelay() || aCommand.isOnImmediately()) && on) {
                continue;
            }
            if (aCommand.isOffShutdownRebootCommand() && off) {
                continue;
            }
            valid.add(g.getOutletGroupIndex());
        }
        return valid;
    }

    public void cancelCommand(ArrayList<Integer> someIndices) throws DataModelException {
        send(kCancel, someIndices);
    }

    public void issueCommandToTargetOutlets(OutletGroupCommand aCommand, ArrayList<Integer> someIndices) throws DataModelException {
        // Immediate commands carry no delay bits.
        int delayOn = aCommand.isImmediate() ? 0 : kUseOnDelay;
        int delayOff = aCommand.isImmediate() ? 0 : kUseOffDelay;
        int bits;
        if (aCommand.isCancelCommand()) {
            bits = kCancel;
        } else if (aCommand.isOnDelay() || aCommand.isOnImmediately()) {
            bits = kOn | delayOn;
        } else if (aCommand.isOffDelay() || aCommand.isOffImmediately()) {
            bits = kOff | delayOff;
        } else if (aCommand.isShutdownDelay() || aCommand.isShutdownImmediately()) {
            // Shutdown and reboot always add kUseOnDelay, even in their immediate forms; only the
            // off delay depends on isImmediate.
            bits = kShutdown | delayOff | kUseOnDelay;
        } else if (aCommand.isRebootDelay() || aCommand.isRebootImmediately()) {
            bits = kReboot | delayOff | kUseOnDelay;
        } else {
            // Any other command returns without writing anything or logging.
            return;
        }
        send(bits, someIndices);
        // Events are logged only after send returns, so a failed write logs nothing. Without a
        // registered event generator the command is still written, but unlogged.
        IEventGenerator events = (IEventGenerator) DataModelRegistry.getDataModel(IEventGenerator.class);
        if (events != null) {
            // Logs one event per discovered group among the indices.
            for (ISwitchedOutletGroup g : getOutletGroups(someIndices)) {
                events.logOutletGroupCommanded(aCommand, g.getOutletGroup());
            }
        }
    }

    private static OutletGroupCommand pick(boolean aDelay, OutletGroupCommand aDelayed, OutletGroupCommand anImmediate) {
        return aDelay ? aDelayed : anImmediate;
    }

    /** runCommandFiles: the command files run through the events the command causes; combine: one command for all. */
    public void rebootTargetOutlets(boolean aRunCommandFiles, boolean anApplyDelay, boolean aCombine, ArrayList<Integer> someIndices) throws DataModelException {
        // Only the delay flag decides the command: REBOOT_DELAY when it is true,
        // REBOOT_IMMEDIATELY otherwise.
        issueCommandToTargetOutlets(pick(anApplyDelay, OutletGroupCommand.REBOOT_DELAY, OutletGroupCommand.REBOOT_IMMEDIATELY), someIndices);
    }

    public void rebootTargetOutlets(boolean aRunCommandFiles, boolean anApplyDelay, boolean aCombine) throws DataModelException {
        // Overloads without indices command the target groups stored in the settings.
        rebootTargetOutlets(aRunCommandFiles, anApplyDelay, aCombine, getTargetOutlets());
    }

    public void shutdownTargetOutlets(boolean aRunCommandFiles, boolean anApplyDelays) throws DataModelException {
        shutdownTargetOutlets(aRunCommandFiles, anApplyDelays, getTargetOutlets());
    }

    public void shutdownTargetOutlets(boolean aRunCommandFiles, boolean anApplyDelays, ArrayList<Integer> someIndices) throws DataModelException {
        // The groups are flagged as shut down by PCBE before the write is attempted.
        setOutletGroupShutdownIssuedByPCBE(someIndices, true);
        issueCommandToTargetOutlets(pick(anApplyDelays, OutletGroupCommand.SHUTDOWN_DELAY, OutletGroupCommand.SHUTDOWN_IMMEDIATELY), someIndices);
    }

    public void turnOffTargetOutlets(boolean anApplyDelays) throws DataModelException {
        turnOffTargetOutlets(anApplyDelays, getTargetOutlets());
    }

    public void turnOffTargetOutlets(boolean anApplyDelays, ArrayList<Integer> someIndices) throws DataModelException {
        issueCommandToTargetOutlets(pick(anApplyDelays, OutletGroupCommand.OFF_DELAY, OutletGroupCommand.OFF_IMMEDIATELY), someIndices);
    }

    public void turnOnTargetOutlets(boolean aCombine, boolean anApplyDelay) throws DataModelException {
        turnOnTargetOutlets(aCombine, anApplyDelay, getTargetOutlets());
    }

    public void turnOnTargetOutlets(boolean aCombine, boolean anApplyDelay, ArrayList<Integer> someIndices) throws DataModelException {
        issueCommandToTargetOutlets(pick(anApplyDelay, OutletGroupCommand.ON_DELAY, OutletGroupCommand.ON_IMMEDIATELY), someIndices);
    }
}
