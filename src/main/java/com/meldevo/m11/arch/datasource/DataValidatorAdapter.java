/*
 * A validator that accepts every value: validate returns true for any oid and data, and
 * getValidatedOids lists one oid built from an empty string, in a fresh Vector on each call.
 */
package com.meldevo.m11.arch.datasource;

import com.meldevo.m11.arch.ObjectId;

import java.util.Enumeration;
import java.util.Vector;

public class DataValidatorAdapter implements IDataValidator
{
	//-------------------------------------------------------------------------------------
	public boolean validate(ObjectId inOid, Object inData)
	{
		return true;
	}

	//-------------------------------------------------------------------------------------
	public Enumeration getValidatedOids()
	{
		Vector oidVector = new Vector();
		oidVector.addElement(new ObjectId(""));
		return oidVector.elements();
	}
}
