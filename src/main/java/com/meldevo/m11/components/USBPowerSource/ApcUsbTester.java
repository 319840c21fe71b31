/*
 * Command-line tool that finds the first USB power device reported by ApcUsb, opens it, runs one
 * test chosen by the first argument, then closes it. Tests that write go through setDevice. It
 * looks up the OID in a table that OIDTableLoader builds for the inner TesterUPSCommunicator,
 * converts the value with the record's IConverter, and calls UsbUps.set. Reads go through
 * getDevice, which does the reverse and leaves the converted value in the shared field
 * theCurrValue. walkDevice reads every OID in the table once and prints the results sorted.
 * pollDevice rereads a fixed OID list every three seconds in an endless loop and hands each cycle
 * to pollEvaluate, which uses theTestType and theSelfTestPollCount.
 */
package com.meldevo.m11.components.USBPowerSource;

import com.meldevo.components.MicrolinkMaster.data.IMicroLinkDataType;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.Exceptions.DeviceClosedException;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.Exceptions.DeviceDoesNotExistException;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.Exceptions.DeviceLockException;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.Exceptions.DeviceOpenException;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.Exceptions.InterruptException;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.Interfaces.IUPSCommunicator;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.Interfaces.IConverter;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.OIDTableLoader;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.USBRecord;
import com.meldevo.components.MicrolinkSlave.protocols.usb.ApcUsb;
import com.meldevo.components.MicrolinkSlave.protocols.usb.UsbUps;
import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.VariableBinding;
import com.meldevo.m11.ds.environment.contacts.ContactPosition1;
import com.meldevo.m11.ds.environment.contacts.ContactPosition2;
import com.meldevo.m11.ds.environment.contacts.ContactPosition3;
import com.meldevo.m11.ds.environment.contacts.ContactPosition4;
import com.meldevo.m11.ds.environment.humidity.HumidityProbe1;
import com.meldevo.m11.ds.environment.humidity.HumidityProbe2;
import com.meldevo.m11.ds.environment.temperature.TempProbe1;
import com.meldevo.m11.ds.environment.temperature.TempProbe2;
import com.meldevo.m11.ds.powersource.battery.InternalBatteryTemp;
import com.meldevo.m11.ds.powersource.configuration.DelayBeforeReboot;
import com.meldevo.m11.ds.powersource.configuration.DelayBeforeShutdown;
import com.meldevo.m11.ds.powersource.configuration.DelayBeforeStartup;
import com.meldevo.m11.ds.powersource.device.DeviceID1;
import com.meldevo.m11.ds.powersource.device.DeviceID2;
import com.meldevo.m11.ds.powersource.diagnostics.TestState;
import com.meldevo.m11.ds.powersource.identification.DeviceID;
import com.meldevo.m11.ds.powersource.input.InputLineFailCause;
import com.meldevo.m11.ds.powersource.output.OutputLineLoad;
import com.meldevo.m11.ds.powersource.state.ACPresent;
import com.meldevo.m11.ds.powersource.state.BatteryNeedsReplacing;
import com.meldevo.m11.ds.powersource.state.BatteryPresent;
import com.meldevo.m11.ds.powersource.state.Discharging;
import com.meldevo.m11.ds.powersource.state.LowRuntime;
import com.meldevo.m11.ds.powersource.state.VoltageNotRegulated;
import com.meldevo.m11.ds.powersource.state.usb.Overload;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * Keeps per-run state in instance fields, so main builds an instance rather than running
 * statically.
 */
public class ApcUsbTester
{
    /**
     * Test selectors that main_app maps from the first command-line argument; kReadAll is also the
     * fallback for a missing or unknown argument.
     */
    private static final int kReadAll =  0;
    private static final int kSelfTest =  1;
    private static final int kCalibration = 2;
    private static final int kTurnOff = 3;
    private static final int kInterruptShutdown = 4;
    private static final int kCancelCalibration = 5;
    private static final int kSleep = 6;
    private static final int kSleeponBattery = 7;
    private static final int kHumidity = 8;
    private static final int kTemperature = 9;
    private static final int kNewDevice1 = 10;
    private static final int kNewDevice2 = 11;
    private static final int kMcClosedTest = 12;
    private static final int kOutputLoadTest = 13;
    private static final int kTestStatePoll = 14;
    private static final int kPresentStatusTest = 15;

