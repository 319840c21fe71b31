/*
 * Stores master-dictionary templates in a map keyed by namespace/item id pairs, plus a Version
 * entry, and turns a component's Usage into a new descriptor. createUsageDescriptor converts the
 * Usage's fully qualified name to an NN:UU:U key and looks up the template. It then builds a
 * descriptor of the same kind that keeps the template's type details but takes size, limits or bit
 * mask from the Usage. Access and name are copied from the template last.
 */
package com.meldevo.components.MicrolinkSlave.Device;

import com.meldevo.components.MicrolinkSlave.Device.UsageObjects.MicroLinkBinaryPointIntegerDescriptor;
import com.meldevo.components.MicrolinkSlave.Device.UsageObjects.MicroLinkBitFieldDescriptor;
import com.meldevo.components.MicrolinkSlave.Device.UsageObjects.MicroLinkEnumRange;
import com.meldevo.components.MicrolinkSlave.Device.UsageObjects.MicroLinkEnumerationDescriptor;
import com.meldevo.components.MicrolinkSlave.Device.UsageObjects.MicroLinkStringDescriptor;
import com.meldevo.components.MicrolinkSlave.Device.UsageObjects.MicroLinkUsageData;
import com.meldevo.components.MicrolinkSlave.Exceptions.InvalidValueException;
import com.meldevo.components.MicrolinkSlave.Interfaces.UsageObjects.IBinaryPointIntegerDescriptor;
import com.meldevo.components.MicrolinkSlave.Interfaces.UsageObjects.IBitFieldDescriptor;
import com.meldevo.components.MicrolinkSlave.Interfaces.UsageObjects.IEnumRange;
import com.meldevo.components.MicrolinkSlave.Interfaces.UsageObjects.IEnumerationDescriptor;
import com.meldevo.components.MicrolinkSlave.Interfaces.UsageObjects.IStringDescriptor;
import com.meldevo.components.MicrolinkSlave.Interfaces.UsageObjects.IUsageDescriptor;
import com.meldevo.components.MicrolinkSlave.Interfaces.UsageObjects.IUsageDescriptorFactory;
import com.meldevo.lib.microlink.Usage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Holds the master dictionary usage templates and creates usage descriptors
 * for a component's Usage via createUsageDescriptor(usage, [overrides]).
 */
public class UsageDescriptorFactory implements IUsageDescriptorFactory
{
	private static final Logger theLogger = LogManager.getLogger(UsageDescriptorFactory.class);
	/**
	 * Bits per byte, used to turn a byte size into a signed bit width.
	 */
	private static final int kSizeOfByte = 8;
	public static final String kVersion = "Version";
	
	/**
	 * Values are descriptor templates, except the String stored under kVersion, so every reader
	 * checks the type before casting.
	 */
	private Map<String, Serializable> theMasterUsageMap;
	
	public UsageDescriptorFactory( )
	{
		theMasterUsageMap = new HashMap<String, Serializable>();
	}
	/**
	 * Uses the given map itself, so later addUsageTemplate and setVersion calls write into the
	 * caller's map.
	 */
	public UsageDescriptorFactory( Map<String,Serializable> aMasterUsageMap )
	{		
		theMasterUsageMap = aMasterUsageMap;
	}
	
	public void addUsageTemplate( String aKey, Serializable aTemplate )
	{
		theMasterUsageMap.put(aKey, aTemplate);
	}

	public Map<String,Serializable> getMasterUsageMap()
	{
		return theMasterUsageMap;
	}
	
	/**
	 * Retrieves the corresponding usage type from the masterUsageMap.
	 * 
	 * @param aFqun
	 * 			fully qualified usage name (String)
	 * @return
	 * 			usage descriptor
	 */
	private IUsageDescriptor getUsageDescriptor( String aFqun )
	{
		// Returns null when the key is missing or when the entry is not an IUsageDescriptor, such
		// as the Version string; the debug message is logged only when the key is missing.
		IUsageDescriptor aDescriptor = null;
		
		if( aFqun == null )
			return aDescriptor;
		
		String aNamespaceUsagePair = createNamespaceUsageIDPair(aFqun);
		Serializable aSerializable = theMasterUsageMap.get( aNamespaceUsagePair );

		if( aSerializable instanceof IUsageDescriptor)
			aDescriptor = (IUsageDescriptor)aSerializable;
		
		if (aSerializable == null)
		{
			if (theLogger.isDebugEnabled())
			{
				theLogger.debug("Could not retrieve descriptor for NamespaceUsagePair: " + aNamespaceUsagePair);
			}
		}
		
		return aDescriptor;
	}
	
