package com.meldevo.components.MicrolinkSlave.Interfaces;

/**
 * A state value with its reason (communication state).
 */
public interface IReasonStateValue
{
    Integer getStateValue();

    Integer getReasonValue();

    /**
     * This overloads rather than overrides Object.equals, and it compares state and reason
     * together.
     */
    boolean equals(Integer stateValue, Integer reasonValue);
}
