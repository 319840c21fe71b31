package com.meldevo.m11.ds.services.picard;

/**
 * Describes a configurable (flex) event; the values of IEventConfigurator.getFlexEventDescriptors().
 */
public interface IFlexEventDescriptor
{
}
