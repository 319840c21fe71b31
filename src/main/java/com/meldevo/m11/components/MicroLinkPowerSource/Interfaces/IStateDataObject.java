package com.meldevo.m11.components.MicroLinkPowerSource.Interfaces;

import com.meldevo.m11.arch.ObjectId;

import java.util.Vector;

/** A data object that follows other values and answers with the events their change causes. */
public interface IStateDataObject extends IDataObject {

    /**
     * Returns the events the change causes; InternalTemp gives an empty vector, not null, when
     * there are none.
     */
    Vector dataChangeNotify(ObjectId anOid, Object aValue);
}
