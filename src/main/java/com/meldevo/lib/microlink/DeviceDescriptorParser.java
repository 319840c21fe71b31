package com.meldevo.lib.microlink;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.Element;

/**
 * Reads the device descriptor out of a blob (the layout is written by BlobBuilder):
 * <pre>
 * blob[0..7]  MicroLink header (see Row0); flag 0x08 = descriptor present, 0x02 = usages do not straddle rows
 * blob[8..12] descriptor header: [version 1][described-data row][described-data offset][length hi][length lo]
 * blob[13..]  'length' bytes of entries:
 *             0x01 [n][FQUN, n ASCII bytes][size][flags] [min, max: size bytes each, if flags&1] [mask: size bytes, if flags&2]
 *             0x02 [n]  an atomic group of n data bytes follows: it starts on a new row if it would straddle one
 * </pre>
 * The values lie from the described-data position on, in entry order, big-endian, each usage on a new row when it
 * would straddle a row and flag 0x02 is set. FQUNs may be written padded ("02:04.05.9F"); they are returned unpadded
 * ("2:4.5.9F").
 */
public class DeviceDescriptorParser
{
    private static final Logger theLogger = LogManager.getLogger(DeviceDescriptorParser.class);

    public static final int kDescriptorHeaderOffset = 8;
    public static final int kDescriptorHeaderLength = 5;
    public static final int kEntryUsage = 0x01;
    public static final int kEntryAtomic = 0x02;
    public static final int kHasMinMax = 0x01;
    public static final int kHasMask = 0x02;

    public DeviceDescriptorParser()
    {
    }

    public Map<String, Usage> parse(Blob blob)
    {
        return parse(blob, null, null);
    }

    /**
     * @return FQUN to usage, in descriptor order; null if the blob holds no valid descriptor
     */
    public Map<String, Usage> parse(Blob blob, UsageNameDictionary names, Document dom)
    {
        try
        {
            int rowLength = blob.getRowLength();
            int flags = blob.getFlags();
            char[] header = blob.copyDeviceDescriptorCharArray(kDescriptorHeaderOffset, kDescriptorHeaderLength);
            // Needs the flag, a header inside the blob, and version 1; anything else means there
            // is no descriptor.
            if ((flags & Row0.kFlagDescriptorPresent) == 0 || header == null || header[0] != 1)
            {
                theLogger.info("parse() - no descriptor (version 1) in the blob");
                return null;
            }
            // Absolute start of the values. For example, rowLength 16, row 2, offset 8 gives 40.
            int position = header[1] * rowLength + header[2];
            int length = (header[3] << 8) | header[4];
            // Entries that run past the end of the blob give null instead of a partial map.
            char[] entries = blob.copyDeviceDescriptorCharArray(kDescriptorHeaderOffset + kDescriptorHeaderLength, length);
            if (entries == null)
            {
                return null;
            }
            Map<String, Usage> usages = new LinkedHashMap<String, Usage>();
            int i = 0;
            // Reads here have no bounds checks. A truncated entry throws
            // ArrayIndexOutOfBoundsException, and the catch below turns it into null.
            while (i < entries.length)
            {
                int kind = entries[i++];
                if (kind == kEntryAtomic)
                {
                    int n = entries[i++];
                    // Same rule as BlobBuilder.build: an atomic group only aligns the position and
                    // reserves no bytes.
                    if ((position % rowLength) + n > rowLength)
                    {
                        position += rowLength - (position % rowLength);
                    }
                    continue;
                }
                // An unknown entry has an unknown length, so the rest of the descriptor cannot be
                // read.
                if (kind != kEntryUsage)
                {
                    theLogger.error("parse() - unknown descriptor entry " + kind);
                    return null;
                }
                int n = entries[i++];
                String fqun = normalizeFQUN(new String(entries, i, n));
                i += n;
                int size = entries[i++];
                int usageFlags = entries[i++];
                char[] min = null;
                char[] max = null;
                // By default every bit of size bytes is set, so size 2 gives 0xFFFF. Size 8 and up
                // uses -1 because Java shifts a long by 64 as by 0, which would give 0.
                long mask = (size >= 8) ? -1L : (1L << (8 * size)) - 1;
                if ((usageFlags & kHasMinMax) != 0)
                {
                    min = java.util.Arrays.copyOfRange(entries, i, i + size);
                    max = java.util.Arrays.copyOfRange(entries, i + size, i + 2 * size);
                    i += 2 * size;
                }
                if ((usageFlags & kHasMask) != 0)
                {
                    mask = 0;
                    for (int k = 0; k < size; k++)
                    {
                        // The mask is read big-endian, one byte per step.
                        mask = (mask << 8) | entries[i++];
                    }
                }
                // Must match BlobBuilder.build: a usage larger than a row straddles even when flag
                // 0x02 is set.
                if ((flags & Row0.kFlagNoStraddle) != 0 && (position % rowLength) + size > rowLength && size <= rowLength)
                {
                    position += rowLength - (position % rowLength);
                }
                // A repeated FQUN replaces the earlier entry, but the position still advances past
                // both.
                usages.put(fqun, new Usage(fqun, size, position, rowLength, min, max, mask));
                position += size;
                if (dom != null)
                {
                    // Without a dictionary, a UsageNameDictionary built with null supplies the
                    // names.
                    addToDom(dom, names == null ? new UsageNameDictionary(null) : names, fqun);
                }
            }
            return usages;
        }
        catch (RuntimeException e)
        {
            theLogger.error("parse() - malformed descriptor: " + e);
            return null;
        }
    }

