/*
 * Loads ulDict XML into a map from "namespace:usageId" to the usage's XML element, then builds
 * typed Usage objects from it on demand. The parse methods can be called for several files, and a
 * key that appears again replaces the earlier element. Read failures are logged and added to the
 * caller's exception list instead of being thrown. createUsage finds the key from the FQUID, then
 * checks for the type elements in a fixed order: binary point integer, bit field, enumeration, and
 * otherwise string.
 */
package com.meldevo.components.MicrolinkMaster.data;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * The usage definitions of the MicroLink dictionaries (ulDict XML, the same form MasterDictionaryXmlParser reads):
 * namespace/idHex, usage/idHex, usage/name, usage/type/{binaryPointInteger|bitField|enumeration|string}.
 * A usage is keyed by namespace + its own id, e.g. "02:9F".
 */
public class DataDictionary
{
    private static final Logger theLogger = LogManager.getLogger(DataDictionary.class);

    /**
     * Both parts of each key are padded to at least two uppercase hex digits, with any bracketed
     * index removed.
     */
    private HashMap<String, Element> theUsages = new HashMap<String, Element>();

    public void parseDictionaryFile(String path, Vector<Exception> exceptions)
    {
        try
        {
            // Any exception from reading or building the XML is caught here, so a missing file
            // does not stop the other dictionary files from loading.
            parseDictionaryFile(new SAXBuilder().build(new File(path)), exceptions);
        }
        catch (Exception e)
        {
            theLogger.error("Cannot read dictionary " + path + ": " + e);
            exceptions.add(e);
        }
    }

    @SuppressWarnings("unchecked")
    public void parseDictionaryFile(Document document, Vector<Exception> exceptions)
    {
        for (Element ns : (List<Element>) document.getRootElement().getChildren("namespace"))
        {
            String nsId = pad(ns.getChildTextTrim("idHex"));
            for (Element usage : (List<Element>) ns.getChildren("usage"))
            {
                theUsages.put(nsId + ":" + pad(usage.getChildTextTrim("idHex")), usage);
            }
        }
        theLogger.debug("Dictionary holds " + theUsages.size() + " usages");
    }

    /** Creates the usage named by a master FQUID such as "02:04.05.9F", or throws if the dictionary lacks it. */
    public Usage createUsage(String fquid) throws Exception
    {
        // For "02:04.05.9F", the last dotted part is "9F" and the namespace is taken from the
        // first two characters, "02", giving the key "02:9F".
        String[] parts = fquid.split("[.]");
        String last = parts[parts.length - 1];
        String ns = fquid.substring(0, 2);
        int colon = last.indexOf(':');
        // When the last part has its own namespace, that one wins. For example,
        // "02:04.09.03:10[00].02:4A" has the last part "02:4A", which gives namespace "02" and id
        // "4A", so the key is "02:4A".
        if (colon > 0)
        {
            ns = last.substring(0, colon);
            last = last.substring(colon + 1);
        }
        String key = pad(ns) + ":" + pad(last);
        Element usage = theUsages.get(key);
        if (usage == null)
        {
            throw new Exception("Usage " + fquid + " (" + key + ") not in the dictionary");
        }
        Element type = usage.getChild("type");
        Element t;
        String name = usage.getChildTextTrim("name");
        if ((t = type.getChild("binaryPointInteger")) != null)
        {
            int size = Integer.parseInt(t.getChildTextTrim("size"));
            // Any mode text other than exactly "signed" gives an unsigned value.
            MicroLinkBinaryPointInteger bpi = new MicroLinkBinaryPointInteger(size, "signed".equals(t.getChildTextTrim("mode")));
            bpi.setBinaryPointInformation(intOf(t, "binPointLocation"), intOf(t, "displayDecPointLocation"));
            return new Usage(fquid, name, Usage.kTypeBinaryPointInteger, bpi, size);
        }
        if ((t = type.getChild("bitField")) != null)
        {
            // A bit field with no size or a size of 0 takes 2 bytes. intOf is called twice because
            // the first call only tests the value.
            int size = intOf(t, "size") > 0 ? intOf(t, "size") : 2;
            MicroLinkBitfield bf = new MicroLinkBitfield(size, Boolean.parseBoolean(t.getChildTextTrim("exclusive")));
            if (t.getChildTextTrim("mask") != null)
            {
                bf.setMaskHex(t.getChildTextTrim("mask"));
            }
            return new Usage(fquid, name, Usage.kTypeBitField, bf, size);
        }
        if ((t = type.getChild("enumeration")) != null)
        {
            int size = Integer.parseInt(t.getChildTextTrim("size"));
            MicroLinkEnum en = new MicroLinkEnum(size);
            Element range = t.getChild("enumRange");
            if (range != null)
            {
                en.addEnumRangeInfo(range.getChildTextTrim("enumStartIndex"), range.getChildTextTrim("enumEndIndex"), name);
            }
            return new Usage(fquid, name, Usage.kTypeEnumeration, en, size);
        }
        t = type.getChild("string");
        // Reached for a string and for any type element not matched above. With no string element
        // the width is 32 bytes.
        int size = t != null ? intOf(t, "maxSize") : 32;
        return new Usage(fquid, name, Usage.kTypeString, new MicroLinkString(size, null), size);
    }

    private static int intOf(Element e, String child)
    {
        String s = e.getChildTextTrim(child);
        // A missing or empty child counts as 0. Text that is not a decimal number throws
        // NumberFormatException.
        return s == null || s.isEmpty() ? 0 : Integer.parseInt(s);
    }

    private static String pad(String hex)
    {
        String s = hex.toUpperCase();
        int bracket = s.indexOf('[');
        if (bracket >= 0)
        {
            s = s.substring(0, bracket);
        }
        // "9f" becomes "9F", "a" becomes "0A", and "10[00]" becomes "10".
        return s.length() == 1 ? "0" + s : s;
    }
}