	/**
	 * Retrieves a Map (String, String) that maps name pair to usage name.
	 * This method iterates over the entire Map of usage descriptor templates and creates
	 * a second new Map (String, String) of namepair, usage name (no access type info).
	 * 
	 * @return
	 * 		Map (String,String) of namepair => usage name.
	 */
	@Override
	public Map<String, String> getUsageNamemap( )
	{
		Map<String,String> retMap = new HashMap<String,String>();
		
		if( theMasterUsageMap == null )
			return retMap;
		
		// Only entries holding an IUsageDescriptor with a non-null name are copied, so the Version
		// string is left out.
		for (String aKey : theMasterUsageMap.keySet())
		{							
			Serializable aSerializable = theMasterUsageMap.get( aKey );
			if (aSerializable instanceof IUsageDescriptor)
			{
				String aName = ((IUsageDescriptor)aSerializable).getName();
				if (aName != null)
					retMap.put(aKey, aName);
			}
		}		
		
		return retMap;
	}
	
	/**
	 * Method creates a new usage descriptor.
	 *  
	 * @param aUsage 
	 * 			Usage data from a component response.
	 * @param aSizeValuesMap 
	 * 			SizeValues map.
	 * 
	 * @return
	 * 			new IUsageDescriptor (overriding the descriptor to match the sizeValues data). 
	 */
	@Override
	@SuppressWarnings( { "unchecked", "rawtypes" } )
	public IUsageDescriptor createUsageDescriptor( Usage aUsage, HashMap<String,ArrayList<char[]>> aSizeValuesMap )
	{
		// Returns null for a null Usage, for an FQUN with no matching template, and for a template
		// matching none of the four descriptor interfaces tested below.
		IUsageDescriptor retDescriptor = null;
		
		if( aUsage == null )
		{
			theLogger.debug("Null aBlobDescriptorData passed in returning null.");
			return retDescriptor;
		}		
		
		IUsageDescriptor aMasterDictDescriptor = getUsageDescriptor(aUsage.getFQUN());
		
		if( aMasterDictDescriptor == null )
		{
			theLogger.debug("No master dictionary descriptor returning null.");
			return retDescriptor;
		}		
		
		if( aMasterDictDescriptor instanceof IBinaryPointIntegerDescriptor )
		{
			IBinaryPointIntegerDescriptor aDecodedDescriptor = (IBinaryPointIntegerDescriptor)aMasterDictDescriptor;
			int aDataSize = aUsage.getSize();
			char[] minValue = aUsage.getMinValue();
			char[] maxValue = aUsage.getMaxValue();
			
			//		Check for a min/max generic data override			
			if( aSizeValuesMap != null )
			{
				// The override is keyed by the raw FQUN, not the converted pair. It applies only
				// when it holds exactly two arrays, taken as min then max; otherwise the Usage's
				// own limits are kept.
				List<char[]> aSizeValues = aSizeValuesMap.get( aUsage.getFQUN() );
				if( aSizeValues != null && aSizeValues.size() == 2 )
				{
					minValue = aSizeValues.get( 0 );
					maxValue = aSizeValues.get( 1 );
					if (theLogger.isDebugEnabled())
					{
						theLogger.debug("Overriding Min/Max values for: " + aUsage.getFQUN());
					}
				}
			}

			retDescriptor = new MicroLinkBinaryPointIntegerDescriptor(		
				aDataSize,
				aDecodedDescriptor.getSignedFlag(),
				aDecodedDescriptor.getBinPointLocation(),
				aDecodedDescriptor.getUnits(),
				aDecodedDescriptor.getDisplayDecPointLocation(), 
				minValue,
				maxValue);
		}
		else if( aMasterDictDescriptor instanceof IBitFieldDescriptor )
		{
			IBitFieldDescriptor aDecodedDescriptor = (IBitFieldDescriptor)aMasterDictDescriptor;
			int aDataSize = aUsage.getSize();
			// Only the exclusive flag and value list come from the template; the parser's
			// placeholder size and zero mask are replaced by the Usage's size and bit mask.
			retDescriptor = new MicroLinkBitFieldDescriptor(aDataSize, 
					aDecodedDescriptor.getExclusiveFlag(), 
					aDecodedDescriptor.getValueList(), 
					aUsage.getBitMask());
		}
		else if( aMasterDictDescriptor instanceof IEnumerationDescriptor )
		{
			IEnumerationDescriptor aDecodedDescriptor = (IEnumerationDescriptor)aMasterDictDescriptor;
			int aDataSize = aUsage.getSize();
			
			int aMinValueInt = 0;
			int aMaxValueInt = 0;
			char[] aMinValueCharArray = aUsage.getMinValue();
			char[] aMaxValueCharArray = aUsage.getMaxValue();
			IEnumRange anEnumRange = aDecodedDescriptor.getEnumRange();
			
			// When both limits are present they are decoded in order. If a conversion throws, any
			// value not yet assigned stays 0, so a failure on max leaves min decoded and max at 0.
			if( aMinValueCharArray != null && aMaxValueCharArray != null )
			{
				try
				{
					aMinValueInt = charArrayToInt(aMinValueCharArray);
					aMaxValueInt = charArrayToInt(aMaxValueCharArray);
				}
				catch( InvalidValueException e )
				{
					if (theLogger.isDebugEnabled())
					{
						theLogger.debug("createUsageDescriptor() (IEnumerationDescriptor) - charArrayToInt() failed");
					}
				}
			}
			else
			{
				// Without both limits the range is symmetric around zero for a signed width of
				// aDataSize bytes. Size 1 gives 2^7 - 1 = 127, so -127..127; size 2 gives
				// -32767..32767.
				int aHighestEnumIndex = (int) (Math.pow(2, aDataSize * kSizeOfByte - 1) - 1);
				aMinValueInt = -aHighestEnumIndex;
				aMaxValueInt = aHighestEnumIndex;
			}
			
			// The range bounds come from the Usage or the computation above; only the description
			// is taken from the template's range, or null when the template has none.
			retDescriptor = new MicroLinkEnumerationDescriptor(aDataSize, 
					aDecodedDescriptor.getValueList(),
					new MicroLinkEnumRange(aMinValueInt, aMaxValueInt, (anEnumRange == null) ? null : anEnumRange.getDescription()));
		}
		else if( aMasterDictDescriptor instanceof IStringDescriptor )
		{
			IStringDescriptor aDecodedDescriptor = (IStringDescriptor)aMasterDictDescriptor;
			int aDataSize = aUsage.getSize();
			// The Usage's size replaces the template's maxSize, while the template's encoding is
			// kept.
			retDescriptor = new MicroLinkStringDescriptor(aDataSize, aDecodedDescriptor.getEncoding());
		}
				
		if( retDescriptor != null )
		{
			// The descriptors above are built without access or name, so both are copied from the
			// template here.
			retDescriptor.setAccess(aMasterDictDescriptor.getAccess());
			retDescriptor.setName(aMasterDictDescriptor.getName());
		}
		
		return retDescriptor;
	}
	public void setVersion(String aVersion)
	{
		// Stored in the same map as the templates, under kVersion.
		theMasterUsageMap.put(kVersion, aVersion);
	}

