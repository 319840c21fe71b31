package com.meldevo.components.MicrolinkSlave.Interfaces.UsageObjects;

/**
 * Description of a usage: name, access ("R", "W", "RW") and size in bytes.
 */
public interface IUsageDescriptor extends java.io.Serializable
{
    String getName();

    void setName(String name);

    /**
     * MicroLinkUsageData treats a null or empty access as writable.
     */
    String getAccess();

    void setAccess(String access);

    int getSize();
}
