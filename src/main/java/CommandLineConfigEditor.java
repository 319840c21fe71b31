/*
 * Command-line tool that gets, sets, deletes and lists entries of a keyed configuration store held
 * by PermanentStorage, and moves legacy serial or USB power-source keys to MicroLinkPowerSource
 * keys. main parses flag/value pairs into locals and two static settings, opens one editor on the
 * chosen config file and runs a single action. Every message goes through writeln, which prints to
 * the console and can also append to a log file. Get copies a value into a properties file, and
 * Set turns the text value into an object by calling the String constructor of the named class.
 * Upgrade removes the legacy keys, writes the new ones, then moves shared thresholds and adjusts
 * the shutdown command-file trigger.
 */
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.ds.services.commandExecution.CommandFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * Each instance wraps one PermanentStorage opened on a config file; the static fields hold output
 * settings shared by main and every instance.
 */
public class CommandLineConfigEditor
{
   /**
    * Sentinel compared with equals in writeln: while theStaticOutputFile holds this text, messages
    * go only to the console, so a log file literally named null cannot be chosen.
    */
   private static final String cSuppressOutput             = "null";
   /**
    * Relative name resolved against the working directory; -p replaces it before any editor is
    * built, and readDataAndStoreProperties reads it when it is called.
    */
   private static       String thePropertiesOutputFileName = "m11cfg.properties";
   /**
    * Starts at the sentinel, so messages printed before -o is parsed, such as the echoed command
    * line, reach only the console.
    */
   private static       String theStaticOutputFile         = cSuppressOutput;
   
   /**
    * Set once by the constructor; every read, write and removal below goes through this store.
    */
   private PermanentStorage thePersistantStorage = null;
   
   private static final String theSerialPS               = "RS232Power Source.COMPort";     
   private static final String theUsbPS                  = "USBPowerSource.DeviceURL";                        

   /**
    * Any failure opening the store surfaces as StorageEntryException, which main reports before it
    * prints the usage summary.
    */
   public CommandLineConfigEditor(String aConfigFile) throws StorageEntryException {
      thePersistantStorage = new PermanentStorage(aConfigFile);
   }
   
   public CommandLineConfigEditor() throws StorageEntryException {
      // Default config name, used by main when no -f flag is given; resolved relative to the
      // working directory.
      this("m11.cfg");
   }
   /**
    * Pass-through to the store; the upgrade code treats a StorageEntryException from here as the
    * key being absent.
    */
   public Object readData(Object aKey) throws StorageEntryException {
      return(thePersistantStorage.readData(aKey));
   }

    /**
     * This method reads the value of the given key and stores it
     * into the specified properties output file.
     */
    public void readDataAndStoreProperties(String aKey) throws StorageEntryException {
        // The key is read before the properties file is touched, so a failed read leaves the file
        // unchanged.
        Object obj = readData(aKey);
        // The existing entries must be loaded first because store below rewrites the whole file;
        // without the load, each Get would drop every key saved by earlier Gets.
        Properties prop = new Properties();
        File propFile = new File(thePropertiesOutputFileName);
        // load file if it exists
        if (propFile.exists()) {
            try (InputStream is =  new FileInputStream(propFile)) {
                prop.load(is);
            } catch (IOException | SecurityException e) {
                throw new StorageEntryException("Could not open properties output file - "
                        + thePropertiesOutputFileName + " for reading: " + e.getMessage());
            }
        }
        // update or add key/value pair
        prop.setProperty(aKey, obj.toString());
        // write updated content to properties file
        // or create a new one if it does not exist
        try {
            // FileOutputStream creates or truncates the file, and try-with-resources closes it
            // even when store fails; I/O or permission errors become StorageEntryException.
            try (OutputStream os = new FileOutputStream(thePropertiesOutputFileName)) {
                // With a null comment, store writes only its timestamp header line before the
                // entries.
                prop.store(os, null);
            }
        } catch (IOException | SecurityException e) {
            throw new StorageEntryException("Could not find or create properties output file - "
                    + thePropertiesOutputFileName + ": " + e.getMessage());
        }

    }

