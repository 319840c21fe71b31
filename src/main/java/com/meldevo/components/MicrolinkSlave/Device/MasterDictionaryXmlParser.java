/*
 * Reads a master dictionary XML file into a UsageDescriptorFactory whose map holds one template
 * per namespace, collection and usage. parse walks each namespace element and registers a name
 * descriptor for the namespace and for each of its collections. It then builds a typed descriptor
 * for each usage through parseUsageType, which hands off to one per-type parser. Every key is a
 * two-digit namespace id and a two-digit item id joined by ':' and followed by a kind suffix.
 * getMasterUsageMap reads the factory that parse creates, so parse must run first.
 */
package com.meldevo.components.MicrolinkSlave.Device;

import com.meldevo.components.MicrolinkSlave.Device.UsageObjects.AbstractMicroLinkUsageDescriptor;
import com.meldevo.components.MicrolinkSlave.Device.UsageObjects.MicroLinkBinaryPointIntegerDescriptor;
import com.meldevo.components.MicrolinkSlave.Device.UsageObjects.MicroLinkBitFieldDescriptor;
import com.meldevo.components.MicrolinkSlave.Device.UsageObjects.MicroLinkEnumRange;
import com.meldevo.components.MicrolinkSlave.Device.UsageObjects.MicroLinkEnumerationDescriptor;
import com.meldevo.components.MicrolinkSlave.Device.UsageObjects.MicroLinkStringDescriptor;
import com.meldevo.components.MicrolinkSlave.Device.UsageObjects.MicroLinkValue;
import com.meldevo.components.MicrolinkSlave.Device.UsageObjects.UsageNameDescriptor;
import com.meldevo.components.MicrolinkSlave.Interfaces.UsageObjects.IUsageDescriptor;
import com.meldevo.components.MicrolinkSlave.Interfaces.UsageObjects.IUsageDescriptorFactory;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;

public class MasterDictionaryXmlParser
{
	private static final Logger theLogger = LogManager.getLogger(MasterDictionaryXmlParser.class);
	private static String kEmptyString = "";
	
	/**
	 * Paths beginning with // are evaluated from the document root of whatever node they are
	 * applied to. The others are relative to the context node, such as type/enumeration under a
	 * usage element.
	 */
	private static final String kNameSpace				= "//namespace";
	private static final String kUsage					= "//usage";
	private static final String kCollection				= "//collection";
	private static final String kulDictVersion			= "//ulDictVersion";
	private static final String kIdHexAttribute			= "idHex";
	private static final String klifeCycleAttribute		= "lifeCycle";
	private static final String kAccessAttribute		= "access";
	private static final String kType					= "type";
	private static final String kBinaryPointIntegerType	= "type/binaryPointInteger";
	private static final String kSizeAttribute			= "size";
	private static final String kModeAttribute			= "mode";
	private static final String kBinPointLocationAttribute			= "binPointLocation";
	private static final String kDisplayUnitsAttribute				= "displayUnits";
	private static final String kDisplayDecPointLocationAttribute	= "displayDecPointLocation";
	private static final String kEnumerationType		= "type/enumeration";
	private static final String kEnumIndexAttribute		= "enumIndex";
	private static final String kNameAttribute			= "name";
	private static final String kDescriptionTextAttribute = "description/text";
	private static final String kEnumValue				= "enumValue";
	private static final String kEnumRange				= "enumRange";
	private static final String kEnumEndIndex			= "enumEndIndex";
	private static final String kEnumStartIndex			= "enumStartIndex";
	private static final String kStringType				= "type/string";
	private static final String kMaxSizeAttribute		= "maxSize";
	private static final String kEncodingAttribute		= "encoding";
	private static final String kBitFieldType			= "type/bitField";
	private static final String kExclusiveAttribute		= "exclusive";
	private static final String kBitFieldValue			= "bitFieldValue";
	private static final String kBitFieldIndexAttribute = "bitFieldIndex";
	private static final String kApproved				= "approved";

