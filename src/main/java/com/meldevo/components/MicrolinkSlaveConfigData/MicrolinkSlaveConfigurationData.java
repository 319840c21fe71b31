/*
 * Supplies the settings of the component named MicroLinkPowerSource by reading keyed entries from
 * the injected permanent storage. Each reader substitutes a fixed fallback when its entry is
 * missing or has the wrong type. It also loads a serialized master dictionary from conf.dat,
 * looking on the classpath first and then in the working directory, unpacks the compressed map
 * stored inside it and logs its version and MD5 fingerprint. No state is cached between calls, so
 * every getter rereads storage or the file and the getters can be called in any order.
 */
package com.meldevo.components.MicrolinkSlaveConfigData;

import com.meldevo.components.MicrolinkSlave.utils.SerializationCompressUtil;
import com.meldevo.interfaces.IMicrolinkSlaveConfigData;
import com.meldevo.m11.arch.component.ComponentID;
import com.meldevo.m11.arch.storage.IPermanentStorage;
import com.meldevo.m11.arch.storage.StorageEntryException;
import com.meldevo.util.CompabilityObjectInputStream;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Hashtable;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MicrolinkSlaveConfigurationData implements IMicrolinkSlaveConfigData
{
    private static final Logger theLogger = LogManager
            .getLogger(MicrolinkSlaveConfigurationData.class);

    public static final String kProtocolIdKey = "ProtocolId";
    public static final String kSerialPortKey = "SerialPort";
    private static final String kMasterDictKey = "MicroLinkPowerSource.MasterDictionary";
    public static final String kDelayBetweenWriteAndReadKey = "DelayBetweenWriteAndRead";
    /**
     * Relative name: getResourceAsStream resolves it against this class's package, while the
     * FileInputStream fallback resolves it against the process working directory.
     */
    private static final String kMasterDictFile = "conf.dat";

    private IPermanentStorage thePermanentStorage;
    /**
     * Used only by the bypass-modifier reader; the other readers build an equal ComponentID from
     * the same name on each call.
     */
    private ComponentID theMicroLinkComponentId = new ComponentID(
            "MicroLinkPowerSource");
    private static final String kBypassCommandedKey = "LynxDSPBypassCommanded";
    private Integer delayBetweenWriteAndRead;

    /**
     * The storage is only held here; every getter queries it at call time, so a null store fails
     * only when a getter runs.
     */
    public MicrolinkSlaveConfigurationData(IPermanentStorage thePersStore)
    {
        thePermanentStorage = thePersStore;
    }

    @Override
    public Map<String, Serializable> getMicrolinkUsageMap()
    {
        // Rebuilds the map from the file on every call and returns null when any step of the load
        // fails, so callers must handle null.
        return getTheMicrolinkUsageMap();
    }

    @Override
    public int getProtocolID()
    {
        // Fallback used both when the entry is absent and when it holds a non-Integer; in the
        // second case an error is logged but 4 is still returned.
        int retValue = 4; // USB
        try
        {
            // Read the data from permanent storage
            Object microLinkProtocol = thePermanentStorage.readData(
                    new ComponentID("MicroLinkPowerSource"),
                    kProtocolIdKey);

            if (microLinkProtocol instanceof Integer)
            {
                retValue = ((Integer) microLinkProtocol).intValue();
                theLogger.debug("getProtocolID returns " + retValue);
            } else
            {
                theLogger
                        .error("Invalid ProtocolID type specified in m11.cfg.  It should be an integer.");
            }
        } catch (final StorageEntryException e)
        {
            // Could not read Communication Protocol from permanent Storage,
            // defaulting to USB
            theLogger
                    .info("Could not read Communication Protocol from permanent Storage, defaulting to USB");
        }

        return retValue;
    }

    @Override
    public String getPortName()
    {
        // The empty string is returned when the entry is missing or is not a String; a non-String
        // value is skipped without any log beyond the final debug line.
        String retValue = "";
        try
        {
            // Read the data from permanent storage
            Object microLinkProtocol = thePermanentStorage.readData(
                    new ComponentID("MicroLinkPowerSource"),
                    kSerialPortKey);

            if (microLinkProtocol instanceof String)
            {
                retValue = (String) microLinkProtocol;
            }
        } catch (final StorageEntryException e)
        {
            // Could not read Communication Port from permanent Storage
            theLogger.info("Could not read Communication Port from permanent Storage");
        }

        theLogger.debug("getPortName returns " + retValue);
        return retValue;
    }

    /**
     * gets lynx DSP commanded bypass modifier from permanent storage.
     *
     * @return the commanded bypass modifier, 0 if it could not be read
     */
    @Override
    public Integer getLynxDspCommandedBypassModifierfromPS()
    {
        // Returned only when the read throws; whatever readData returns otherwise is cast straight
        // to Integer and replaces this value.
        Integer lynxBypassModifier = 0;
        try
        {
            lynxBypassModifier = (Integer) thePermanentStorage.readData(
                    theMicroLinkComponentId, kBypassCommandedKey);
        } catch (final StorageEntryException e)
        {
            // retrieving from PS - If not able to retrieve, then a default
            // value will be returned
            theLogger
                    .debug("Unable to retrieve Lynx DSP Commanded Modifier from PS");
        }
        return lynxBypassModifier;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Serializable> getTheMicrolinkUsageMap()
    {
        Map<String, Serializable> messMap = null;
        Hashtable<String, Object> msgMasterDict = null;
        InputStream fStream = null;
        try
        {
            // Classpath lookup comes first, so a bundled conf.dat takes precedence over one in the
            // working directory.
            fStream = getClass().getResourceAsStream(kMasterDictFile);
            if (fStream == null)
            {
                // Throws FileNotFoundException when the file is absent; the outer catch logs it
                // and the method returns null.
                fStream = new FileInputStream(kMasterDictFile);
            }

            if (fStream != null)
            {
                ObjectInputStream ois = new CompabilityObjectInputStream(
                        fStream);
                // The top-level object is cast to Hashtable; any other type throws
                // ClassCastException, which the outer catch turns into a null result.
                msgMasterDict = (Hashtable<String, Object>) ois.readObject();
            } else
            {
                theLogger
                        .error("problem retrieving MasterDictionary - file not found");
            }

            if (msgMasterDict != null)
            {
                final Object dictorary = msgMasterDict.get(kMasterDictKey);
                // Only a byte array is accepted; a missing key yields null, which fails instanceof
                // and is reported as an incorrect format.
                if (dictorary instanceof byte[])
                {
                    messMap = (Map<String, Serializable>) SerializationCompressUtil
                            .byteArray2object((byte[]) dictorary);
                    // The fingerprint is computed over the stored byte array as read from the
                    // file, not over the decoded map.
                    theLogger.info(String.format("Version: %s(%s)",
                            getDictVersion(messMap), toHashString((byte[]) dictorary)));
                } else
                {
                    theLogger
                            .error("problem retrieving MasterDictionary - incorrect format");
                }
            }
        } catch (final Exception e)
        {
            theLogger.error("problem retrieving MasterDictionary", e);
        } finally
        {
            // Closes the underlying stream whether or not loading succeeded; an IOException from
            // close is swallowed so it cannot replace the returned result.
            try
            {
                if (fStream != null)
                {
                    fStream.close();
                }
            } catch (IOException ioe)
            {
            }
        }
        return messMap;
    }

    private static Object getDictVersion(Map<String, Serializable> dictionary)
    {
        // Reported when the map has no Version entry or its value is not a String; a Version entry
        // holding the String "23" yields "23".
        Object result = "< 22";
        Object obj = dictionary.get("Version");
        if (obj instanceof String)
        {
            result = (String) obj;
        }
        return result;
    }

    private static String toHashString(byte[] dictionary)
    {
        String result = "n/a";
        StringBuilder sb = null;

        try
        {
            // The 16-byte MD5 digest becomes a 32-character hex string that serves only as a
            // fingerprint in the log line.
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(dictionary);
            byte[] mdbytes = md.digest();

            //convert the byte to hex format
            sb = new StringBuilder();
            for (byte mdbyte : mdbytes)
            {
                // Two uppercase hex digits per byte; Formatter treats a negative byte as unsigned,
                // so (byte)0xAB gives "AB" and 0x0A gives "0A".
                sb.append(String.format("%1$02X", mdbyte));
            }
        } catch (NoSuchAlgorithmException ex)
        {
            theLogger.debug("Exception thrown during digest computation of MasterDictionary: " + ex);

        }

        // sb stays null only when MD5 is unavailable, and then "n/a" is returned.
        if (sb != null)
        {
            result = sb.toString();
        }

        return result;
    }

    @Override
    public Integer getDelayBetweenWriteAndRead()
    {
        // There is no numeric fallback here: the caller receives null both when the entry is
        // missing and when it is not an Integer.
        Integer delayBetweenWriteAndRead = null;
        try
        {
            // Read the data from permanent storage
            Object delay = thePermanentStorage.readData(new ComponentID(
                    "MicroLinkPowerSource"),
                    kDelayBetweenWriteAndReadKey);

            if (delay instanceof Integer)
            {
                delayBetweenWriteAndRead = ((Integer) delay).intValue();
            }
        } catch (final StorageEntryException e)
        {
            // Could not read the delay from permanent Storage
            theLogger
                    .info("Could not read DelayBetweenWriteAndRead from permanent Storage. Using default value.");
        }

        theLogger.debug("getDelayBetweenWriteAndRead returns "
                + delayBetweenWriteAndRead);
        return delayBetweenWriteAndRead;
    }
}
