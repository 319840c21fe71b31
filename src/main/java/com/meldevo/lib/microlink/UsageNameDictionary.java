package com.meldevo.lib.microlink;

import java.util.Map;

/**
 * Names of namespaces, collections and usages, keyed as in the master dictionary: "NN:__:NS", "NN:CC:C", "NN:UU:U"
 * (namespace and id as 2-digit upper-case hex).
 */
public class UsageNameDictionary
{
    private final Map<String, String> theNames;

    public UsageNameDictionary(Map<String, String> names)
    {
        theNames = names;
    }

    public String getNamespaceName(String namespaceId)
    {
        // For example, namespace "a" gives the key "0A:__:NS".
        return lookup(pad(namespaceId) + ":__:NS", namespaceId);
    }

    public String getCollectionName(String namespaceId, String collectionId)
    {
        return lookup(pad(namespaceId) + ":" + pad(collectionId) + ":C", collectionId);
    }

    public String getUsageName(String namespaceId, String usageId)
    {
        return lookup(pad(namespaceId) + ":" + pad(usageId) + ":U", usageId);
    }

    private String lookup(String key, String fallback)
    {
        String name = (theNames == null) ? null : theNames.get(key);
        // The raw id is returned when the map is null or the key is missing.
        return (name == null) ? fallback : name;
    }

    private static String pad(String id)
    {
        // Only 1-char ids are padded: "f" becomes "0F" and "1c" becomes "1C". A null id throws.
        return (id.length() == 1 ? "0" + id : id).toUpperCase();
    }
}