	/**
	 * Suffixes appended to the NN:UU keys so that a namespace, a collection and a usage with the
	 * same ids get separate map entries; for example, namespace id a yields key 0A:__:NS.
	 */
	public static final String kNamespaceTypeIndicator = ":NS";
	public static final String kCollectionTypeIndicator = ":C";
	public static final String kUsageTypeIndicator = ":U";
	
	public static final String kUsageMapComponentID = "MicroLinkPowerSource";
	public static final String kUsageMapKey = "MasterDictionary";
	
	/**
	 * Placeholder size given to every bit-field template;
	 * UsageDescriptorFactory.createUsageDescriptor replaces it with the size reported in each
	 * Usage.
	 */
	private static final int kMaxBitfieldSize = 8;
	
	private String theMasterXmlPath;
	private UsageDescriptorFactory theUsageDescriptorFactory;
	/**
	 * Stays "n/a" unless the file has a non-empty ulDictVersion element; if there are several, the
	 * last one read wins.
	 */
	private String theUlDictversion = "n/a";

	public MasterDictionaryXmlParser(String aMasterXmlPath)
	{	
		if (theLogger.isDebugEnabled())
		{
			theLogger.debug("MasterDictionaryXmlParser(" + aMasterXmlPath + ")");
		}
		theMasterXmlPath = aMasterXmlPath;
	}
	
