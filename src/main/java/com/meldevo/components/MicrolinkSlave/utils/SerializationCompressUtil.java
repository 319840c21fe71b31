/*
 * Two inverse static helpers for compressed Java serialization. object2byteArray writes an object
 * through GZIP into memory, and byteArray2object reads such bytes back. ConfDatMaker uses the
 * first for the master dictionary entry.
 */
package com.meldevo.components.MicrolinkSlave.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Java serialization, GZIP-compressed: the form of the master dictionary inside conf.dat.
 */
public final class SerializationCompressUtil
{
    private SerializationCompressUtil()
    {
    }

    public static Object byteArray2object(byte[] bytes) throws IOException, ClassNotFoundException
    {
        try (ObjectInputStream in = new ObjectInputStream(new GZIPInputStream(new ByteArrayInputStream(bytes))))
        {
            // The result must be cast by the caller. Bytes not in this GZIP form, or a class
            // missing from the classpath, make the read throw.
            return in.readObject();
        }
    }

    public static byte[] object2byteArray(Serializable object) throws IOException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The bytes are taken only after the try block, because closing the streams finishes the
        // GZIP data. Taking them inside the block would return incomplete output.
        try (ObjectOutputStream out = new ObjectOutputStream(new GZIPOutputStream(bytes)))
        {
            out.writeObject(object);
        }
        return bytes.toByteArray();
    }
}
