package com.meldevo.m11.components.MicroLinkPowerSource.Interfaces;

import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.datasource.GetResult;

/** The power source as its data objects see it. */
public interface IPowerSourceDataSource {

    /** Reads the value of an OID straight from the device or the settings, bypassing any cache. */
    GetResult getNonCached(ObjectId anOid) throws InvalidObjectIdException, CommunicationException;
}
