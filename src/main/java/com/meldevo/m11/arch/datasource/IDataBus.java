package com.meldevo.m11.arch.datasource;

import com.meldevo.m11.arch.RegistrationException;

/**
 * Routes gets and sets to the data source registered for the OID.
 */
public interface IDataBus extends IDataSource
{
	/**
	 * The bus routes to a source the OIDs it lists in getSupportedOids.
	 */
	public void registerDataSource(IDataSource inSource) throws RegistrationException;

	/**
	 * Throws RegistrationException with reason kNotFound when the source was never registered.
	 */
	public void unRegisterDataSource(IDataSource inSource) throws RegistrationException;

	public void registerDataValidator(IDataValidator inValidator) throws RegistrationException;

	public void unRegisterDataValidator(IDataValidator inValidator) throws RegistrationException;
}
