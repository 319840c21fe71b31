/*
 * Forwards each ISecureStorageLogger level to the method of the same name on a supplied Log4j
 * Logger.
 */
package com.meldevo.util;

import org.apache.logging.log4j.Logger;

/*
* Log4j ISecureStorageLogger implementation
*/
public class SecureStorageLog4jLogger implements ISecureStorageLogger {

  private Logger log4jLogger = null;

  /**
   * Each method calls this Logger with no null check, so one must be supplied.
   */
  public SecureStorageLog4jLogger ( Logger log4jLogger ) {
    this.log4jLogger = log4jLogger;
  }

  @Override
  public void logDebug( String message ) {
    log4jLogger.debug( message );
  }

  @Override
  public void logInfo( String message ) {
    log4jLogger.info( message );
  }

  @Override
  public void logError( String message ) {
    log4jLogger.error( message );
  }
}
