package com.meldevo.m11.arch.storage;

import java.io.FilterWriter;
import java.io.IOException;
import java.io.Writer;

// package private "Friendly" class
class ObfuscateWriter extends FilterWriter
{
  int theCipherOffset;

  public ObfuscateWriter(Writer inWriter, int key)
  {
    super(inWriter);
    theCipherOffset = key;
    return;
  }

  @Override
  public void write(int aChar) throws IOException
  {
    // With key 3, 'a' (97) is written as 100, and 126 wraps to (126 + 3) % 128 = 1.
    super.write((char) (aChar + theCipherOffset) % 128);
  }

  @Override
  public void write(char[] theBuffer, int offset, int length) throws IOException
  {
    // Encodes a copy, so the caller's array keeps its plain characters.
    char[] theEncodedBuffer = (char[]) theBuffer.clone();
    for (int i = offset; i < offset + length; i++)
    {
      theEncodedBuffer[i] = (char) ((theEncodedBuffer[i] + theCipherOffset) % 128);
    }
    super.write(theEncodedBuffer, offset, length);
  }

  @Override
  public void write(String aString, int offset, int length) throws IOException
  {
    // toCharArray gives a fresh array that can be encoded in place, and offset indexes both the
    // string and this array.
    char[] theBuffer = aString.toCharArray();
    for (int i = offset; i < offset + length; i++)
    {
      theBuffer[i] = (char) ((theBuffer[i] + theCipherOffset) % 128);
    }
    super.write(theBuffer, offset, length);
  }
}
