/*
 * Keeps the stay-off delay in permanent storage under one key rather than on the UPS; neither
 * readData nor writeData uses the IUsbUps it receives. The constructor seeds the key with
 * MIN_VALUE when no Integer is stored, readData wraps the stored Integer in an unsigned
 * MicroLinkBinaryPointInteger, and writeData replaces it. Each method fetches the storage from the
 * factory again if the field is null.
 */
package com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.FQUNDataTranslator;

import com.meldevo.components.MicrolinkMaster.data.IMicroLinkDataType;
import com.meldevo.components.MicrolinkMaster.data.MicroLinkBinaryPointInteger;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.Interfaces.IFQUIDDataTranslator;
import com.meldevo.m11.arch.storage.IPermanentStorage;
import com.meldevo.m11.components.USBPowerSource.IUsbUps;
import com.meldevo.util.UpslinkAdapterPermanentStorageFactory;
import com.meldevo.util.Utils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class StayOffDelaySettingTranslator implements IFQUIDDataTranslator
{
   private static final Logger theLogger = LogManager.getLogger( StayOffDelaySettingTranslator.class );

   private static final String STAY_OFF_DELAY_KEY = "UPSLinkStayOffDelay";

   /**
    * Used only as the seed value in the constructor; writeData stores whatever value it receives.
    */
   private static final int MIN_VALUE = 4;

   private IPermanentStorage thePermanentStorage;
   /**
    * Size, sign and binary point settings passed to every MicroLinkBinaryPointInteger that
    * readData builds.
    */
   private int theSize = 4;
   private boolean theSigned = false;
   private int theBPlocation = 0;
   private int theDDPlocation = 0;
   
   public StayOffDelaySettingTranslator()
   {
      if( null == thePermanentStorage )
      {
         theLogger.info( "getting permanent storage" );
         thePermanentStorage = UpslinkAdapterPermanentStorageFactory.INSTANCE.get();
      }

      // A failed read leaves storedDelay null, so the seeding below still runs.
      Object storedDelay = null;
      try
      {
         storedDelay = thePermanentStorage.readData( MICROLINKPOWERSOURCE_COMPONENT_ID, STAY_OFF_DELAY_KEY );
      }
      catch( Exception e )
      {
         theLogger.debug( "No stay off delay in the permanent storage: ", e );
      }

      try
      {
         // A missing key, a failed read and a stored value of another type are all overwritten
         // with MIN_VALUE; an existing Integer is left as is, so a previously written delay is
         // kept.
         if( !( storedDelay instanceof Integer ) )
         {
            thePermanentStorage.writeData( MICROLINKPOWERSOURCE_COMPONENT_ID, STAY_OFF_DELAY_KEY, MIN_VALUE );
         }
      }
      catch( Exception e )
      {
         theLogger.warn( "Could not write to the permanent storage: ", e );
      }
   }

   /**
    * @see #IFQUIDDataTranslator.readData
    */
   @Override
   public IMicroLinkDataType readData( IUsbUps ups )
   {
      theLogger.entry();
      IMicroLinkDataType result = null;
      Object delaySeconds = null;

      if( null == thePermanentStorage )
      {
         theLogger.warn( "Getting permanent storage again" );
         thePermanentStorage = UpslinkAdapterPermanentStorageFactory.INSTANCE.get();
      }
         
      try
      {
         delaySeconds = thePermanentStorage.readData( MICROLINKPOWERSOURCE_COMPONENT_ID, STAY_OFF_DELAY_KEY );
      }
      catch( Exception e )
      {
         theLogger.error( "readData() - problem getting stay off delay from storage: " + e );
      }

      // Anything but an Integer, including the result of a failed read, gives a null result; a
      // stored 4 is set into the MicroLinkBinaryPointInteger from the string "4".
      if( delaySeconds instanceof Integer )
      {
         Integer i = (Integer) delaySeconds;
         theLogger.debug( "Stay Off Delay: " + i );
         try
         {
            result = new MicroLinkBinaryPointInteger( theSize, theSigned );
            ((MicroLinkBinaryPointInteger) result).setBinaryPointInformation( theBPlocation, theDDPlocation );
            ((MicroLinkBinaryPointInteger) result).setBPIFromDecimalString( i.toString() );
         }
         catch( Exception e )
         {
            theLogger.error( "Problem creating microlink datatype, returning null: " + e );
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
      theLogger.entry();
      boolean result = false;

      Integer dataValue = Utils.convertCharArrayToInteger( theData );
      theLogger.debug( "About to write stay off delay: " + dataValue );
      if( null == thePermanentStorage )
      {
         theLogger.error( "Getting permanent storage again" );
         thePermanentStorage = UpslinkAdapterPermanentStorageFactory.INSTANCE.get();
      }

      // Returns true only when the storage write does not throw; the value is neither checked
      // against MIN_VALUE nor sent to the UPS.
      try
      {
         thePermanentStorage.writeData( MICROLINKPOWERSOURCE_COMPONENT_ID, STAY_OFF_DELAY_KEY, dataValue );
         result = true;
      }
      catch( Exception e )
      {
         theLogger.info( "Could not write to the permanent storage: ", e );
      }

      return result;
   }

   /**
    * @see #IFQUIDDataTranslator.getRange
    */
   @Override
   public Integer[] getRange( IUsbUps ups )
   {
      // No range is offered; callers always receive null.
      theLogger.entry();
         
      return theLogger.exit( null );
   }

}