	/**
	 * Reads and parses the xml file
	 */
	public IUsageDescriptorFactory parse()
	{		
		// Each call builds a fresh factory. Any exception from opening, reading or building
		// descriptors is caught below, including a NumberFormatException from a malformed number.
		// The factory is then set to null and parse returns null, discarding any templates already
		// added.
		InputStream anXmlInputStream = null;
		try
		{
			theUsageDescriptorFactory = new UsageDescriptorFactory();
			anXmlInputStream = new FileInputStream(theMasterXmlPath);
			
			SAXReader reader = new SAXReader();
			// Rejects any DOCTYPE declaration, so a file containing one fails to read and parse
			// returns null.
			reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl",true);
			Document document = reader.read(anXmlInputStream);
			document.normalize();
			
			//	Get the version
			List<Element> aversionList = (List) document.selectNodes( kulDictVersion );
			// The version is read from the whole document before setRootElement narrows it. It is
			// stored under the factory's Version key as well as in theUlDictversion.
			for ( Element ulVersion : aversionList )
			{
				String theVersion = ulVersion.getText();
				if (theVersion != null && theVersion.length() > 0)
				{
					//	Add the version to the factory
					theUlDictversion = theVersion;
					theUsageDescriptorFactory.setVersion(theUlDictversion);
				}
			}
			List<Element> nodes = (List) document.selectNodes( kNameSpace );
			for ( Element namespaceElement : nodes )
			{			
				// Missing child elements give empty strings here rather than null; an empty id
				// becomes "__" in the key.
				String namespaceIdHex = getTextValueOfFirstMatchingNode(namespaceElement, kIdHexAttribute);
				String namespaceName = getTextValueOfFirstMatchingNode(namespaceElement, kNameAttribute);
				String namespaceLifeCycle = getTextValueOfFirstMatchingNode(namespaceElement, klifeCycleAttribute);
				
				if (!namespaceLifeCycle.equals(kApproved))
				{
				}
				if (theLogger.isDebugEnabled())
				{
					theLogger.debug(String.format("Processing Microlink Namespace: %s ('%s')",namespaceIdHex, namespaceName));
				}
				
				//	Add the namespace name
				UsageNameDescriptor aUsageNameDescriptor = new UsageNameDescriptor();
				aUsageNameDescriptor.setName(namespaceName);
				// A namespace has no item id, so the second half of its pair is "__"; id a gives
				// 0A:__:NS.
				String aNamespaceName = createNamespaceUsageIDPair(namespaceIdHex, null) + kNamespaceTypeIndicator;
				theUsageDescriptorFactory.addUsageTemplate(aNamespaceName, aUsageNameDescriptor);
				if (theLogger.isDebugEnabled())
				{
					theLogger.debug("Added: (" + aNamespaceName + ", " + UsageNameDescriptor.class.getSimpleName() + ")");
				}
				
				//	Get the collections
				document.setRootElement(namespaceElement);
				// A path starting with // is evaluated from the document root, not from
				// namespaceElement. Making namespaceElement the root just above therefore limits
				// the match to this namespace's collections.
				List<Node> aCollectionList = namespaceElement.selectNodes(kCollection);
				for (Node aCollectionNode : aCollectionList)
				{
					String aCollectionID = getTextValueOfFirstMatchingNode(aCollectionNode, kIdHexAttribute);
					String aCollectionName = aCollectionNode.selectSingleNode("name").getText();
					UsageNameDescriptor aUsageDescriptor = new UsageNameDescriptor();
					aUsageDescriptor.setName(aCollectionName);
					// Collections and usages use the same id space within their namespace; the :C
					// suffix keeps a collection key apart from a usage key with the same ids.
					String aCollectionUsageName = createNamespaceUsageIDPair(namespaceIdHex, aCollectionID) + kCollectionTypeIndicator;
					theUsageDescriptorFactory.addUsageTemplate(aCollectionUsageName, aUsageDescriptor);
					if (theLogger.isDebugEnabled())
					{
						theLogger.debug("Added: (" + aCollectionUsageName + ", " + aUsageDescriptor.getClass().getSimpleName() + ")");
					}
				}
				
				//	Now get all the usages in this namespace
				document.setRootElement(namespaceElement);
				// The root is still namespaceElement, so //usage finds usages at any depth beneath
				// this namespace only.
				List<Node> aUsageList = namespaceElement.selectNodes(kUsage);
					
				for (Node aUsageNode : aUsageList)
				{
					String aUsageIDHex = getTextValueOfFirstMatchingNode(aUsageNode, kIdHexAttribute);
					String aUsageName = aUsageNode.selectSingleNode("name").getText();
					String anAccess = getTextValueOfFirstMatchingNode(aUsageNode, kAccessAttribute);
					// parseUsageType never returns null, so access and name can be set directly;
					// both are read from the usage element, not from its type subtree.
					IUsageDescriptor aUsageDescriptor = parseUsageType(aUsageNode);
					aUsageDescriptor.setAccess(anAccess);
					aUsageDescriptor.setName(aUsageName);
					String aUsageNamePair = createNamespaceUsageIDPair(namespaceIdHex, aUsageIDHex) + kUsageTypeIndicator;
					theUsageDescriptorFactory.addUsageTemplate(aUsageNamePair, aUsageDescriptor);
					if (theLogger.isDebugEnabled())
					{
						theLogger.debug("Added: (" + aUsageNamePair + ", " + aUsageDescriptor.getClass().getSimpleName() + ")");
					}
				}
			}			
		}
		catch (Exception ex)
		{
			theUsageDescriptorFactory = null;
			ex.printStackTrace();
		}
		finally
		{
			// Errors while closing are ignored, so they cannot replace the result or an earlier
			// exception.
			try { if( anXmlInputStream != null ) anXmlInputStream.close(); }
			catch( java.io.IOException ex ) { }
		}
		
		return theUsageDescriptorFactory;
	}

	/**
	 * Returns the map of the factory built by the last parse call.
	 */
	public Map<String,Serializable> getMasterUsageMap()
	{
		return theUsageDescriptorFactory.getMasterUsageMap();
	}
	
	public String getUlDictVersion()
	{
		return theUlDictversion;
	}

	/**
	 * Pads a one-character id with a leading '0', keeps a two-character id, and turns null or any
	 * other length into "__"; the joined result is upper-cased. For example, ("a", "3") gives
	 * 0A:03 and ("12", null) gives 12:__.
	 */
	private String createNamespaceUsageIDPair( String aNamespaceIdHex, String aUsageIdHex )
	{
		String aNamespace = "__";
		String aUsage = "__";
		
        if( aNamespaceIdHex != null )
        {
            if( aNamespaceIdHex.length() == 1 )
            	aNamespace = '0' + aNamespaceIdHex;
            else if( aNamespaceIdHex.length() == 2  )
            	aNamespace = aNamespaceIdHex;
        }
        if( aUsageIdHex != null )
        {
            if( aUsageIdHex.length() == 1 )
            	aUsage = '0' + aUsageIdHex;
            else if( aUsageIdHex.length() == 2  )
            	aUsage = aUsageIdHex;
        }
		
		return (aNamespace + ":" + aUsage ).toUpperCase();
	}
	
