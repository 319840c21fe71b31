package com.meldevo.m11.arch.datasource;

/**
 * A component that reads values from the data bus.
 */
public interface IDataConsumer
{
	/**
	 * Called during wiring with the data bus as the source.
	 */
	public void setDataSource(IDataSource inSource);
}
