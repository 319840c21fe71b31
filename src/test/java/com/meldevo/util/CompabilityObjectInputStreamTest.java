/*
 * Serializes a Hashtable holding one Setting under the key Old.setting, then rewrites the
 * serialVersionUID in the byte stream so the descriptor claims version 1 while the loaded class
 * declares 2. A plain ObjectInputStream refuses the resulting m11.cfg with InvalidClassException.
 * M11Edit reads the same file and returns the Setting with its fields intact, looked up by
 * component and entry name.
 */
package com.meldevo.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Hashtable;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** An m11.cfg written by an older version of a stored class (another serialVersionUID) is still read, through M11Edit. */
class CompabilityObjectInputStreamTest
{
    static class Setting implements Serializable
    {
        /**
         * Set to 2 so it differs from the 1 that is written into the stream.
         */
        private static final long serialVersionUID = 2L;
        String name;
        int value;

        Setting(String aName, int aValue)
        {
            name = aName;
            value = aValue;
        }
    }

    @TempDir
    File dir;

    @Test
    void entryOfAnOlderClassVersionIsRead() throws Exception
    {
        Hashtable<String, Object> table = new Hashtable<>();
        // The key joins the component and entry names with a dot, matching readData("Old",
        // "setting") below.
        table.put("Old.setting", new Setting("delay", 120));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(table);
        }
        byte[] data = bytes.toByteArray();
        // the class descriptor: name (modified UTF-8) then the 8-byte serialVersionUID; make it the old version's 1
        byte[] name = Setting.class.getName().getBytes(StandardCharsets.UTF_8);
        // The descriptor's 8-byte UID follows the class name directly, so at points at its first
        // byte. Serialization writes longs big-endian, so 2L is seven zero bytes followed by 2 at
        // at + 7.
        int at = indexOf(data, name) + name.length;
        // Confirms the search landed on the UID before changing it.
        assertEquals(2, data[at + 7]);
        data[at + 7] = 1;
        File cfg = new File(dir, "m11.cfg");
        Files.write(cfg.toPath(), data);

        // The unmodified JDK stream compares the two UIDs and rejects the file.
        assertThrows(InvalidClassException.class, () -> {
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(cfg))) {
                in.readObject();
            }
        });
        Setting read = (Setting) new M11Edit(cfg.getPath()).readData("Old", "setting");
        assertEquals("delay", read.name);
        assertEquals(120, read.value);
    }

    private static int indexOf(byte[] data, byte[] part)
    {
        // A plain forward search that returns the first match. In this stream, the class name
        // first appears in the Setting descriptor.
        outer:
        for (int i = 0; i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) continue outer;
            }
            return i;
        }
        throw new AssertionError("not found");
    }
}
