/*
 * Splits line-oriented config text into tokens. Tags on one line become start or end tag tokens,
 * runs of text up to the next '<' become entity-decoded text tokens, and end of input yields EOF
 * tokens. The unconsumed rest of a line is carried in current_line between calls. Errors set a
 * flag that failed() reports instead of throwing.
 */
package com.meldevo.m11.arch.storage;

import com.meldevo.m11.debug.M11Debug;

import java.io.EOFException;
import java.io.IOException;
import java.io.LineNumberReader;

class PermanentStorageLexer
{
  /**
   * Starts empty rather than null, so the first call reads a line instead of reporting end of
   * input; null later means the reader is exhausted.
   */
  String current_line = new String();
  LineNumberReader theReader;
  boolean theFailedFlag = false;
  boolean theEOFSeen = false;


  PermanentStorageLexer(LineNumberReader aReader)
  {
    theReader = aReader;
    return;   
  }

  boolean failed()
  {
    return theFailedFlag;
  }

  Tokens.Token getNextToken() throws IOException
  {
    Tokens.Token theToken = null;
    while (theToken == null)
    {
      try
      {
        while ((current_line == null || current_line.trim().length() == 0))
        {
          if (current_line == null)
          {
            throw new EOFException();
          }
          else
          {
            current_line = theReader.readLine();
          }
        }
        if (current_line.trim().startsWith("<"))
        {
          String theTagName;
          Object theTagData = null;
          int theTagEndPos = 0;
          // A tag must close on the line where it opens; otherwise the rest of that line is
          // dropped, the lexer is marked failed, and scanning continues on the next line.
          if (current_line.indexOf(">") == -1)
          {
            if (M11Debug.Development)
            {
               M11Debug.log(
                 M11Debug.kSeverityDevelopment,
                 current_line,
                 "CFG Lex error: tag spans multiple lines: " + theReader.getLineNumber());
            }
            theFailedFlag = true;
            current_line = "";
            continue;
          }
          theTagName =
            current_line.substring(current_line.indexOf("<") + 1, current_line.indexOf(">"));
          // Text after '>' stays in current_line, so '<a>x</a>' on one line yields three tokens
          // over three calls.
          current_line = current_line.substring(current_line.indexOf(">") + 1);

          theTagName = theTagName.trim();
          if (theTagName.startsWith("/"))
          {
            String theEndTag = theTagName.substring(theTagName.indexOf("/") + 1);
            // Names are looked up upper-cased, so '</x>' and '</X>' match the same keyword;
            // unknown names become a plain EndTagToken.
            if (Tokens.theKeywordTable.get(theEndTag.toUpperCase()) != null)
            {
              theToken =
                ((Tokens.StartTagToken) Tokens.theKeywordTable.get(theEndTag.toUpperCase())).endTag();
            }
            else
            {
              theToken = new Tokens.EndTagToken(theEndTag);
            }
          }
          else if (Tokens.theKeywordTable.get(theTagName.toUpperCase()) != null)
          {
            theToken = (Tokens.StartTagToken) Tokens.theKeywordTable.get(theTagName.toUpperCase());
          }
          else
          {
            theToken = new Tokens.StartTagToken(theTagName);
          }
        }
        else
        {
          StringBuffer theBuffer = new StringBuffer();

          try
          {
            // Lines are joined with no separator, so 'ab' followed by 'cd<x>' gives the text
            // 'abcd' and leaves '<x>' for the next call.
            while (current_line.indexOf("<") == -1)
            {
              theBuffer.append(current_line);
              current_line = theReader.readLine();
              // readLine signals end of input with null
              if (current_line == null)
              {
                throw new EOFException();
              }
            }
            theBuffer.append(current_line.substring(0, current_line.indexOf("<")));
            current_line = current_line.substring(current_line.indexOf("<"));
          }
          catch (EOFException e)
          {
            // Text that runs to end of input is still returned; the emptied line makes the next
            // call read null and produce an EOF token.
            current_line = "";
          }
          theToken = new Tokens.TextToken(decode(theBuffer.toString()));
        }
      }
      catch (EOFException e)
      {
        theToken = new Tokens.EOFToken();
        theFailedFlag |= theEOFSeen; // asked again after the end: the file ended inside an element
        theEOFSeen = true;
      }
    }
    if (M11Debug.Verbose)
    {
      M11Debug.log(M11Debug.kSeverityVerbose, theToken, "M11.CFG Lexer");
    }
    return theToken;
  }

  String decode(String aData)
  {
    StringBuffer theBuffer = new StringBuffer();
    for (int i = 0; i < aData.length(); i++)
    {
      switch (aData.charAt(i))
      {
        case '&' : 
          // Only &lt; and &amp; are decoded; any other '&' is dropped and the characters after it
          // are kept, so 'a&lt;b' gives 'a<b' and '&gt;' gives 'gt;'.
          if (aData.substring(i).startsWith("&lt;"))
          {
            theBuffer.append("<");
            i += "&lt;".length() - 1;
          }
          else if(aData.substring(i).startsWith("&amp;"))
          {
            theBuffer.append("&");
            i += "&amp;".length() - 1;
          }
        break;
        default : theBuffer.append(aData.charAt(i));
      }
    }

    return theBuffer.toString();
  }
}
