/*
 * Defines what each value served by the picard data source must answer: its value with or without
 * an extra argument, a write that reports through the given SetResult, and its availability,
 * allowed values and formatter.
 */
package com.meldevo.m11.components.picard;

import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.IFormatter;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.datasource.IAllowedValues;
import com.meldevo.m11.arch.datasource.IAvailability;
import com.meldevo.m11.arch.datasource.SetResult;

/**
 * One value served by the picard data source (DataSourceAdapter) under ds.services.picard.
 */
public interface IDataObject {

    Object getValue(ObjectId oid) throws CommunicationException;

    Object getValue(ObjectId oid, Object value) throws CommunicationException;

    /**
     * Reports the outcome by filling in the caller's result object instead of returning one.
     */
    void setValue(ObjectId oid, Object value, SetResult result) throws InvalidValueException, CommunicationException;

    IAvailability getAvailability(ObjectId oid);

    IAllowedValues getAllowedValues(ObjectId oid);

    IFormatter getFormatter(ObjectId oid);
}