    /**
     * Set once by main_app; pollEvaluate reads it to decide whether a poll cycle needs
     * interpreting.
     */
    private int theTestType = 0;
	/**
	 * Written by getDevice on every call: the converted value, the raw value when the record has
	 * no converter, or null when the read fails. pollDevice copies it into its value list right
	 * after each read.
	 */
	Object theCurrValue = null;
    /**
     * Number of consecutive poll cycles that matched the self-test pattern in pollEvaluate; any
     * other cycle resets it to zero.
     */
    private int theSelfTestPollCount = 0;

    /**
     * @param args the command line arguments
     */
    public static void main( String[] args )
    {
        new ApcUsbTester().main_app( args );
    }

    //-------------------------------------------------------------------------
    //-------------------------------------------------------------------------
    public void main_app( String[] args )
    {
        ApcUsb x = new ApcUsb();
        UsbUps ups = null;
        int nTestCase = 0;

        // Only args[0] is examined and any further arguments are ignored. With no argument, or an
        // unrecognised one, nTestCase stays 0 and a full read is done.
        if ( args.length == 0 )
        {
            output( "No Test Argument - performing read" );
            output( "Arguments are: r-read, s-selftest, c-calibration, st-turnoff ss-sleep " +
                    "sp sleep on battery cs cancel shutdown cc cancel calibration h poll humidity " +
                    "t poll temperature n1 dev name AlexMorr n2 dev name SamLee " +
                    "mc poll contacts ol poll load ts poll TestState ps PresentStatus" );
        }
        else
        if ( args[ 0 ].equalsIgnoreCase( "ps" ) )
            nTestCase = kPresentStatusTest;
        else
        if ( args[ 0 ].equalsIgnoreCase( "ts" ) )
            nTestCase = kTestStatePoll;
        else
        if ( args[ 0 ].equalsIgnoreCase( "ol" ) )
            nTestCase = kOutputLoadTest;
        else
        if ( args[ 0 ].equalsIgnoreCase( "mc" ) )
            nTestCase = kMcClosedTest;
        else
        if ( args[ 0 ].equalsIgnoreCase( "n2" ) )
            nTestCase = kNewDevice2;
        else
        if ( args[ 0 ].equalsIgnoreCase( "n1" ) )
            nTestCase = kNewDevice1;
        else
        if ( args[ 0 ].equalsIgnoreCase( "t" ) )
            nTestCase = kTemperature;
        else
        if ( args[ 0 ].equalsIgnoreCase( "h" ) )
            nTestCase = kHumidity;
        else
        if ( args[ 0 ].equalsIgnoreCase( "st" ) )
            nTestCase = kTurnOff;
        else
        if ( args[ 0 ].equalsIgnoreCase( "sp" ) )
            nTestCase = kSleeponBattery;
        else
        if ( args[ 0 ].equalsIgnoreCase( "ss" ) )
            nTestCase = kSleep;
        else
        if ( args[ 0 ].equalsIgnoreCase( "cs" ) )
            nTestCase = kInterruptShutdown;
        else
        if ( args[ 0 ].equalsIgnoreCase( "cc" ) )
            nTestCase = kCancelCalibration;
        else
        if ( args[ 0 ].equalsIgnoreCase( "s" ) )
            nTestCase = kSelfTest;
        else
        if ( args[ 0 ].equalsIgnoreCase( "c" ) )
            nTestCase = kCalibration;
        else
        if ( args[ 0 ].equalsIgnoreCase( "r" ) )
            nTestCase = 0;
        else
        {
            output( "Bad Test Argument - performing read" );
            output( "Arguments are: r-read, s-selftest, c-calibration, st-turnoff ss-sleep " +
                    "sp sleep on battery cs cancel shutdown cc cancel calibration h poll humidity " +
                    "t poll temperature n1 dev name AlexMorr n2 dev name SamLee " +
                    "mc poll contacts ol poll load ts poll TestState ps PresentStatus" );
        }

        // Stored so pollEvaluate, which only receives the value array, can tell which test is
        // polling.
        theTestType = nTestCase;


        // Clears the device list before enumerating, and again at the end of the run, so each run
        // starts and ends with no cached devices.
        x.resetPowerDeviceList();
        output( "device count=" + x.enumPowerDevices() );

        // Get its name
        String name = "";
        Vector v = x.getAllDevices();
        // Only the first enumerated device is used. Its serial number is the key for
        // getPowerDevice, and if that lookup throws, ups stays null and the run reports "NOT
        // found".
        if ( v.size() > 0 )
        {
            name = ((UsbUps) v.firstElement()).getSerialNumber();
            output( "retrieving " + name );
            try
            {
                ups = ( UsbUps ) x.getPowerDevice( name );
            }
            catch(DeviceDoesNotExistException e)
            {
                // OK
            }
        }

        try
        {
            // Execute
            if ( ups != null )
            {
                output( "found" );

                // Get its address
                output( "dev path=" + ups.getDevicePath() );

                // When openPowerDevice returns false, no test runs and nothing is closed.
                if ( ups.openPowerDevice() )
                {
                    output( "open" );

                    switch ( nTestCase )
                    {
                    case kReadAll:
                        walkDevice( ups );
                        break;

                    case kSelfTest:
                        selfTest( ups );
                        break;

                    case kCalibration:
                        batteryCalibration( ups );
                        break;

                    case kTurnOff:
                        turnOff( ups );
                        break;

                    case kInterruptShutdown:
                        cancelShutdown( ups );
                        break;

                    case kCancelCalibration:
                        cancelCalibration( ups );
                        break;

                    case kSleep:
                        sleep( ups );
                        break;

                    case kSleeponBattery:
                        powerReturn( ups );
                        break;

                    // This and every other polling case below loops forever in pollDevice. Control
                    // comes back here only if a record is missing or an exception escapes the
                    // loop.
                    case kHumidity:
                    {
                        String[] oidList = new String[ 2 ];
                        oidList[ 0 ] = HumidityProbe1.kOid.toString();
                        oidList[ 1 ] = HumidityProbe2.kOid.toString();
                        pollDevice( ups, oidList );
                    }
                    break;

                    case kTemperature:
                    {
                        String[] oidList = new String[ 2 ];
                        oidList[ 0 ] = TempProbe1.kOid.toString();
                        oidList[ 1 ] = TempProbe2.kOid.toString();
                        pollDevice( ups, oidList );
                    }
                    break;

                    // writeName splits the name with substring(0, 4) and substring(4, 8), so the
                    // name must be at least eight characters long. A shorter one throws before any
                    // write and ends up in the catch below.
                    case kNewDevice1:
                        writeName( ups, "AlexMorr" );
                        break;

                    case kNewDevice2:
                        // The trailing spaces pad this literal to exactly eight characters for
                        // writeName's split.
                        writeName( ups, "SamLee  " );
                        break;

                    case kMcClosedTest:
                    {
                        String[] oidList = new String[ 4 ];
                        oidList[ 0 ] = ContactPosition1.kOid.toString();
                        oidList[ 1 ] = ContactPosition2.kOid.toString();
                        oidList[ 2 ] = ContactPosition3.kOid.toString();
                        oidList[ 3 ] = ContactPosition4.kOid.toString();
                        pollDevice( ups, oidList );
                    }
                    break;

                    case kOutputLoadTest:
                    {
                        String[] oidList = new String[ 2 ];
                        oidList[ 0 ] = OutputLineLoad.kOid.toString();
                        oidList[ 1 ] = InternalBatteryTemp.kOid.toString();
                        pollDevice( ups, oidList );
                    }
                    break;

                    case kTestStatePoll:
                    {
                        String[] oidList = new String[ 4 ];
                        oidList[ 0 ] = TestState.kOid.toString();
                        oidList[ 1 ] = Discharging.kOid.toString();
                        oidList[ 2 ] = ACPresent.kOid.toString();
                        oidList[ 3 ] = InputLineFailCause.kOid.toString();
                        pollDevice( ups, oidList );
                    }
                    break;

                    case kPresentStatusTest:
                    {
                        String[] oidList = new String[ 7 ];
                        oidList[ 0 ] = Discharging.kOid.toString();
                        oidList[ 1 ] = ACPresent.kOid.toString();
                        oidList[ 2 ] = Overload.kOid.toString();
                        oidList[ 3 ] = LowRuntime.kOid.toString();
                        oidList[ 4 ] = BatteryNeedsReplacing.kOid.toString();
                        oidList[ 5 ] = BatteryPresent.kOid.toString();
                        oidList[ 6 ] = VoltageNotRegulated.kOid.toString();
                        pollDevice( ups, oidList );
                    }
                    break;

                    default:
                        output( "Bad Test Case=" + nTestCase );
                        break;
                    }

                    // Reached only when the chosen test returns normally. An exception from a test
                    // goes straight to the catch below, though resetPowerDeviceList still runs
                    // after it.
                    ups.closePowerDevice();
                }
                else
                {
                    output( "open failed" );
                }

            }
            else
            {
                output( "NOT found" );
            }

        }
        catch ( Exception e )
        {
            // Catches anything the tests let escape, including out-of-range substrings in
            // writeName and exceptions from opening the device.
            output( "Unknown Exception:" + e.toString() );
        }


        x.resetPowerDeviceList();
    }

