/*
 * Pairs a state value with a reason value, either of which may be null, and compares two pairs by
 * content.
 */
package com.meldevo.components.MicrolinkSlave.protocols;

import com.meldevo.components.MicrolinkSlave.Interfaces.IReasonStateValue;

public class ReasonStateValue implements IReasonStateValue
{
	protected Integer theStateValue = null;
	protected Integer theReasonValue = null;
	
	public ReasonStateValue(Integer stateVal, Integer reasonVal)
	{
		theStateValue = stateVal;
		theReasonValue = reasonVal;
	}
	
	public Integer getStateValue()
	{
		return theStateValue;
	}
	public Integer getReasonValue()
	{
		return theReasonValue;
	}
	
	public boolean equals(Object o) {
		boolean res = false;
		
		if (o != null && ( o instanceof ReasonStateValue ) )
		{
			ReasonStateValue dest = (ReasonStateValue) o ;
			// Delegates to the two-argument form, which compares each part and allows for null:
			// (null, 3) matches (null, 3), but (1, null) does not match (1, 0).
			res = equals(dest.theStateValue, dest.theReasonValue);
		}
		return res;
	}
	
	/**
	 * Lets a caller test against raw values without building a second object.
	 */
	public boolean equals(Integer stateVal, Integer reasonVal)
	{
		boolean res = false;
		if (((theStateValue==null && stateVal==null)
				|| (theStateValue!=null && theStateValue.equals(stateVal)))
			&&
			((theReasonValue==null && reasonVal==null)
					|| (theReasonValue!=null && theReasonValue.equals(reasonVal)))
			)
		{
			res = true;
		}
		return res;
	}
	
	public String toString()
	{
		return "ReasonStateValue: State="+theStateValue+" Reason="+theReasonValue;  //$NON-NLS-1$ //$NON-NLS-2$
	}
}
