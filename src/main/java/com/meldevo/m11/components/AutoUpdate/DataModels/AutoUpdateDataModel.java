/*
 * Holds an update status string and reports it as up to date when the string is null or equals "No
 * Update Available", ignoring case.
 */
package com.meldevo.m11.components.AutoUpdate.DataModels;

import com.meldevo.datamodel.IAutoUpdate;

public class AutoUpdateDataModel implements IAutoUpdate
{
    private String theUpdateString = null;
    
    public AutoUpdateDataModel(String theString)
    {
        theUpdateString = theString;
    }
    
    @Override
    public String getAutoUpdateValue() 
    {
        return theUpdateString;
    }
    
    @Override
    public Boolean isUpToDate()
    {
        // Any other text counts as an update being available.
        return (theUpdateString == null || theUpdateString.equalsIgnoreCase("No Update Available"));
    }
    
}