    //-------------------------------------------------------------------------
    //-------------------------------------------------------------------------
    private void writeName( UsbUps ups, String name )
    {
        // Write it out
        setDevice( ups, DeviceID1.kOid, name.substring( 0, 4 ) );
        setDevice( ups, DeviceID2.kOid, name.substring( 4, 8 ) );

        // Read it back
        HashMap oidTable = (new TesterUPSCommunicator( ups )).getOIDTable();

        // Reads the combined DeviceID back through a freshly loaded OID table, so the console
        // shows what the device reports after both halves were written. If the table has no record
        // for it, a message is printed instead.
        ObjectId newOid = DeviceID.kOid;
        USBRecord currentRecord = null;

        try
        {
            currentRecord = ( USBRecord ) oidTable.get( newOid.toString() );

            if ( currentRecord == null ) output( newOid.toString() + "-no USBRecord found!" );
            else output( getDevice( ups, newOid.toString(), currentRecord ) );
        }
        catch ( Exception e )
        {
            output( newOid.toString() + "-" + currentRecord.getPath() + "-no value available" );
        }
    }

    //-------------------------------------------------------------------------
    //-------------------------------------------------------------------------
    private void selfTest( UsbUps ups )
    {
        // Writes 0 to TestState and then 1. Each setDevice call is independent, so a failed first
        // write does not stop the second, and each prints its own result line.
        ObjectId oid = TestState.kOid;

        setDevice( ups, oid, new Integer( 0 ) );
        setDevice( ups, oid, new Integer( 1 ) );
    }