   /**
    * Builds the stored object by reflection: it looks up the class named by aDataType, takes its
    * constructor with one String parameter and passes aData to it. For example, type
    * java.lang.Integer with data "0" stores Integer 0, and java.lang.String stores the text
    * unchanged.
    */
   public void writeData(Object aKey, Object aData, String aDataType) throws StorageEntryException {
		try { 
				Class theStringType = Class.forName("java.lang.String");
				Class[] theTypes = new Class[1];
				theTypes[0] = theStringType;
				Object[] theValue = new Object[1];
				theValue[0] = aData;
				// An unknown class name raises ClassNotFoundException and gets its own message; a
				// class with no public String constructor, or a constructor that rejects the text,
				// ends in the general catch instead.
				Object theInstance = Class.forName(aDataType).getConstructor(theTypes).newInstance(theValue);
				// Nothing is written unless the instance was created, so a failed conversion
				// leaves the existing entry as it was.
				thePersistantStorage.writeData(aKey,theInstance);

			// Catch Exceptions.
			} catch (ClassNotFoundException e) {
            throw new StorageEntryException(aDataType + " is not a valid Java class type");
         } catch (Exception e) {
            throw new StorageEntryException("General Exception " + e.getMessage());
		}
	
   }

   /**
    * Used by the Delete action and by both upgrade paths to drop legacy keys.
    */
   public void removeData(Object aKey) throws StorageEntryException {
      thePersistantStorage.removeData(aKey);
   }

