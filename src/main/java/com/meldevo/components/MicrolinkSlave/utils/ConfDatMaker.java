/*
 * Command-line tool that builds conf.dat. It parses the XML named by the first argument and puts
 * the compressed usage map under one key in a Hashtable. It then serializes the Hashtable to the
 * file named by the second argument and prints the entry count and dictionary version.
 */
package com.meldevo.components.MicrolinkSlave.utils;

import com.meldevo.components.MicrolinkSlave.Device.MasterDictionaryXmlParser;

import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Hashtable;

/**
 * Makes conf.dat from a master dictionary XML: a serialized Hashtable whose key
 * "MicroLinkPowerSource.MasterDictionary" holds the compressed map of MasterDictionaryXmlParser.
 * Usage: ConfDatMaker dictionary.xml conf.dat
 */
public final class ConfDatMaker
{
    /**
     * Private, so the class is only used through main.
     */
    private ConfDatMaker()
    {
    }

    public static void main(String[] args) throws Exception
    {
        // Both arguments are required: with fewer, the array access throws before anything is
        // written.
        MasterDictionaryXmlParser parser = new MasterDictionaryXmlParser(args[0]);
        if (parser.parse() == null)
        {
            // A null parse result stops the tool before the output file is created.
            throw new IllegalArgumentException("cannot parse " + args[0]);
        }
        Hashtable<String, Object> confDat = new Hashtable<String, Object>();
        // The key is the component id and the usage-map key joined by a dot. The map is copied
        // into a HashMap so that a Serializable type is compressed.
        confDat.put(MasterDictionaryXmlParser.kUsageMapComponentID + "." + MasterDictionaryXmlParser.kUsageMapKey,
            SerializationCompressUtil.object2byteArray(new HashMap<String, Serializable>(parser.getMasterUsageMap())));
        // try-with-resources closes the file even if writeObject fails.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(args[1])))
        {
            out.writeObject(confDat);
        }
        System.out.println(args[1] + ": " + parser.getMasterUsageMap().size() + " entries, version " + parser.getUlDictVersion());
    }
}