    //-------------------------------------------------------------------------
    //-------------------------------------------------------------------------
    private void batteryCalibration( UsbUps ups )
    {
        // Same two-write sequence as selfTest, but the second value written to TestState is 2.
        ObjectId oid = TestState.kOid;

        setDevice( ups, oid, new Integer( 0 ) );
        setDevice( ups, oid, new Integer( 2 ) );
    }

    //-------------------------------------------------------------------------
    //-------------------------------------------------------------------------
    private void cancelCalibration( UsbUps ups )
    {
        // Same two-write sequence on TestState, with 3 as the second value.
        ObjectId testState = TestState.kOid;

        setDevice( ups, testState, new Integer( 0 ) );
        setDevice( ups, testState, new Integer( 3 ) );
    }

    //-------------------------------------------------------------------------
    //-------------------------------------------------------------------------
    private void sleep( UsbUps ups )
    {
        // A single write of 360 to DelayBeforeReboot; the value goes through the record's
        // converter like any other set.
        setDevice( ups, DelayBeforeReboot.kOid, new Integer( 360 ) );
    }

    //-------------------------------------------------------------------------
    //-------------------------------------------------------------------------
    private void turnOff( UsbUps ups )
    {
        // The startup delay is written before the shutdown delay. Each write is a separate
        // setDevice call with its own printed result.
        setDevice( ups, DelayBeforeStartup.kOid, new Integer( -1 ) );
        setDevice( ups, DelayBeforeShutdown.kOid, new Integer( 0 ) );
    }

    //-------------------------------------------------------------------------
    //-------------------------------------------------------------------------
    private void powerReturn( UsbUps ups )
    {
        // Like turnOff, except the startup delay written is 4 instead of -1.
        setDevice( ups, DelayBeforeStartup.kOid, new Integer( 4 ) );
        setDevice( ups, DelayBeforeShutdown.kOid, new Integer( 0 ) );
    }