   /**
    * Only the two literal key names are handled; any other name prints a notice and changes
    * nothing. aKeyName must be a non-null String, since it is cast and then switched on.
    */
   public void upgradeUPSLinkLegacyKeysToMicrolink(Object aKeyName) throws StorageEntryException {
       String ourComPort = "";
       String ourSignalingType = "";
       String ourShareUpsMode = "";
       // Each outlet list holds a single Integer 0 and is written as the PCBEOutlets or
       // TargetOutlets value.
       ArrayList pcbeOutlets = new java.util.ArrayList(1);
       pcbeOutlets.add(Integer.valueOf(0));
       ArrayList targetOutlets = new java.util.ArrayList(1);
       targetOutlets.add(Integer.valueOf(0));
       // upgrade legacy keys based on PS selected
       switch ((String) aKeyName) {
           // Serial path: reads three legacy values, removes the legacy RS232 keys, writes
           // MicroLinkPowerSource keys chosen by signaling type, then hands the shared settings to
           // the common step.
           case "RS232Power Source.COMPort":
               writeln("Checking Legacy UPS-Link Key 'RS232Power Source.COMPort' (Serial) is present in M11.cfg file.");
               // All three reads share one try, so if any of them fails the method returns before
               // anything is removed or written.
               try {
                   ourComPort = (String) readData(aKeyName);
                   ourSignalingType = (String) readData("RS232Power Source.SignalingType");
                   ourShareUpsMode = (String) readData("RS232Power Source.ShareUpsMode");
               } catch (StorageEntryException anException) {
                   writeln("'RS232Power Source.COMPort' key not present. No further action required.");
                   return;
               }
               writeln("COM Port: " + ourComPort);
               writeln("Serial Signal Type: " + ourSignalingType);
               writeln("Share UPS Mode: " + ourShareUpsMode);
               writeln("Updating Microlink Keys based on 'RS232Power Source.COMPort' (Serial) key .....");
               
               // Remove redundant RS232Power source key-value pairs
               writeln("Removing redundant 'RS232Power Source' Keys .....");
               // Removal happens before the new keys are written; from here the COM port,
               // signaling type and share mode exist only in the local variables read above.
               removeData("RS232Power Source.COMPort");
               removeData("RS232Power Source.OpenTimeout");
               removeData("RS232Power Source.ResponseTimeout");
               // equalsIgnoreCase makes the check case-insensitive, so Smart and SMART behave
               // alike; the self-test result key is dropped only for that signaling type.
               if (ourSignalingType.equalsIgnoreCase("Smart")) 
                  removeData("RS232Power Source.SelftestResult");
               removeData("RS232Power Source.ShareUpsMode");
               removeData("RS232Power Source.SignalingType");
               removeData("RS232Power Source.WriteDelay");
               // For Simple signaling this key is removed here and written back below as Integer
               // 0.
               if (ourSignalingType.equalsIgnoreCase("Simple")) 
                  removeData("PicardComponent.ShowShutdownSetupWizard");
               writeln("Removing redundant 'RS232Power Source' Keys ..... done.");

               // Create new MicroLinkPowerSource key-value pairs depending on RS232 power source
               writeln("Creating new MicroLinkPowerSource Keys .....");
               if (ourSignalingType.equalsIgnoreCase("Smart")) {
                  String ourNewDeviceUrl = String.format("RS232://localhost:%s:smart", ourComPort);
                  thePersistantStorage.writeData("MicroLinkPowerSource.DeviceURL", ourNewDeviceUrl);                  
                  thePersistantStorage.writeData("MicroLinkPowerSource.PCBEOutlets",pcbeOutlets);
                  thePersistantStorage.writeData("MicroLinkPowerSource.ProtocolId",6);
                  thePersistantStorage.writeData("MicroLinkPowerSource.SerialNumber","Unknown");
                  thePersistantStorage.writeData("MicroLinkPowerSource.SerialPort",ourComPort);
                  thePersistantStorage.writeData("MicroLinkPowerSource.ShareUpsMode",ourShareUpsMode);
                  thePersistantStorage.writeData("MicroLinkPowerSource.TargetOutlets",targetOutlets);
               }
               // A signaling type other than Smart or Simple writes no MicroLinkPowerSource keys
               // here, though the legacy keys are already removed and the shared step below still
               // runs.
               if (ourSignalingType.equalsIgnoreCase("Simple")) {
                  // Goes through writeData, so the text 0 becomes an Integer through the
                  // String-constructor lookup, the same path as a Set with type java.lang.Integer.
                  writeData("PicardComponent.ShowShutdownSetupWizard","0","java.lang.Integer");
                  String ourNewDeviceUrl = String.format("RS232://localhost:%s:smart", ourComPort);
                  thePersistantStorage.writeData("MicroLinkPowerSource.DeviceURL", ourNewDeviceUrl);                  
                  thePersistantStorage.writeData("MicroLinkPowerSource.ProtocolId",2);
                  thePersistantStorage.writeData("MicroLinkPowerSource.SerialNumber","SimpleSignal");
                  thePersistantStorage.writeData("MicroLinkPowerSource.SerialPort",ourComPort);
                  thePersistantStorage.writeData("MicroLinkPowerSource.ShareUpsMode",ourShareUpsMode);
                  thePersistantStorage.writeData("MicroLinkPowerSource.TargetOutlets",targetOutlets);
               }  
               // The prefix must match the legacy key names exactly, including the space, because
               // the shared step appends suffixes such as .ContactPerson to it.
               upgradeDefaultUPSLinkLegacyKeysToMicrolink("RS232Power Source");
               writeln("Creating new MicroLinkPowerSource Keys ..... done.");

               writeln("Updating Microlink Keys based on 'RS232Power Source.COMPort' (Serial) key ..... done.");
               break;
           // USB path: only the device URL is read, and the serial number is taken from it for the
           // new keys.
           case "USBPowerSource.DeviceURL":
               writeln("Checking Legacy UPS-Link Key 'USBPowerSource.DeviceURL' (USB) is present.");
               String ourUsbDeviceUrl;
               try {
                   ourUsbDeviceUrl = (String) readData(aKeyName);
               } catch (StorageEntryException anException) {
                   writeln("'USBPowerSource.DeviceURL' key not present. No further action required.");
                   return;
               }
               writeln("Updating Microlink Keys based on 'USBPowerSource.DeviceURL' (USB) key .....");
               
               // Remove redundant USBPowerSource key-value pairs
               writeln("Removing redundant 'USBPowerSource.DeviceURL' Keys .....");
               removeData("USBPowerSource.DeviceURL");
               writeln("Removing redundant 'RS232Power Source' Keys ..... done.");

               // Create new MicroLinkPowerSource value-pairs
               writeln("Creating new MicroLinkPowerSource Keys .....");
               // Takes the text after the first colon and drops the last character: for
               // abc:XYZ123/ the colon is at index 3, so indexes 4 through length-2 give XYZ123.
               // If the colon is the last character, begin exceeds end and substring throws
               // StringIndexOutOfBoundsException, which is not a StorageEntryException.
               String ourNewSerialNumberFromUrl = ourUsbDeviceUrl.substring(ourUsbDeviceUrl.indexOf(':') + 1, ourUsbDeviceUrl.length() - 1);
               thePersistantStorage.writeData("MicroLinkPowerSource.DeviceURL", "USB://localhost:");
               thePersistantStorage.writeData("MicroLinkPowerSource.PCBEOutlets",pcbeOutlets);
               // USB sources get fixed values: ProtocolId 5, SerialPort USB and ShareUpsMode No.
               thePersistantStorage.writeData("MicroLinkPowerSource.ProtocolId",5);
               thePersistantStorage.writeData("MicroLinkPowerSource.SerialNumber",ourNewSerialNumberFromUrl);
               thePersistantStorage.writeData("MicroLinkPowerSource.SerialPort","USB");
               thePersistantStorage.writeData("MicroLinkPowerSource.ShareUpsMode","No");
               thePersistantStorage.writeData("MicroLinkPowerSource.TargetOutlets",targetOutlets);
              // Uses the USBPowerSource prefix, so the shared step looks for keys such as
              // USBPowerSource.ContactPerson.
              upgradeDefaultUPSLinkLegacyKeysToMicrolink("USBPowerSource");
              writeln("Creating new MicroLinkPowerSource Keys ..... done.");

              writeln("Updating Microlink Keys based on 'USBPowerSource.DeviceURL' key ..... done.");
              break;
           default:
               writeln("Only support UPS-Link Legacy upgrade Keys: 'RS232Power Source.COMPort' and 'USBPowerSource.DeviceURL'");
       }

   }

