/*
 * Routes get and set requests for object ids to registered data sources, and runs each set value
 * past registered validators first. Registration walks the oid list of a source or validator and
 * files the object in an ObjectIdTree under every oid, while also recording each oid in a parallel
 * Vector. A request looks up its source with findClosestMatch on that tree and forwards the call
 * unchanged; the validators for set come from findAllMatches. DataBus itself implements
 * IDataSource, so it can be passed wherever a data source is expected.
 */
package com.meldevo.m11.arch.datasource;

import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.ObjectIdTree;
import com.meldevo.m11.arch.RegistrationException;

import java.util.Enumeration;
import java.util.Vector;

public class DataBus
	implements IDataBus, IDataSource
{
	/** Default constructor. Creates the data source and
		data validator trees and the vectors holding the
		registered oids.
	 */
	public DataBus()
	{
		theDataSources = new ObjectIdTree();
		theSupportedOids = new Vector();
		theDataValidators = new ObjectIdTree();
		theValidatedOids = new Vector();
	}

	//-------------------------------------------------------------------------------------
	// ------------------------- IDataBus implementation -----------------------------
	public void registerDataSource(IDataSource inDataSource)
		throws RegistrationException
	{
		// A null argument is ignored without raising RegistrationException; the same holds for the
		// other three registration methods.
		if (inDataSource != null)
		{
			Enumeration enuOids = inDataSource.getSupportedOids();
			while (enuOids.hasMoreElements())
			{
				ObjectId oid = (ObjectId) enuOids.nextElement();
				theDataSources.addNode(oid, inDataSource);
				// The Vector keeps duplicates, so an oid registered by two sources appears twice
				// in getSupportedOids.
				theSupportedOids.addElement(oid);
			}
		}
	}

	//-------------------------------------------------------------------------------------
	public void unRegisterDataSource(IDataSource inDataSource)
		throws RegistrationException
	{
		if (inDataSource != null)
		{
			Enumeration enuOids = inDataSource.getSupportedOids();
			while (enuOids.hasMoreElements())
			{
				ObjectId oid = (ObjectId) enuOids.nextElement();
				theDataSources.deleteNode(oid);
				// removeElement drops only the first matching entry from the vector.
				theSupportedOids.removeElement(oid);
			}
		}
	}

	//-------------------------------------------------------------------------------------
	public void registerDataValidator(IDataValidator inDataValidator)
		throws RegistrationException
	{
		if (inDataValidator != null)
		{
			Enumeration enuOids = inDataValidator.getValidatedOids();
			while (enuOids.hasMoreElements())
			{
				ObjectId oid = (ObjectId) enuOids.nextElement();
				theDataValidators.addNode(oid, inDataValidator);
				theValidatedOids.addElement(oid);
			}
		}
	}

	//-------------------------------------------------------------------------------------
	public void unRegisterDataValidator(IDataValidator inDataValidator)
		throws RegistrationException
	{
		if (inDataValidator != null)
		{
			Enumeration enuOids = inDataValidator.getValidatedOids();
			while (enuOids.hasMoreElements())
			{
				ObjectId oid = (ObjectId) enuOids.nextElement();
				theDataValidators.deleteNode(oid);
				theValidatedOids.removeElement(oid);
			}
		}
	}

	// ---------------------------- IDataSource implementation --------------------------

	public GetResult get(ObjectId inOid)
		throws InvalidObjectIdException, CommunicationException
	{
		GetResult result = null;

		// findSpecificDatasource returns null when nothing matches, and this becomes
		// InvalidObjectIdException; the two overloads below follow the same pattern and pass
		// inIndex or inParam through untouched.
		IDataSource dataSource = findSpecificDatasource(inOid);
		if (dataSource != null)
			result = dataSource.get(inOid);
		else
			throw new InvalidObjectIdException(2);

		return result;
	}

	//-------------------------------------------------------------------------------------
	public GetResult get(ObjectId inOid, int inIndex)
		throws InvalidObjectIdException, CommunicationException
	{
		GetResult result = null;

		IDataSource dataSource = findSpecificDatasource(inOid);
		if (dataSource != null)
			result = dataSource.get(inOid, inIndex);
		else
			throw new InvalidObjectIdException(2);

		return result;
	}

	//-------------------------------------------------------------------------------------
	public GetResult get(ObjectId inOid, Object inParam)
		throws InvalidObjectIdException, CommunicationException, InvalidValueException
	{
		GetResult result = null;

		IDataSource dataSource = findSpecificDatasource(inOid);
		if (dataSource != null)
			result = dataSource.get(inOid, inParam);
		else
			throw new InvalidObjectIdException(2);

		return result;
	}

	//-------------------------------------------------------------------------------------
	public SetResult set(ObjectId inOid, Object inValue)
		throws InvalidValueException, InvalidObjectIdException, CommunicationException
	{
		SetResult result = null;

		// Validators run before the data source is looked up, so a rejected value for an unknown
		// oid raises InvalidValueException, not InvalidObjectIdException.
		Enumeration allValidators = findDataValidators(inOid);
		boolean isDataValid = true;
		// The loop stops at the first validator that returns false; if no validator matches, the
		// value counts as valid and goes straight to the source.
		while (isDataValid && allValidators.hasMoreElements())
		{
			IDataValidator validator = (IDataValidator) allValidators.nextElement();
			if (! validator.validate(inOid, inValue))
				isDataValid = false;
		}

		if (isDataValid)
		{
			IDataSource dataSource = findSpecificDatasource(inOid);
			if (dataSource != null)
				result = dataSource.set(inOid, inValue);
			else 
				throw new InvalidObjectIdException(2);
		}
		else
			throw new InvalidValueException();

		return result;
	}

	//-------------------------------------------------------------------------------------
	public Enumeration getSupportedOids()
	{
		Enumeration result = null;

		// Returns the recorded source oids in registration order, one entry per registration.
		if (theDataSources != null)
			result = theSupportedOids.elements();
		else
			result = (new Vector(0,0)).elements();

		return result;
	}

	// ------------------------- private helper methods --------------------------------------



	//-------------------------------------------------------------------------------------
	private IDataSource findSpecificDatasource(ObjectId inOid)
	{
		IDataSource result = null;

		// find specified data source
		result = (IDataSource) (theDataSources.findClosestMatch(inOid));

		return result;
	}

	//-------------------------------------------------------------------------------------
	private Enumeration findDataValidators(ObjectId inOid)
	{
		Enumeration result = null;

		// The tree's answer is cast straight to Enumeration; set consumes it as a sequence of
		// IDataValidator objects.
		result = (Enumeration) (theDataValidators.findAllMatches(inOid));

		return result;
	}

	/** Trie used to store data source-oid pairs. Associated
		data source is retrieved from the trie using
		the longest-match technique.
	 */
	private ObjectIdTree theDataSources = null;
	/**
	 * Oids of registered sources in registration order; getSupportedOids reads from this, not from
	 * the trie.
	 */
	private Vector theSupportedOids = null;
	/**
	 * Validators filed by oid; set queries this through findDataValidators.
	 */
	private ObjectIdTree theDataValidators = null;
	private Vector theValidatedOids = null;
}
