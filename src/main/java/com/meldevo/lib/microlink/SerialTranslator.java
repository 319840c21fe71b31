/*
 * Implements the device translator over a serial port, exchanging single-character reads and byte
 * writes with a device that sends fixed-size rows. openDevice tries 9600 baud and then 57600. At
 * each rate it connects, binds the port streams and confirms the link by sending NAK and reading
 * one row. After a successful open it may lower the write-to-read delay. readRow reads a row 0
 * header to learn the row size, and later non-row-0 reads depend on that size. Writes, input
 * flushes and character reads all synchronize on one lock and do nothing unless theDeviceIsOpened
 * is set; a hardware-error listener can clear that flag from another thread.
 */
package com.meldevo.lib.microlink;

import com.meldevo.lib.microlink.interfaces.IDeviceTranslator;

import gnu.io.NRSerialPort;
import gnu.io.SerialPort;
import gnu.io.SerialPortEvent;
import gnu.io.SerialPortEventListener;
import gnu.io.UnsupportedCommOperationException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.TooManyListenersException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class SerialTranslator implements IDeviceTranslator
{
   private static final Logger logger = LogManager.getLogger(SerialTranslator.class);

   /**
    * Receive timeout in milliseconds given to the port in initializeDeviceConnection; being a
    * positive constant, it is always enabled.
    */
   private final Integer theReadTimeout = 200;

   // input buffer size used when the port reports a buffer size of zero
   private final int kDefaultReadBufferSize = 10;

   /**
    * Wait in ms for each character after a row's first one; readCharacter sleeps in 10 ms steps,
    * so this allows three sleeps (0→10→20→30) before a timeout.
    */
   private static final int kInterCharacterTimeout = 25;
   /**
    * Sent by openDevice as the handshake that should make the device answer with a row.
    */
   public static final char kNAK = (char) 253;

   /**
    * The two rates openDevice tries, low first; only the high rate can trigger the shorter delay.
    */
   private static final int LOW_BAUD_RATE = 9600;
   private static final int HIGH_BAUD_RATE = 57600;
   /**
    * A row 0 size at or above this, at the high baud rate, selects
    * LOW_DELAY_BETWEEN_READ_AND_WRITE.
    */
   private static final int HIGH_ROW_SIZE = 224;

   private static final int LOW_DELAY_BETWEEN_READ_AND_WRITE = 30;

   /**
    * Mutable despite its prefix: set by the constructor override and possibly lowered by
    * updateDelayBetweenReadAndWrite; reported by getDelayBetweenWriteAndRead.
    */
   private int kDelayBetweenWriteAndRead = 180;

   /**
    * Data length of a row in characters; stays 8 until a row 0 header supplies the real size, and
    * non-row-0 reads allocate theRowSize + 3 characters.
    */
   private int theRowSize = 8;

   /**
    * Gates every read and write; cleared by closeDevice, by a failed open and by the
    * hardware-error listener.
    */
   private boolean theDeviceIsOpened = false;

   /**
    * Keeps repeated failed opens from logging the same error each time; cleared again once an open
    * ends connected.
    */
   private boolean isDeviceOpenErrorLogged = false;

   private String thePortName = null;
   /**
    * Non-null only after initializeDeviceConnection has bound the port, so openDevice reads null
    * as initialization failure.
    */
   private SerialPort thePort = null;
   private NRSerialPort theNRPort = null;
   private InputStream theInputStream = null;
   private Integer theReadBufferSize = null;
   private OutputStream theOutputStream = null;

   /**
    * Serializes writes, flushes and character reads; flush re-enters it from the write methods,
    * which Java's reentrant monitors allow.
    */
   private Object theLockObject = new Object();


   /**
    * A null delayOverride keeps the 180 ms default; otherwise the given value replaces it before
    * any open.
    */
   public SerialTranslator( String thisPortName, Integer delayOverride )
   {
      thePortName = thisPortName;

      if ( delayOverride != null )
      {
         logger.info( "Overriding DelayBetweenWriteAndRead. Default Value = "+kDelayBetweenWriteAndRead );
         kDelayBetweenWriteAndRead = delayOverride.intValue();   
         logger.info( "Overriding DelayBetweenWriteAndRead. Updated Value = "+kDelayBetweenWriteAndRead );
      }
      else
      {
         logger.info( "DelayBetweenWriteAndRead. Default Value = " + kDelayBetweenWriteAndRead + " Milliseconds." );
      }
   }

   // ========================================================================
   // === IDeviceTranslator
   // ========================================================================

   @Override
   public boolean isMicrolinkSupported()
   {
      return true;
   }

   // ========================================================================
   // === open/close
   // ========================================================================

   @Override
   public void openDevice()
   {
      logger.debug( "openDevice: {}", thePortName );

      // Order matters: the low rate is tried first and the loop stops at the first rate whose
      // handshake row is read.
      int[] baudRatesToTry = { SerialTranslator.LOW_BAUD_RATE, SerialTranslator.HIGH_BAUD_RATE };

      theNRPort = new NRSerialPort(thePortName);

      theNRPort.setParity(gnu.io.SerialPort.PARITY_NONE);
      theNRPort.setDataBits(gnu.io.SerialPort.DATABITS_8);
      theNRPort.setStopBits(gnu.io.SerialPort.STOPBITS_1);

      // Try each baud rate in turn until a row can be read
      for ( int i = 0; i < baudRatesToTry.length; i++ )
      {
         // Baud is set before each connect because a failed rate disconnects and the same port
         // object is reused.
         theNRPort.setBaud(baudRatesToTry[i]);

         theNRPort.connect();
         if (!theNRPort.isConnected())
         {
            logger.warn("openDevice: {} - Failed to connect with baud rate {}", thePortName, baudRatesToTry[i]);
            continue;
         }
         logger.debug("openDevice: {} - connected with baud rate {}", thePortName, baudRatesToTry[i]);

         // Binds thePort and the streams, and sets thePort to null if any setup step fails.
         initializeDeviceConnection();

         // An initialization failure ends the open at once without trying the remaining baud rate.
         if (thePort == null)
         {
            logger.error("openDevice: {} - connection initialization failed; closing connection", thePortName);
            theNRPort.disconnect();
            theDeviceIsOpened = false;
            return;
         }

         // looks like our port is open...
         logger.debug( "openDevice: {} connected", thePortName );

         // Must be set before the handshake, since writeSingleByteCommand and readCharacter refuse
         // to work on a closed device.
         theDeviceIsOpened = true;

         try
         {
            // The boolean from the write is ignored; a failed write shows up as a timeout in
            // readRow instead.
            writeSingleByteCommand( SerialTranslator.kNAK );
            readRow();
            logger.info("openDevice: {} - connected with baud rate {} - successfully read row", thePortName, baudRatesToTry[i]);
            // Runs after readRow so theRowSize holds the size just taken from row 0, if one
            // arrived.
            updateDelayBetweenReadAndWrite(baudRatesToTry[i]);
            break;
         }

         catch ( IOException | TimeoutException e )
         {
            logger.debug( "openDevice: failed to read row from device with baud rate {}", baudRatesToTry[i], e );
            // Undoes this attempt so the next iteration can reconnect at the other rate.
            theNRPort.disconnect();
            thePort = null;
            theDeviceIsOpened = false;
         }
      }

      // The connection state after the loop decides the outcome, whichever rate was last tried.
      if (!theNRPort.isConnected())
      {
         if (!isDeviceOpenErrorLogged)
         {
            isDeviceOpenErrorLogged = true;
            logger.error("openDevice: {} - connection failed; UPS is not connected, or port is in use or doesn't exist", thePortName);
         }
         theDeviceIsOpened = false;
         thePort = null;
      }
      else
      {
         isDeviceOpenErrorLogged = false;
      }
   }

   /**
    * Only lowers the delay: 57600 baud with a row size of 224 gives 30 ms, while 9600 baud keeps
    * 180 ms or the override; nothing here restores a larger value later.
    */
   private void updateDelayBetweenReadAndWrite(int baudRate)
   {
      if (baudRate >= SerialTranslator.HIGH_BAUD_RATE && theRowSize >= SerialTranslator.HIGH_ROW_SIZE)
      {
         kDelayBetweenWriteAndRead = SerialTranslator.LOW_DELAY_BETWEEN_READ_AND_WRITE;
      }
      logger.info("updateDelayBetweenReadAndWrite: updated delay between write and read to {} ms", this.kDelayBetweenWriteAndRead);
   }

   /**
    * Clears the port references and the flag even when the device was not open, so repeated calls
    * simply reset state.
    */
   @Override
   public void closeDevice()
   {
      if( theDeviceIsOpened )
      {
         logger.debug( "closeDevice: {}", thePortName );

         if (theNRPort != null && theNRPort.isConnected())
         {
            logger.info("closeDevice: {} - closing serial port", thePortName);
            theNRPort.disconnect();
         }
      }
      theNRPort = null;
      thePort = null;
      theDeviceIsOpened = false;
   }

   @Override
   public boolean isDeviceOpen()
   {
      return theDeviceIsOpened;
   }

   // ========================================================================
   // === public API
   // ========================================================================

   /**
    * This method is crucial for allowing us to determine the structure of
    * the rows coming back from the device (we need this to determine the
    * length of the rest of the rows once we have the first row in)
    */
   @Override
   public Row readRow() throws IOException, TimeoutException
   {
      char[] newData = null;
      // Unused by the rest of the method.
      char temp = 255;

      // the first character tells whether this is row 0
      char thisRowType = readCharacter( 1000, "IP_TO" );

      // A zero first character marks row 0, whose header defines the size of later rows.
      if( thisRowType == '\0' )
      {
         // Slot 0 is left empty for the row type; the loop reads the other 10 header characters,
         // and the third one's numeric value becomes theRowSize (for example 32).
         char[] headerCharacters = new char[11];
         for( int i = 1; i < headerCharacters.length; i++ )
         {
            headerCharacters[i] = readCharacter( SerialTranslator.kInterCharacterTimeout, String.format("Header char (%d)", i) );
         }

         // the third header character gives the row size
         theRowSize = headerCharacters[2];

         // rows longer than the default size need more characters than the header holds
         if( ( theRowSize - 8 ) > 0 )
         {
            // row size plus header and protocol characters
            newData = new char[theRowSize + 2 + 1];

            // initialize the row data in one fell swoop
            System.arraycopy( headerCharacters, 0, newData, 0, headerCharacters.length );

            // get the rest of the row from the device
            for( int i = headerCharacters.length; i < newData.length; i++ )
            {
               // With theRowSize 32 the array holds 35 characters: 11 copied from the header and
               // indices 11 to 34 read here.
               newData[i] = readCharacter( SerialTranslator.kInterCharacterTimeout, String.format("Row0 non header char (%d)", i) );
            }
         }
         else
         {
            // With a size of 8 or less the 11 header characters are the whole row, the same length
            // as an 8-character ordinary row.
            newData = headerCharacters;
         }
      }
      else
      {
         // len(SMB_NK_*) + len(header) + len(protocol)
         newData = new char[theRowSize + 2 + 1];

         // Starts at 1 because slot 0 gets the type character already read; with the default size
         // 8 this reads 10 more characters.
         for( int i = 1; i < newData.length; i++ )
         {
            newData[i] = readCharacter( SerialTranslator.kInterCharacterTimeout, String.format("Non Row0 char (%d)", i));
         }
      }

      // the first character is the row type
      newData[0] = thisRowType;
      Row newRow = null;

      if( thisRowType == '\0' )
      {
         // Row 0 gets its own type, presumably so callers can read its header fields.
         newRow = new Row0( newData );
      }
      else
      {
         newRow = new Row( newData );
      }

      return newRow;
   }

   /**
    * Discards pending input before writing so that the next read sees the reply to this command;
    * the cast keeps only the low 8 bits, and the method returns false when the device is closed or
    * the write throws.
    */
   @Override
   public boolean writeSingleByteCommand( char thisCommand )
   {
      boolean success = true;

      if( logger.isTraceEnabled() )
      {
         logger.trace( "writeSingleByteCommand({})", MicroLinkTranslator.getPrintableChar( thisCommand ) );
      }

      synchronized( theLockObject )
      {
         if( theDeviceIsOpened )
         {
            try
            {
               flush();
               theOutputStream.write( (byte)thisCommand );
            }
            catch( IOException e )
            {
               success = false;
               logger.error( e );
            }
         }
         else
         {
            logger.debug( "writeSingleByteCommand(" + MicroLinkTranslator.getPrintableChar( thisCommand ) + ") - the device is closed!" );
            success = false;
         }
      }

      return success;
   }

   /**
    * Sends each character as one byte after a flush, under the lock so another writer cannot
    * interleave; an empty array only flushes and returns true.
    */
   @Override
   public boolean writeMultiByteMessage( char[] theseCommands )
   {
      boolean success = true;

      synchronized( theLockObject )
      {
         if( theDeviceIsOpened )
         {
            try
            {
               flush();
               int numBytesWritten = 0;

               for( int i = 0; i < theseCommands.length; i++ )
               {
                  theOutputStream.write( (byte) theseCommands[ i ] );
               }
            }
            catch( IOException e )
            {
               success = false;
               logger.error( e );
            }
         }
         else
         {
            logger.debug( "writeMultiByteMessage(\"" + MicroLinkTranslator.getPrintableRow( theseCommands ) + "\") - the device is closed!" );
            success = false;
         }
      }

      return success;
   }

   // ========================================================================
   // === private utility methods
   // ========================================================================

   private void initializeDeviceConnection()
   {
      // Binds streams and settings on the just-connected port; any failure leaves thePort null,
      // which openDevice checks.
      try
      {
         theNRPort.addEventListener(new SerialPortEventListener() {
                                       public void serialEvent(SerialPortEvent event)
                                       {
                                          int eventType = event.getEventType();

                                          // Runs on the port's event thread: it tears the
                                          // connection down so later reads and writes see a closed
                                          // device.
                                          if (eventType == SerialPortEvent.HARDWARE_ERROR)
                                          {
                                             logger.error("openDevice: {} - device hardware error detected", thePortName);
                                             theNRPort.disconnect();
                                             thePort = null;
                                             theDeviceIsOpened = false;
                                          }
                                       }
                                    }
         );

         thePort = theNRPort.getSerialPortInstance();
         thePort.setFlowControlMode(gnu.io.SerialPort.FLOWCONTROL_NONE);
         theInputStream = thePort.getInputStream();
         theReadBufferSize = thePort.getInputBufferSize();
         // A reported input buffer size of zero is replaced with kDefaultReadBufferSize (10).
         if (theReadBufferSize == 0)
         {
            thePort.setInputBufferSize(kDefaultReadBufferSize);
            theReadBufferSize = kDefaultReadBufferSize;
         }
         theOutputStream = thePort.getOutputStream();

         if( theReadTimeout > 0 )
         {
            thePort.enableReceiveTimeout(theReadTimeout);
         }
      }
      catch (TooManyListenersException e)
      {
         logger.debug("openDevice: {} - failed to add hardware error event listener", thePortName, e);
         thePort = null;
      }
      catch (UnsupportedCommOperationException e)
      {
         logger.debug("openDevice: {} - failed to set comms operation", thePortName, e);
         thePort = null;
      }
      catch (IOException e)
      {
         logger.debug("openDevice: {} - failed to get device input or output stream", thePortName, e);
         thePort = null;
      }
   }

   /**
    * this method flushes stale packets from the serial inputStream of the
    * device
    */
   private void flush()
   {
      // Drains every byte available now and logs each one in hex at info level; errors are logged
      // rather than thrown, so a failed flush does not stop the following write.
      synchronized( theLockObject )
      {
         if( theDeviceIsOpened )
         {
            try
            {
               int numChars = 0;
               int availableChars = theInputStream.available();

               while( ( availableChars > 0 ) )
               {
                  numChars += 1;
                  int ch = theInputStream.read();
                  logger.info(String.format("0x%02x", ch));
                  availableChars = theInputStream.available();
               }
               if( numChars > 0 )
               {
                  logger.info( "flushed " + numChars + " characters" );
               }
            }
            catch( Exception e ) {
               logger.error( e.toString() );
            }
         }
      }
   }


   /**
    * @param msWaitTime specifies the timeout for the IO operation
    * @return char read from device
    */
   private char readCharacter( int msWaitTime, String debugName ) throws IOException, TimeoutException {
      // Polls available() every 10 ms until data arrives or msWaitTime is used up; 1000 ms allows
      // up to 100 sleeps.
      int ch = -1;
      synchronized( theLockObject )
      {
         if( theDeviceIsOpened )
         {
            // poll until a character is available or the wait time is used up
            int mSecondsWaited = 0;
            while( ( theInputStream.available() == 0 ) && ( mSecondsWaited < msWaitTime ) )
            {
               try
               {
                  Thread.sleep(10);
                  mSecondsWaited += 10;
               }
               catch( InterruptedException e )
               {
                  // An interrupt ends the wait early and clears the thread's interrupt status;
                  // with no data, ch stays -1 and an IOException follows.
                  break;
               }
            }
            // The waited time is checked before availability, so a character that arrives during
            // the final sleep still gives a TimeoutException.
            if( mSecondsWaited >= msWaitTime )
            {
               throw new TimeoutException( "timeout: " + debugName );
            }
            // check again
            if( theInputStream.available() > 0 )
            {
               ch = theInputStream.read();
            }
         }
         // Also reached when the device is closed, so reading from a closed translator throws
         // IOException instead of blocking.
         if( ch == -1 )
         {
            throw new IOException( "-1 end of stream!: " + debugName );
         }
      }

      return (char) ch;
   }

   /**
    * Reflects the constructor override and any reduction made during the last successful open.
    */
   @Override
   public int getDelayBetweenWriteAndRead()
   {
      return kDelayBetweenWriteAndRead;
   }
}
