package com.meldevo.datamodel;

import java.util.ArrayList;

public interface IOutletSystem {

    // Mapping keys
    public static final String OUTLET_SYSTEM_KEY = "outletSystem";

    /**
     * Index constants for the two delay kinds, turn off and stay off.
     */
    public static final int DELAY_NAME_TURN_OFF = 0;
    public static final int DELAY_NAME_STAY_OFF = 1;

    /**
     * Outlet groups are addressed by lists of Integer indices throughout this interface.
     */
    boolean containsPCBEOutletGroup(ArrayList<Integer> indices);

    /**
     * @return the immutable list of outlet groups
     */
    ArrayList<ISwitchedOutletGroup> getAllOutletGroups();

    /**
     * Returns the validator object used for outlet commands.
     */
    IOutletCommandValidator getOutletCommandValidator();

    /**
     * Look up a group by int index or by OutletGroup enum value.
     */
    ISwitchedOutletGroup getOutletGroup(int index);

    ISwitchedOutletGroup getOutletGroup(ISwitchedOutletGroup.OutletGroup outletGroup);

    ArrayList<ISwitchedOutletGroup> getOutletGroups(ArrayList<Integer> indices);

    /**
     * Separate from getDefaultPCBEOutletGroup below.
     */
    ISwitchedOutletGroup getPCBEOutletGroup();

    /**
     * @return indexes of selected outlet groups, if any
     */
    ArrayList<Integer> getTargetOutlets();

    /**
     * Detects invalid outlets.
     *
     * @param outletCommand
     * @param outletIndices
     * @return arraylist containing only the allowed groups
     */
    ArrayList<Integer> removeTargetOutletsInInvalidState(ISwitchedOutletGroup.OutletGroupCommand outletCommand,
            ArrayList<Integer> outletIndices);

    /**
     * @return Sorted List of target outlet groups in the command context.
     *         The list will exclude any OG whose target in an invalid state using state MIB table.
     */
    ArrayList<ISwitchedOutletGroup> getTargetOutletGroups();

    /**
     * Takes no argument, unlike containsMainOutletGroup, which checks a given index list.
     */
    boolean isMainOutletGroup();

    boolean isLoadSheddingSupported();

    boolean isOutletSetupSupported();

    /**
     * @return true if show tool tips enabled, false otherwise
     */
    boolean isShowOutletCfgTooltips();

    boolean isRenamingOutletGroupsSupported();

    /**
     * Sets show outlet configuration tool tips.
     *
     * @param showTooltips true shows tooltips, false hides tooltips
     */
    void setShowOutletCfgTooltips(boolean showTooltips);

    boolean isManualTurnOn();

    /**
     * Setter and getter pair for the manual turn-on flag.
     */
    void setManualTurnOn(boolean manualTurnOn);

    /**
     * Flips outlet configuration completed flag to true.
     */
    void setOutletsHaveBeenConfigured();

    /**
     * @return true if outlets have been configured. Returns false if outlets have never been
     *         configured.
     */
    boolean getOutletsHaveBeenConfigured();

    /**
     * Cancels a command to the selected outlets.
     *
     * @param indices indices of the outlet groups
     * @throws DataModelException
     */
    void cancelCommand(ArrayList<Integer> indices) throws DataModelException;

    /**
     * Issues the specified command to the target outlets.
     *
     * @param outletCommand active command
     * @throws DataModelException 
     */
    void issueCommandToTargetOutlets(ISwitchedOutletGroup.OutletGroupCommand outletCommand, ArrayList<Integer> indices) throws DataModelException;

    /**
     * Issues reboot command.
     * 
     * @param runCommandFiles TRUE to run OS shutdown command file for reboot, FALSE otherwise
     * @throws DataModelException 
     */
    void rebootTargetOutlets(boolean runCommandFiles, boolean applyDelay, boolean combine,
            ArrayList<Integer> indices) throws DataModelException;

    /**
     * Issues reboot command.
     * 
     * @throws DataModelException 
     */
    void rebootTargetOutlets(boolean runCommandFiles, boolean applyDelay, boolean combine) throws DataModelException;

