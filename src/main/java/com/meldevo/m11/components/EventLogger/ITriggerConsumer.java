package com.meldevo.m11.components.EventLogger;

/**
 * The consumer of the event logger's Trigger: the command file runner's trigger callbacks.
 */
public interface ITriggerConsumer extends com.meldevo.m11.components.CommandFileRunner.ITriggerConsumer
{
}
