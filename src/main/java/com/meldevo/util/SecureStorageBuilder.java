/*
 * Applies a SecureStorageCommand: for a clean install it hands the logger, then the username and
 * credential, to SecurityProvider; for an update it skips that step.
 */
package com.meldevo.util;

import java.io.IOException;

/*
* Sets up the secure storage credentials and permissions
*/
public class SecureStorageBuilder {

  /**
   * Defaults to a no-op logger, so the no-argument constructor needs no logging setup.
   */
  private ISecureStorageLogger logger = new SecureStorageEmptyLogger();

  public SecureStorageBuilder ( ISecureStorageLogger logger ) {
    this.logger = logger;
  }

  public SecureStorageBuilder () {

  }

  public void processSecureStorage( ISecureStorage theStorage, SecureStorageCommand theCommand ) {
    logger.logInfo( "Called processSecureStorage" );
    if( !theCommand.isUpdate()) {
      logger.logInfo( "processSecureStorage: clean install only" );
      try {        
        // The logger is passed to SecurityProvider before each use. Any exception is logged and
        // swallowed, so the final message is logged either way.
        SecurityProvider.setLogger( logger );        
        SecurityProvider.setCredentials( theStorage, theCommand.getUname(), theCommand.getCredential() );
      } catch( Exception e ) {
        logger.logError( "Failed to processSecureStorage" );
      }
    }
    
    logger.logInfo( "processSecureStorage: all done" );
  }
  
  public void setLinuxPermissions() throws IOException {
    SecurityProvider.setLogger( logger );        
    SecurityProvider.setLinuxPermissions();
  }
}
