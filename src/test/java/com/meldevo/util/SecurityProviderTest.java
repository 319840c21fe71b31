/*
 * Checks that SecurityProvider seals a string into m11.cfg under a key file named by the
 * m11.keyFile property. init creates that file. The stored value starts with "sealed:" and lacks
 * the plain text, reading it back gives the original, a missing entry gives null, and switching
 * the property to another key file makes reading throw. The property's value from before the test
 * is put back after each test.
 */
package com.meldevo.util;

import static org.junit.jupiter.api.Assertions.*;

import com.meldevo.m11.arch.component.ComponentID;
import com.meldevo.m11.arch.storage.HashPermanentStorage;
import com.meldevo.m11.components.SMTPMailer.SMTPMailerComponent;

import java.io.File;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SecurityProviderTest
{
    @TempDir
    File dir;

    /**
     * Captured when the test instance is built, before the test changes the property.
     */
    private final String theKeyFile = System.getProperty("m11.keyFile");

    @AfterEach
    void restoreKeyFile()
    {
        // Clearing the property when it was unset, rather than setting it, leaves later tests with
        // the JVM's original state.
        if (theKeyFile == null) System.clearProperty("m11.keyFile"); else System.setProperty("m11.keyFile", theKeyFile);
    }

    private HashPermanentStorage storage()
    {
        // Each call opens a new HashPermanentStorage on the same two files, so writes and later
        // reads go through separate instances.
        return new HashPermanentStorage(new File(dir, "m11.cfg").getPath(), new File(dir, "m11.bak").getPath());
    }

    @Test
    void sealedSecretRoundTripsThroughM11CfgUnderTheInstallKey() throws Exception
    {
        System.setProperty("m11.keyFile", new File(dir, "m11.key").getPath());
        // init is called with a null storage, and the key file must exist afterwards.
        assertTrue(SecurityProvider.init(null), "init without a storage, as PicardApplication may call it");
        assertTrue(new File(dir, "m11.key").isFile());
        ComponentID smtp = SMTPMailerComponent.kComponentId;

        SecurityProvider.setSealedString(storage(), smtp, "SmtpServerPassword", "s3cret!", false);
        String stored = (String) storage().readData(smtp, "SmtpServerPassword");
        assertTrue(stored.startsWith("sealed:") && !stored.contains("s3cret"), stored);
        assertEquals("s3cret!", SecurityProvider.getSealedString(storage(), smtp, "SmtpServerPassword", false));
        assertNull(SecurityProvider.getSealedString(storage(), smtp, "Missing", false));

        // The property now names a different key file, and reading the value sealed under the
        // first key must throw.
        System.setProperty("m11.keyFile", new File(dir, "other.key").getPath());
        assertThrows(Exception.class, () -> SecurityProvider.getSealedString(storage(), smtp, "SmtpServerPassword", false),
                "another install's key cannot open it");
    }
}
