/*
 * Translates the UPS sensitivity value to and from a one-hot uL bitfield. setULBits maps UPS value
 * 0, 1 or 2 to bit 2, 1 or 0, and writeData applies the reverse mapping, so a value read and
 * written back reaches the UPS unchanged.
 */
package com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.FQUNDataTranslator;

import com.meldevo.m11.components.USBPowerSource.IUsbUps;
import com.meldevo.util.Utils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SensitivitySettingTranslator extends BitFieldTranslator
{
   private static final Logger theLogger = LogManager.getLogger( SensitivitySettingTranslator.class );
   
   public SensitivitySettingTranslator( String theUSBUsage )
   {
      super( theUSBUsage );
      theLogger.entry(theUSBUsage);
   }

   @Override
   public void setULBits( IUsbUps ups ) throws Exception
   {
      theLogger.entry( theUSBUsage );
      
      Object o = ups.get( theUSBUsage, 1 );
      theLogger.debug("Raw data from UPS for "+theUSBUsage+": "+o);

      // A null reply sets no bit, a non-Integer reply throws ClassCastException from the cast
      // below, and values outside 0 to 2 set no bit.
      if ( o != null )
      {
         int i = ((Integer)o).intValue();
         Integer bit = null;
         if ( i == 0 )
         {
            bit = new Integer(2);
         }
         else if ( i == 1 )
         {
            bit = new Integer(1);
         }
         else if ( i == 2 )
         {
            bit = new Integer(0);
         }
         
         if ( bit != null )
         {
            uLBitfield.setBit(bit);
         }
      }
   }

   @Override
   public boolean writeData( IUsbUps ups, char[] theData )
   {
      boolean wroteOK = true;
      
      theLogger.entry( theUSBUsage );
      
      // Convert from the char to an int
      Integer inData = Utils.convertCharArrayToInteger( theData );

      // Convert from the index of the lowest set bit to a upslink representation
      Integer bitSetting = Integer.numberOfTrailingZeros( inData );
      theLogger.debug("Value converted to uL representation: " + bitSetting );
      
      // Only the lowest set bit counts: input 6 (binary 110) gives index 1 and UPS value 1, and
      // input 4 gives index 2 and UPS value 0. Input 0 gives 32, which, like any index above 2,
      // leaves convertedData null.
      Integer convertedData = null;
      if ( bitSetting.intValue() == 2 )
      {
         convertedData = new Integer(0);
      }
      else if ( bitSetting.intValue() == 1)
      {
         convertedData = new Integer(1);
      }
      else if ( bitSetting.intValue() == 0 )
      {
         convertedData = new Integer(2);
      }
      
      theLogger.debug("Value converted to UPSLink representation: " + convertedData );
      
      // With no mapping, false is returned and the UPS is not written.
      if ( convertedData == null )
      {
         wroteOK = false;
      }
      else
      {
         // Convert to string for writing
         wroteOK = ups.set( theUSBUsage, convertedData.toString(), 1 );
      }

      return wroteOK;
   }

}
