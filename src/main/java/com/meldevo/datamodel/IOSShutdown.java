package com.meldevo.datamodel;

import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.VariableBinding;
import com.meldevo.m11.ds.services.commandExecution.CommandFile;

import java.util.ArrayList;
import java.util.Vector;

public interface IOSShutdown {

    static final String OS_SHUTDOWN_KEY = "osShutdown";

    /**
     * Values returned by getShutdownStatus, in order: not shutting down, shutting down, final shut
     * down.
     */
    static final int NOT_SHUTTING_DOWN = 0;
    static final int SHUTTING_DOWN = 1;
    static final int FINAL_SHUT_DOWN = 2;

    public int getMaxOSShutdownDelay() throws DataModelException;

    public int getMinOSShutdownDelay() throws DataModelException;

    /**
     * Returns the delay without the checked exception that the min, max and setter declare.
     */
    public int getOSShutdownDelay();

    public int getShutdownStatus() throws DataModelException;

    public void setOSShutdownDelay(int delay) throws DataModelException;

    public int getOSShutdownType();

    /**
     * Takes an int. The parameter name does not match the method's purpose.
     */
    public void setOSShutdownType(int delay);

    public boolean isShutdownUPSEnabled();

    /**
     * Takes a boxed Boolean while isShutdownUPSEnabled returns a primitive boolean.
     */
    public void setShutdownUPSEnabled(Boolean bool);

    boolean isOSHibernationSupported();

    int getOSShutdownDuration();

    void setOSShutdownDuration(int oss);

    void performShutdown();

    /**
     * Calculates the amount of time required for both OS and application shutdowns, including pre
     * command file delay.
     */
    int getTotalAppAndOSShutdownDuration();

    /**
     * Boxed, so it may be null where a primitive could not.
     */
    Integer getRuntimeRemainingShutdownThreshold();

    /**
     * Two overloads: one searches only the given triggered events, the other is chosen by the
     * includeAllTriggers flag.
     */
    CommandFile getLargestCommandFileDuration(Vector<ObjectId> triggeredEvents);

    CommandFile getLargestCommandFileDuration(boolean includeAllTriggers);

    /**
     * Calculates the amount of time required to run the largest command file. There is a minimum one
     * minute wait even if the duration field is capable of specifying less time than that.
     */
    int getLargestCommandFileDurationValue();

    ArrayList<VariableBinding> getShutdownTriggers();

    CommandFile getShutdownStartingCommandFile();

    CommandFile getCommandFile(ObjectId eventId);

    /**
     * Setter and getter for the shutdown-event command file duration, both as primitive int.
     */
    void setShutdownEventCmdFileDuration(int duration);

    int getShutdownEventCmdFileDuration();

    ISwitchedOutletGroup.OutletGroupCommand getUPSShutdownType();

}