    /**
     * Shutdown all target outlets
     *
     * @param runCmdFiles run the command files (false if battery test)
     * @param applyDelays apply the outlet group turn off delays?
     * @throws DataModelException 
     */
    void shutdownTargetOutlets(boolean runCmdFiles, boolean applyDelays)
            throws DataModelException;

    /**
     * Overload that targets explicit indices instead of the current target outlets. The turn off
     * and turn on pairs below follow the same pattern.
     */
    void shutdownTargetOutlets(boolean cmdFiles, boolean applyDelays,
            ArrayList<Integer> indices) throws DataModelException;

    /**
     * Turn Off selected outlet groups, e.g. for UPS testing and Main Outlet Group.
     *
     * @param applyDelays - logoff delays
     * @throws DataModelException 
     */
    void turnOffTargetOutlets(boolean applyDelays) throws DataModelException;

    void turnOffTargetOutlets(boolean applyDelays,
            ArrayList<Integer> indices) throws DataModelException;

    /**
     * Turn On selected outlet groups.
     *
     * @throws DataModelException 
     */
    void turnOnTargetOutlets(boolean combine, boolean applyDelay)
            throws DataModelException;

    /**
     * Boolean order is combine then applyDelay here. Reboot takes runCommandFiles, applyDelay,
     * combine, and turn off takes only applyDelays, so check the argument order when switching
     * between these calls.
     */
    void turnOnTargetOutlets(boolean combine, boolean applyDelay,
            ArrayList<Integer> indices) throws DataModelException;

    /**
     * @return the default PCBE outlet group
     */
    ISwitchedOutletGroup getDefaultPCBEOutletGroup();

    /**
     * Marks whether the shutdown of the specified outlet groups was issued by PCBE.
     *
     * @param indices indices of the outlet groups
     * @param issuedByPcbe true if the shutdown was issued by PCBE
     */
    void setOutletGroupShutdownIssuedByPCBE(ArrayList<Integer> indices,
            boolean issuedByPcbe);

    /**
     * Support flag for outlet groups, alongside the load shedding, outlet setup and renaming flags
     * above.
     */
    boolean isOutletGroupsSupported();

    /**
     * Takes a raw long state value rather than a group or an index.
     */
    boolean isOutletShuttingDown(long state);

    /**
     * @return immutable list of all the switch outlet groups
     */
    ArrayList<ISwitchedOutletGroup> getAllSwitchedOutletGroups();

    /**
     * @return maximum stay off delay of the switch outlet groups passed in
     */
    int getMaxStayOffDelay(ArrayList<ISwitchedOutletGroup> outletGroups);

    /**
     * Checks a given index list, unlike the no-argument isMainOutletGroup.
     */
    boolean containsMainOutletGroup(ArrayList<Integer> indices);

    /**
     * @return maximum switch outlet group turn off delay in seconds of all switched outlet groups
     */
    int getMaxSogTurnOffDelay();

    /**
     * @return the Main Outlet Group
     */
    ISwitchedOutletGroup getMainOutletGroup();

    /**
     * Despite the contains prefix, this returns a list of Integer rather than a boolean.
     */
    ArrayList<Integer> containsInvalidOutletGroup(ArrayList<Integer> indices);

    /**
     * @return Total Off Delay (turnOffDelay + turnOnDelay)
     */
    int getTotalOffDelay(ISwitchedOutletGroup.OutletGroup og) throws DataModelException;

    /**
     * @return maximum total off delay (turnOffDelay + turnOnDelay) of the switch outlet groups
     */
    int getMaxTotalOffDelay(ArrayList<Integer> indices) throws DataModelException;

    /**
     * @return Total Off Delay (turnOffDelay + turnOnDelay)
     */
    int getTotalOffDelay(ISwitchedOutletGroup og) throws DataModelException;

    /**
     * @return maximum off delay of selected switch outlet groups.
     */
    int getMaxSogTurnOffDelay(ArrayList<Integer> indices);

    /**
     * @return immutable list of all switched outlet group indices 
     */
    ArrayList<Integer> getAllOutletGroupIndices();

    /**
     * Separate from isLoadSheddingSupported: that flag covers support, this one covers whether
     * load shedding is enabled.
     */
    boolean isLoadSheddingEnabled();

}
