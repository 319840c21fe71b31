package com.meldevo.m11.arch.storage;

import com.meldevo.m11.arch.component.ComponentID;
import com.meldevo.m11.debug.M11Debug;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Hashtable;

/**
 * Keeps every entry in one Hashtable keyed by "componentId.dataName". Each write or remove
 * serializes the whole table to the config file and then copies that file to the backup.
 */
public class HashPermanentStorage implements IPermanentStorage
{
  private String theConfigFileName;
  private String theBackupConfigFileName;
  public static final String kDebugGroupId = "HashPermanentStorage";
  private static final String kIdSeparator = ".";
  private static final String kDefaultBackupFileName = "m11.bak";

  private Hashtable theStorageEntries;

  /**
   * This creates a <code>HashPermanentStorage</code> that stores
   * data in the config file of the supplied name
   * 
   * @param aConfigName name of the config file to use
   */
  public HashPermanentStorage( String aConfigName )
  {
    // Failure is only logged. The table stays the empty one set at the start of setup, so later
    // reads throw not-found.
    try
    {
      setupstorageentries( aConfigName, kDefaultBackupFileName );
    }
    catch ( StorageEntryException see )
    {
      M11Debug.log( "Could not open permanent storage for use error: " + see );
    }
  }

  /**
   * Same as the one-argument constructor, but with a named backup file instead of m11.bak.
   */
  public HashPermanentStorage( String aConfigName, String aBackupName )
  {
    try
    {
      setupstorageentries( aConfigName, aBackupName );
    }
    catch ( StorageEntryException see )
    {
      M11Debug.log( "Could not open permanent storage for use: " + see );
    }
  }

  /**
   * Loads the table from the config file and refreshes the backup from it. If the config cannot be
   * read, the config is restored from the backup and loaded again. Throws only when that second
   * load fails too.
   */
  private void setupstorageentries( String aConfigName, String aBackupName )
      throws StorageEntryException
  {
    boolean copyMissed = false;
    theConfigFileName = aConfigName;
    theBackupConfigFileName = aBackupName;
    // Set first so that a failed load leaves an empty table behind.
    theStorageEntries = new Hashtable();

    // copy config to backup and store into storage entries object
    try
    {
      theStorageEntries = getconfigdata( aConfigName );
      // The backup is refreshed only after the config deserialized, so a config that fails to load
      // never overwrites the backup.
      FileUtility.copyIfSourceExists( aConfigName, aBackupName );
    }
    catch ( StorageEntryException see )
    {
      copyMissed = true;
    }

    // copy missed so try backup first, if fails we're in trouble
    if ( copyMissed == true )
    {
      // Overwrites the unreadable config with the backup, when a backup exists, before reading the
      // config again.
      FileUtility.copyIfSourceExists( aBackupName, aConfigName );
      try
      {
        theStorageEntries = getconfigdata( aConfigName );
      }
      catch ( Exception e )
      {
        throw new StorageEntryException( e.toString() );
      }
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
    // Key is the component ID, a dot, then the data name; ID "abc" and name "port" give
    // "abc.port".
    String key = aComponentID.getID() + kIdSeparator + aDataName;
    Object o = theStorageEntries.get( key );

    // A Hashtable never holds null values, so null here always means the key is absent.
    if ( o == null )
    {
      if ( M11Debug.Development )
      {
        M11Debug.log( M11Debug.kSeverityDevelopment, "ConfigEntry not found: "
            + key );
      }

      throw new StorageEntryException( "ConfigEntry not found: " + key );
    }

    return o;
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
  public void writeData( ComponentID aComponentID, String aDataName,
      Object anObject ) throws StorageEntryException
  {
    ObjectOutputStream oos = null;
    String key = aComponentID.getID() + kIdSeparator + aDataName;
    // Writing null removes the entry, because Hashtable rejects null values.
    if ( anObject == null ) theStorageEntries.remove( key ); else theStorageEntries.put( key, anObject );

    // write config data from hashtable to file
    try
    {
      // The whole table is rewritten each time, replacing the previous file contents.
      oos = new ObjectOutputStream(
          new FileOutputStream( theConfigFileName ) );
      oos.writeObject( theStorageEntries );
      oos.flush();

      // copy file to backup if there and if source removed we restore
      FileUtility.copyIfSourceExists( theConfigFileName, theBackupConfigFileName );
    }
    catch ( IOException ioe )
    {
      M11Debug.log( ioe );
      throw new StorageEntryException();
    }
    finally
    {
      try
      {
        oos.close();
      }
      catch ( Exception e1 )
      {
      }
    }
  }

  /**
   * This removes the object stored in the config file under this name 
   * 
   * @param aComponentID component to delete from
   * @param aDataName name of the value to delete
   */
  @Override
  public void removeData( ComponentID aComponentID, String aDataName ) throws StorageEntryException
  {
    String key = aComponentID.getID() + kIdSeparator + aDataName;
    // Removing a key that is not present throws and leaves both files untouched.
    Object resultEntry = theStorageEntries.remove( key);

    if ( resultEntry == null )
    {
      M11Debug.log( "Error removing item from permanent storage" );
      throw new StorageEntryException( "Error removing item from permanent storage" );
    }

    ObjectOutputStream oos = null;
    // write config data from hashtable to file
    try
    {
      oos = new ObjectOutputStream( new FileOutputStream( theConfigFileName ) );
      oos.writeObject( theStorageEntries );
      oos.flush();

      // copy file to backup if there and if source removed we restore
      FileUtility.copyIfSourceExists( theConfigFileName, theBackupConfigFileName );
    }
    catch ( IOException ioe )
    {
      M11Debug.log( ioe );
      throw new StorageEntryException();
    }
    finally
    {
      try
      {
        oos.close();
      }
      catch ( Exception e1 )
      {
      }
    }
  }

  /**
   * Reads one serialized Hashtable from the named file. Any failure, including a missing file or
   * an object of another type, becomes StorageEntryException.
   */
  private Hashtable getconfigdata( String aFileName )
      throws StorageEntryException
  {
    Hashtable newstore = null;
    ObjectInputStream iis = null;
    try
    {
      if ( aFileName != null )
      {
        iis = new ObjectInputStream(
            new FileInputStream( aFileName ) );
        newstore = (Hashtable) iis.readObject();
      }
    }
    catch ( Exception exc )
    {
      throw new StorageEntryException( exc.toString() );
    }
    finally
    {
      try
      {
        iis.close();
      }
      catch ( Exception e1 )
      {
      }
    }
    
    return newstore;
  }

  /**
   * Obfuscation is not supported here; this does nothing.
   * @param aFlag Turns obfuscation on or off.
   */
  @Override
  public void setObfuscate(boolean aFlag) throws StorageEntryException
  {}
  
  /**
   * This returns the state of permanent storage obfuscation.
   */
  @Override
  public boolean getObfuscate()
  {
    return false;
  }

  /**
   * Reads the table fresh from the config file rather than returning the in-memory copy. Returns
   * null if the read fails.
   */
  public Hashtable dumpData()
  {
    Hashtable hash = null;
    try
    {
      hash = (Hashtable) new ObjectInputStream(new FileInputStream(theConfigFileName)).readObject();
    }
    catch (Exception e)
    {
       M11Debug.log("dumpData exception: " + e);   
    }
    return hash;
  }
  
}
