package com.meldevo.util.xml.Offuscate;

import java.io.File;

import org.jdom.Document;
import org.jdom.input.SAXBuilder;

/**
 * Reads the MicroLink dictionary and series files. The files shipped here are plain XML,
 * so "decrypting" one is parsing it.
 */
public class XMLUtil
{
    public static Document decryptMicrolinkFile(String aPath) throws Exception
    {
        java.net.URL shipped = XMLUtil.class.getResource("/" + new File(aPath).getName());
        // The file at aPath wins. Failing that, a classpath resource with the same name is used.
        // If neither exists, parsing the missing file throws.
        return new File(aPath).exists() || shipped == null ? new SAXBuilder().build(new File(aPath)) : new SAXBuilder().build(shipped);
    }
}
