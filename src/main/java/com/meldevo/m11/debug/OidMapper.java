/*
 * Converts an object id into text for log output.
 */
package com.meldevo.m11.debug;

import com.meldevo.m11.arch.ObjectId;

import java.util.HashMap;

class OidMapper {

    private static HashMap theOidTable = new HashMap();

    public static void prepareOidTable()
    {

    }

    static String translate(ObjectId anOid)
    {
        String ret_val;

        // A null id becomes the text "null" instead of throwing, so callers may pass a missing id.
        if (anOid == null) {
            ret_val = "null";
        } else {
            ret_val = anOid.toString();
        }

        return ret_val;
    }

}
