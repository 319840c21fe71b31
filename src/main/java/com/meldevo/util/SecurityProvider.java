package com.meldevo.util;

import com.meldevo.m11.arch.component.ComponentID;
import com.meldevo.m11.arch.storage.IPermanentStorage;
import com.meldevo.m11.arch.storage.StorageEntryException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermissions;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Keeps secrets out of plain sight in the permanent storage (m11.cfg).
 * <ul>
 * <li>Sealed strings: AES-GCM with a random key made once per install and kept in its own
 * file (system property "m11.keyFile", default "m11.key" in the working folder, owner-only).
 * The stored value is "sealed:" + Base64(iv + cipher text).</li>
 * <li>User credentials: the user name and a salted PBKDF2 hash of the password
 * ("pbkdf2:" + iterations + ":" + Base64(salt) + ":" + Base64(hash)), under the component "Security".</li>
 * </ul>
 */
public class SecurityProvider
{
    /**
     * Through M11Edit these become the flat keys "Security.Username" and "Security.Credential".
     */
    public static final String kComponentId = "Security";
    public static final String kUsernameKey = "Username";
    public static final String kCredentialKey = "Credential";

    private static final String kKeyFileProperty = "m11.keyFile";
    private static final String kDefaultKeyFile = "m11.key";
    private static final String kDefaultStorageFile = "m11.cfg";
    private static final String kSealedPrefix = "sealed:";
    private static final String kHashPrefix = "pbkdf2";
    /**
     * unseal splits the stored bytes at this same 12-byte length.
     */
    private static final int kIvLength = 12;
    private static final int kTagBits = 128;
    private static final int kSaltLength = 16;
    /**
     * The count is written into each hash string, so every hash carries its own count.
     */
    private static final int kIterations = 65536;

    private static final SecureRandom theRandom = new SecureRandom();
    /**
     * Shared by all callers; the key and its path are guarded by the class lock through
     * synchronized getKey.
     */
    private static ISecureStorageLogger theLogger = new SecureStorageEmptyLogger();
    private static SecretKey theKey;
    private static Path theKeyPath;

    public static void setLogger(ISecureStorageLogger aLogger)
    {
        // Null restores the no-op logger, so calls never reach a null logger.
        theLogger = (aLogger == null) ? new SecureStorageEmptyLogger() : aLogger;
    }

    /**
     * Loads (or makes, on a new install) the sealing key. The storage may be null.
     *
     * @return true when sealing works
     */
    public static synchronized boolean init(IPermanentStorage aStorage)
    {
        try
        {
            // Creates the key file on the first run.
            getKey();
            // Sealing an empty string proves the cipher works with the loaded key before reporting
            // success.
            seal("");
            theLogger.logInfo("SecurityProvider initialised" + (aStorage == null ? " without a storage" : ""));
            return true;
        }
        catch (Exception e)
        {
            theLogger.logError("SecurityProvider init failed: " + e);
            return false;
        }
    }

    /**
     * Stores the user name and a salted hash of the password.
     */
    public static void setCredentials(ISecureStorage aStorage, String aUsername, String aCredential) throws Exception
    {
        if (aStorage == null || aUsername == null || aCredential == null)
        {
            throw new IllegalArgumentException("storage, username and credential are needed");
        }
        // Fresh salt on every call, so equal passwords give different stored strings.
        byte[] salt = new byte[kSaltLength];
        theRandom.nextBytes(salt);
        // E.g. "pbkdf2:65536:" + 24-char Base64 of the 16-byte salt + ":" + 44-char Base64 of the
        // 32-byte hash.
        String hash = kHashPrefix + ":" + kIterations + ":" + Base64.getEncoder().encodeToString(salt) + ":"
                + Base64.getEncoder().encodeToString(pbkdf2(aCredential, salt, kIterations));
        // Username goes first; if it fails, the hash is not written at all.
        if (!aStorage.writeData(kComponentId, kUsernameKey, aUsername)
                || !aStorage.writeData(kComponentId, kCredentialKey, hash))
        {
            throw new IOException("credentials could not be written to the storage");
        }
        theLogger.logInfo("credentials set");
    }

    /**
     * Makes the key file and the permanent storage file readable by their owner only (POSIX file systems).
     */
    public static void setLinuxPermissions() throws IOException
    {
        if (!FileSystems.getDefault().supportedFileAttributeViews().contains("posix"))
        {
            theLogger.logInfo("setLinuxPermissions: not a POSIX file system");
            return;
        }
        // Only the default m11.cfg in the working folder is covered; missing files are skipped.
        for (Path path : new Path[] { getKeyFile(), Paths.get(kDefaultStorageFile) })
        {
            if (Files.exists(path))
            {
                Files.setPosixFilePermissions(path, PosixFilePermissions.fromString("rw-------"));
                theLogger.logDebug("setLinuxPermissions: " + path);
            }
        }
    }

