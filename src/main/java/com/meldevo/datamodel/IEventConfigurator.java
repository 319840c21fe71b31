/*
 * Gives access to the configured events and to string-keyed flex event descriptors, and lets the
 * data source be replaced.
 */
package com.meldevo.datamodel;

import com.meldevo.m11.arch.datasource.IDataSource;
import com.meldevo.m11.ds.services.picard.IFlexEventDescriptor;

import java.util.Hashtable;

public interface IEventConfigurator {

    IEventsConfigured getEventsConfigured();

    Hashtable<String, IFlexEventDescriptor> getFlexEventDescriptors();

    /**
     * Set data source.
     */
    void setDataSource(IDataSource newDataSource);
}
