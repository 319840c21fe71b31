package com.meldevo.components.MicrolinkSlave.Device.UsageObjects;

/**
 * Only a name (namespaces and collections in the master dictionary).
 */
public class UsageNameDescriptor extends AbstractMicroLinkUsageDescriptor
{
    /**
     * Adds no fields or methods to the base descriptor.
     */
    private static final long serialVersionUID = 1L;
}
