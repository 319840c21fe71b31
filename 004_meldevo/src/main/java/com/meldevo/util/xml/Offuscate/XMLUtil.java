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
        return new SAXBuilder().build(new File(aPath));
    }
}
