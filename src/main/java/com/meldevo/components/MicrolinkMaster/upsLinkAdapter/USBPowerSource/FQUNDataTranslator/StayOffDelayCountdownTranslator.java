/*
 * Reports and sets the UPS stay-off countdown. readData turns the UPS Integer into a MicroLinkEnum
 * bounded by theMinMaxArr, reporting -1 when the UPS returns the not-in-progress constant.
 * writeData first cancels any run time calibration that the battery data model marks as active,
 * then writes the delay and, on success, remembers it in theLastWrittenValue. readData reports
 * that remembered value in place of a UPS reading slightly below it.
 */
package com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.FQUNDataTranslator;

import com.meldevo.components.MicrolinkMaster.data.IMicroLinkDataType;
import com.meldevo.components.MicrolinkMaster.data.MicroLinkEnum;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.Exceptions.DeviceClosedException;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.Interfaces.IUPSLinkConstants;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.utils.TranslatorUtils;
import com.meldevo.datamodel.DataModelRegistry;
import com.meldevo.datamodel.IBatterySystem;
import com.meldevo.m11.components.USBPowerSource.IUsbUps;
import com.meldevo.util.Utils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class StayOffDelayCountdownTranslator extends AbstractNumericTranslator
{  
   private static final Logger theLogger = LogManager.getLogger( StayOffDelayCountdownTranslator.class );
   
   private static final int DEFAULT_VALUE = -1;
   /**
    * Exclusive bound: a reading 1 to 4 below the last written value is replaced by that value.
    */
   private static final int WRITE_RESPONSE_TOLERANCE = 5; 
   
   /**
    * Starts at -1, which keeps the substitution in readData off until the first successful write;
    * only writeData changes it.
    */
   private Integer theLastWrittenValue = DEFAULT_VALUE;
   
   public StayOffDelayCountdownTranslator( String theUPSUsage )
   {
       super( theUPSUsage );
       theLogger.entry(theUPSUsage);
   }

   @Override
    public IMicroLinkDataType readData( IUsbUps ups ) throws DeviceClosedException
   {
      theLogger.entry( theUSBUsage );
      IMicroLinkDataType result = null;

      // When initMinMax returns false, nothing is read and null is returned.
      if ( TranslatorUtils.initMinMax( ups, theUSBUsage, theMinMaxArr ) )
      {
        Object o = ups.get( theUSBUsage, 1 );
        theLogger.debug("Raw data from UPS for "+theUSBUsage+": "+o);
        
        if ( o instanceof Integer )
        {
           String convertedValue = null;
           
           Integer i = (Integer) o;
           // After writing 60, a reply of 57 is 3 below, within tolerance, so 60 is reported; a
           // reply of 55 is 5 below and is reported as 55. A null or non-Integer reply leaves
           // result null.
           if ( IUPSLinkConstants.STAY_OFF_NOT_IN_PROGRESS.equals( i ) )
           {
              // Stay Off Countdown is not in progress. Return -1
              convertedValue = String.valueOf(DEFAULT_VALUE);
           }
           else if ( i > 0 && theLastWrittenValue > 0 && (theLastWrittenValue - i) > 0 && (theLastWrittenValue - i) < WRITE_RESPONSE_TOLERANCE)
           {
              // UPS value is just below the last written value, so return the requested value as opposed to UPS response value
              convertedValue = theLastWrittenValue.toString();
           }
           else
           {
              // Convert to string for the enum
              convertedValue = i.toString();
           }

           // If the converted value is good, create a data type object
           if ( convertedValue != null )
           {
              try
              {
                 result = new MicroLinkEnum( theSize );
                 ((MicroLinkEnum) result).addEnumRangeInfo( theMinMaxArr[0].toString(), theMinMaxArr[1].toString(), "EnumTranslator for "+theUSBUsage);
                 ((MicroLinkEnum) result).setEnumFromDecimalString( convertedValue );
              }
              catch ( Exception e )
              {
                 theLogger.error( "Problem creating microlink datatype, returning null: " + e );
                 result = null;
              }
           }
        }
      }
      return result;
   }
   
   /**
    * @see #IFQUIDDataTranslator.writeData
    */
   @Override
    public boolean writeData( IUsbUps ups, char[] theData )
   {
      theLogger.entry( theUSBUsage );
      boolean result = false;

      Integer stayOffDelay = Utils.convertCharArrayToInteger( theData );
      
      theLogger.debug("uL value: " + stayOffDelay);
      
/******** CANCEL UPS Run Time Calibration (RTC) ************************************************************************************************************/
      IBatterySystem batteryModel = (IBatterySystem) DataModelRegistry.getDataModel(IBatterySystem.class);
      // Without a battery data model the calibration check is skipped.
      if (batteryModel != null)
      {
         int rtcStatus = batteryModel.getRunTimeCalibrationStatusBFValue();
         theLogger.debug("rtcStatus: " + rtcStatus);
         // Bit 1 or bit 2 set triggers the cancel below, whose second command is sent only when
         // the first is accepted.
         boolean rtcIn_PROGRESS = Utils.isBitSet(rtcStatus, 1);
         boolean rtc_MANUAL_IN_PROGRESS = Utils.isBitSet(rtcStatus, 2);
         if (rtcIn_PROGRESS || rtc_MANUAL_IN_PROGRESS)
         {
            theLogger.debug("Cancelling ongoing RTC");
            result = ups.set("0x84:0x12:0x84:0x58", String.valueOf(0), 1);
            theLogger.trace("cancel - no test command result: " + result);
            if (result) 
            {
               result = ups.set("0x84:0x12:0x84:0x58", String.valueOf(3), 1);
               theLogger.trace("cancel - abort test command result: " + result);
            }
         }
      }  
      
      // result is reused: with a non-null delay it becomes the outcome of the delay write,
      // otherwise it keeps the cancel outcome, or false when no cancel ran. If set throws, result
      // keeps its earlier value.
      if ( null != stayOffDelay )
      {
         try
         {
            result = ups.set( theUSBUsage, stayOffDelay.toString(), 1 );
            // A rejected write leaves readData comparing against the previous value.
            if ( result )
            {
               theLastWrittenValue = stayOffDelay;
            }
         }
         catch ( Exception e )
         {
            theLogger.error( "Problem writing data: " + e );
         }
      }
      return result;
   }
}
