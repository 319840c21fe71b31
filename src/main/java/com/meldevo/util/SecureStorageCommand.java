/*
 * Fluent holder for install options. Each setter returns this, so calls chain, as in new
 * SecureStorageCommand().setUname(u).setCredential(c). The defaults are not an update, with an
 * empty name and credential.
 */
package com.meldevo.util;

public class SecureStorageCommand {
  
  private boolean isUpdate = false;
  private String uname = "";
  private String credential = "";
  
  public boolean isUpdate() {
    return isUpdate;
  }
  
  public SecureStorageCommand setUpdate( boolean isUpdate ) {
    this.isUpdate = isUpdate;
    return this;
  }
  
  public String getUname() {
    return uname;
  }
  
  public SecureStorageCommand setUname( String uname ) {
    this.uname = uname;
    return this;
  }
  
  public String getCredential() {
    return credential;
  }
  
  public SecureStorageCommand setCredential( String credential ) {
    this.credential = credential;
    return this;
  }
}
