package com.meldevo.util;

/**
* Logging interface so that this library does not need to be aware of the logger that will be used.
*/
public interface ISecureStorageLogger {

  /**
   * Each method receives a finished message string.
   */
  public void logDebug( String message );

  public void logInfo( String message );

  public void logError( String message );
}
