/*
 * Labels a log record kind. equals compares only the integer code, so two instances with the same
 * code but different names are equal, and toString returns the name.
 */
package com.meldevo.m11.debug;

public class LogRecordType {
    private int theRecordType;
    private String theRecordTypeName;
    
    LogRecordType(int aType, String aName) {
        theRecordType = aType;
        theRecordTypeName = aName;
    }
    
    public boolean equals(Object anObject) {
        boolean ret_val = false;
        if (anObject instanceof LogRecordType) {
            if (theRecordType == ((LogRecordType) anObject).theRecordType) {
                ret_val = true;
            }
        }
        return ret_val;
    }
    
    public String toString() {
        return theRecordTypeName;
    }
}