	/**
	 * Type elements are tried in a fixed order: binaryPointInteger, bitField, string, enumeration.
	 * Each type parser returns a non-null descriptor, so the first type present wins and later
	 * ones are not examined. A usage with none of these types gets a string descriptor built from
	 * 32 and UTF-8, the same two arguments parseString takes from maxSize and encoding.
	 */
	private IUsageDescriptor parseUsageType(Node aUsageNode)
	{
		AbstractMicroLinkUsageDescriptor aUsageDescriptor = null;
		Node aUsageType = aUsageNode.selectSingleNode(kBinaryPointIntegerType);
		
		if (aUsageType != null)
		{
			aUsageDescriptor = parseBinaryPointInteger(aUsageType);
		}
		if (aUsageDescriptor == null)
		{
			aUsageType = aUsageNode.selectSingleNode(kBitFieldType);
			
			if (aUsageType != null)
			{
				aUsageDescriptor = parseBitField(aUsageType);
			}
		}
		if (aUsageDescriptor == null)
		{
			aUsageType = aUsageNode.selectSingleNode(kStringType);
			
			if (aUsageType != null)
			{
				aUsageDescriptor = parseString(aUsageType);
			}			
		}
		if (aUsageDescriptor == null)
		{
			aUsageType = aUsageNode.selectSingleNode(kEnumerationType);
			
			if (aUsageType != null)
			{
				aUsageDescriptor = parseEnumeration(aUsageType);
			}			
		}
		if (aUsageDescriptor == null)
		{
			aUsageDescriptor = new MicroLinkStringDescriptor(32, "UTF-8");
		}
		return aUsageDescriptor;
	}
	
	/**
	 * Any mode text other than exactly "signed" yields an unsigned descriptor. Min and max stay
	 * null in the template because the factory supplies them per usage. A missing or non-numeric
	 * size, binPointLocation or displayDecPointLocation makes Integer.parseInt throw, which ends
	 * the whole parse.
	 */
	private MicroLinkBinaryPointIntegerDescriptor parseBinaryPointInteger( Node aBlob )			
	{
		String aSize = getTextValueOfFirstMatchingNode(aBlob, kSizeAttribute);
		int aSizeInt = Integer.parseInt(aSize);
		String aModeString = getTextValueOfFirstMatchingNode(aBlob, kModeAttribute);
		String aBinPointLocationString = getTextValueOfFirstMatchingNode(aBlob, kBinPointLocationAttribute);
		int aBinPointLocationValue = Integer.parseInt(aBinPointLocationString);
		String aDisplayUnitsString = getTextValueOfFirstMatchingNode(aBlob, kDisplayUnitsAttribute);
		String aDisplayDecPointLocationString = getTextValueOfFirstMatchingNode(aBlob, kDisplayDecPointLocationAttribute);
		int aDisplayDecPointLocationValue = Integer.parseInt(aDisplayDecPointLocationString);
		
		boolean isSigned = aModeString.equals("signed");
		return new MicroLinkBinaryPointIntegerDescriptor(aSizeInt, isSigned, aBinPointLocationValue, aDisplayUnitsString, aDisplayDecPointLocationValue, null, null);
	}