    /**
     * Reads a string stored with setSealedString (a plain, not sealed, value is returned as it is).
     *
     * @param aRequired when false, a missing entry gives null instead of an exception
     */
    public static String getSealedString(IPermanentStorage aStorage, ComponentID aComponentId, String aKey,
            boolean aRequired) throws Exception
    {
        Object value;
        try
        {
            // StorageEntryException is rethrown only when required; a null value returns null
            // either way.
            value = aStorage.readData(aComponentId, aKey);
        }
        catch (StorageEntryException e)
        {
            if (aRequired)
            {
                throw e;
            }
            return null;
        }
        if (value == null)
        {
            return null;
        }
        String text = value.toString();
        // The prefix marks sealed values, so plain values written earlier read back unchanged.
        return text.startsWith(kSealedPrefix) ? unseal(text.substring(kSealedPrefix.length())) : text;
    }

    /**
     * Stores a string sealed.
     *
     * @param aRequired when true a null or empty value is refused; when false a null value removes the entry
     */
    public static void setSealedString(IPermanentStorage aStorage, ComponentID aComponentId, String aKey,
            String aValue, boolean aRequired) throws Exception
    {
        // An empty value with aRequired false falls through and is sealed; only null removes the
        // entry.
        if (aValue == null || aValue.length() == 0)
        {
            if (aRequired)
            {
                throw new IllegalArgumentException("a value is needed for " + aKey);
            }
            if (aValue == null)
            {
                aStorage.removeData(aComponentId, aKey);
                return;
            }
        }
        // Stored value: "sealed:" + Base64 of 12-byte IV, cipher text and 16-byte tag.
        aStorage.writeData(aComponentId, aKey, kSealedPrefix + seal(aValue));
        // Logs only the entry name, not the value.
        theLogger.logDebug("sealed value written: " + aComponentId.getID() + "." + aKey);
    }

    private static String seal(String aText) throws GeneralSecurityException, IOException
    {
        byte[] iv = new byte[kIvLength];
        // New random IV on every seal; GCM must not reuse an IV under the same key.
        theRandom.nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, getKey(), new GCMParameterSpec(kTagBits, iv));
        byte[] sealed = cipher.doFinal(aText.getBytes(StandardCharsets.UTF_8));
        // Sealing "abc": 12 IV + 3 text + 16 tag = 31 bytes, giving 44 Base64 chars.
        byte[] all = new byte[iv.length + sealed.length];
        System.arraycopy(iv, 0, all, 0, iv.length);
        System.arraycopy(sealed, 0, all, iv.length, sealed.length);
        return Base64.getEncoder().encodeToString(all);
    }

    private static String unseal(String aSealed) throws GeneralSecurityException, IOException
    {
        byte[] all = Base64.getDecoder().decode(aSealed);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // The first 12 bytes are the IV; the rest is the cipher text followed by the tag.
        cipher.init(Cipher.DECRYPT_MODE, getKey(), new GCMParameterSpec(kTagBits, all, 0, kIvLength));
        // doFinal checks the tag, so altered data or another key throws instead of returning text.
        return new String(cipher.doFinal(all, kIvLength, all.length - kIvLength), StandardCharsets.UTF_8);
    }

    private static byte[] pbkdf2(String aPassword, byte[] aSalt, int anIterations) throws GeneralSecurityException
    {
        SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
        // 256 bits: 32 bytes per stored hash.
        return factory.generateSecret(new PBEKeySpec(aPassword.toCharArray(), aSalt, anIterations, 256)).getEncoded();
    }

    private static Path getKeyFile()
    {
        // The property is read on every call, so changing it switches the key file at the next
        // use.
        return Paths.get(System.getProperty(kKeyFileProperty, kDefaultKeyFile));
    }

    private static synchronized SecretKey getKey() throws IOException
    {
        Path keyFile = getKeyFile();
        // Reloads when the path changed or the file is gone; a vanished file means a new key, and
        // values sealed before no longer open.
        if (theKey == null || !keyFile.equals(theKeyPath) || !Files.exists(keyFile))
        {
            byte[] keyBytes;
            if (Files.exists(keyFile))
            {
                // The file holds Base64 text; trim tolerates a trailing newline.
                keyBytes = Base64.getDecoder().decode(new String(Files.readAllBytes(keyFile), StandardCharsets.US_ASCII).trim());
            }
            else
            {
                // 16 random bytes: an AES-128 key.
                keyBytes = new byte[16];
                theRandom.nextBytes(keyBytes);
                Files.write(keyFile, Base64.getEncoder().encode(keyBytes));
                if (FileSystems.getDefault().supportedFileAttributeViews().contains("posix"))
                {
                    // Owner-only on POSIX; elsewhere the file keeps default permissions.
                    Files.setPosixFilePermissions(keyFile, PosixFilePermissions.fromString("rw-------"));
                }
                theLogger.logInfo("new sealing key made: " + keyFile.toAbsolutePath());
            }
            theKey = new SecretKeySpec(keyBytes, "AES");
            theKeyPath = keyFile;
        }
        return theKey;
    }
}
