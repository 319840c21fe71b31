package com.meldevo.m11.arch.datasource;

/**
 * The values a settable item accepts.
 */
public interface IAllowedValues
{
}
