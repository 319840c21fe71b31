/*
 * Immutable IDeviceIdentity for one MicroLink UPS in which the serial number decides everything. A
 * non-null serial makes the UPS present, and any queried device or value present or supported,
 * while an EM UPS is never reported. The identity UID folds both strings' hash codes into one
 * long.
 */
package com.meldevo.components.MicrolinkSlave.protocols.microlink;

import com.meldevo.components.MicrolinkSlave.Interfaces.ICommParameters;
import com.meldevo.components.MicrolinkSlave.Interfaces.IDeviceIdentity;
import com.meldevo.components.MicrolinkSlave.stubs.ObjectId;

/**
 * Identity of a MicroLink UPS: serial number and model name.
 */
public class MicroLinkDeviceIdentity implements IDeviceIdentity
{
    private final ICommParameters theCommParameters;
    private final String theSerialNumber;
    private final String theModelName;

    public MicroLinkDeviceIdentity(ICommParameters commParameters, String serialNumber, String modelName)
    {
        theCommParameters = commParameters;
        theSerialNumber = serialNumber;
        theModelName = modelName;
    }

    @Override
    public boolean isUPSPresent()
    {
        // A null serial number means no UPS, even when a model name is set.
        return theSerialNumber != null;
    }

    @Override
    public boolean isEMUPSPresent()
    {
        return false;
    }

    @Override
    public boolean isDevicePresent(ObjectId device)
    {
        return isUPSPresent();
    }

    @Override
    public ICommParameters getCommParameters()
    {
        return theCommParameters;
    }

    @Override
    public String getUPSSerialNumber()
    {
        return theSerialNumber;
    }

    @Override
    public String getUPSModelName()
    {
        return theModelName;
    }

    @Override
    public boolean isValueSupported(ObjectId objectId)
    {
        return isUPSPresent();
    }

    @Override
    public long getUPSIdentityUID()
    {
        // The serial's hash goes to the upper 32 bits and the model's hash is XORed in. For
        // example, serial "A" (hash 65) with a null model gives 65 << 32 = 279172874240. A
        // negative model hash is sign-extended, so it also flips every upper bit. A null serial
        // gives 0 whatever the model.
        return (theSerialNumber == null) ? 0 : ((long) theSerialNumber.hashCode() << 32) ^ (theModelName == null ? 0 : theModelName.hashCode());
    }

    @Override
    public long getEMUPSIdentityUID()
    {
        return 0;
    }

    @Override
    public String toString()
    {
        return "MicroLinkDeviceIdentity: " + theModelName + " " + theSerialNumber;
    }
}
