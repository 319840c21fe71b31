/*
 * Wraps a single good-or-bad line flag fixed at construction, alongside an object identifier with
 * suffix "15". Two instances count as equal when their flags match, and hashCode agrees with that.
 */
package com.meldevo.m11.ds.powersource.state;

import com.meldevo.m11.arch.ObjectId;

public class LineQuality {
	
	 //*********************************
    //Constants
    //*********************************
	 private static final String kUniqueOid  = "15"; 


    //*********************************
    //Object Id
    //*********************************
    public static final ObjectId kOid = new ObjectId (Group.kOid + "." + kUniqueOid);


    //*********************************
    //Attributes
    //*********************************
    private boolean theIsGoodFlag;


    //*********************************
    //Ctors
    //*********************************
    public LineQuality (boolean anIsGoodFlag) {

        // No setter exists, so the flag stays as given for the object's lifetime.
        theIsGoodFlag = anIsGoodFlag;
    }


    //*********************************
    //Getters
    //*********************************
    public boolean isGood () {

        return theIsGoodFlag;
    }


    //*********************************
    //class methods
    //*********************************
    public boolean equals (Object anObject) {

        // A null argument fails the instanceof test, so equals(null) returns false.
        boolean areEqual = false;

        if (anObject instanceof LineQuality) {

            LineQuality anotherState = (LineQuality) anObject;

            // Only the flag is compared; equality ignores the class-level identifier.
            if (theIsGoodFlag == anotherState.theIsGoodFlag){

                areEqual = true;
            }
        }

        return areEqual;
    }
	
	 /**
	  * Returns 1 for a good line and 0 otherwise, so equal objects always share a hash code.
	  */
	 public int hashCode() {

        int hashCode = 0;

        if (theIsGoodFlag) {
            hashCode = 1;
        }

        return hashCode;
    }


}
