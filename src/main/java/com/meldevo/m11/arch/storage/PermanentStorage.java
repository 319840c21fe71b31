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
 * Every entry is held in memory, keyed by component ID and data name. Each write, remove or flag
 * change rewrites the whole config file and then copies it over the backup file.
 */
public class PermanentStorage implements IPermanentStorage
{
  private String theConfigFileName;
  private String theBackupConfigFileName;
  private String theCompatabilityConfigFileName;

  private static final String kCompatabilityExtension = ".compat";
  private static final String kDefaultBackupFileName = "m11.bak";

  private boolean theObfuscateFlag = false;

  private Hashtable theStorageEntries;

  /**
   * This creates a <code>PermanentStorage</code> using the config file of the
   * supplied name.
   * 
   * @param String name of the config file to use.
   */
  public PermanentStorage( String aConfigName )
  {
    // Failures are only logged. The instance still exists, holding an empty or partly filled
    // table.
    try
    {
      setupStorageEntries( aConfigName, kDefaultBackupFileName );
    }
    catch ( Exception e )
    {
      if ( M11Debug.Critical )
      {
        M11Debug.log( e );
      }
    }
  }

  /**
   * This creates a <code>PermanentStorage</code> using the config file of the
   * supplied name and backup config file name.
   * 
   * @param String name of the config file to use.
   * @param String name of the backup config file to use.
   */
  public PermanentStorage( String aConfigName, String aBackupName )
  {
    try
    {
      setupStorageEntries( aConfigName, aBackupName );
    }
    catch ( Exception e )
    {
      if ( M11Debug.Critical )
      {
        M11Debug.log( e );
      }
    }
  }

  /**
   * A helper function for the internal use of the PermanentStorage class.
   * @param aConfigName name of the config file
   * @param aBackupName name of the backup file
   */
  private void setupStorageEntries( String aConfigName, String aBackupName )
      throws StorageEntryException
  {
    boolean copyMissed = false;
    theConfigFileName = aConfigName;
    theBackupConfigFileName = aBackupName;
    // Example: a config named "settings" gets the compat file "settings.compat".
    theCompatabilityConfigFileName = aConfigName + kCompatabilityExtension;
    theStorageEntries = new Hashtable();

    try
    {
      // Any failure here falls through to restoring from the backup, whether it comes from the
      // read or from the copy.
      readConfig();
      // copy config to backup and store into storage entries object
      FileUtility.copyIfSourceExists( aConfigName, aBackupName );
    }
    catch ( StorageEntryException see )
    {
      copyMissed = true;
    }

    // copy missed so try backup first, if this fails we're in trouble
    if ( copyMissed == true )
    {
      // The backup is copied over the config and then read. Failures in this step reach the
      // constructor. The table is not cleared, so entries from the failed first read remain.
      FileUtility.copyIfSourceExists( aBackupName, aConfigName );
      readConfig();
    }

  }

  /**
   * This returns the object stored in the config file under this name 
   * 
   * @param aComponentID component to retrieve from
   * @param aDataName name of the value to retrieve
   */
  @Override
  public Object readData( ComponentID aComponentID, String aDataName ) throws StorageEntryException
  {
    String theEntryKey = aComponentID.getID();
    // The probe entry has a null value. It finds a match only through StorageEntry's equals and
    // hashCode.
    StorageEntry key = new StorageEntry( theEntryKey, aDataName, null );
    StorageEntry foundEntry = (StorageEntry) theStorageEntries.get( key );
    if ( foundEntry == null )
    {
      if ( M11Debug.Verbose )
      {
        M11Debug.log( M11Debug.kSeverityVerbose, key, "ConfigEntry not found" );
      }

      throw new StorageEntryException();
    }

    return foundEntry.getValue();
  }

  /**
   * This writes the object into permanent storage with its 
   * provider and name as a key 
   * 
   * @param aComponentID component to write to
   * @param aDataName name of the value to write to
   * @param anObject object to be written
   */
  @Override
  public void writeData( ComponentID aComponentID, String aDataName, Object anObject )
      throws StorageEntryException
  {
    String theEntryKey = aComponentID.getID();
    StorageEntry newEntry = new StorageEntry( theEntryKey, aDataName, anObject );

    // The entry serves as both key and value, so the stored key object is replaced as well.
    theStorageEntries.put( newEntry, newEntry );
    // The table changes before the file is written. If writing throws, memory holds the new value
    // and the file does not.
    PermanentStorageWriter.writeConfig( theStorageEntries, theConfigFileName, theObfuscateFlag );

    // copy file to backup if there and if source removed we restore
    FileUtility.copyIfSourceExists( theConfigFileName, theBackupConfigFileName );

  }

