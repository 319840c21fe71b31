/*
 * Holds storage entries in a Hashtable that is loaded once from a serialized file and rewritten
 * whole after each change. The ISecureStorage methods build the key as componentId + "." + key, so
 * they share one key space with the single-argument forms: writeData("A.b", v) can be read back
 * with readData("A", "b").
 */
package com.meldevo.util;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.Hashtable;

public final class M11Edit implements ISecureStorage {
  private String theConfigFileName;
  private Hashtable theStorageEntries;

  /*
  * Load the permanent storage entries from the file
  */
  public M11Edit ( String configFileName ) {
    theConfigFileName = configFileName;
    // Starts empty, so a missing or unreadable file leaves an empty store rather than a null
    // table.
    theStorageEntries = new Hashtable();

    loadStorage();
  }

  /**
   * Removes the entry from memory first and then reserializes the whole table over the file;
   * unlike writeData, it returns no result.
   */
  public void removeData ( String componentId ) {
    theStorageEntries.remove( componentId );
    ObjectOutputStream out = null;

    try {
      out = new ObjectOutputStream( new FileOutputStream( theConfigFileName ) );
      out.writeObject( theStorageEntries );
    }
    catch( Exception ex ) {
    }
    finally {
      try {
        if( out != null ) {
          out.close();
        }
      }
      catch( IOException ex ) {
      }
    }
  }

  public Object readData( String componentId ) {
    return theStorageEntries.get( componentId );
  }

  @Override
  public Object readData ( String componentId, String key ) {
    return theStorageEntries.get( componentId + "." + key );
  }
  
   /*
    * Write the data individually
    */
  
  @Override
  public boolean writeData ( String componentId, String key, Object value ) {
    return writeData( componentId + "." + key, value );
  }
  
  /**
   * The put happens before serialization and stays in memory even if the write throws. Returns
   * true only once writeObject has finished, and a later failure in close does not change that.
   */
  public boolean writeData ( String componentId, Object theData ) {
    boolean Success = false;
    theStorageEntries.put( componentId, theData );
    ObjectOutputStream out = null;

    try {
        out = new ObjectOutputStream( new FileOutputStream( theConfigFileName ) );
        out.writeObject( theStorageEntries );
        Success = true;
      }
    catch( Exception ex ) {
      System.out.println( "M11Edit Exception: " + ex );
    }
    finally {
      try {
        if( out != null ) {
          out.close();
        }
      }
      catch( IOException ex ) {
        System.out.println( "M11Edit Exception: " + ex );
      }
    }

    return Success;
  }

  /*
  * Load the permanent storage from the file
  */
  private boolean loadStorage () {
    boolean downloadOK = false;

    try {
      CompabilityObjectInputStream theInputStream =
        new CompabilityObjectInputStream( new FileInputStream( theConfigFileName ) );
      // The table read from the file replaces the empty one only when readObject succeeds; a
      // missing file is passed over silently, and the constructor ignores the returned flag.
      theStorageEntries = (Hashtable)theInputStream.readObject();
      downloadOK = true;
    }
    catch( FileNotFoundException e ) {
    }
    catch( IOException e ) {
      System.out.println( e.toString() );
    }
    catch( ClassNotFoundException e ) {
      System.out.println( e.toString() );
    }

    return downloadOK;
  }
}