    //-------------------------------------------------------------------------
    //-------------------------------------------------------------------------
    private void cancelShutdown( UsbUps ups )
    {
        // Writes -1 to all three delay OIDs, each through its own setDevice call.
        setDevice( ups, DelayBeforeReboot.kOid, new Integer( -1 ) );
        setDevice( ups, DelayBeforeStartup.kOid, new Integer( -1 ) );
        setDevice( ups, DelayBeforeShutdown.kOid, new Integer( -1 ) );
    }


    //-------------------------------------------------------------------------
    //-------------------------------------------------------------------------
    private void setDevice( UsbUps ups, ObjectId oid, Object val )
    {
        // Declared before the try so the catch can tell how far processing got: oidRead null means
        // the OID string failed, and currentRecord null means the lookup failed.
        USBRecord          currentRecord = null;
        String             oidRead = null;
        String             readString = null;
        Object             newVal = null;
        Vector             vbList = new Vector();

        boolean            rc = false;

        // The OID table is loaded again on every call, through a new TesterUPSCommunicator bound
        // to this device.
        HashMap oidTable = (new TesterUPSCommunicator( ups )).getOIDTable();

        try
        {
            oidRead = oid.toString();

            currentRecord = ( USBRecord ) oidTable.get( oidRead );

            if ( currentRecord == null )
            {
                readString = oidRead + "-no USBRecord found!";
            }
            else
            {
                // Result line built up step by step. Writing Integer 1 with a converter that
                // returns "1" would give "<oid>=java.lang.Integer (1)=java.lang.String (1)-SET
                // SUCCESSFUL".
                readString = oidRead + "=" + val.getClass().getName() + " (" + val.toString() + ")";

                if ( currentRecord.getConverter() != null )
                {
                    try
                    {
                        // Turns the component-level value into the device's format. If this
                        // throws, newVal stays null and no write is attempted.
                        newVal = ( ( IConverter ) currentRecord.getConverter() ).convertToDeviceFormat( val );
                        if ( newVal == null )
                        {
                            readString += "=no converted value";
                        }
                        else
                        {
                            readString += "=" + newVal.getClass().getName() + " (" + newVal.toString() + ")";
                        }
                    }
                    catch ( Exception e )
                    {
                        readString += "=conversion error:" + e.toString();
                    }
                }
                else
                {
                    newVal = val;
                }

                // A null newVal, from a converter returning null or throwing, skips the device
                // write and only reports the line.
                if ( newVal != null )
                {
                    // The device write takes the record's path, the string form of the converted
                    // value and the record's type, and reports success as a boolean.
                    rc = ups.set( currentRecord.getPath(), newVal.toString(), currentRecord.getType() );
                    if ( rc ) readString += "-SET SUCCESSFUL";
                    else readString += "-SET FAILURE";
                }
            }

            // vbList only ever holds this one binding. The shared add_output and print loop are
            // reused so the output format matches walkDevice.
            add_output( vbList, oid, readString );
        }
        catch ( Exception e )
        {
            if ( oidRead == null )
                output( "Bad m11 OID" );
            else
            if ( currentRecord == null )
                add_output( vbList, oid, oidRead + "-Bad usb record retrieval" );
            else
                add_output( vbList, oid, oidRead + "-" + currentRecord.getPath() + "-SET FAILURE" );
        }

        // Prints each binding's string value with a one-based index, for example "1) ...".
        for ( int i = 0; i < vbList.size(); i++ )
            output( Integer.toString(i+1) + ") " + (String) ((VariableBinding) vbList.elementAt(i)).getValue() );

    }

    /**
     * Convenience overload that wraps a single OID string in a one-element array.
     */
    private void pollDevice( UsbUps ups, String oidString )
    {
        String[] oidList = new String[1];
        oidList[0] = oidString;
        pollDevice( ups, oidList );
    }

