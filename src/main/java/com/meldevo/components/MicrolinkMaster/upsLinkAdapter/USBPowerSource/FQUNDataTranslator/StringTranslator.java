/*
 * Reads and writes a fixed-length text value on the UPS for one usage. readData passes the UPS
 * string through the overridable processReadData hook into a MicroLinkString of theLength.
 * writeData accepts only characters from space through tilde, no more than theLength of them,
 * right-pads the text with spaces and hands it to the overridable setOnUPS.
 */
package com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.FQUNDataTranslator;

import com.meldevo.components.MicrolinkMaster.data.IMicroLinkDataType;
import com.meldevo.components.MicrolinkMaster.data.MicroLinkString;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.Exceptions.DeviceClosedException;
import com.meldevo.m11.components.USBPowerSource.IUsbUps;

import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class StringTranslator extends AbstractStringTranslator
{
   private final static Logger theLogger = LogManager.getLogger( StringTranslator.class );

   /**
    * The whole string must consist of characters from space through tilde; the star lets an empty
    * string pass.
    */
   private static final String REGEX_SUPPORTED_CHARS = "^[\\u0020-\\u007E]*$";

   private String theUSBUsage;

   private int theLength;
   
   public StringTranslator( String theUSBUsage, int theLength )
   {
      theLogger.entry();
      this.theUSBUsage = theUSBUsage;
      this.theLength = theLength;
   }

   @Override
   public IMicroLinkDataType readData( IUsbUps ups ) throws DeviceClosedException
   {
      theLogger.entry( theUSBUsage );
      MicroLinkString microLinkString = null;

      Object o = ups.get( theUSBUsage, 0 );
      theLogger.debug( "Raw data from UPS for " + theUSBUsage + ": " + o );

      // A null or non-String reply is logged and null is returned; a failure inside
      // processReadData or the MicroLinkString constructor is logged the same way and also gives
      // null.
      if( o instanceof String )
      {
         try
         {
            microLinkString = new MicroLinkString( theLength, processReadData( (String) o ) );
         }
         catch( Exception e )
         {
            theLogger.error( "Problem creating microlink datatype for " + theUSBUsage + ", returning null: " + e );
         }

      }
      else
      {
         theLogger.warn( "unexpected response type for " + theUSBUsage + ", returning result: " + microLinkString );
      }

      return microLinkString;
   }

   @Override
   public boolean writeData( IUsbUps ups, char[] theData )
   {
      theLogger.entry( theUSBUsage );

      boolean wroteOK = false;

      String dataString = new String( theData );
      int length = theData.length;

      // Overlong input is rejected outright rather than truncated, returning false without
      // contacting the UPS.
      if( length > theLength )
      {
         theLogger.warn( "Incoming data String too long.  Expected:" + theLength + " got:" + length );
      }
      else if( Pattern.matches( REGEX_SUPPORTED_CHARS, dataString ) )
      {
         // The minus flag left-justifies, so with theLength 8 the input "ABC" becomes "ABC"
         // followed by five spaces, and the UPS receives exactly theLength characters.
         String formatString = "%-" + theLength + "s";
         String newData = String.format( formatString, dataString );
         theLogger.debug( "Incoming data after padding to ensure is " + theLength + " characters: '" + newData +"'");

         wroteOK = setOnUPS( ups, newData );
      }
      else
      {
         theLogger.warn( "Invalid string supplied for write" );
      }

      return wroteOK;
   }

   protected boolean setOnUPS( IUsbUps ups, String theData )
   {
      theLogger.trace( "ENTER" );
      boolean isSuccessful = ups.set( theUSBUsage, theData, 0 );

      return isSuccessful;
   }

   /**
    * Protected hook applied to every String read from the UPS; this class returns it unchanged.
    */
   protected String processReadData( String theData )
   {
      theLogger.entry( theData );
      return theData;
   }
}
