package com.meldevo.m11.arch.storage;

import com.meldevo.m11.arch.component.ComponentID;

public interface IPermanentStorage
{
  /**
   * Reads a data object for this component in permanent storage
   * @param aComponentID
   * @param aDataName
   * @return
   * @throws StorageEntryException
   */
  Object readData(ComponentID aComponentID, String aDataName) throws StorageEntryException;
  
  /**
   * Writes a data object for this component in permanent storage
   * @param aComponentID
   * @param aDataName
   * @param anObject
   * @throws StorageEntryException
   */
  void writeData(ComponentID aComponentID, String aDataName, Object anObject) throws StorageEntryException;
  
  /**
   * Removes a data object for this component in permanent storage
   * @param aComponentID
   * @param aDataName
   * @throws StorageEntryException
   */
  void removeData(ComponentID aComponentID, String aDataName) throws StorageEntryException;
  
  /**
   * This method turns on or off obfuscation of the permanent storage file.
   *
   * @param aFlag Turns obfuscation on or off.
   */
  void setObfuscate(boolean aFlag) throws StorageEntryException;
  
  /**
   * This returns if obfuscation is turned on or not.
   */
  boolean getObfuscate();

}
