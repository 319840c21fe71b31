package com.meldevo.m11.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Hashtable;

  /** Configuration.java -- holds routine configuration variables */
/* Configuration.java is a Registry class that allows applications to look up */
/* configuration variables, systems objects, and other relevant configuration info. */

public class Configuration {

  public static final String kHomeDirectory = "M11.HomeDirectory";
  public static final String kVersion = "M11.Version";

  /**
   * The instance is built when the class is first initialised, so m11.cfg is read the first time
   * any member of this class is used.
   */
  private static Configuration gInstance = new Configuration();

  /* factory method to get singleton instance of this class */
  public static Configuration GetInstance() {
    return gInstance;
  }

  /* get object by identifier */
  public Object get(String rdfID) {
    Object result = null;
    // A Hashtable holds no null values, so null here means the key is absent; a null rdfID throws
    // NullPointerException.
    if (theRegistry.containsKey(rdfID)) {
      result = theRegistry.get(rdfID);
    }
    return result;
  }

  /* put object with identifier into registry */
  public void put(String rdfID, Object value) {
    // A Hashtable rejects a null key or value with NullPointerException; an existing key is
    // replaced.
    theRegistry.put(rdfID, value);
    return;
  }

  public boolean contains(String rdfID) {
    return theRegistry.containsKey(rdfID);
  }

  public boolean save() {
    boolean result = true;
    try {
      // The file path is relative to the working directory. Every stored value must be
      // Serializable, or the write fails and false is returned.
      ObjectOutputStream aStream = new ObjectOutputStream(new FileOutputStream(kConfigFile));
      aStream.writeObject(theRegistry);
      aStream.close();
    } catch (IOException ex) {
      result = false;
    }
    return result;
  }

  public static String GetHTMLDirectory() {
    String result = null;
    // If a non-String was stored under kHomeDirectory, this cast throws ClassCastException. With
    // home "." and '/' as the separator, the result is "./HTML".
    String home = (String)GetInstance().get(kHomeDirectory);
    if(home == null) {
      // cant throw an error, so returns null
    } else {
      result = home + File.separatorChar + "HTML";
    }
    return result;
  }

  public static String GetComponentDirectory() {
    String result = null;
    String home = (String)GetInstance().get(kHomeDirectory);
    if(home == null) {
      // cant throw an error, so returns null
    } else {
      result = home + File.separatorChar + "COMP";
    }
    return result;
  }

  public static String GetLanguageDirectory() {
    String result = null;
    String home = (String)GetInstance().get(kHomeDirectory);
    if(home == null) {
      // cant throw an error, so returns null
    } else {
      result = home + File.separatorChar + "I18N";
    }
    return result;
  }

  public static String GetConfigurationDirectory() {
    String result = null;
    String home = (String)GetInstance().get(kHomeDirectory);
    if(home == null) {
      // cant throw an error, so returns null
    } else {
      result = home + File.separatorChar + "CFG";
    }
    return result;
  }

  public static String GetServletDirectory() {
    String result = null;
    String home = (String)GetInstance().get(kHomeDirectory);
    if(home == null) {
      // cant throw an error, so returns null
    } else {
      result = home + File.separatorChar + "SRV";
    }
    return result;
  }

  public static String GetHomeDirectory() {
    return (String)GetInstance().get(kHomeDirectory);
  }

  protected boolean load() {
    boolean result = true;
    try {
      ObjectInputStream aStream = new ObjectInputStream(new FileInputStream(kConfigFile));
      Object aReg = aStream.readObject();
      // Any other top-level object leaves the registry as it was, and load returns false.
      if (aReg instanceof Hashtable) {
        theRegistry = (Hashtable)aReg;
      } else { result = false; }
     aStream.close();
    } catch (IOException ex1) {
      result = false;
    } catch (ClassNotFoundException ex2) {
      result = false;
    }
    return result;
  }

  protected Configuration() {
    super();
    // load runs first, so the two puts below always override the home and version read from the
    // file. A missing or unreadable file just leaves the registry empty.
    load();
    put(kHomeDirectory, new String("."));
    put(kVersion, new Version().toString());
  }

  private static final String kConfigFile = "m11.cfg";

  private Hashtable theRegistry = new Hashtable();

}
 /* end class Configuration */
