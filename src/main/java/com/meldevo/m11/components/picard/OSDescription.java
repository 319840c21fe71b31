/*
 * Builds one read-only operating-system description string in the constructor and serves it
 * through the data-object getters. It starts from the JVM os.name and os.version properties. On
 * Windows it then replaces that text with the registry product name, rewritten to "Windows 11"
 * plus the edition when isWindows11 agrees. On Linux it uses values read from permanent storage
 * under the component ID. The string does not change after construction: getValue returns it for
 * every object ID, and setValue rejects every write.
 */
package com.meldevo.m11.components.picard;

import com.meldevo.datamodel.DataModelRegistry;
import com.meldevo.datamodel.IPCBESettings;
import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.IFormatter;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.component.ComponentID;
import com.meldevo.m11.arch.datasource.Availability;
import com.meldevo.m11.arch.datasource.IAllowedValues;
import com.meldevo.m11.arch.datasource.IAvailability;
import com.meldevo.m11.arch.datasource.SetResult;
import com.meldevo.m11.arch.storage.IPermanentStorage;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class OSDescription implements IDataObject {
    private static Logger logger = LogManager.getLogger(OSDescription.class);
    
    private static final String kOSNameProperty = "os.name";
    private static final String kOSVersionProperty = "os.version";

    /**
     * Key and value names passed together to readWindowsRegistry; both the constructor and
     * isWindows11 read under this one key.
     */
    private static final String kCurrentVersionKey = "HKLM\\SOFTWARE\\Microsoft\\Windows NT\\CurrentVersion";
    private static final String kProductNameKey = "ProductName";
    private static final String kCurrentBuildKey = "CurrentBuild";
    private static final String kEditionIDKey = "EditionID";

    private String    theOSVersion   = null;
    private String    theOSDescription  = null;
    private IPermanentStorage  theStorage;
    private ComponentID   theComponentID;

    /**
     * Permanent-storage entry names read under theComponentID on Linux. kOSDescription is tried
     * first, and the other two are used only as a pair fallback.
     */
    private static final String kOSName = "OSName";
    private static final String kOSVersion = "OSVersion";
    private static final String kOSDescription = "OSDescription";

    private static final String PRODUCT_NAME_WINDOWS_10 = "Windows 10"; //-- meant to be matched via startsWith()
    private static final String PRODUCT_NAME_WINDOWS_11 = "Windows 11";
    /**
     * Threshold used by isWindows11: a CurrentBuild of 22000 or more counts, so 22631 does and
     * 19045 does not.
     */
    private static final int BUILD_WINDOWS_11 = 22000;

    OSDescription(IPermanentStorage storage, ComponentID cid){
        theStorage = storage;
        theComponentID = cid;
        theOSDescription = System.getProperty(kOSNameProperty);
        assert theOSDescription != null;
        theOSVersion = System.getProperty(kOSVersionProperty);
        assert theOSVersion != null;
        // Example: os.name "Windows 10" and os.version "10.0" give "Windows 10 10.0". That value
        // is kept if neither branch below overrides it.
        if (theOSVersion != null)
        {
            theOSDescription += " " + theOSVersion;
        }
        logger.debug("Retrieved OS Description via the Java System Properties: {}", theOSDescription);

        IPCBESettings ipcbeSettings = (IPCBESettings) DataModelRegistry.getDataModel(IPCBESettings.class);
        assert ipcbeSettings != null;

        // This is a lower-cased substring test, so any os.name containing "win" in any case takes
        // the registry branch.
        if (theOSDescription.toLowerCase().contains("win"))
        {
            logger.debug("Searching Windows Registry to get updated OS Description information.");
            String registryContent;
            String infoToAppend;
            String productName = ipcbeSettings.readWindowsRegistry(kCurrentVersionKey, kProductNameKey);
            // Example: ProductName "Windows 10 Pro" with CurrentBuild "22631" becomes "Windows
            // 11", then gets EditionID appended, e.g. "Windows 11 Professional". With CurrentBuild
            // "19045", the raw ProductName is kept.
            if(isWindows11(productName, ipcbeSettings)) {
                productName = PRODUCT_NAME_WINDOWS_11;
                registryContent = ipcbeSettings.readWindowsRegistry(kCurrentVersionKey, kEditionIDKey);
                if (registryContent != null){
                    infoToAppend = registryContent;
                    productName += (" " + infoToAppend);
                }
            }

            logger.debug("Retrieved Windows Registry: Product Name: {}", productName);

            // A null ProductName keeps the property-based description. isWindows11 also returns
            // false for null, so productName stays null here.
            if(productName != null) {
                theOSDescription = productName;
            }
            logger.debug("Updated OS Description based on Windows Registry (Product Name): {}", theOSDescription);
        }
        else if(theOSDescription.toLowerCase().contains("linux"))
		{
			// Linux, use values from permanent storage
            String desc = "";
            try
            {
                // An exception leaves desc as the empty string, which sends control into the
                // fallback below just as a missing entry would.
                desc = (String)theStorage.readData(theComponentID, kOSDescription);
            }
            catch(Exception e)
            {
                logger.info("unable to retrieve OS Description from PS");
            }
            if(desc==null || desc.length()==0)
            {
                try
                {
                    String osName = (String)theStorage.readData(theComponentID, kOSName);
                    String osVersion = (String)theStorage.readData(theComponentID, kOSVersion);
                    // Both parts must be present. For example, OSName "Distro" and OSVersion "5.1"
                    // give "Distro 5.1", while a name without a version is ignored.
                    if(osName != null && osVersion != null)
                    {
                        desc = osName + " " + osVersion;
                    }
                }
                catch(Exception e)
                {
                    logger.info("unable to retrieve OS Name/Version from PS");
                }
            }
            // If neither storage route yields text, the os.name/os.version description stays in
            // place.
            if(desc != null && desc.length()>0) 
            {
                logger.debug("Updated OS Description based on m11 cfg values: "+desc);
			    theOSDescription  = desc;
            }
        }
    }
    
    /**
     * The oid is ignored: every object ID gets the same string computed in the constructor.
     */
    public Object getValue(ObjectId oid) throws CommunicationException {
        return theOSDescription;
    }

    public Object getValue(ObjectId oid, Object value) throws CommunicationException {
        return getValue(oid);
    }

    /**
     * Always throws, which makes this value read-only; result is never filled in.
     */
    public void setValue(ObjectId oid, Object value, SetResult result) throws InvalidValueException, CommunicationException {
        throw new InvalidValueException();
    }

    public IAvailability getAvailability(ObjectId oid) { return new Availability(true); }

    public IAllowedValues  getAllowedValues(ObjectId oid) { return null; }

    public IFormatter getFormatter(ObjectId oid) { return null; }

    /**
     * Returns true only when the product name starts with "Windows 10" and CurrentBuild parses to
     * at least 22000. A null name, a null build, or a non-numeric build (logged as an error) all
     * give false, so the caller keeps the raw product name.
     */
    private boolean isWindows11(String windowsProductName, IPCBESettings ipcbeSettings) {

        boolean result = false;
        if(windowsProductName != null){
            if(windowsProductName.startsWith(PRODUCT_NAME_WINDOWS_10)) {
                String currentBuild = ipcbeSettings.readWindowsRegistry(kCurrentVersionKey, kCurrentBuildKey);

                //-- true if opsys is windows 11 and higher
                if(currentBuild != null ) {
                    try {
                        int buildNumber = Integer.parseInt(currentBuild);
                        result = buildNumber >= BUILD_WINDOWS_11;
                    }
                    catch (NumberFormatException nfe) {
                        logger.error("Error parsing CurrentBuild from Windows Registry: {}", currentBuild);
                    }
                }
            }
        } 
        return result;
    }
}
