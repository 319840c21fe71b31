/*
 * Keeps a key-value table of serialized objects in one file and caches it in memory. The
 * constructor creates the file if it is absent or, when it is non-empty, loads the whole table
 * through dumpData. Reads come only from the cache. Each writeData or removeData changes the cache
 * and then rewrites the entire file through saveData, so after a successful call the file holds
 * the same table as the cache. A command-line entry point runs one write and one read against a
 * given file.
 */
import com.meldevo.util.CompabilityObjectInputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Hashtable;

public class PermanentStorage {
    public static final String kPersistantStorageFilename = "m11.cfg";
    private static final String kIdSeparator = ".";

    private String thePersistantStorageFilename;
    /**
     * Null until a non-empty file is loaded or the first write happens; readData and removeData
     * treat null as an empty store.
     */
    private Hashtable theStorageEntries = null;

    /**
     * @param theFilename  Create a permanent storage
     * @throws StorageEntryException
     */
    public PermanentStorage(String theFilename) throws StorageEntryException {
        System.out.println("Creating a new permanent storage for file: " + theFilename);
        thePersistantStorageFilename = theFilename;
        File theStorageFile = new File(thePersistantStorageFilename);
        // A missing file is created empty and a zero-length file is left alone, so in both cases
        // the cache stays null until writeData.
        if (!theStorageFile.exists()) {
            System.out.println("File does not exist ... creating a new file");
            // Create if necessary ...
            try {
                theStorageFile.createNewFile();
            } catch (Exception Ex) {
                throw new StorageEntryException("Could not find or create " + theFilename);
            }
        } else if (theStorageFile.length() > 0) {
            System.out.println("Found config file ... caching contents");
            theStorageEntries = dumpData();
            System.out.println("Successfully cached config file");
        }
    }

    public PermanentStorage() throws StorageEntryException {
        this(kPersistantStorageFilename);
    }

    /**
     * Looks only in the in-memory cache, never the file; a missing key and an empty store both
     * raise StorageEntryException, so null is never returned.
     */
    public Object readData(Object theKey) throws StorageEntryException {
        Object theStorageEntry = null;
        if (theStorageEntries != null) {
            theStorageEntry = theStorageEntries.get(theKey);
        }

        if (theStorageEntry == null)
            throw new StorageEntryException(theKey.toString() + " not found for Read.");
        return theStorageEntry;
    }

    /**
     * Hashtable rejects null keys and values, so either one being null throws NullPointerException
     * before anything is saved.
     */
    public void writeData(Object theKey, Object theData) throws StorageEntryException {
        if (theStorageEntries == null) {
            theStorageEntries = new Hashtable();
        }
        theStorageEntries.put(theKey, theData);
        saveData();
    }

    public void removeData(Object theKey) throws StorageEntryException {
        Object theRemovedItem = null;
        if (theStorageEntries != null) {
            theRemovedItem = theStorageEntries.remove(theKey);
        }

        // Removing an absent key fails before saveData, so the file is left untouched.
        if (theRemovedItem == null)
            throw new StorageEntryException(theKey.toString() + " not found for delete.");


        saveData();
    }

    /**
     * Reads one serialized Hashtable from the start of the file; it does not set the cache itself,
     * which the constructor does with the result.
     */
    public Hashtable dumpData() throws StorageEntryException {
        Hashtable theStorageData = null;
        // Any failure of the plain stream, including a failed cast, falls through to
        // CompabilityObjectInputStream on a fresh stream from the file start; only the second
        // failure's message is reported.
        try (ObjectInputStream inputStream = new ObjectInputStream(new FileInputStream(thePersistantStorageFilename))) {
            theStorageData = (Hashtable) inputStream.readObject();
        } catch (Exception Ex) {
            //Try the backwards compatible object stream
            try (ObjectInputStream compatibleInputStream = new CompabilityObjectInputStream(new FileInputStream(thePersistantStorageFilename))) {
                theStorageData = (Hashtable) compatibleInputStream.readObject();
            } catch (Exception Ex2) {
                throw new StorageEntryException(Ex2.getMessage());
            }
        }
        return theStorageData;
    }

    /**
     * Each call overwrites the file with the whole current table rather than appending the single
     * change.
     */
    public void saveData() throws StorageEntryException {
        try {
            try (ObjectOutputStream theOutputStream = new ObjectOutputStream(new FileOutputStream(thePersistantStorageFilename))) {
                theOutputStream.writeObject(theStorageEntries);
            }
        } catch (IOException Ex) {
            throw new StorageEntryException(Ex.getMessage());
        }
    }

    public static void main(String[] argv) {

        // Records how far the run got so the catch block can name the failing step: 0
        // construction, 1 writing, 2 reading.
        int theErrorCase = 0;

        if (argv.length < 1) {
            System.out.println("usage: PermanentStorage <config file>");
            System.exit(0);
        }


        try {
            PermanentStorage thePS = new PermanentStorage(argv[0]);
            theErrorCase = 1;
            thePS.writeData("Robin's Component.test", "it worked");

            theErrorCase = 2;
            String testEntry = (String) thePS.readData("Robin's Component.test");
            System.out.println(testEntry);
        } catch (StorageEntryException Ex) {
            switch (theErrorCase) {
                case 0:
                    System.out.println("Failure in initialization:");
                    break;
                case 1:
                    System.out.println("Failure in writeData");
                    break;
                case 2:
                    System.out.println("Failure in readData");
                    break;
            }
            System.out.println(Ex.getMessage());
        }
    }

}
