/*
 * Runs CredentialReset in a child JVM whose working folder is the temporary folder, each test
 * first writing a pcssconfig.ini with a [Credentials] pair. Agent.main prints reset=true or
 * reset=false and exits 0, reset asserts that exit code and returns the output, and ini and
 * storage read back what the child wrote to pcssconfig.ini and m11.cfg.
 */
package com.meldevo.m11.application;

import static org.junit.jupiter.api.Assertions.*;

import com.meldevo.m11.arch.component.ComponentID;
import com.meldevo.m11.arch.storage.HashPermanentStorage;
import com.meldevo.m11.arch.storage.StorageEntryException;
import com.meldevo.m11.components.http.PCBELoginService;
import com.meldevo.testutil.Program;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The credential reset at the agent's start: [Credentials] of pcssconfig.ini into m11.cfg (own JVM: the config service is a
 *  singleton over the working folder). */
class CredentialResetTest
{
    /**
     * Working folder of the child JVM: the relative file names in Agent.main resolve here.
     */
    @TempDir
    File dir;

    /** What PicardApplication does after opening m11.cfg. */
    public static class Agent
    {
        public static void main(String[] args)
        {
            boolean reset = CredentialReset.resetPassword("pcssconfig.ini", new HashPermanentStorage("m11.cfg", "m11.bak"));
            System.out.println("reset=" + reset);
            // Exits 0 whatever the result, so the exit code shows only that the reset ran; the
            // result is read from the printed line.
            System.exit(0);
        }
    }

    private Program reset(String user, String password) throws Exception
    {
        // The user and password go into the ini unescaped, between a [General] and an empty
        // [Errors] section.
        Files.writeString(new File(dir, "pcssconfig.ini").toPath(),
                "[General]\nUI_Language=en\n[Credentials]\nusername=" + user + "\npassword=" + password + "\n[Errors]\n");
        Program p = Program.run(dir, Agent.class.getName());
        assertEquals(0, p.exitCode, p.output);
        return p;
    }

    private String ini() throws Exception
    {
        return Files.readString(new File(dir, "pcssconfig.ini").toPath());
    }

    private HashPermanentStorage storage()
    {
        // A fresh instance each call, so it reads m11.cfg as the child left it on disk.
        return new HashPermanentStorage(new File(dir, "m11.cfg").getPath(), new File(dir, "m11.bak").getPath());
    }

    @Test
    void validPairIsStoredHashedAndTheSectionCleared() throws Exception
    {
        Program p = reset("operator1", "Secret#42");
        assertTrue(p.output.contains("reset=true"), p.output);
        ComponentID security = new ComponentID("Security");
        assertEquals("operator1", storage().readData(security, "Username"));
        String hash = (String) storage().readData(security, "Credential");
        // The stored credential carries the "pbkdf2:" prefix and never the plain password.
        assertTrue(hash.startsWith("pbkdf2:") && !hash.contains("Secret#42"), hash);
        // A non-null login result means the web log-on accepts the stored hash for the original
        // pair.
        assertNotNull(new PCBELoginService(storage()).login("operator1", "Secret#42", null), "the web log-on accepts the new pair");
        assertFalse(ini().contains("username") || ini().contains("Secret#42"), ini());
        assertFalse(ini().contains("credentials_error"), ini());
    }

    @Test
    void tooShortPasswordGivesCredentialsErrorAndStoresNothing() throws Exception
    {
        // "Ab#4" has 4 characters, which the reset refuses as too short.
        Program p = reset("operator1", "Ab#4");
        assertTrue(p.output.contains("reset=false"), p.output);
        assertTrue(ini().contains("credentials_error = Password reset was not successful"), ini());
        // Nothing was stored, so reading the username throws instead of returning a value.
        assertThrows(StorageEntryException.class, () -> storage().readData(new ComponentID("Security"), "Username"));
    }

    @Test
    void passwordHoldingTheUsernameOrShortUsernameIsRefused() throws Exception
    {
        // "xOPERATOR1#y" holds the username in another letter case and is still refused.
        reset("operator1", "xOPERATOR1#y");
        assertTrue(ini().contains("Username cannot be part of the password"), ini());
        // The second run rewrites the ini, so only the short-username error remains and no
        // password message is left.
        reset("op1", "Secret#42");
        assertTrue(ini().contains("credentials_error = Username reset was not successful"), ini());
        assertFalse(ini().contains("Password"), ini());
    }
}
