package com.meldevo.m11.components.MicroLinkPowerSource.Interfaces;

import com.meldevo.m11.arch.ObjectId;

import java.util.Enumeration;

/** A power-source data object: a named holder of one or more OIDs of the data bus. */
public interface IDataObject {

    String getDataObjectName();

    /**
     * True only for OIDs this object was built to hold.
     */
    boolean supportsOid(ObjectId anOid);

    Enumeration<ObjectId> getSupportedOids();
}
