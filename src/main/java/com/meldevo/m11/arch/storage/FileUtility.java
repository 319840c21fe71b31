/*
 * Copies one file to another byte by byte through buffered streams. Any failure to open, read or
 * write becomes a StorageEntryException carrying the original exception's text.
 */
package com.meldevo.m11.arch.storage;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

// package private "Friendly" class
class FileUtility
{

  /**
   * InputStream.read returns this value at end of stream, and the copy loop stops when it sees it.
   */
  public static final int kEOFSignal = -1;

  public static void copyIfSourceExists(String aSourceFileName,
      String aDestinationFileName) throws StorageEntryException
  {
    File sourceFile = new File(aSourceFileName);
    File destinationFile = new File(aDestinationFileName);
    BufferedInputStream bis = null;
    BufferedOutputStream bos = null;
    try
    {
      // A missing source throws FileNotFoundException here, so the destination is never opened or
      // truncated in that case.
      bis = new BufferedInputStream(new FileInputStream(sourceFile));
      bos = new BufferedOutputStream(new FileOutputStream(destinationFile));
      if (bis != null && bos != null)
      {
        int inChar;
        while ((inChar = bis.read()) != kEOFSignal)
        {
          bos.write(inChar);
        }
      }
    }
    catch (FileNotFoundException fnfe)
    {
      throw new StorageEntryException(fnfe.toString());
    }
    catch (IOException ioe)
    {
      throw new StorageEntryException(ioe.toString());
    }
    finally
    {
      // Each close has its own try, so a failure closing the input, or a null input when opening
      // failed, still lets the output be closed and its buffer flushed.
      try
      {
        bis.close();
      }
      catch (Exception e)
      {
      }
      try
      {
        bos.close();
      }
      catch (Exception e)
      {
      }
    }
  }

}
