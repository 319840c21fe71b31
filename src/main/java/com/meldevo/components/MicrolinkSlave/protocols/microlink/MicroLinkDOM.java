package com.meldevo.components.MicrolinkSlave.protocols.microlink;

import com.meldevo.components.MicrolinkSlave.Interfaces.UsageObjects.IUsageDescriptor;
import com.meldevo.components.MicrolinkSlave.Interfaces.UsageObjects.IUsageDescriptorFactory;
import com.meldevo.lib.microlink.Blob;
import com.meldevo.lib.microlink.DeviceDescriptorParser;
import com.meldevo.lib.microlink.Usage;
import com.meldevo.lib.microlink.UsageNameDictionary;
import com.meldevo.lib.microlink.interfaces.IMicrolinkUpdate;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

/**
 * Container class for storing and providing access to the MicroLink device descriptor.
 * Parses the recently received device descriptor, and stores both a DOM and internal HashMap 
 * for speedy access to the microlink usage definitions.  
 * */
public class MicroLinkDOM {
	
	
	private final static Logger theLogger = LogManager.getLogger(MicroLinkDOM.class);
	
	private Document theMicroLinkDOM; // DOM with the structure of the MicrolinkDevice as received from the UPS.
	
	private IUsageDescriptorFactory theUsageDescriptorFactory; // Factory to retrieve the right UsageDescriptorObjects
	
	/**
	 * Built once, from the factory's usage name map, or from null when no factory is given.
	 */
	private UsageNameDictionary theUsageNameDictionary;

	/**
	 * Null until the first populate, and rebuilt on every populate.
	 */
	private HashMap<String,IUsageDescriptor> theUsageDescriptorMap; // a map with Key:Value = FQUN : IUsageDescriptor
	private Map<String,Usage> theUsages = new LinkedHashMap<String,Usage>();
	
	private boolean theIsLynxDSP = false; // value indicates if an Lynx DSP is connected
	private int theSeriesID;
	private int theSeriesDataVersion;
	
	/*
	 * Constructor.
	 * Save the handle to the UsageDescriptorFactory, and setup a DOM for storing Usage definitions.
	 * */
	public MicroLinkDOM(IUsageDescriptorFactory usageDescriptorFactory) {
		theUsageDescriptorFactory = usageDescriptorFactory;
		
		if (theUsageDescriptorFactory == null)
		{
			theUsageNameDictionary = new UsageNameDictionary(null);
		}
		else
		{
			theUsageNameDictionary = new UsageNameDictionary(theUsageDescriptorFactory.getUsageNamemap());
		}
		
		theMicroLinkDOM = DocumentHelper.createDocument();
	}
	
    /**
	 * Called to parse a microlink blob, and store the results in the MicroLinkDOM
	 * @param mlUpdate IMicrolinkUpdate object, which contains a descriptor with latest microlink definition received from the device
	 */
    public synchronized void populate(IMicrolinkUpdate mlUpdate)
    {
    	// A null update or a null blob leaves all previous contents unchanged, including the
    	// series id and version.
    	if (mlUpdate == null)
    	{
    		if (theLogger.isDebugEnabled())
    		{
    			theLogger.debug("populate() - called with null IMicrolinkUpdate");
    		}
    		return;
    	}
    	Blob blob = mlUpdate.getBlob();
    	if (blob == null)
    	{
    		if (theLogger.isDebugEnabled())
    		{
    			theLogger.debug("populate() - IMicrolinkUpdate contian null Blob");
    		}
    		return;
    	}
    	theSeriesID = blob.getSeriesID();
    	theSeriesDataVersion = blob.getSeriesDataVersion();
    	
    	// Check to see if the microLinkDOM has data in it. If so, re-init it.
		if (theMicroLinkDOM.getRootElement() != null)
		{
			// Delete the old microlink device descriptor
			// Re-init the MicrolinkDOM
			theMicroLinkDOM = DocumentHelper.createDocument();
			theMicroLinkDOM.addElement("root"); // Create new root element
		}
	    
		// Replaces theUsages entirely, so usages of a previous device do not survive.
		theUsages = (new DeviceDescriptorParser()).parse(mlUpdate.getBlob(), theUsageNameDictionary, theMicroLinkDOM);
	    
		lynxDSPCheck();
		
		
		
		// Always null, so every descriptor is created with a null override list.
		HashMap MinMaxOverrideNegativeList = createMinMaxOverrideList();
		
		theUsageDescriptorMap = new HashMap<String,IUsageDescriptor>();
		
		Collection usages = theUsages.values();
		
		if (theLogger.isDebugEnabled())
		{
			theLogger.debug("populating theUsageDescriptorMap from the uL MasterDictionary stored in PS");
		}
		for (Iterator iterator = usages.iterator(); iterator.hasNext();) {
			Usage u = (Usage) iterator.next();
			// Without a factory no descriptors are made, and getUsageDescriptor then returns null
			// for every FQUN.
			if (u != null && theUsageDescriptorFactory != null)
			{
				String fqun = u.getFQUN();
				
				IUsageDescriptor theUsageDescriptor = theUsageDescriptorFactory.createUsageDescriptor(u, MinMaxOverrideNegativeList);
				
				this.theUsageDescriptorMap.put(fqun, theUsageDescriptor);
			}
		}
    	
    }
    
