package com.meldevo.m11.arch.application;

import com.meldevo.m11.arch.component.ComponentID;
import com.meldevo.m11.arch.storage.HashPermanentStorage;
import com.meldevo.m11.arch.storage.IPermanentStorage;
import com.meldevo.m11.arch.storage.StorageEntryException;
import com.meldevo.m11.arch.storage.XmlPermanentStorage;
import com.meldevo.m11.debug.M11Debug;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class PermanentStorageFactory
{
	private static final ComponentID kComponentID = new ComponentID("format");
	private static final String kEntry = "get";

	/**
	 * This is the signal given by read function in the InputStream class in Java
	 * when it returns an int value of -1 to signify end of file(EOF);
	 **/
	public static final int kEOFSignal = -1;
	public static final String kXml = new String("xml");
	public static final String kHash = new String("hash");

	/**
	 * Holds the XML storage made by the last hash-to-XML conversion.
	 */
	private static IPermanentStorage theStaticPermanentStorageFactoryReusableStorage;
	private static Object theStaticPermanentStorageFactoryEntry = new String("formatter");

	/**
	 * Maps a format argument to a storage. "xml" in any case asks for XML. Empty, "hash" or
	 * anything else gives hash, and any other non-empty value also prints the usage text. A null
	 * argument throws NullPointerException. The result can be null, see Start.
	 */
	public static IPermanentStorage Create(String inFormat)
	{
		IPermanentStorage result;

		if (inFormat.equalsIgnoreCase(kXml))
			// returns an XmlPermanentStorage procedure.
			result = Start(inFormat);
		else
		{
			// If none is specified or is false /(Whatever the reader read is not the string
			// 'hash' or 'xml')
			// returns a HashPermanentStorage done as the default format
			result = Start(kHash);
			// If a format was given and it is not the string 'hash', show the usage
			if (inFormat.length() > 0 && !inFormat.equalsIgnoreCase(kHash))
				Usage();
		}

		return result;
	}

	private static IPermanentStorage Start(String inFormat)
	{
		// Declaration of filenames
		String configFileName = "m11.cfg";
		String backupFileName = "m11.bak";
		// Check what format these files have initially
		String configFormat = DetectStorageType(configFileName);
		// The backup's format is only used when m11.cfg is corrupt.
		String backupFormat = DetectStorageType(backupFileName);

		// Stays null when a conversion fails, a restore fails or both files are corrupt, so
		// callers must expect null.
		IPermanentStorage result = null;

		// Check if m11.cfg is corrupted
		if (!configFormat.equals("corrupt"))
		{
			// Here m11.cfg is hash or xml. Empty or hash keeps or converts to hash; xml in any
			// case keeps or converts to xml. Any other value opens the file as hash without
			// converting, e.g. "HASH" with a hash file, since this test is case-sensitive.
			if (configFormat.equals(kHash) && (inFormat.equals(kHash) || inFormat.length() == 0))
				result = new HashPermanentStorage(configFileName);

			else if (configFormat.equals(kXml) && (inFormat.equalsIgnoreCase(kHash) || inFormat.length() == 0))
			{
				// Converts in place. On failure no storage is returned rather than one on a
				// half-converted file.
				if (XmlToHash(configFileName))
					// Returns a Hash kind of PermanentStorage object as defined in
					// HashPermanentStorage
					result = new HashPermanentStorage(configFileName);
				else
					if (M11Debug.Development)
						M11Debug.log(M11Debug.kSeverityDevelopment, "XmlStart: Could not convert XML format to Hash.");
			}

			else if (configFormat.equals(kHash) && inFormat.equalsIgnoreCase(kXml))
			{
				if (HashToXML(configFileName))
					// Returns a Xml kind of PermanentStorage object as defined in
					// XmlPermanentStorage
					result = new XmlPermanentStorage(configFileName);
				else
					if (M11Debug.Development)
						M11Debug.log(M11Debug.kSeverityDevelopment, "XmlStart: Could not convert XML format to Hash.");
			}

			else if (configFormat.equals(kXml) && inFormat.equalsIgnoreCase(kXml))
				// Creates a Xml kind of PermanentStorage object as defined in
				// XmlPermanentStorage
				result = new XmlPermanentStorage(configFileName);
			else
				result = new HashPermanentStorage(configFileName); // Creates a Hash kind of PermanentStorage object as
																	// defined in HashPermanentStorage

		} // end of if m11.cfg is not corrupt
		else if (!backupFormat.equals("corrupt"))
		{
			try
			{
				// Overwrites m11.cfg with the backup and then detects again from the top.
				Restore(backupFileName, configFileName);
				result = Start(inFormat);
			} catch (Exception e)
			{
				// A failed restore leaves the result null.
				if (M11Debug.Development)
					M11Debug.log(M11Debug.kSeverityDevelopment, "HashStart: " + e.toString());
			}

		} // end of else if m11.bak is not corrupt
		else
		{
			if (M11Debug.Development)
				M11Debug.log(M11Debug.kSeverityDevelopment, "HashStart: BOTH m11.cfg AND m11.bak ARE CORRUPT!");
		}

		return result;
	}

	/**
	 * This function checks first if the file exists and is writable and readable,
	 * then detects the storage format from its first line. */
	private static String DetectStorageType(String inFileName)
	{
		// Anything unrecognized counts as corrupt: a missing, unreadable or read-only file, an
		// empty file, a read error, or a first line that is neither an XML declaration nor
		// mentions java.util.Hashtable.
		String format = "corrupt";
		File file = new File(inFileName);
		String fileInfo = null;
		BufferedReader reader = null;

		if (file.exists() && file.canWrite() && file.canRead())
		{
			try
			{
				reader = null;
				reader = new BufferedReader(new FileReader(file));
				fileInfo = reader.readLine();

				reader.close();
			} catch (Exception e)
			{
				if (M11Debug.Development)
					M11Debug.log(M11Debug.kSeverityDevelopment, "File Error:" + e.toString());
			}
			if (fileInfo != null)
			{
				// Only the first line decides, and the XML test runs before the hash test.
				if (fileInfo.startsWith("<?xml"))
					format = kXml;

				else if (IsHash(fileInfo))
					format = kHash;
			}
		}
		else if (!file.exists())
		{
			if (M11Debug.Development)
				M11Debug.log(M11Debug.kSeverityDevelopment, "File: " + file + " does not exist.");
		}
		else if (!file.canWrite())
		{
			if (M11Debug.Development)
				M11Debug.log(M11Debug.kSeverityDevelopment, "File: " + file + " is not writable.");
		}
		else if (!file.canRead())
		{
			if (M11Debug.Development)
				M11Debug.log(M11Debug.kSeverityDevelopment, "File: " + file + " is not readable.");
		}

		return format;
	}

	private static boolean IsHash(String inString)
	{
		boolean result = false;
		String data = inString;
		String keyWord = "java.util.Hashtable";
		int keyWordLength = keyWord.length();

		// True if the keyword occurs anywhere in the line, e.g. "x java.util.Hashtable". Lines
		// shorter than the keyword give false.
		while (data.length() >= keyWordLength)
		{
			if (data.startsWith(keyWord))
			{
				result = true;
				break;
			}
			data = data.substring(1);
		}

		return result;
	}

	// Copies the source file byte by byte over the destination file.
	private static void Restore(String inSourceFileName, String inDestinationFileName) throws StorageEntryException
	{
		File sourceFile = new File(inSourceFileName);
		File destinationFile = new File(inDestinationFileName);

		// Prepare file to read or write to the file and underlying I/O mechanism
		FileInputStream inStream = null;
		FileOutputStream outStream = null;
		try
		{
			// The source is opened first, so a missing backup throws before the destination is
			// truncated.
			inStream = new FileInputStream(sourceFile);
			// Opening the output truncates or creates the destination, so a failure while copying
			// leaves it partly written.
			outStream = new FileOutputStream(destinationFile);
			int ch;

			// Loop the entire source file
			if (inStream != null && outStream != null)
			{
				while ((ch = inStream.read()) != kEOFSignal)
					outStream.write(ch);
			}

		} catch (FileNotFoundException e)
		{
			throw new StorageEntryException(e.toString());
		} catch (IOException ex)
		{
			throw new StorageEntryException(ex.toString());
		} finally
		{
			// Close errors are ignored so that both streams are always closed.
			try
			{
				if (inStream != null)
					inStream.close();
			} catch (Exception e)
			{}
			try
			{
				if (outStream != null)
					outStream.close();
			} catch (Exception e)
			{}
		}
	}

	private static boolean HashToXML(String inSourceFileName)
	{
		boolean result = false;
		try
		{
			// save the original m11.cfg.
			File compatFile = new File("m11.cfg.compat");
			// The copy is deleted only after the XML write succeeds; on failure m11.cfg.compat
			// remains.
			Restore("m11.cfg", "m11.cfg.compat");

			// Creates a Xml kind of PermanentStorage object as defined in
			// XmlPermanentStorage;
			theStaticPermanentStorageFactoryReusableStorage = new XmlPermanentStorage("m11.cfg");

			// Provide an init entry so that it will create the file in its file name,
			// specified in m11.cfg.
			theStaticPermanentStorageFactoryReusableStorage.writeData(kComponentID, kEntry,
					theStaticPermanentStorageFactoryEntry);
			theStaticPermanentStorageFactoryReusableStorage.removeData(kComponentID, kEntry);

			/* Deletes m11.cfg.compat, m11.cfg now contains a Xml storage format */
			compatFile.delete();
			result = true;
		} catch (Exception e)
		{
			if (M11Debug.Development)
				M11Debug.log(M11Debug.kSeverityDevelopment, "HashToXML: ");
			// Printed whether or not M11Debug.Development is set.
			e.printStackTrace();
		}

		return result;
	}

	// This is done by first reading all formatted entries from m11.cfg and saving
	// them within a dispensable Hash table.
	// Followed by adding those entries respectively to a new Hash formatted
	// PermanentStorage.
	private static boolean XmlToHash(String inSourceFileName)
	{
		boolean result = false;
		Hashtable ht = new Hashtable();
		Hashtable ht2 = new Hashtable();
		Vector dumpDataVector = new Vector();

		try
		{
			// Creates a Xml kind of PermanentStorage object as defined in
			// XmlPermanentStorage;
			XmlPermanentStorage m11CfgAsXml = new XmlPermanentStorage("m11.cfg");

			// Creates a Hash kind of PermanentStorage object as defined in
			// HashPermanentStorage;
			HashPermanentStorage m11CfgAsHash = new HashPermanentStorage("m11.cfg");

			// Get all componentID.entry
			Enumeration enuObjects = m11CfgAsXml.dumpData().elements();

			// Iterate through all ids without invoking dumpData() again
			while (enuObjects.hasMoreElements())
			{
				Object element = enuObjects.nextElement();
				// Keys have the form componentID.entry and are split at the first dot.
				Object value = m11CfgAsXml.readData(new ComponentID(CompID(element.toString())), Entry(element.toString()));
				if (value == null) continue; // a <Null> entry: the hash format holds no null values
				// Save datum to hash
				ht2.put(element, value);
				// Save key to vector
				dumpDataVector.add(element);
			}

			// Write all saved data to the Hash storage
			for (int i = 0; i <= dumpDataVector.size() - 1; i++)
			{
				// Writing starts only after every value has been read from the XML view, in
				// dumpData's order.
				Object entry = dumpDataVector.get(i);
				m11CfgAsHash.writeData(new ComponentID(CompID(entry.toString())), Entry(entry.toString()),
						ht2.get(dumpDataVector.get(i)));
			}

			result = true;
		} catch (Exception e)
		{
			if (M11Debug.Development)
				M11Debug.log(M11Debug.kSeverityDevelopment, "Error occured in XmlToHash: " + e.toString());
		}

		return result;
	}

	private static String CompID(String inKey)
	{
		// Text before the first dot: "display.font.size" gives "display". A key with no dot throws
		// StringIndexOutOfBoundsException, which makes XmlToHash return false.
		String result = inKey.substring(0, inKey.indexOf('.'));
		return result;
	}

	private static String Entry(String inKey)
	{
		// Text after the first dot: "display.font.size" gives "font.size". A key with no dot
		// yields the whole key.
		String result = inKey.substring(inKey.indexOf('.') + 1, inKey.length());
		return result;
	}

	/**
	 * Prints to standard output; the storage is still created as hash.
	 */
	private static void Usage()
	{
		System.out.println("\n***************************************");
		System.out.println("      PERMANENT STORAGE USAGE       ");
		System.out.println("");
		System.out.println("{xml || hash}");
		System.out.println("Case insensitive.");
		System.out.println("If no argument is passed, hash is used by default.");
		System.out.println("***************************************\n");
	}
}
