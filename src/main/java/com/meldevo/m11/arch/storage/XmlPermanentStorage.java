package com.meldevo.m11.arch.storage;

import com.meldevo.m11.arch.component.ComponentID;
import com.meldevo.m11.debug.M11Debug;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * This implementation of IPermanentStorage stores values in the main memory
 * for speed, but writes them to the configuration file as each one is set.
 * A backup copy of the configuration file is kept as well.
 *
 * @see com.meldevo.m11.arch.storage.IPermanentStorage
 */
public class XmlPermanentStorage implements IPermanentStorage {
	private String theConfigFileName;
	private String theBackupConfigFileName;
	private String theCompatabilityConfigFileName;
	static private final String kCompatabilityExtension = ".compat";
	static private final String kDefaultBackupFileName = "m11.bak";
	private boolean theObfuscateFlag = false;
	private Hashtable theStorageEntries;

	/**
	 * Constructor defines which file to use for storage of values.
	 *
	 * @param aConfigFileName the path and name of the file where the user values are kept
	 */
	public XmlPermanentStorage(String aConfigFileName) {
		// Construction never fails; errors are only logged. The instance then holds whatever was
		// read, possibly nothing.
		try {
			setupStorageEntries(aConfigFileName, kDefaultBackupFileName);
		}
		catch (Exception e) {
			if (M11Debug.Critical) M11Debug.log(e);
		}
	}
	/**
	 * Second constructor with additional parameter to allow alternate name for backup file.
	 *
	 * @param aConfigFileName the path and name of the file where the user values are kept
	 * @param aBackupConfigFileName the path and name of the file where the user values backup is kept
	 */
	public XmlPermanentStorage(String aConfigFileName, String aBackupConfigFileName) {
		try {
			setupStorageEntries (aConfigFileName, aBackupConfigFileName);
		}
		catch (Exception e) {
			if (M11Debug.Critical) M11Debug.log(e);
		}
	}
	/**
	 * Shared code for constructors.
	 *
	 * @param aConfigFileName the path and name of the file where the user values are kept
	 * @param aBackupConfigFileName the path and name of the file where the user values backup is kept
	 */
	private void setupStorageEntries(String aConfigFileName, String aBackupConfigFileName) throws StorageEntryException {
		// The order protects the backup. The backup is refreshed only after the main file has been
		// read without error, so a file that fails to parse never overwrites it. On failure the
		// backup is copied over the main file and read again. A second failure propagates to the
		// constructor.
		boolean error = false;

		theConfigFileName = aConfigFileName;
		theBackupConfigFileName = aBackupConfigFileName;
		theCompatabilityConfigFileName = theConfigFileName + kCompatabilityExtension;
		theStorageEntries = new Hashtable();
		try {
			readConfig();
			FileUtility.copyIfSourceExists (aConfigFileName, aBackupConfigFileName);
		}
		catch (StorageEntryException see) {
			error = true;
		}
		if (error == true) {
			// Restore the configuration from the backup and read it again
			FileUtility.copyIfSourceExists (aBackupConfigFileName, aConfigFileName);
			// The same table is reused, so this second read adds to whatever the failed first read
			// had already put in it. The compatibility file is read again as well.
			readConfig();
		}
	}
	/**
	 * Returns an object associated with the specified key for a particular component.
	 *
	 * @param aComponentID the ID of the component reading this value
	 * @param aKey the unique key that allows this value to be retrieved later
	 * @return the object associated with the key
	 * @exception StorageEntryException if there's no entry for this key
	 * @see com.meldevo.m11.arch.component.ComponentID
	 * @see #writeData(ComponentID, String, Object)
	 * @see #removeData(ComponentID, String)
	 */
	public Object readData (ComponentID aComponentID, String aKey) throws StorageEntryException {
		StorageEntry queryEntry = new StorageEntry(aComponentID.getID(), aKey, null);
		// The lookup works only because StorageEntry equality and hash depend on the component ID
		// and key, not the value. The query entry carries a null value.
		StorageEntry theEntry = (StorageEntry) theStorageEntries.get(queryEntry);
		if (theEntry == null) {
			if (M11Debug.Verbose) M11Debug.log(M11Debug.kSeverityVerbose, queryEntry, "ConfigEntry not found");
			throw new StorageEntryException();
		}
		else {
			return theEntry.getValue();
		}
	}
	/**
	 * Stores a key and a value in this IPermanentStorage layer.  It is permitted to store
	 * multiple values with the same key, but only the last value stored will be retrieved.
	 * There is no mechanism to enumerate all entries for the same key.
	 *
	 * @param aComponentID the ID of the component reading this value
	 * @param aKey the unique key that allows this value to be retrieved later
	 * @param aValue the object to be stored permanently as the value associated with the key
	 * @exception StorageEntryException on a write error
	 * @see com.meldevo.m11.arch.component.ComponentID
	 * @see #readData(ComponentID, String)
	 * @see #removeData(ComponentID, String)
	 */
	public void writeData (ComponentID aComponentID, String aKey, Object aValue) throws StorageEntryException {
		StorageEntry theEntry = new StorageEntry(aComponentID.getID(), aKey, aValue);
		// The entry is both key and value. For an equal key, Hashtable keeps the old key object
		// but replaces the value, so readData returns the newest entry.
		theStorageEntries.put(theEntry, theEntry);
		// The whole table is rewritten on every change, then copied to the backup. If the write
		// throws, the in-memory change stays and the backup still holds the previous file.
		PermanentStorageWriter.writeConfig(theStorageEntries, theConfigFileName, theObfuscateFlag);
		FileUtility.copyIfSourceExists (theConfigFileName, theBackupConfigFileName);
	}
	/**
	 * Removes a value for a specified key from this IPermanentStorage layer.
	 * It is permitted to store multiple values with the same key (though only the last value
	 * stored will be retrieved).  However, attempting to remove an entry that doesn't exist
	 * will cause an exception to be thrown.
	 *
	 * @param aComponentID the ID of the component removing this value
	 * @param aKey the unique key previously stored that allows this value to be removed now
	 * @exception StorageEntryException if the specified value for the specified key does not exist
	 * @see com.meldevo.m11.arch.component.ComponentID
	 * @see #writeData(ComponentID, String, Object)
	 * @see #readData(ComponentID, String)
	 */
	public void removeData (ComponentID aComponentID, String aKey) throws StorageEntryException {
		StorageEntry theEntry = new StorageEntry(aComponentID.getID(), aKey, null);
		// An absent key throws and leaves both files untouched.
		if (theStorageEntries.remove(theEntry) == null) {
			if (M11Debug.Verbose) M11Debug.log(M11Debug.kSeverityVerbose, theEntry, "Can't remove ConfigEntry: not found");
			throw new StorageEntryException();
		}
		else {
			PermanentStorageWriter.writeConfig(theStorageEntries, theConfigFileName, theObfuscateFlag);
			FileUtility.copyIfSourceExists (theConfigFileName, theBackupConfigFileName);
		}
	}
	/**
	 * Whether or not to hide the data permanently stored in the configuration file.
	 * Changing the setting rewrites the configuration file.
	 *
	 * @param aFlag a boolean value, true meaning obfuscation will be turned on
	 * @exception StorageEntryException on a write error
	 * @see #getObfuscate()
	 */
	public void setObfuscate (boolean aFlag) throws StorageEntryException {
		// Setting the current value again writes nothing.
		if (theObfuscateFlag != aFlag) {
			theObfuscateFlag = aFlag;
			PermanentStorageWriter.writeConfig(theStorageEntries, theConfigFileName, theObfuscateFlag);
			FileUtility.copyIfSourceExists (theConfigFileName, theBackupConfigFileName);
		}
	}
	/**
	 * Whether or not the data permanently stored in the configuration file is hidden from view.
	 *
	 * @return a true result means that obfuscation is currently turned on
	 * @see #setObfuscate(boolean)
	 */
	public boolean getObfuscate() {
		return theObfuscateFlag;
	}
	/**
	 * Returns a copy of the storage entries table.
	 */
	public Hashtable dumpData() {
		// Hashtable.clone is shallow, so the entries themselves are shared with this storage.
		return (Hashtable) theStorageEntries.clone();
	}
	/**
	 * Reads a configuration file.
	 *
	 * @exception StorageEntryException on a read error
	 */
	public void readConfig() throws StorageEntryException {
		readCompatConfig();
		theObfuscateFlag = new PermanentStorageParser(theStorageEntries, theConfigFileName).parseConfig();
	}
	/**
	 * Reads the compatability file if it exists.
	 * This is an older format that used object streams to persist data.
	 * Its entries are merged into the storage entries table.
	 */
	public void readCompatConfig() {
		Hashtable theCompatabilityHashtable = null;

		try {
			// Read the object
			ObjectInputStream ois = new ObjectInputStream(
				new FileInputStream(theCompatabilityConfigFileName)
			);

			theCompatabilityHashtable = (Hashtable) ois.readObject();
			ois.close();
		}
		catch (FileNotFoundException fnfe) {
			// A missing compatibility file is the normal case, so it is logged only at verbose
			// level. Any read failure leaves the table unchanged.
			if (M11Debug.Verbose) {
				M11Debug.log(M11Debug.kSeverityVerbose, "File not found: " + theCompatabilityConfigFileName + " " + fnfe.toString());
				M11Debug.log(M11Debug.kSeverityVerbose, fnfe);
			}
		}
		catch (IOException e) {
			if (M11Debug.Critical) M11Debug.log(e);
		}
		catch (ClassNotFoundException cnfe) {
			if (M11Debug.Critical) M11Debug.log(cnfe);
		}
		// Process the hashtable by moving each entry into the StorageEntries table, if any exist.
		if (theCompatabilityHashtable != null) {
			StorageEntry theEntry;
			// The hashtable contains a component ID and key name as a String, and then a value.
			for (Iterator it = theCompatabilityHashtable.keySet().iterator(); it.hasNext(); ) {
				Object key = it.next();
				// We expect the key to be a String
				if (key instanceof String) {
					// The compatibility key already combines component ID and key name in one
					// String, so the two-argument StorageEntry constructor is used.
					theEntry = new StorageEntry((String) key, theCompatabilityHashtable.get(key));
					// Put the entry in the storage entry table.
					theStorageEntries.put(theEntry, theEntry);
				}
				else {
					// Entries whose key is not a String are skipped, not converted.
					if (M11Debug.Critical) M11Debug.log(M11Debug.kSeverityCritical, key, "Compatability Permanent storage contained a key that was not a String.  Ignoring entry.");
				}
			}
		}
	}
}
