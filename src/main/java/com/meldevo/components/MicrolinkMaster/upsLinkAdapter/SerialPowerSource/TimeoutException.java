package com.meldevo.components.MicrolinkMaster.upsLinkAdapter.SerialPowerSource;

/** The UPS did not answer in time. */
public class TimeoutException extends Exception
{
    /**
     * Also thrown when the thread is interrupted while waiting for an answer.
     */
    public TimeoutException(String aMessage)
    {
        super(aMessage);
    }
}
