/*
 * Reads the application's directory layout from permanent storage. The constructor looks up the
 * full application path under the "host" component ID, then builds the executable and component
 * directories by appending "bin" and "comp" with the platform separator. All three paths are set
 * once at construction and the getters return them unchanged. If storage reports no entry,
 * construction fails, so an instance always holds a looked-up path.
 */
package com.meldevo.m11.arch.application;

import com.meldevo.m11.arch.component.ComponentID;
import com.meldevo.m11.arch.storage.IPermanentStorage;
import com.meldevo.m11.arch.storage.StorageEntryException;
import com.meldevo.m11.debug.M11Debug;

import java.io.File;
import java.util.MissingResourceException;

public class Directory
{
  private final static String kComponentSubDirectory  = new String("comp");
  private final static String kExeSubDirectory        = new String("bin");
  private final static String kDirectoryID            = new String("host");
  private final static String kApplicationDirectoryIdentifier  = new String("ApplicationDirectory");

  private String theFullPathApplicationDirectory;
  private String theExeDirectory;
  private String theComponentDirectory;

  public Directory( IPermanentStorage storage )
  throws MissingResourceException
  {
    //Grab the full path application directory.
    try
    {
       theFullPathApplicationDirectory =
       (String)storage.readData(new ComponentID(kDirectoryID),kApplicationDirectoryIdentifier );
    }
    catch (StorageEntryException e)
    {
       //Cannot find the application directory.
       if( M11Debug.Development )
       M11Debug.log ( M11Debug.kSeverityDevelopment,kDirectoryID,"Could not get directory information from the config file." );
       if( M11Debug.Development )
       M11Debug.log ( M11Debug.kSeverityDevelopment,"Could not get directory information from the config file." );
       // Storage's lookup failure is turned into the unchecked MissingResourceException, with
       // "Directory" as class name and a key naming the missing entry.
       throw (new MissingResourceException("Could not get directory information from the config file.", "Directory", "Full Path Application Directory" ));
    }

    // For example, a stored "/opt/app" on a Unix-like platform gives "/opt/app/bin" here and
    // "/opt/app/comp" next; the stored string is used as is, without checking that the directory
    // exists.
    theExeDirectory = theFullPathApplicationDirectory + File.separator + kExeSubDirectory;
    theComponentDirectory = theFullPathApplicationDirectory + File.separator + kComponentSubDirectory;

    if( M11Debug.Development )
    M11Debug.log( M11Debug.kSeverityDevelopment, kDirectoryID, "Application Directory: (theFullPathApplicationDirectory)" );
    if( M11Debug.Development )
    M11Debug.log( M11Debug.kSeverityDevelopment, kDirectoryID, "Exe Directory: (theExeDirectory)" );
    if( M11Debug.Development )
    M11Debug.log( M11Debug.kSeverityDevelopment, kDirectoryID, "Component Directory: (theComponentDirectory)" );
  }

  public String getExeDirectory()
  {
    return theExeDirectory;
  }

  public String getFullApplicationDirectory()
  {
    return theFullPathApplicationDirectory;
  }

  public String getFullComponentDirectory()
  {
    return theComponentDirectory;
  }
}
