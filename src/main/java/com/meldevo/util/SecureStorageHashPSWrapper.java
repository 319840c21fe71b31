/*
 * Adapts IPermanentStorage to ISecureStorage. Each call turns the string id into a new
 * ComponentID, and a StorageEntryException becomes a null read or a false write instead of
 * propagating.
 */
package com.meldevo.util;

import com.meldevo.m11.arch.component.ComponentID;
import com.meldevo.m11.arch.storage.IPermanentStorage;
import com.meldevo.m11.arch.storage.StorageEntryException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/*
 * ISecureStorage backed by the permanent storage
 */
public class SecureStorageHashPSWrapper implements ISecureStorage {

  private static final Logger logger = LogManager.getLogger( SecureStorageHashPSWrapper.class );

  private IPermanentStorage thePermanentStorage;

  public SecureStorageHashPSWrapper ( IPermanentStorage theStorage ) {
    this.thePermanentStorage = theStorage;
  }

  @Override
  public Object readData ( String componentId, String componentKey ) {

    logger.trace("Entry");

    // Stays null when the permanent storage throws StorageEntryException, and the caller receives
    // that null.
    Object theData = null;

    try {
      ComponentID theComponentId = new ComponentID( componentId );
      theData = thePermanentStorage.readData( theComponentId, componentKey );
      logger.trace("readData done");
    } catch( StorageEntryException seex ) {
      // The data could not be found in perm storage
      logger.error( "Data not in perm storage" );
    }

    return theData;
  }

  @Override
  public boolean writeData ( String componentId, String componentKey, Object theData ) {

    logger.trace("Entry");

    boolean opSuccess = false;
    try {
      ComponentID theComponentId = new ComponentID( componentId );
      thePermanentStorage.writeData( theComponentId, componentKey, theData );
      logger.trace("writeData done");
      // Set only after writeData returns normally. Only StorageEntryException is caught, so any
      // other exception reaches the caller.
      opSuccess = true; 
    } catch( StorageEntryException seex ) {
      // The data could not be set in perm storage
      logger.error( "Data failed to be set in perm storage" );
    }

    return opSuccess;
  }

}
