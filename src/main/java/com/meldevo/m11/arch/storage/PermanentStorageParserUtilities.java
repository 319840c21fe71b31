/*
 * Supports a line-based configuration reader: deSerialize turns Base64 text into a Java object,
 * and the container classes gather parsed values into a Hashtable, HashMap or Vector. The state is
 * static and shared. setReader installs the reader whose line number error messages report, and
 * clears the failure flag. deSerialize and the map containers set that flag on error, and callers
 * check failed() afterwards, so setReader must come first.
 */
package com.meldevo.m11.arch.storage;

import com.meldevo.m11.debug.M11Debug;
import com.meldevo.m11.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.LineNumberReader;
import java.io.ObjectInputStream;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

class PermanentStorageParserUtilities
{
  /**
   * Once set, the flag stays true until the next setReader.
   */
  static boolean theFailedFlag = false;
  static LineNumberReader theReader;

  static void setReader(LineNumberReader aReader)
  {
    theReader = aReader;
    theFailedFlag = false;
    return;
  }

  static boolean failed()
  {
    return theFailedFlag;
  }
  /**
   * Trims the text, Base64-decodes it, then reads one object with Java serialization. On any
   * exception it returns null and sets the failure flag, so a null result alone doesn't separate a
   * failure from a stored null.
   */
  public static Object deSerialize(String theTagData)
   {
      Object theValue = null;

      try
      {
         byte[] data = Base64.decode(theTagData.trim().toCharArray());
         ByteArrayInputStream bais = new ByteArrayInputStream(data);
         theValue = new ObjectInputStream(bais).readObject();
      }
      catch (Exception e)
      {
         if (M11Debug.Development)
         {
            M11Debug.log(
               M11Debug.kSeverityDevelopment,
               "CFG Parse error:  Exception deSerializing an object . " + e.toString());
            M11Debug.log(M11Debug.kSeverityDevelopment, e);
         }
         theFailedFlag = true;
      }
      return theValue;
   }
  /**
   * Gives the parser one add/get interface whatever collection is being built.
   */
  abstract static class Container
  {
    abstract void add(Object aObject);
    abstract Object get();
  }

  /**
   * Holds a key/value pair until a map container adds it; either field stays null if its setter
   * isn't called.
   */
  static class EntryContainer
  {
    Object theKey = null;
    Object theValue = null;
    void setKey(Object aKey)
    {
      theKey = aKey;
    }
    void setValue(Object aValue)
    {
      theValue = aValue;
    }
    Object getKey()
    {
      return theKey;
    }
    Object getValue()
    {
      return theValue;
    }
  }

  static class HashtableContainer extends Container
  {
    Hashtable theHashtable = new Hashtable();
    @Override
    void add(Object aObject)
    {
      // Anything other than an entry is dropped and marks the parse failed.
      if (aObject instanceof EntryContainer)
      {
        EntryContainer theEntry = (EntryContainer) aObject;
        // Hashtable rejects nulls, so an entry with a null key or value makes put throw
        // NullPointerException.
        theHashtable.put(theEntry.getKey(), theEntry.getValue());
      }
      else
      {
        if (M11Debug.Development)
        {
          M11Debug.log(
            M11Debug.kSeverityDevelopment,
            "CFG Parse error: Tried to add something other than an Entry to a Hashtable on cfg line "
              + theReader.getLineNumber());
        }
        theFailedFlag = true;
      }
    }
    @Override
    Object get()
    {
      return theHashtable;
    }
  }

  static class HashMapContainer extends Container
  {
    HashMap theHashMap = new HashMap();
    @Override
    void add(Object aObject)
    {
      if (aObject instanceof EntryContainer)
      {
        EntryContainer theEntry = (EntryContainer) aObject;
        // A duplicate key replaces the earlier value.
        theHashMap.put(theEntry.getKey(), theEntry.getValue());
      }
      else
      {
        if (M11Debug.Development)
        {
          M11Debug.log(
            M11Debug.kSeverityDevelopment,
            "CFG Parse error: Tried to add something other than an Entry to a HashMap on cfg line "
              + theReader.getLineNumber());
        }
        theFailedFlag = true;
      }
    }
    @Override
    Object get()
    {
      return theHashMap;
    }
  }

  static class VectorContainer extends Container
  {
    Vector theVector = new Vector();
    @Override
    void add(Object aObject)
    {
      // Accepts any object, entries and null included, keeping insertion order.
      theVector.add(aObject);
    }
    @Override
    Object get()
    {
      return theVector;
    }
  }

}