    private void pollDevice( UsbUps ups, String[] oidList )
    {
        // Parallel to oidList: theRecords[i] is the table record for oidList[i], and it is reused
        // on every poll cycle.
        USBRecord[] theRecords = new USBRecord[oidList.length];
        ObjectId theOid = null;
        boolean	success = true;

        HashMap oidTable = (new TesterUPSCommunicator( ups )).getOIDTable();


        try
        {
            // Get all loaded OIDs
            for ( int i=0; i<oidList.length && success; i++ )
            {
                // Building the ObjectId checks that the string parses. If it throws, the outer
                // catch reports using the last OID that parsed, or "Bad m11 oid list" if none did.
                theOid = new ObjectId( oidList[i] );
                theRecords[i] = ( USBRecord ) oidTable.get( oidList[i] );

                // The first missing record ends the lookup loop and skips polling completely, so
                // pollDevice returns after printing this message.
                if ( theRecords[i] == null )
                {
                    output( oidList[i] + "-no USBRecord found!" );
                    success = false;
                }
            }

            // Poll for them
            if ( success )
            {
                Object[]		 valueList = new Object[oidList.length];
                String			 readString;
                int j = 0;

                // Never ends on its own. Each cycle reads every OID, evaluates the values, prints
                // a blank line and waits; only an exception reaching the outer catch stops it.
                while ( true )
                {
                    for ( int i=0; i<oidList.length; i++ )
                    {
                    	// Cleared before each read so a read that throws, or returns no value,
                    	// leaves null in valueList[i] rather than the previous OID's value.
                    	theCurrValue = null;

                    	try
                        {
                            readString = getDevice( ups, oidList[i], theRecords[i] );
                            if ( i == 0 )
                            {
                            	// The first line of a cycle carries the cycle number j, starting
                            	// at 0; the other OIDs in the same cycle are indented under it.
                            	output( Integer.toString(j) + ") " + readString );
                            }
                            else
                            {
                            	output( "     " + readString );
                            }
                        }
                        catch ( Exception e )
                        {
                            output( Integer.toString(j) + ") " + oidList[i] + "-" + theRecords[i].getPath() + "-no value available" );
                        }

                    	// valueList keeps the same order as oidList, which pollEvaluate depends
                    	// on.
                    	valueList[i] = theCurrValue;

                    }

                    pollEvaluate( valueList );

                    output( "" );

                    // Waits three seconds between cycles. An InterruptedException here escapes to
                    // the outer catch and ends polling.
                    Thread.sleep( 3000 );

                    j++;
                }
            }
        }
        catch ( Exception e )
        {
            if ( theOid == null )
                output( "Bad m11 oid list" );
            else
                output( theOid.toString() + "-Bad usb record retrieval" );
        }


    }

    //-------------------------------------------------------------------------
    //-------------------------------------------------------------------------
    private void pollEvaluate( Object[] valueList )
    {
        try
        {
            // Only the TestState poll is interpreted. It expects valueList in the order main_app
            // builds it: TestState as Integer, Discharging and ACPresent as Boolean,
            // InputLineFailCause as String.
            if ( theTestType == kTestStatePoll )
            {
                int oldCt = theSelfTestPollCount;

                // Reset at the start of every cycle, so only an unbroken run of matching cycles
                // keeps counting up.
                theSelfTestPollCount = 0;

                // A value of the wrong type, or a null from a failed read, throws here. The catch
                // below swallows it, leaving the count already reset to zero and printing no state
                // line for that cycle.
                int testVal = (( Integer ) valueList[0]).intValue();
                boolean discharged = (( Boolean ) valueList[1]).booleanValue();
                boolean acPresent = (( Boolean ) valueList[2]).booleanValue();
                boolean acOverThresh = (( String ) valueList[3]).equals( "S" );

                // Both flags true is checked first, then each flag alone. Neither flag gives
                // UNKNOWN STATE.
                if ( discharged && acPresent )
                {
                	if ( testVal == 8 )
                	{
                		output( "   CALIBRATION IN PROGRESS" );
                	}
                	else
                	if ( testVal == 9 && acOverThresh )
                	{
                		// Example: TestState 9, both flags true and fail cause "S". The first
                		// matching cycle sets the count to 1 and prints "ON LINE (1)"; the next
                		// one sets it to 2 and prints "SELF TEST IN PROGRESS" for as long as the
                		// pattern continues.
                		theSelfTestPollCount = oldCt + 1;
                		if ( theSelfTestPollCount >= 2 )
                		{
                			output( "   SELF TEST IN PROGRESS" );
                		}
                		else
                		{
                			output( "   ON LINE (" + Integer.toString( theSelfTestPollCount ) + ")" );
                		}
                	}
                	else
                	{
                		output( "   ON LINE (MIXED)" );
                	}
                }
                else
                if ( discharged )
                {
                	output( "   ON BATTERY" );
                }
                else
                if ( acPresent )
                {
                	output( "   ON LINE" );
                }
                else
                {
                	output( "   UNKNOWN STATE" );
                }
            }
        }
        catch ( Exception e )
        {
            // OK
        }
    }

