/*
 * Deserializes objects whose stream serialVersionUID differs from the local class's by handing
 * back the local class descriptor, so they do not fail on the id mismatch. Classes that cannot be
 * loaded here keep the stream's descriptor.
 */
package com.meldevo.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * An ObjectInputStream that reads objects written by older versions of a class: when the
 * stream's serialVersionUID differs from the local class, the local class description is used.
 */
public class CompabilityObjectInputStream extends ObjectInputStream
{
    private static final Logger theLogger = LogManager.getLogger(CompabilityObjectInputStream.class);

    public CompabilityObjectInputStream(InputStream anInputStream) throws IOException
    {
        super(anInputStream);
    }

    @Override
    protected ObjectStreamClass readClassDescriptor() throws IOException, ClassNotFoundException
    {
        ObjectStreamClass streamDescriptor = super.readClassDescriptor();
        Class<?> localClass;
        try
        {
            // Passing false loads the class without running its static initializers, using this
            // class's own loader.
            localClass = Class.forName(streamDescriptor.getName(), false, getClass().getClassLoader());
        }
        catch (ClassNotFoundException e)
        {
            // The unknown class is left to the normal class resolution that deserialization does
            // later.
            return streamDescriptor;
        }
        // lookup gives null for a class that is not Serializable, and the stream descriptor is
        // then kept.
        ObjectStreamClass localDescriptor = ObjectStreamClass.lookup(localClass);
        if (localDescriptor != null && localDescriptor.getSerialVersionUID() != streamDescriptor.getSerialVersionUID())
        {
            theLogger.debug("readClassDescriptor() - {}: stream serialVersionUID {} differs from local {}, using local",
                    streamDescriptor.getName(), streamDescriptor.getSerialVersionUID(), localDescriptor.getSerialVersionUID());
            return localDescriptor;
        }
        return streamDescriptor;
    }
}
