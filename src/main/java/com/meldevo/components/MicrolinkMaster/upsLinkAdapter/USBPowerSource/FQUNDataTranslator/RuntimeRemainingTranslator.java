package com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.FQUNDataTranslator;

import com.meldevo.components.MicrolinkMaster.data.IMicroLinkDataType;
import com.meldevo.components.MicrolinkMaster.data.MicroLinkBinaryPointInteger;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.Exceptions.DeviceClosedException;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.Exceptions.UnsupportedUsageException;
import com.meldevo.datamodel.DataModelRegistry;
import com.meldevo.datamodel.IOSShutdown;
import com.meldevo.datamodel.IUPSStatus;
import com.meldevo.m11.components.USBPowerSource.IUsbUps;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class RuntimeRemainingTranslator extends FloatTranslator
{
   private static final Logger theLogger = LogManager.getLogger( RuntimeRemainingTranslator.class );

   public RuntimeRemainingTranslator( String theUSBUsage )
   {
      super( theUSBUsage );
   }
   
   /*
    * Function fakes HSM's need for RuntimeRemaining as break/restart information. So if PowerChute Companion in Running In
    * a Simple Signalling Configuration and IE Card/Share-UPS has instructed UPS that it's due to shutdown then Fake RuntimeRemaining
    * info providing "Total App and OS Shutdown Due to Attribute in...seconds" plus 5 Seconds.
    * ALL OTHER times simply return RuntimeRemaining from the UPS.
    */
   @Override
   public IMicroLinkDataType readData( IUsbUps ups ) throws DeviceClosedException, UnsupportedUsageException
   {
      theLogger.entry( theUSBUsage );
      IUPSStatus upsStatus = (IUPSStatus) DataModelRegistry.getDataModel( IUPSStatus.class );
      
      if (upsStatus != null)
      {
         // The read happens before the state check, so it goes to the UPS on every call while the
         // status model exists.
         Object o = ups.get( "0x84:0x1A:0xFF86:0x52", 1 );
         theLogger.debug("Raw data from UPS for 0x84:0x1A:0xFF86:0x52: " + o);

         if( upsStatus.getAgentHsmStatus().equals( "UPS_POWER_FAIL_STATE" ) && o instanceof Integer )
         {
            if ( ( (Integer) o ).intValue() == 10 )
            {
               // PowerChute Companion in Running In a Simple Signalling Configuration and IE Card/Share-UPS has instructed UPS/PowerChute that it's due to shutdown. 
               theLogger.info("Detected PowerChute Agent in a Simple Signalling Configuration and IE Card/Share-UPS has instructed UPS/PowerChute Agent to Shutdown.");
               // A null from fakeRuntimeRemaining is returned as it is. There is no fallback to
               // the UPS reading here.
               return fakeRuntimeRemaining();
            }
         }
      }
      return super.readData(ups);
   }
   
   /**
    * Returns null when no IOSShutdown model is registered or when building the value throws.
    */
   private MicroLinkBinaryPointInteger fakeRuntimeRemaining()
   {
      theLogger.entry();
      Object retValue = null;
      Object microlinkInquiryData = null;
      try
      {
         IOSShutdown osShutdown = (IOSShutdown) DataModelRegistry.getDataModel( IOSShutdown.class );
         if ( osShutdown != null )
         {
            // Five seconds of margin is added to the total duration: a duration of 120 gives the
            // decimal string "125".
            String totalShutdownDuration = (Integer.valueOf( osShutdown.getTotalAppAndOSShutdownDuration() + 5 )).toString();
            microlinkInquiryData = new MicroLinkBinaryPointInteger( 4, false );
            ((MicroLinkBinaryPointInteger) microlinkInquiryData).setBinaryPointInformation( 0, 0 );  
            ((MicroLinkBinaryPointInteger) microlinkInquiryData).setBPIFromDecimalString(totalShutdownDuration);
            retValue = (MicroLinkBinaryPointInteger) microlinkInquiryData;
            theLogger.debug("Faking FQUID.RUNTIME_REMAINING: FQUID = 02:04.05.9F. Returning "+ totalShutdownDuration + " Seconds.");
         }
      }
      catch ( Exception e )
      {
         theLogger.error("RUNTIME REMAINING: MicroLinkBinaryPointInteger manipulation occurred: " + e.getMessage());
         retValue = null;
      }
      return (MicroLinkBinaryPointInteger) theLogger.exit( retValue );
   }
}