    /** "02:04.09.03:10[00].02:4A" -> "2:4.9.3:10[0].2:4A". */
    public static String normalizeFQUN(String fqun)
    {
        StringBuilder result = new StringBuilder();
        StringBuilder id = new StringBuilder();
        // Upper-casing makes hex ids compare equal. The appended "." flushes the last id and is
        // removed again at the end.
        for (char c : (fqun.toUpperCase() + ".").toCharArray())
        {
            if (c == ':' || c == '.' || c == '[' || c == ']')
            {
                if (id.length() > 0)
                {
                    // Leading zeros are stripped; an all-zero id becomes "0", so "00" becomes "0".
                    String s = id.toString().replaceFirst("^0+", "");
                    result.append(s.isEmpty() ? "0" : s);
                    id.setLength(0);
                }
                result.append(c);
            }
            else
            {
                id.append(c);
            }
        }
        return result.substring(0, result.length() - 1);
    }

    /**
     * Adds /root/namespace[@name]/collection[@name]/.../usage[@name]/fqun for the usage; every collection gets an
     * fqun child with its own path.
     */
    private void addToDom(Document dom, UsageNameDictionary names, String fqun)
    {
        Element current = dom.getRootElement();
        if (current == null)
        {
            // A document without a root element gets one named "root".
            current = dom.addElement("root");
        }
        String[] segments = fqun.split("\\.");
        String namespace = null;
        StringBuilder path = new StringBuilder();
        for (int s = 0; s < segments.length; s++)
        {
            String segment = segments[s];
            path.append(s == 0 ? "" : ".").append(segment);
            // The namespace comes from the segment with a colon and carries over to the later
            // segments.
            int colon = segment.indexOf(':');
            if (colon >= 0)
            {
                namespace = segment.substring(0, colon);
                current = child(current, "namespace", names.getNamespaceName(namespace), null);
                segment = segment.substring(colon + 1);
            }
            // Index brackets are dropped only for the name lookup; the fqun text keeps them.
            String id = segment.replaceAll("\\[.*\\]", "");
            if (s < segments.length - 1)
            {
                // Collections with the same name are reused, so usages with a common path share
                // one element.
                current = child(current, "collection", names.getCollectionName(namespace, id), path.toString());
            }
            else
            {
                // Every call adds a new usage element, even for an FQUN already in the document.
                Element usage = current.addElement("usage");
                usage.addAttribute("name", names.getUsageName(namespace, id));
                usage.addElement("fqun").setText(fqun);
            }
        }
    }

    private static Element child(Element parent, String tag, String name, String fqun)
    {
        for (Object o : parent.elements(tag))
        {
            Element e = (Element) o;
            if (name.equals(e.attributeValue("name")))
            {
                return e;
            }
        }
        Element e = parent.addElement(tag);
        e.addAttribute("name", name);
        if (fqun != null)
        {
            e.addElement("fqun").setText(fqun);
        }
        return e;
    }
}