	/**
	 * Each enumValue becomes a MicroLinkValue of index, name and description text, kept in
	 * document order. The enumRange element is optional: without it the descriptor has a null
	 * range, and with it the start index, end index and description form a MicroLinkEnumRange.
	 */
	@SuppressWarnings( { "unchecked", "rawtypes" } )
	private MicroLinkEnumerationDescriptor parseEnumeration(Node aUsageType)
	{
		String aSize = getTextValueOfFirstMatchingNode(aUsageType, kSizeAttribute);
		int aSizeInt = Integer.parseInt(aSize);
		
		List aValueList = new ArrayList();
		List<Node> nodes = aUsageType.selectNodes(kEnumValue);
		
		for (Node aNumValueNode : nodes)
		{	
			String aNumIndex = getTextValueOfFirstMatchingNode(aNumValueNode, kEnumIndexAttribute);
			int aNumIndexInt = Integer.parseInt(aNumIndex);
			String aName = getTextValueOfFirstMatchingNode(aNumValueNode, kNameAttribute);
			String aDescription = getTextValueOfFirstMatchingNode(aNumValueNode, kDescriptionTextAttribute);
			aValueList.add(new MicroLinkValue(aNumIndexInt, aName, aDescription));
		}
		
		Node aRangeNode = aUsageType.selectSingleNode(kEnumRange);
		if (aRangeNode == null)
			return new MicroLinkEnumerationDescriptor(aSizeInt, aValueList, null);
		String anEndIndex = getTextValueOfFirstMatchingNode(aRangeNode, kEnumEndIndex);
		int anEndIndexInt = Integer.parseInt(anEndIndex);
		String aStartIndex = getTextValueOfFirstMatchingNode(aRangeNode, kEnumStartIndex);
		int aStartIndexInt = Integer.parseInt(aStartIndex);
		String aRangeDescription = getTextValueOfFirstMatchingNode(aRangeNode, kDescriptionTextAttribute);
		
		MicroLinkEnumRange anEnumRange = new MicroLinkEnumRange(aStartIndexInt, anEndIndexInt, aRangeDescription);
		
		return new MicroLinkEnumerationDescriptor(aSizeInt, aValueList, anEnumRange);
	}
	/**
	 * maxSize must be numeric; encoding is passed on as read, and is empty when absent.
	 */
	private MicroLinkStringDescriptor parseString(Node aUsageType)
	{
		String aMaxSize = getTextValueOfFirstMatchingNode(aUsageType, kMaxSizeAttribute);
		int aMaxSizeInt = Integer.parseInt(aMaxSize);
		String anEncoding = getTextValueOfFirstMatchingNode(aUsageType, kEncodingAttribute);
		
		return new MicroLinkStringDescriptor(aMaxSizeInt, anEncoding);
	}
	/**
	 * Boolean.valueOf gives true only for the text "true" in any letter case, so a missing
	 * exclusive element means non-exclusive. Values are collected the same way as enumeration
	 * values. Size and mask are fixed at kMaxBitfieldSize and 0 because the factory replaces them
	 * with each Usage's size and bit mask.
	 */
	@SuppressWarnings( { "unchecked", "rawtypes" } )
	private MicroLinkBitFieldDescriptor parseBitField(Node aUsageType)
	{
		String aExclusive = getTextValueOfFirstMatchingNode(aUsageType, kExclusiveAttribute);	
    	boolean isExclusive = Boolean.valueOf(aExclusive).booleanValue();
        
    	List aValueList = new ArrayList();
		List<Node> nodes = aUsageType.selectNodes(kBitFieldValue);
		
		for (Node aBitFieldValue : nodes)
		{	
			String aNumIndex = getTextValueOfFirstMatchingNode(aBitFieldValue, kBitFieldIndexAttribute);
			int aNumIndexInt = Integer.parseInt(aNumIndex);
			String aName = getTextValueOfFirstMatchingNode(aBitFieldValue, kNameAttribute);
			String aDescription = getTextValueOfFirstMatchingNode(aBitFieldValue, kDescriptionTextAttribute);
			aValueList.add(new MicroLinkValue(aNumIndexInt, aName, aDescription));
		}        	
        
        return new MicroLinkBitFieldDescriptor(kMaxBitfieldSize, isExclusive, aValueList, 0L);
	}
	
	/**
	 * Returns the text of the first node matched by the XPath expression, which may be any path
	 * such as a child element or type/string. A null node, a null path or no match gives
	 * kEmptyString rather than null.
	 */
	private String getTextValueOfFirstMatchingNode(Node aNode, String anAttributeName)
	{
		String aTextValue = kEmptyString;
		if (aNode != null && anAttributeName != null)
		{
			Node aNodeTextValue = aNode.selectSingleNode(anAttributeName);
			if (aNodeTextValue != null)
			{
				aTextValue = aNodeTextValue.getText();
			}
		}
		return aTextValue;
	}

}
