package com.meldevo.util;

/*
* Empty implementation of the interface so we don't force log requirements
*/
public class SecureStorageEmptyLogger implements ISecureStorageLogger {

  /**
   * Every method discards its message. This is the builder's default logger.
   */
  @Override
  public void logDebug(String message) {
    
  }
  
  @Override
  public void logInfo(String message) {
    
  }
  
  @Override
  public void logError(String message) {
    
  }
}