	private int charArrayToInt( char[] aCharData ) throws InvalidValueException
	{
		// The double from MicroLinkUsageData.convertToDouble is cast to int, which drops any
		// fraction toward zero.
		return (int) MicroLinkUsageData.convertToDouble(aCharData, true, 0);
	}
	
	/**
	 * This method creates a usage namespace pair in fixed two-digit hex form.
	 * 
	 * @param aFqun
	 * 			fully qualified usage name: namespace part, ':' , usage part
	 * @return
	 * 			new usage namespace pair i.e. dd:dd:U.
	 */
	private String createNamespaceUsageIDPair(String aFqun) 
	{
		// Splits at the last ':', keeps the text after the last '.' on each side, and pads a
		// single character with '0'. Example: "a.b.1:x.y.3A" gives namespace "1" and usage "3A",
		// so the result is 01:3A:U. Parts longer than two characters are kept whole. A missing
		// colon, an empty side of it or any exception gives "", which matches no template.
		String aUsage = "";
		String aNamespace = "";
		
		if( aFqun == null )
			return "";
		
		try
		{	
			int aNamespaceIndex = aFqun.lastIndexOf(':');

			if( aNamespaceIndex < 0 ) //No colon return a blank string 
			{
				return "";
			}

			String aNamespaceUsagePair = aFqun.substring(0, aNamespaceIndex);
			String aType = aFqun.substring(aNamespaceIndex + 1);
			if( aNamespaceUsagePair.length() == 0 || aType.length() == 0 )
				return "";
			
			int aLastPointIndex = aType.lastIndexOf('.');
			if(aLastPointIndex == -1) //no points found
			{
				if( aType.length() > 0 )
				{
					aUsage = aType;
				}
				else
					return "";
			}
			else
			{
				aUsage = aType.substring(aLastPointIndex + 1);
			}

			aLastPointIndex = aNamespaceUsagePair.lastIndexOf('.');
			if(aLastPointIndex == -1) //no points found
			{
				if( aNamespaceUsagePair.length() > 0 )
				{
					aNamespace = aNamespaceUsagePair;
				}
				else
					return "";
			}
			else
			{
				aNamespace = aNamespaceUsagePair.substring(aLastPointIndex + 1);
			}

			if( aNamespace.length() == 1 )
			{
				aNamespace = '0' + aNamespace;
			}

			if( aUsage.length() == 1 )
			{
				aUsage = '0' + aUsage;
			}
		}
		catch (Exception e) 
		{
			return "";
		}
		
		return aNamespace + ":" + aUsage + ":U";
	}
}
