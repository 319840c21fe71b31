package com.meldevo.datamodel;

/**
 * A shutdown request was refused because of the outlets' delays.
 */
public class OutletDelayException extends DataModelException
{
    private static final long serialVersionUID = 1L;

    /**
     * There is only a message constructor, so every refusal carries text and no cause.
     */
    public OutletDelayException(String aMessage)
    {
        super(aMessage);
    }
}
