package com.meldevo.m11.components.MicroLinkPowerSource.Interfaces;

import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.datasource.GetResult;
import com.meldevo.m11.components.MicroLinkPowerSource.Exceptions.NotInitializedException;

/** A data object whose value can be read: position 0 = value, 1 = availability. */
public interface IReadableDataObject extends IDataObject {

    /**
     * Position 0 is the value and 1 is its availability. Reading a value that is not yet known
     * throws NotInitializedException.
     */
    GetResult getData(ObjectId anOid, int aPosition) throws InvalidObjectIdException, NotInitializedException;
}