    //-------------------------------------------------------------------------
    //-------------------------------------------------------------------------
    private void walkDevice( UsbUps ups )
    {
        // Like setDevice, these are declared outside the loop so the catch can tell which step
        // failed for the current entry.
        Iterator           oid_it = null;
        USBRecord          currentRecord = null;
        String             oidRead = null;
        String             readString = null;
        Vector             vbList = new Vector();
        ObjectId           currentOid = null;


        // Get all loaded OIDs
        HashMap oidTable = (new TesterUPSCommunicator( ups )).getOIDTable();

        // Walk them, and read them
        for ( oid_it = oidTable.keySet().iterator(); oid_it.hasNext(); )
        {
            try
            {
                // Visits every key of the loaded table in the HashMap's own iteration order;
                // add_output sorts the results afterwards.
                oidRead = ( String ) oid_it.next();
                currentOid = new ObjectId( oidRead );

                currentRecord = ( USBRecord ) oidTable.get( oidRead );

                if ( currentRecord == null )
                {
                    // Covers a key whose value in the map is null.
                    readString = oidRead + "-no USBRecord found!";
                    add_output( vbList, currentOid, readString );
                }
                else
                {
                	readString = getDevice( ups, oidRead, currentRecord );
                	add_output( vbList, currentOid, readString );
                }
            }
            catch ( Exception e )
            {
                // Picks the message from how far this entry got: no key read, no record found, or
                // a record whose read failed.
                if ( oidRead == null )
                    output( "Bad m11 iterator retrieval" );
                else
                if ( currentRecord == null )
                    add_output( vbList, currentOid, oidRead + "-Bad usb record retrieval" );
                else
                    add_output( vbList, currentOid, oidRead + "-" + currentRecord.getPath() + "-no value available" );
            }

            // Cleared after each entry so a failure on the next one is not diagnosed using the
            // previous entry's key or record.
            oidRead = null;
            currentOid = null;
            currentRecord = null;
        }

        for ( int i = 0; i < vbList.size(); i++ )
            output( Integer.toString(i+1) + ") " + (String) ((VariableBinding) vbList.elementAt(i)).getValue() );

    }

    /**
     * Reads one OID from the device and returns a printable line such as "<oid>-<path>-<class>
     * (<raw>)=<class> (<converted>)". Failures come back as text rather than exceptions.
     */
    private String getDevice( UsbUps ups, String oidRead, USBRecord currentRecord )
    {
    	String             readString = "";
    	Object converted;

    	// Cleared at the start so any failure path below leaves theCurrValue null for pollDevice.
    	theCurrValue = null;

        try
        {
            // The device read uses the record's path and type. A null result and a thrown
            // exception both produce the same "no value available" line.
            Object readVal = ups.get( currentRecord.getPath(), currentRecord.getType() );

            if ( readVal != null )
            {
            	readString = oidRead + "-" + currentRecord.getPath() + "-" + readVal.getClass().getName() + " (" + readVal.toString() + ")";

                if ( currentRecord.getConverter() != null )
                {
                    try
                    {
                        // Turns the raw device value into the component format. If this throws,
                        // theCurrValue stays null because it is assigned only after the conversion
                        // succeeds.
                        converted = ( ( IConverter ) currentRecord.getConverter() ).convertToComponentFormat( readVal );
                        theCurrValue = converted;
                        if ( converted == null )
                        {
                            readString += "=no converted value";
                        }
                        else
                        {
                            readString += "=" + converted.getClass().getName() + " (" + converted.toString() + ")";
                        }
                    }
                    catch ( Exception e )
                    {
                        readString += "=conversion error:" + e.toString();
                    }
                }
                else
                {
                    // With no converter, the raw device value is what pollDevice and pollEvaluate
                    // see.
                    theCurrValue = readVal;
                }

            }
            else
            {
                readString = oidRead + "-" + currentRecord.getPath() + "-no value available";
            }

        }
        catch ( Exception e )
        {
            readString = oidRead + "-" + currentRecord.getPath() + "-no value available";
        }

    	return readString;
    }

