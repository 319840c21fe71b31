/*
 * Accepts the details of get and set operations on an object id, with their results, through two
 * static hooks that return nothing.
 */
package com.meldevo.m11.debug;

import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.datasource.GetResult;
import com.meldevo.m11.arch.datasource.SetResult;

class ResultMonitor {

    public static void registerGetResult(Object anObject, ObjectId anOid, int aGetType, Object aValue, GetResult aGetResult)
    {

    }


    public static void registerSetResult(Object anObject, ObjectId anOid, Object aValue, SetResult aSetResult)
    {

    }
}
