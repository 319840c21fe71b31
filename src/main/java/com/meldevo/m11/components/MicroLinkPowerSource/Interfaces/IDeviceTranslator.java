package com.meldevo.m11.components.MicroLinkPowerSource.Interfaces;

/** OID-level access to the device: the range a setting accepts. */
public interface IDeviceTranslator {

    /** @return {min, max} as Integer[] or Double[], or null if the device has no range for the OID. */
    Object queryRange(String anOid) throws Exception;
}