  /**
   * This removes the object stored in the config file under this name 
   * 
   * @param aComponentID component to delete from
   * @param aDataName name of the value to delete
   */
  @Override
  public void removeData( ComponentID aComponentID, String aDataName )
      throws StorageEntryException
  {
    String theEntryKey = aComponentID.getID();
    StorageEntry key = new StorageEntry( theEntryKey, aDataName, null );
    // An unknown key throws, and the file is left unwritten.
    Object foundEntry = theStorageEntries.remove( key );

    if ( foundEntry == null )
    {
      if ( M11Debug.Verbose )
      {
        M11Debug.log( M11Debug.kSeverityVerbose, key, "Can't remove ConfigEntry: not found" );
      }

      throw new StorageEntryException();
    }
    PermanentStorageWriter.writeConfig( theStorageEntries, theConfigFileName, theObfuscateFlag );

    // copy file to backup if there and if source removed we restore
    FileUtility.copyIfSourceExists( theConfigFileName, theBackupConfigFileName );
  }

  /**
   * This turns obfuscation on or off and rewrites the config file if it changed.
   * @param theObfuscateFlag Turns obfuscation on or off.
   */
  @Override
  public void setObfuscate( boolean theObfuscateFlag ) throws StorageEntryException
  {
    // Only an actual change causes file I/O.
    if(this.theObfuscateFlag != theObfuscateFlag)
    {
      this.theObfuscateFlag = theObfuscateFlag;
      PermanentStorageWriter.writeConfig( theStorageEntries, theConfigFileName, this.theObfuscateFlag );
      
      // copy file to backup if there and if source removed we restore
      FileUtility.copyIfSourceExists( theConfigFileName, theBackupConfigFileName );
    }
  }

  /**
   * This returns the state of permanent storage obfuscation.
   */
  @Override
  public boolean getObfuscate()
  {
    return theObfuscateFlag;
  }

  public Hashtable dumpData()
  {
    // This is a shallow copy. Callers can add or remove keys without touching storage, but they
    // share the entry objects.
    return (Hashtable) theStorageEntries.clone();
  }

  public void readConfig() throws StorageEntryException
  {
    readCompatConfig();
    theObfuscateFlag = new PermanentStorageParser(theStorageEntries, theConfigFileName).parseConfig();
    return;
  }

    public void readCompatConfig()
    {
        Hashtable theLegacyConfigData = null;
        try
        {
            // A missing compat file is logged only at verbose level. Read and class errors are
            // logged, and the file contributes nothing.
            ObjectInputStream iis = new ObjectInputStream(new FileInputStream(theCompatabilityConfigFileName));
            theLegacyConfigData = (Hashtable) iis.readObject();
            iis.close();
        }
        catch (FileNotFoundException e)
        {
            if (M11Debug.Verbose)
            {
                M11Debug.log(M11Debug.kSeverityVerbose, "File not found: " + theCompatabilityConfigFileName + " " + e.toString());
                M11Debug.log(M11Debug.kSeverityVerbose, e);
            }
        }
        catch (IOException e)
        {
            if (M11Debug.Critical)
            {
                M11Debug.log(e);
            }
        }
        catch (ClassNotFoundException e)
        {
            if (M11Debug.Critical)
            {
                M11Debug.log(e);
            }
        }
        if (theLegacyConfigData != null)
        {
            for (Iterator theIterator = theLegacyConfigData.keySet().iterator(); theIterator.hasNext();)
            {
                Object theSourceKey = theIterator.next();
                // Only String keys can become StorageEntry keys. All other keys are dropped.
                if (theSourceKey instanceof String)
                {
                    StorageEntry theNewEntry = new StorageEntry((String) theSourceKey, theLegacyConfigData.get(theSourceKey));
                    theStorageEntries.put(theNewEntry, theNewEntry);
                }
                else
                {
                    if (M11Debug.Critical)
                    {
                        M11Debug.log(
                            M11Debug.kSeverityCritical,
                            theSourceKey,
                            "Compatability Permanent storage contained a key that was not a String.  Ignoring entry.");
                    }
                }
            }
        }
    }
}
