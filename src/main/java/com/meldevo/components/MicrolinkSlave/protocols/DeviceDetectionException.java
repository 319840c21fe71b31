/*
 * Checked exception for a failed device detection, carrying two values fixed at construction: a
 * retry flag and a failure cause that may be null.
 */
package com.meldevo.components.MicrolinkSlave.protocols;

/**
 * Detection failed; says whether to try again and why.
 */
public class DeviceDetectionException extends Exception
{
    private static final long serialVersionUID = 1L;

    private final boolean theRetryableFlag;
    private final Integer theFailureCause;

    public DeviceDetectionException(boolean retryable, Integer failureCause)
    {
        // The cause is concatenated into the message, so a null cause reads "cause null".
        super("device detection failed, cause " + failureCause);
        theRetryableFlag = retryable;
        theFailureCause = failureCause;
    }

    public boolean isDetectionRetryable()
    {
        return theRetryableFlag;
    }

    public Integer getDetectionFailureCause()
    {
        return theFailureCause;
    }
}
