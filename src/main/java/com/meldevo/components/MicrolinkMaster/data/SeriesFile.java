/*
 * Reads a series XML file into layout fields and an ordered list of DataElements, each wrapping a
 * Usage that the DataDictionary builds. The dictionary must already be loaded, because createUsage
 * looks every usage up in it. Bad header fields throw out of parse. A usage that fails is logged,
 * added to the exception list and skipped, so the rest still load. Elements keep file order, and
 * DescriptorHeader reads the usages in that order.
 */
package com.meldevo.components.MicrolinkMaster.data;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * A series file: the rows layout (lengthOfRow, numberOfRows, flags, seriesId, seriesDataVersion) and the ordered
 * list of usages the emulated MicroLink UPS carries, each &lt;usage fquid="02:04.05.9F" [value="hex"] [series="a,b"]
 * [size="n", strings only] [mask="hex", bit fields only]/&gt;.
 */
public class SeriesFile
{
    private static final Logger theLogger = LogManager.getLogger(SeriesFile.class);

    /**
     * Count of elements, kept up to date only by parse and removeUsage.
     */
    public int theUsageCount;
    private DataDictionary theDictionary;
    private Vector<DataElement> theElements = new Vector<DataElement>();
    private Vector<Exception> theExceptions = new Vector<Exception>();
    private String theRowLength;
    private String theNumberOfRows;
    /**
     * By the MicroLinkHeader flag layout, the default 0x0A is 0x08 (descriptor present) plus 0x02
     * (usages do not straddle rows).
     */
    private int theFlags = 0x0A;
    private int theSeriesId;
    private int theSeriesDataVersion;

    public SeriesFile(DataDictionary dictionary)
    {
        theDictionary = dictionary;
    }

    public void parse(String path, String seriesName) throws Exception
    {
        parse(new SAXBuilder().build(new File(path)), seriesName);
    }

    @SuppressWarnings("unchecked")
    public void parse(Document document, String seriesName)
    {
        Element root = document.getRootElement();
        theRowLength = root.getChildTextTrim("lengthOfRow");
        theNumberOfRows = root.getChildTextTrim("numberOfRows");
        theSeriesId = Integer.parseInt(root.getChildTextTrim("seriesId"));
        theSeriesDataVersion = Integer.parseInt(root.getChildTextTrim("seriesDataVersion"));
        if (root.getChildTextTrim("flags") != null)
        {
            // Flags are read as hex. For example, "0A" gives 10.
            theFlags = Integer.parseInt(root.getChildTextTrim("flags"), 16);
        }
        // Parsed before any usage is read, so a row length that is not a number throws before the
        // element list changes.
        int rowLength = Integer.parseInt(theRowLength);
        for (Element e : (List<Element>) root.getChildren("usage"))
        {
            String series = e.getAttributeValue("series");
            // Wrapping both sides in commas matches whole names only. For example, series "a,b"
            // with name "a" matches ",a,", while the name "ab" does not.
            if (series != null && !("," + series + ",").contains("," + seriesName + ","))
            {
                continue;
            }
            try
            {
                Usage u = theDictionary.createUsage(e.getAttributeValue("fquid"));
                // A size attribute only applies to strings. It replaces the usage with a new
                // string of that width, and the value attribute below is applied afterwards so it
                // fits the new width.
                if (e.getAttributeValue("size") != null && u.getDataType() == Usage.kTypeString)
                {
                    int size = Integer.parseInt(e.getAttributeValue("size"));
                    u = new Usage(u.getNewFquid(), u.getName(), Usage.kTypeString, new MicroLinkString(size, null), size);
                }
                // A mask given here replaces the dictionary's mask for this series only.
                if (e.getAttributeValue("mask") != null && u.getDataObject() instanceof MicroLinkBitfield)
                {
                    ((MicroLinkBitfield) u.getDataObject()).setMaskHex(e.getAttributeValue("mask"));
                }
                if (e.getAttributeValue("value") != null)
                {
                    // The hex value is cut or zero-filled to the usage's width by setValue.
                    u.setValue(com.meldevo.components.MicrolinkMaster.util.TypeUtil.getByteArrayFromHexString(e.getAttributeValue("value")));
                }
                // Each element gets the row length so it can work out its column from its blob
                // offset.
                theElements.add(new DataElement(DataElement.kUsage, u, rowLength));
                theUsageCount++;
            }
            catch (Exception ex)
            {
                theLogger.error("Series file usage skipped: " + ex.getMessage());
                theExceptions.add(ex);
            }
        }
    }

    public Vector<Usage> getAllUsages()
    {
        Vector<Usage> usages = new Vector<Usage>();
        for (DataElement e : theElements)
        {
            // The cast holds for elements added by parse, which only adds usage elements.
            usages.add((Usage) e.getData());
        }
        return usages;
    }

    public void removeUsage(Usage u)
    {
        // The count only drops when the element was found, so removing the same usage twice lowers
        // it once.
        if (theElements.remove(u.getParentRef()))
        {
            theUsageCount--;
        }
    }

    public Vector<DataElement> getAllDataElements()
    {
        // Returns the list itself, not a copy. Changes made through it are not reflected in
        // theUsageCount.
        return theElements;
    }

    public Iterator<DataElement> iterator()
    {
        return theElements.iterator();
    }

    /** bytes of all usage values */
    public int getByteSize()
    {
        // Adds up the value widths with no row padding. For example, widths 2, 2 and 32 give 36.
        int size = 0;
        for (Usage u : getAllUsages())
        {
            size += u.getByteWidth();
        }
        return size;
    }

    public String getRowLength()
    {
        return theRowLength;
    }

    public String getNumberOfRows()
    {
        return theNumberOfRows;
    }

    public int getFlags()
    {
        return theFlags;
    }

    public int getSeriesId()
    {
        return theSeriesId;
    }

    public int getSeriesDataVersion()
    {
        return theSeriesDataVersion;
    }

    public boolean hasExceptions()
    {
        return !theExceptions.isEmpty();
    }

    public Vector<Exception> getExceptions()
    {
        return theExceptions;
    }
}