   /**
    * Shared tail of both upgrade paths: moves seven legacy settings from the given prefix to
    * MicroLinkPowerSource names, then derives OSShutdownerlet settings from the shutdown
    * command-file trigger. It throws nothing to callers, since each step catches its own
    * StorageEntryException and only logs it.
    */
   private void upgradeDefaultUPSLinkLegacyKeysToMicrolink(String thePowerSourceType) {
      // now do the common stuff in DefaultUPSLinkLegacyKeysToMicrolink
      CommandFile theNewCommandFile = null;
      // Compared by string form with each command file's trigger event to find the OS shutdown
      // entry; the same string is the key used when the updated entry is put back.
      ObjectId ourShutdownFileOid = new ObjectId(".3.5.1.4.3");
      // Stays 0 unless CommandFileRunner.Triggers could be read; below it decides whether case #1
      // runs.
      int theCommandFileCheck = 0;
      Vector ourCommandFiles = null;
      String thePowerSource = thePowerSourceType; 

      writeln("\nUpgrading Default UPS-Link Legacy Keys to Microlink ....");
      writeln("Note: Entry exceptions here probably due to entry not existing rather than a true exception.");
      writeln("      User should double check m11.cfg file for expected outcome.\n");

       // Each setting is moved in its own try, so one missing or unreadable key is logged and the
       // rest still move. The order read, write, remove means a legacy key is removed only after
       // its new key has been written.
       try {
           String theContactPerson = (String) readData(thePowerSource + ".ContactPerson");
           thePersistantStorage.writeData("MicroLinkPowerSource.ContactPerson", theContactPerson);
           removeData(thePowerSource + ".ContactPerson");
       } catch (StorageEntryException anException) {
           writeln("Error occurred upgrading ContactPerson Legacy Key: " + anException.getMessage());
       }

       try {
           String theContactLocation = (String) readData(thePowerSource + ".ContactLocation");
           thePersistantStorage.writeData("MicroLinkPowerSource.ContactLocation", theContactLocation);
           removeData(thePowerSource + ".ContactLocation");
       } catch (StorageEntryException anException) {
           writeln("Error occurred upgrading ContactLocation Legacy Key: " + anException.getMessage());
       }

       try {
           // Values are cast to the types they are expected to hold: Integer for the battery and
           // load thresholds, Float for the two temperature thresholds, String for the rest.
           Integer theTimeOnBattThreshold = (Integer) readData(thePowerSource + ".TimeOnBatteryThreshold");
           thePersistantStorage.writeData("MicroLinkPowerSource.TimeOnBatteryThreshold", theTimeOnBattThreshold);
           removeData(thePowerSource + ".TimeOnBatteryThreshold");
       } catch (StorageEntryException anException) {
           writeln("Error occurred upgrading TimeOnBatteryThreshold Legacy Key: " + anException.getMessage());
       }

       try {
           Float theHiTempThreshold =  (Float) readData(thePowerSource + ".HiInternalTempThreshold");
           thePersistantStorage.writeData("MicroLinkPowerSource.HiInternalTempThreshold", theHiTempThreshold);
           removeData(thePowerSource + ".HiInternalTempThreshold");
       } catch (StorageEntryException anException) {
           writeln("Error occurred upgrading HiInternalTempThreshold Legacy Key: " + anException.getMessage());
       }

       try {
           Float theIntTempThreshold =  (Float) readData(thePowerSource + ".InternalTempWarningThreshold");
           thePersistantStorage.writeData("MicroLinkPowerSource.InternalTempWarningThreshold", theIntTempThreshold);
           removeData(thePowerSource + ".InternalTempWarningThreshold");
       } catch (StorageEntryException anException) {
           writeln("Error occurred upgrading InternalTempWarningThreshold Legacy Key: " + anException.getMessage());
       }

       try {
           String theOutletGroupConfig = (String) readData(thePowerSource + ".OutletGroupsConfigured");
           thePersistantStorage.writeData("MicroLinkPowerSource.OutletGroupsConfigured", theOutletGroupConfig);
           removeData(thePowerSource + ".OutletGroupsConfigured");
       } catch (StorageEntryException anException) {
           writeln("Error occurred upgrading OutletGroupsConfigured Legacy Key: " + anException.getMessage());
       }
       try {
           Integer theOutputLoadThreshold = (Integer) readData(thePowerSource + ".OutputLoadThreshold");
           thePersistantStorage.writeData("MicroLinkPowerSource.OutputLoadThreshold", theOutputLoadThreshold);
           removeData(thePowerSource + ".OutputLoadThreshold");
       } catch (StorageEntryException anException) {
           writeln("Error occurred upgrading OutputLoadThreshold Legacy Key: " + anException.getMessage());
       }
       // this code will check the command file entries and update Shutdown Settings key-value pairs
       try {
           writeln("\nChecking if any CommandFileRunner.Triggers exist ...");
           // Expected to map trigger keys to Vectors of CommandFile objects; every Vector is
           // walked in full.
           Hashtable ourTheCommandHashTable = (Hashtable) readData("CommandFileRunner.Triggers");
           // Set right after the read succeeds, so even an empty table counts as found and case #1
           // is skipped.
           theCommandFileCheck = 1;
           writeln("Checking if any CommandFileRunner.Triggers exist ... found entry(s): "
                   + ourTheCommandHashTable.size());
           Enumeration ourCommandFileElements = ourTheCommandHashTable.elements();
           while (ourCommandFileElements.hasMoreElements()) {
               ourCommandFiles = (Vector) ourCommandFileElements.nextElement();
               Enumeration ourCommandFileVectorElements = ourCommandFiles.elements();
               while (ourCommandFileVectorElements.hasMoreElements()) {
                   CommandFile ourCommandFile = (CommandFile) ourCommandFileVectorElements.nextElement();
                   writeln("\nCommand Line File ObjectId: " + ourCommandFile.getEventToExecuteOn().toString());
                   writeln("Command Line File Path: " + ourCommandFile.getPath());
                   writeln("Command Line File Delay: " + ourCommandFile.getInitialDelay());
                   writeln("Command Line File Period: " + ourCommandFile.getPeriodicInterval());
                   // case for OS Shutdown Command File
                   if (ourCommandFile.getEventToExecuteOn().toString().equals(ourShutdownFileOid.toString())) {
                       writeln("\nFound the OS Shutdown Command File: " + ourCommandFile.getEventToExecuteOn().toString());
                       // set updated ExecutionDelay value
                       writeln("Updating Entry: OSShutdownerlet.ExecutionDelay: " + ourCommandFile.getPeriodicInterval());
                       thePersistantStorage.writeData("OSShutdownerlet.ExecutionDelay", ourCommandFile.getPeriodicInterval());
                       // With zero initial delay the stored entry is kept as it is; only a
                       // non-zero delay leads to a replacement entry.
                       if (ourCommandFile.getInitialDelay() == 0) {
                           // Shutdown Settings case #2
                           writeln("Case #2: Shutdown Settings - Delay is zero");
                           writeln("Case #2: Shutdown Settings - Completed.");
                       } else {
                           // Shutdown Settings case #3
                           writeln("Case #3: Shutdown Settings - Delay is non-zero");
                           // The replacement keeps the path, event and interval but has initial
                           // delay 0; it is only held in theNewCommandFile here and is saved after
                           // both loops finish.
                           writeln("Updating the OS Shutdown Command File entry: Removing the Delay ....");
                           // must remove the InitialDelay before new command file entry created
                             theNewCommandFile = new CommandFile(ourCommandFile.getPath(),
                                           ourCommandFile.getEventToExecuteOn(), 0,
                                           ourCommandFile.getPeriodicInterval());
                           writeln("Updating the OS Shutdown Command File entry: Removing the Delay .... Completed.");
                       }
                   } else {
                       writeln("\n No further processing of Command File required.");
                   }
               }
           }
           // updating the shutdown entry with the new object
           if (theNewCommandFile != null) {
               // If several shutdown entries need a replacement, theNewCommandFile holds the last
               // one built, and only that one is saved.
               writeln("Saving: Updated OS Shutdown Command File entry.");
               Vector ourNewCommandFiles = new Vector();
               ourNewCommandFiles.addElement(theNewCommandFile);
               // The shutdown key now maps to a one-element Vector, replacing whatever Vector was
               // stored under that key; other triggers keep their entries.
               ourTheCommandHashTable.put(ourShutdownFileOid.toString(), ourNewCommandFiles);
               // A shallow clone of the table is written, so the stored value is a different
               // Hashtable object from the local one.
               thePersistantStorage.writeData("CommandFileRunner.Triggers", ourTheCommandHashTable.clone());
               writeln("Case #3: Shutdown Settings - Completed.");
           }
       } catch (StorageEntryException anException) {
           writeln("Error occurred upgrading legacy Shutdown Settings: " + anException.getMessage());
       }

       // Case #1 runs only when the triggers key could not be read; ExecutionDelay is then set to
       // 0.
       if (theCommandFileCheck == 0) {
           // Shutdown Settings case #1
           try {
               writeln("\nCase #1: Shutdown Settings - OS Command File does not exist.");
               writeln("Updating Entry: OSShutdownerlet.ExecutionDelay");
               thePersistantStorage.writeData("OSShutdownerlet.ExecutionDelay", 0);
               writeln("Case #1: Shutdown Settings - Completed.");
           } catch (StorageEntryException anException) {
               writeln("Error occurred Shutdown Settings Case #1 upgrade: " + anException.getMessage());
           }
       }
       try {
           // -1 marks this as an upgrade so the total execution time is taken from the UPS.
           writeln("Set OSShutdownerlet.TotalExecutionTime to -1 so that PCBE v9.5.0 will know this is an upgrade and get the value from UPS.");           
           // Written on every run of this step, whatever happened with the command files above.
           thePersistantStorage.writeData("OSShutdownerlet.TotalExecutionTime", -1);
       } catch (StorageEntryException anException) {
           writeln("Error occurred upgrading OSShutdownerlet.TotalExecutionTime Legacy Key: " + anException.getMessage());
       }
       writeln("\nUpgrading Default UPS-Link Legacy Keys to Microlink ..... Completed.");
   }

/**
 * Prints each stored key with its value, numbered from 1. Keys come from dumpData and each value
 * is fetched again through readData, so a value that cannot be read prints as unknown value
 * instead of ending the listing.
 */
public void listData() throws StorageEntryException {
   Enumeration ourElements = thePersistantStorage.dumpData().keys();
   Object ourObject = null;
   Object ourKey = null;
   String theKey;
   String theValue;
   int theCount = 1;
   while(ourElements.hasMoreElements()) {
      ourKey = ourElements.nextElement();
   // Get the Key
      if (ourKey.getClass().getName().equals("java.lang.String")) {
         theKey = (String) ourKey;
         } else {
            theKey = ourKey.getClass().getName() + "("
              + ourKey.toString() + ")";
         }
   // Get the Value
      try {
         ourObject = readData(ourKey);
         if(ourObject == null) {
            theValue = "(null object)";
         } else { // get the Value
            // String values are only wrapped in parentheses: a key A holding Integer 5 prints as
            // 1) A=java.lang.Integer(5), while one holding the String hello prints as 1)
            // A=(hello).
            if (ourObject.getClass().getName().equals("java.lang.String")) {
               theValue = "(" + ourObject.toString() + ")";
            } else {
               theValue = ourObject.getClass().getName() + "("
                 + ourObject.toString() + ")";
            }
         }
      } catch (StorageEntryException e) {
         theValue = "unknown value";
        }
        writeln( "" + theCount + ") " + theKey + "=" + theValue);
        theCount++;
   }
}
    /**
     * Exit status is 0 on success and 1 on any parse error, missing argument or
     * StorageEntryException; in the failing cases a usage summary is printed first.
     */
    public static void main(String[] args) {
        int theResult = 0;
        String theConfigFileName = null;
        String theActionType = null;
        String theKeyName = null;
        String theKeyValue = null;
        String theKeyType = null;
        String theConfigEditor = "CommandLineConfigEditor";
        Object theObj = null;
        Object theTheValue = null;

        // Printed before the flags are parsed, so with the default output setting this line and
        // the echoed command line go only to the console.
        writeln("Starting Execution.");

        // Build a string with everything thrown together.
        for (int i = 0; i < args.length; i++) {
            // Echoes the full command line, with arguments joined by single spaces.
            theConfigEditor = theConfigEditor + " " + args[i];
        }
        writeln(theConfigEditor);

        // Loop through all the arguments.
        for (int theIndex = 0; (theIndex < args.length) && (theResult == 0); theIndex++) {
            // Make certain the arguments are flags.
            if (!args[theIndex].startsWith("-")) {
                // Parsing stops at the first error, because the loop condition requires theResult
                // to still be 0.
                writeln("Option flags must start with -");
                theResult = 1;
            } else {
                // Find the type of argument.
                String theArg = args[theIndex].toLowerCase();
                // Flags are matched in lower case, so -A and -a are the same option; the action
                // value is lowered too, giving one of g, s, d, u or l.
                if (theArg.equals("-a")) {
                    theIndex++;
                    if (theIndex >= args.length) {
                        writeln("The action option requires a value.");
                        theResult = 1;
                    } else {
                        String theValue = args[theIndex].toLowerCase();
                        if (theValue.equals("g") || theValue.equals("s") || theValue.equals("d") || theValue.equals("u") || theValue.equals("l")) {
                            theActionType = theValue;
                        } else {
                            writeln("Unknown action value (" + args[theIndex] + ")");
                            theResult = 1;
                        }
                    }
                } else if (theArg.equals("-p")) {
                    theIndex++;
                    // A missing value for -p or -o is reported but does not set theResult, so
                    // parsing and the action go on with the previous file name.
                    if (theIndex >= args.length) {
                        writeln("The properties output file option requires a value.");
                    } else {
                        // Static fields are set here, not locals, because
                        // readDataAndStoreProperties and writeln read them later.
                        thePropertiesOutputFileName = args[theIndex];
                    }
                } else if (theArg.equals("-o")) {
                    theIndex++;
                    if (theIndex >= args.length) {
                        writeln("The output file option requires a value.");
                    } else {
                        // From here on every writeln also appends to this file, including the line
                        // printed next.
                        theStaticOutputFile = args[theIndex];
                        writeln("Starting Execution.");
                    }
                } else if (theArg.equals("-f")) {
                    theIndex++;
                    if (theIndex >= args.length) {
                        writeln("The config file option requires a value.");
                        theResult = 1;
                    } else {
                        theConfigFileName = args[theIndex];
                    }
                } else if (theArg.equals("-k")) {
                    theIndex++;
                    if (theIndex >= args.length) {
                        writeln("The keyname option requires a value.");
                        theResult = 1;
                    } else {
                        // The key name keeps any quotes; only -v and -t strip one pair of
                        // surrounding double quotes.
                        theKeyName = args[theIndex];
                    }
                } else if (theArg.equals("-v")) {
                    theIndex++;
                    if (theIndex >= args.length) {
                        writeln("The keyvalue option requires a value.");
                        theResult = 1;
                    } else {
                        theKeyValue = args[theIndex];
                        // Strips one surrounding pair, so the argument "abc" becomes abc.
                        if (theKeyValue.startsWith("\"")
                                && theKeyValue.endsWith("\"")) {
                            theKeyValue = theKeyValue.substring(1,
                                    (theKeyValue.length() - 1));
                        }
                    }
                } else if (theArg.equals("-t")) {
                    theIndex++;
                    if (theIndex >= args.length) {
                        writeln("The keytype option requires a value.");
                        theResult = 1;
                    } else {
                        theKeyType = args[theIndex];
                        if (theKeyType.startsWith("\"")
                                && theKeyType.endsWith("\"")) {
                            theKeyType = theKeyType.substring(1,
                                    (theKeyType.length() - 1));
                        }
                    }
                } else {
                    writeln("Unknown option flag (" + args[theIndex] + ")");
                    theResult = 1;
                }
            }
        }
        // Flags may come in any order, so the action requirement can only be checked after all
        // arguments are parsed.
        if ((theResult == 0) && (theActionType == null)) {
            writeln("An action option is required.");
            theResult = 1;
        }
        if (theResult == 0) {
           
            try {
                CommandLineConfigEditor theConfigEditor2 = null;
                // Without -f the editor opens m11.cfg through the no-argument constructor.
                if (theConfigFileName == null) {
                    theConfigEditor2 = new CommandLineConfigEditor();
                } else {
                    theConfigEditor2 = new CommandLineConfigEditor(theConfigFileName);
                }
                if (theActionType.equals("l")) {
                   writeln( "List Contents");
                   theConfigEditor2.listData();   
                    writeln("List completed.");
                } else if (theActionType.equals("g")) {
                    if (theKeyName == null) {
                        writeln("A key name is required for Get.");
                        theResult = 1;
                    } else {
                        theConfigEditor2.readDataAndStoreProperties(theKeyName);
                        writeln("Get completed."); 
                    }
                } else if (theActionType.equals("s")) {
                    if ((theKeyName == null) || (theKeyValue == null)) {
                        writeln("A key name/value pair is required for Set.");
                        theResult = 1;
                    } else {
                        writeln("Set (" + theKeyName + ")=(" + theKeyValue + ")");                        
                        // Without -t the value is stored as a String, built through the
                        // String(String) constructor in writeData.
                        if (theKeyType == null) {
                            theKeyType = "java.lang.String";
                        }
                        theConfigEditor2.writeData(theKeyName, theKeyValue,
                                theKeyType);
                        writeln("Set completed.");
                    }
                } else if (theActionType.equals("d")) {
                    if (theKeyName == null) {
                        writeln("A key name is required for Delete.");
                        theResult = 1;
                    } else {
                        writeln("Delete (" + theKeyName + ")");
                        theConfigEditor2.removeData(theKeyName);
                        writeln("Delete completed.");
                    }
                } else if (theActionType.equals("u")) {
                    if (theKeyName == null) {
                        writeln("A key name is required for upgrading (either 'RS232Power Source.COMPort' or 'USBPowerSource.DeviceURL').");
                        theResult = 1;
                    } else {
                        writeln("Upgrading Keys based on (" + theKeyName + " )");
                        theConfigEditor2.upgradeUPSLinkLegacyKeysToMicrolink(theKeyName);
                        writeln("All Keys upgraded.");
                    }
                } 
            } catch (StorageEntryException e) {

                // A storage failure from any action is reported by its message and leads to exit
                // status 1 with the usage summary.
                writeln(e.getMessage());
                theResult = 1;
            }
        }
        // Print out an error message, if necessary.
        if (theResult != 0) {
            writeln("");
            writeln("CommandLineConfigEditor:");
            writeln("  Get = -o <output filename> -a g -k <keyname> -p <properties output filename> -f <config filename>");
            writeln("  Set = -o <output filename> -a s -k <keyname> -v <keyvalue> -t <valuetype> -f <config filename>");
            writeln("  Set = -o <output filename> -a s -k \"<keyname>\" -v \"<keyvalue>\" -t \"<valuetype>\" -f <config filename>");
            writeln("  Del = -o <output filename> -a d -k <keyname> -f <config filename>");
            writeln("  Upgrade UPS-Link Legacy Keys Serial = -o <output filename> -a u -k RS232Power Source.COMPort -f <config filename>");
            writeln("  Upgrade UPS-Link Legacy Keys USB = -o <output filename> -a u -k USBPowerSource.DeviceURL -f <config filename>");
            writeln("  List= -o <output filename> -a l -f <config filename>");
            // Both branches call System.exit, so the process ends here; on the success path
            // theResult is 0.
            System.exit(1);

        } else {
            System.exit(theResult);
        }
        writeln("Stopping Execution.");
    }
       
    /**
     * Every message goes to standard output. When an output file is set, it is opened in append
     * mode, written, flushed and closed on each call, so lines from earlier runs stay and no
     * handle stays open between calls.
     */
    private static void writeln(String aMsg) {
        System.out.println(aMsg);
        if (!theStaticOutputFile.equals(cSuppressOutput)) {
            Writer ourWriter = null;
            try {
                ourWriter = new FileWriter(theStaticOutputFile, true);
                try {
                    ourWriter.write(aMsg);
                    // Uses the platform line separator, matching what println writes to the
                    // console.
                    ourWriter.write(System.getProperty("line.separator"));
                    ourWriter.flush();
                    ourWriter.close();
                } catch (IOException e) {
                    // If writing fails the writer is still closed; an IOException from that close
                    // or from opening the file is swallowed by the outer catch, so output problems
                    // never stop the tool.
                    ourWriter.close();
                }
            } catch (IOException exc) {
                // We don't care if we can't open the output file, we will keep going
            }
        }
    }
}
