package com.meldevo.m11.arch.storage;

import java.io.FilterReader;
import java.io.IOException;
import java.io.Reader;

// package private "Friendly" class
class ObfuscateReader extends FilterReader
{
  /**
   * Shift amount, which must match the key the data was written with.
   */
  int theCipherOffset;

  public void setCipher(int key)
  {
    theCipherOffset = key;
    return;
  }

  public ObfuscateReader(Reader inWriter, int key)
  {
    super(inWriter);
    theCipherOffset = key;
    return;
  }

  @Override
  public int read() throws IOException
  {
    int result = super.read();
    if (result != -1)
    {
      // Adding 128 keeps the sum non-negative; with key 3, an encoded 100 gives (100 + 125) % 128
      // = 97.
      result = ((result + (128 - theCipherOffset)) % 128);
    }
    return result;
  }

  @Override
  public int read(char[] theBuffer, int offset, int length) throws IOException
  {
    int result = super.read(theBuffer, offset, length);
    for (int i = offset; i < offset + length; i++)
    {
      theBuffer[i] = (char) ((theBuffer[i] + 128 - theCipherOffset) % 128);
    }
    return result;
  }
}
