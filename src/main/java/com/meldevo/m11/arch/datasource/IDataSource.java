package com.meldevo.m11.arch.datasource;

import java.util.Enumeration;

import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.arch.ObjectId;

/**
 * A source of values addressed by ObjectId; registered on the data bus for the OIDs it supports.
 */
public interface IDataSource
{
	/**
	 * An unknown OID throws; a known one may still answer with an error flag in GetResult.
	 */
	public GetResult get(ObjectId inOid) throws InvalidObjectIdException, CommunicationException;

	public GetResult get(ObjectId inOid, int inGetType) throws InvalidObjectIdException, CommunicationException;

	public GetResult get(ObjectId inOid, Object inObject) throws InvalidObjectIdException, InvalidValueException, CommunicationException;

	public SetResult set(ObjectId inOid, Object inValue) throws InvalidValueException, InvalidObjectIdException, CommunicationException;

	/**
	 * The OIDs this source answers; the bus routes only these to it.
	 */
	public Enumeration getSupportedOids();
}