    //-------------------------------------------------------------------------
    //-------------------------------------------------------------------------
    private void add_output( Vector v, ObjectId oid, String s )
    {
        // Inserts the new binding before the first existing one whose OID it isLessThan, or
        // appends it when there is none. For example, with A and C already present and A < B < C,
        // B goes in at index 1.
        VariableBinding vb = new VariableBinding( oid, s );
        ObjectId oidCur;
        boolean bInserted = false;

        // Keep the list sorted by OID
        for ( int i = 0; i < v.size(); i++ )
        {
            oidCur = (( VariableBinding ) v.elementAt( i )).getObjectId();
            if ( oid.isLessThan( oidCur ) )
            {
                v.insertElementAt( vb, i );
                bInserted = true;
                break;
            }
        }

        // Reached when the new OID is not less than any existing OID, including when the list is
        // empty.
        if ( !bInserted )
            v.addElement( vb );
    }

    //-------------------------------------------------------------------------
    //-------------------------------------------------------------------------
    private static void output( String s )
    {
        // All console output goes through here to standard output.
        System.out.println( s );
    }

    //-------------------------------------------------------------------------
    //-------------------------------------------------------------------------
    public class TesterUPSCommunicator implements IUPSCommunicator
    {
        /**
         * This initial map is replaced in the constructor by whatever OIDTableLoader returns.
         */
        private HashMap theOIDTable = new HashMap();
        private UsbUps theUps;

        public TesterUPSCommunicator( UsbUps ups )
        {
            // Set before loadTable is called, so the loader already sees the device when it calls
            // back into this instance, for example through queryRange.
            theUps = ups;

            // Load the oid table
            theOIDTable = OIDTableLoader.loadTable( this );
        }

        /**
         * The device is picked and opened by main_app, so the lifecycle methods here either do
         * nothing or report fixed results.
         */
        public void setDeviceSerialNumber( String serialNumber ) {};

        public void reset() {};

        public HashMap getOIDTable()
        {
            return theOIDTable;
        }

        public java.util.Vector enumerateDevices()
        {
            return null;
        }

        public void openDevice() throws DeviceOpenException
        {
            // Not needed as we've already opened it prior to construction
        }

        public void forceDeviceClosed()
        {
            // The device is opened and closed by main_app
        }

        /**
         * Always reports open, because main_app opens the device before any communicator is built
         * and closes it only after the test returns.
         */
        public boolean isDeviceOpen()
        {
            return true;
        }

    	public boolean pingDevice()
    	{
    		return true;
    	}

        public void lockDevice() throws DeviceClosedException, InterruptException
        {
            // Forget threading in test mode
        }

        public void unlockDevice()
        {
            // Forget threading in test mode
        }

        /**
         * getAllowedValues, queryDevice and writeToDevice return null or do nothing. Reads and
         * writes in this tool go straight to UsbUps through getDevice and setDevice.
         */
        public Vector getAllowedValues( String oid ) throws InvalidObjectIdException
        {
            return null;
        }

        public IMicroLinkDataType queryDevice( String oid ) throws DeviceClosedException, DeviceLockException, InvalidValueException, InvalidObjectIdException
        {
            return null;
        }

        public void writeToDevice( String oidStr, char[] valueHexCaseArr ) throws DeviceClosedException, DeviceLockException, InvalidValueException, InvalidObjectIdException
        {
        }

        public Object queryRange( String oid ) throws DeviceClosedException, DeviceLockException, InvalidObjectIdException
        {
        	Integer[] retVal = null;
        	USBRecord rec;

        	// An OID missing from the table throws InvalidObjectIdException instead of returning
        	// null.
        	rec = ( USBRecord ) theOIDTable.get( oid );
        	if ( rec == null )
        	{
        		throw new InvalidObjectIdException();
        	}

        	Integer[] rangeList = new Integer[2];

            // Asks the device for both ends of the range at the record's path, using index 0 and
            // then index 1. The second end is requested only if the first is an Integer.
            Object rangeVal = theUps.getRange( rec.getPath(), 0 /*left*/ );
            if ( rangeVal != null && rangeVal instanceof Integer )
            {
            	rangeList[0] = (Integer) rangeVal;

                rangeVal = theUps.getRange( rec.getPath(), 1 /*right*/ );
                if ( rangeVal != null && rangeVal instanceof Integer )
                {
                	rangeList[1] = (Integer) rangeVal;

                	// A two-element Integer array is returned only when both ends are Integers;
                	// any other result leaves retVal null.
                	retVal = rangeList;
                }
            }

            return retVal;
        }

        public void closeDevice()
        {
            // The device is closed by main_app
        }

    }

}
