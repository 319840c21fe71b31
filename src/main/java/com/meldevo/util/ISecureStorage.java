package com.meldevo.util;

/*
* One method to read and one method to write
*/
public interface ISecureStorage {
  /**
   * Components are identified by a string id and a key. writeData reports success as a boolean.
   */
  public Object readData( String componentId, String key );
  public boolean writeData( String componentId, String key, Object value );
}
