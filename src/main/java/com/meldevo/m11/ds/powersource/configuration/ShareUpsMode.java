/*
 * Turns a "Yes"/"No" text value into a flag, which toString writes back as "Yes" or "No".
 */
package com.meldevo.m11.ds.powersource.configuration;

import com.meldevo.m11.arch.ObjectId;

public class ShareUpsMode
{
	private static final String kUniqueOid			= "12";
	public static final ObjectId kOid				= new ObjectId( Group.kOid + "." + kUniqueOid );
	
	public static final String kEnabled = "Yes";	
	public static final String kDisabled = "No";	
	
	private boolean theEnabledFlag;
	
	public ShareUpsMode( String value )
	{
		// Only an exact, case-sensitive "Yes" enables; "yes", null or any other text disables, and
		// calling equals on the constant keeps null from throwing.
		if( kEnabled.equals( value ) )
		{
			theEnabledFlag = true;	
		}
		else
		{
			theEnabledFlag = false;	
		}
	}
	
	public boolean isEnabled()
	{
		return theEnabledFlag;
	}
	
	@Override
	public String toString( )
	{
		if( theEnabledFlag )
		{
			return kEnabled;
		}
		else
		{
			return kDisabled;	
		}
	}
}
