/*
 * Builds the uL outlet status bitfield from two UPS usages. setULBits sets bit 0 unconditionally,
 * then asks isInProgress about each usage in turn. For each usage whose value differs from its
 * not-in-progress constant, it sets extra bits in the inherited uLBitfield. Bits are only set
 * here, never cleared.
 */
package com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.FQUNDataTranslator;

import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.Interfaces.IUPSLinkConstants;
import com.meldevo.m11.components.USBPowerSource.IUsbUps;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class OutletStatusTranslator extends BitFieldTranslator
{
   private static final Logger theLogger = LogManager.getLogger( OutletStatusTranslator.class );

   @Override
   public void setULBits( IUsbUps ups ) throws Exception
   {
      theLogger.entry();
      theLogger.debug("Setting uL bit 0");
      uLBitfield.setBit(0);
      
      // Both usages are read on every call; if the first one throws, the method stops and any bits
      // already set stay set.
      if ( isInProgress( ups, "0x84:0x1C:0x84:0x57" ) )
      {
         theLogger.debug("Turning off, so setting uL pending off bit");
         uLBitfield.setBit(9);
      }
      if ( isInProgress( ups, "0x84:0x1C:0x84:0x55" ) )
      {
         theLogger.debug("Shutting down so setting uL process shutdown, pending off, pending on, pending AC bits");
         uLBitfield.setBit(3);
         uLBitfield.setBit(9);
         uLBitfield.setBit(8);
         uLBitfield.setBit(10);
      }
   }
   
   /**
    * Returns true when the Integer read at index 1 differs from that usage's not-in-progress
    * constant. Any other usage string, or a null or non-Integer reply, throws an Exception that
    * setULBits passes on to its caller.
    */
   private boolean isInProgress( IUsbUps ups, String theUSBUsage ) throws Exception
   {
      boolean result = false;
      
      if ( !theUSBUsage.equals( "0x84:0x1C:0x84:0x55" ) && !theUSBUsage.equals( "0x84:0x1C:0x84:0x57" ) )
      {
         throw new Exception("Unsupported usage: "+theUSBUsage);
      }
      
      Object o = ups.get( theUSBUsage, 1 );
      theLogger.debug("Raw data from UPS for "+theUSBUsage+": "+o);
      
      if ( o instanceof Integer )
      {
         Integer i = (Integer) o;
         if ( ( theUSBUsage.equals( "0x84:0x1C:0x84:0x55" ) && !IUPSLinkConstants.STAY_OFF_NOT_IN_PROGRESS.equals( i ) )
               ||
               ( theUSBUsage.equals( "0x84:0x1C:0x84:0x57" ) && !IUPSLinkConstants.COUNTDOWN_NOT_IN_PROGRESS.equals( i ) ) )
         {
            result = true;
         }
      }
      else
      {
         throw new Exception("Unexpected response type from UPS, returning result: "+uLBitfield);
      }
      return result;
   }
}
