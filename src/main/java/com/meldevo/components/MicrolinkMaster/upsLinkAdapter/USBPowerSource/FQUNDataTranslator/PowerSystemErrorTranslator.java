/*
 * Fills bit 0 of the inherited uL bitfield for the usage given at construction by passing the UPS,
 * that usage, the flag true and bit index 0 to the inherited setBitFromBoolean.
 */
package com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.FQUNDataTranslator;

import com.meldevo.m11.components.USBPowerSource.IUsbUps;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PowerSystemErrorTranslator extends BitFieldTranslator
{
   private static final Logger theLogger = LogManager.getLogger( PowerSystemErrorTranslator.class );

   public PowerSystemErrorTranslator( String theUSBUsage )
   {
      super( theUSBUsage );
   }

   @Override
   public void setULBits( IUsbUps ups ) throws Exception
   {
      theLogger.debug("Checking Output Overload");
      setBitFromBoolean(ups, theUSBUsage, true, 0);
   }
}
