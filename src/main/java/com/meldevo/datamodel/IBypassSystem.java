/*
 * Data-model view of UPS bypass: support flags for limit configuration and software bypass
 * commands, and upper and lower acceptable voltages. Each voltage comes with a setter that can
 * throw DataModelException, Double bounds and a units string. The interface also exposes the input
 * status checks and the two commands that move the output into or out of bypass.
 */
package com.meldevo.datamodel;

import java.util.Set;

public interface IBypassSystem {

    boolean isBypassLimitConfigurationSupported();

    boolean isSoftwareBypassCommandSupported();

    Integer getUpperAcceptableVoltage();
    void setUpperAcceptableVoltage( Integer upperAcceptableVoltage ) throws DataModelException;
    Double getUpperAcceptableVoltageMax();
    Double getUpperAcceptableVoltageMin();
    String getUpperAcceptableVoltageUnits();

    Integer getLowerAcceptableVoltage();
    void setLowerAcceptableVoltage( Integer lowerAcceptableVoltage ) throws DataModelException;
    Double getLowerAcceptableVoltageMax();
    Double getLowerAcceptableVoltageMin();
    String getLowerAcceptableVoltageUnits();

    /** The input (mains) status for the bypass, as a set of test result codes. */
    Set<Integer> getInputStatus();
    boolean isInputStatusAcceptable();

    void setOutputIntoBypass();
    void setOutputOutOfBypass();
}
