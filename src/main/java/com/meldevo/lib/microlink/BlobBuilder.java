package com.meldevo.lib.microlink;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The device side of the blob format that DeviceDescriptorParser reads (the one place that writes it): collects the
 * usages, lays out header, descriptor and values, and makes the rows a MicroLink device sends.
 */
public class BlobBuilder
{
    private final int theVersion;
    private final int theRowLength;
    private final int theFlags;
    private final int theSeriesId;
    private final int theSeriesDataVersion;
    private final StringBuilder theEntries = new StringBuilder();
    private final List<int[]> theLayout = new ArrayList<int[]>(); // {kind, size}
    private final List<String> theFquns = new ArrayList<String>();
    private final Map<String, Integer> theOffsets = new LinkedHashMap<String, Integer>();
    private char[] theBlob;

    /**
     * @param version MicroLink version (10 or 20)
     * @param rowLength data bytes per row, 8 .. 253
     * @param flags Row0 flags (0x08 is always added)
     */
    public BlobBuilder(int version, int rowLength, int flags, int seriesId, int seriesDataVersion)
    {
        theVersion = version;
        theRowLength = rowLength;
        // The descriptor-present flag is always set, so DeviceDescriptorParser accepts the blob.
        theFlags = flags | Row0.kFlagDescriptorPresent;
        theSeriesId = seriesId;
        theSeriesDataVersion = seriesDataVersion;
    }

    /**
     * Adds a usage; values are laid out in the order of the calls.
     * @param min, max big-endian limits of size bytes, or null
     * @param mask supported bits of a bitfield, or null
     */
    public void addUsage(String fqun, int size, char[] min, char[] max, Long mask)
    {
        // The FQUN length and the size are one byte each, so values above 255 do not fit.
        theEntries.append((char) DeviceDescriptorParser.kEntryUsage).append((char) fqun.length()).append(fqun);
        theEntries.append((char) size).append((char) ((min != null ? DeviceDescriptorParser.kHasMinMax : 0)
            | (mask != null ? DeviceDescriptorParser.kHasMask : 0)));
        if (min != null)
        {
            // min and max are written with exactly size bytes each, which matches the parser
            // reading 2 * size bytes.
            theEntries.append(min, 0, size).append(max, 0, size);
        }
        if (mask != null)
        {
            theEntries.append(MultiByteMessage.toBytes(mask, size));
        }
        theLayout.add(new int[] { DeviceDescriptorParser.kEntryUsage, size });
        // Stored normalized, so getOffset and setValue find the usage whether it is spelled padded
        // or unpadded.
        theFquns.add(DeviceDescriptorParser.normalizeFQUN(fqun));
    }

    /** The next n bytes of values must not straddle a row. */
    public void addAtomicGroup(int n)
    {
        theEntries.append((char) DeviceDescriptorParser.kEntryAtomic).append((char) n);
        theLayout.add(new int[] { DeviceDescriptorParser.kEntryAtomic, n });
    }

    /** Lays out the blob; afterwards getOffset, getNumberOfRows, getRow and setValue work. */
    public char[] build()
    {
        // Header is 8 MicroLink bytes, 5 descriptor-header bytes, then the entries. The values
        // start right after them.
        int headerLength = DeviceDescriptorParser.kDescriptorHeaderOffset + DeviceDescriptorParser.kDescriptorHeaderLength
            + theEntries.length();
        int position = headerLength;
        int u = 0;
        for (int[] item : theLayout)
        {
            boolean atomic = item[0] == DeviceDescriptorParser.kEntryAtomic;
            // Atomic groups always avoid straddling a row. A usage does so only when flag 0x02 is
            // set and the usage fits in one row; a larger usage has to straddle anyway. This must
            // stay in step with DeviceDescriptorParser.parse, or the offsets disagree.
            boolean bump = atomic || ((theFlags & Row0.kFlagNoStraddle) != 0 && item[1] <= theRowLength);
            // For example, with rowLength 16, position 30 and size 4: 14 + 4 > 16, so the value
            // moves to 32.
            if (bump && (position % theRowLength) + item[1] > theRowLength)
            {
                position += theRowLength - (position % theRowLength);
            }
            // An atomic group reserves no bytes; it only moves the position to a row boundary.
            if (!atomic)
            {
                theOffsets.put(theFquns.get(u++), position);
                position += item[1];
            }
        }
        // Rounds up to whole rows. For example, 41 bytes at 16 per row gives 3 rows.
        int rows = (position + theRowLength - 1) / theRowLength;
        theBlob = new char[rows * theRowLength];
        java.util.Arrays.fill(theBlob, headerLength, theBlob.length, (char) 0);
        // Bytes 9 and 10 give the row and offset where the values start. For example, headerLength
        // 40 at rowLength 16 gives row 2, offset 8.
        char[] header = { (char) theVersion, (char) theRowLength, (char) rows, (char) theFlags,
            (char) ((theSeriesId >> 8) & 0xFF), (char) (theSeriesId & 0xFF), (char) theSeriesDataVersion, 0,
            1, (char) (headerLength / theRowLength), (char) (headerLength % theRowLength),
            (char) ((theEntries.length() >> 8) & 0xFF), (char) (theEntries.length() & 0xFF) };
        System.arraycopy(header, 0, theBlob, 0, header.length);
        // The entries go at offset 13, right after the 13 header bytes.
        theEntries.getChars(0, theEntries.length(), theBlob, header.length);
        return theBlob;
    }

    public int getOffset(String fqun)
    {
        return theOffsets.get(DeviceDescriptorParser.normalizeFQUN(fqun));
    }

    public int getNumberOfRows()
    {
        return theBlob.length / theRowLength;
    }

    public char[] getBlob()
    {
        return theBlob;
    }

    /** Writes a big-endian value of the usage into the blob. */
    public void setValue(String fqun, char[] value)
    {
        // value should be the usage's size in bytes; a longer one overwrites the next usage. Call
        // build() first.
        System.arraycopy(value, 0, theBlob, getOffset(fqun), value.length);
    }

    /** The row as the device sends it: [rowNo][L data bytes][2-byte checksum]. */
    public char[] getRow(int rowNumber)
    {
        return makeRow(rowNumber, theBlob, theRowLength);
    }

    public static char[] makeRow(int rowNumber, char[] blob, int rowLength)
    {
        // The row is 1 row-number byte, L data bytes, and 2 checksum bytes.
        char[] row = new char[rowLength + 3];
        row[0] = (char) rowNumber;
        System.arraycopy(blob, rowNumber * rowLength, row, 1, rowLength);
        // The checksum covers the row number and the data, never its own two bytes.
        short[] checksum = Checksum.calcChecksum(row, row.length - 2);
        row[row.length - 2] = (char) checksum[0];
        row[row.length - 1] = (char) checksum[1];
        return row;
    }
}