	/**
	 * 	A check for an outlet command will determine if the UPS is a normal UPS or an DSP.
	 */
	private void lynxDSPCheck() 
	{
		// A failed query also yields an empty array, and that marks the device as a Lynx DSP.
		String[] fquns = getFQUN("/root/namespace[@name='Power1']/collection[@name='UPSSystem']/usage[@name='OutletCommand_BF']/fqun"); //$NON-NLS-1$
		
		if (fquns.length > 0)
		{
			if (theLogger.isDebugEnabled())
			{
				theLogger.debug("Found an OutletCommand_BF, UPS is NOT a Lynx DSP");
			}
			theIsLynxDSP = false;
		}
		else
		{
			if (theLogger.isDebugEnabled())
			{
				theLogger.debug("Did not find OutletCommand_BF, UPS is a Lynx DSP");
			}
			theIsLynxDSP = true;
		}
	}

	private HashMap<String, ArrayList<char[]>> createMinMaxOverrideList() 
	{
		HashMap<String, ArrayList<char[]>> MinMaxOverrideNegativeList;
		MinMaxOverrideNegativeList = null;
				
		return MinMaxOverrideNegativeList;
	}


	/**
     * Pretty print the document to System.out
     */
    @SuppressWarnings("unused")
	private void printXML() 
    {
        System.out.println("=============================== START of DOM XML =============================================\n\n");
        try {
           // Pretty print the document to System.out
           System.out.println("Pretty Print\n\n");
           OutputFormat format = OutputFormat.createPrettyPrint();
           XMLWriter writer = new XMLWriter( System.out, format );
           writer.write( theMicroLinkDOM );

        } catch (IOException e) {
            System.out.println("printXML() -  write failed: " + e);
        }
        System.out.println("\n\n=============================== END of DOM XML =============================================");
    }
	
	/**
	 * Query of device descriptor (DOM)
	 * @param xpath - query
	 * @return an array of strings representing UPS FQUNs. If something goes wrong, an empty array will be returned
	 */
    public synchronized String[] getFQUN(String xpath)
	{
		String [] fquns;
		
		if (xpath != null)
		{
			List results = null;
			try
			{
				results = theMicroLinkDOM.selectNodes(xpath);
			}
			catch (Exception e)
			{
				theLogger.debug("DOM query failed, no FQUN retrieved.");  //$NON-NLS-1$
			}
			if (results == null)
			{
				return new String[0];
			}
			fquns = new String[results.size()];
			
			for (int i = 0; i < results.size(); i++)
			{
				Object element = results.get(i);
				if (element instanceof Element)
				{
					fquns[i] = ((Element)element).getText();
				}
				else
				{
					fquns[i]="";  //$NON-NLS-1$
				}
			}
		}
		else
		{
			fquns = new String[0];
		}
		
		return fquns;
	}
    
    
    /**
     * Get a IUsageDescriptor object, which contains useful information about a microlink usage.
     * 
     * @param fqun
     * @return IUsageDescriptor associated with the fqun
     */
    public synchronized IUsageDescriptor getUsageDescriptor(	String fqun)
	{
    	if (fqun == null)
    	{
    		if (theLogger.isDebugEnabled())
    		{
    			theLogger.debug("Null passed in, returning null");
    		}
    		return null;
    	}
    	if (theUsageDescriptorMap == null)
    	{
    		if (theLogger.isDebugEnabled())
    		{
    			theLogger.debug("theUsageDescriptorMap is null, returning null");
    		}
    		return null;
    	}
    	return (IUsageDescriptor) theUsageDescriptorMap.get(fqun);
	}
    
    /**
     * Keys come in the iteration order of the map the parser returned. The array is empty before
     * the first populate.
     */
    public synchronized String[] getAllUsageFQUNs() {
		String[] fquns = new String[0];
		if (theUsages != null) {
			Set usageFQUNset = theUsages.keySet();
			if (usageFQUNset != null) {
				fquns = (String[]) usageFQUNset.toArray(new String[theUsages
						.size()]);
			}
		}
		return fquns;
	}
    
	public synchronized Usage getUsage(String fqun) {
		Usage usage = null;
		if (theUsages != null) {
			usage = theUsages.get(fqun);
		}
		return usage;
	}
	
	 
	 /**
	  * False until the first populate.
	  */
	 public boolean getIsLynxDSP()
	 {
		 return theIsLynxDSP;
	 }
	 
	 public int getMicrolinkSeriesID()
	 {
		 return theSeriesID;
	 }
	 
	 public int getMicrolinkSeriesDataVersion()
	 {
		 return theSeriesDataVersion;
	 }
}
