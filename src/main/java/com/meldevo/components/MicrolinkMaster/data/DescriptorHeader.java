/*
 * Builds the descriptor bytes by passing the series file's usages, in list order, to BlobBuilder,
 * then copying the descriptor section out of the built blob. Each usage is given with its unpadded
 * FQUN and byte width, plus its bit mask if it is a bit field or its min/max if it has a range.
 * Nothing is cached, so each call to getBytes or getHeaderByteLength builds the whole blob again.
 */
package com.meldevo.components.MicrolinkMaster.data;

import com.meldevo.lib.microlink.BlobBuilder;
import com.meldevo.lib.microlink.DeviceDescriptorParser;

import java.util.Vector;

/**
 * The device descriptor that follows the MicroLink header, in the form lib.microlink.DeviceDescriptorParser reads:
 * the bytes are made by lib.microlink.BlobBuilder (the one place that writes that format) from the series file's
 * usages, in blob order, with each usage's range or bit mask.
 */
public class DescriptorHeader
{
    private SeriesFile theSeriesFile;
    /**
     * Written over the first three bytes only when the row or the offset is not zero.
     */
    private int theVersion = 1;
    private int theDescribedDataRow;
    private int theDescribedDataOffset;

    public DescriptorHeader(SeriesFile seriesFile, int row, int offset)
    {
        theSeriesFile = seriesFile;
    }

    public int getHeaderByteLength()
    {
        return getBytes().length;
    }

    public void setVersion(int version)
    {
        theVersion = version;
    }

    public void setDescribedDataRow(int row)
    {
        theDescribedDataRow = row;
    }

    public void setDescribedDataOffset(int offset)
    {
        theDescribedDataOffset = offset;
    }

    public byte[] getBytes()
    {
        // Row length is kept as text in SeriesFile and parsed here. Text that is not a number
        // throws NumberFormatException.
        BlobBuilder builder = new BlobBuilder(MicroLinkHeader.kMicroLinkVersion, Integer.parseInt(theSeriesFile.getRowLength()),
                theSeriesFile.getFlags(), theSeriesFile.getSeriesId(), theSeriesFile.getSeriesDataVersion());
        Vector<Usage> usages = theSeriesFile.getAllUsages();
        for (Usage u : usages)
        {
            IMicroLinkDataType o = u.getDataObject();
            int size = u.getByteWidth();
            // Bit fields are tested first, so they always pass their mask and never a min/max.
            if (o instanceof MicroLinkBitfield)
            {
                builder.addUsage(u.getFqun(), size, null, null, ((MicroLinkBitfield) o).getMask());
            }
            else if (o instanceof AbstractMicroLinkDataType && ((AbstractMicroLinkDataType) o).hasRange())
            {
                builder.addUsage(u.getFqun(), size, toChars(((AbstractMicroLinkDataType) o).getMinBytes()),
                        toChars(((AbstractMicroLinkDataType) o).getMaxBytes()), null);
            }
            else
            {
                builder.addUsage(u.getFqun(), size, null, null, null);
            }
        }
        char[] blob = builder.build();
        int start = DeviceDescriptorParser.kDescriptorHeaderOffset;
        // The section's length is the fixed descriptor header length plus a 16-bit big-endian
        // count held at bytes 3 and 4 of the section. For example, bytes 01 20 add 288.
        int length = DeviceDescriptorParser.kDescriptorHeaderLength + ((blob[start + 3] << 8) | blob[start + 4]);
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++)
        {
            // Each char holds one byte value from 0 to 255, and the cast keeps its low 8 bits.
            bytes[i] = (byte) blob[start + i];
        }
        if (theDescribedDataRow != 0 || theDescribedDataOffset != 0)
        {
            bytes[0] = (byte) theVersion;
            bytes[1] = (byte) theDescribedDataRow;
            bytes[2] = (byte) theDescribedDataOffset;
        }
        return bytes;
    }

    private static char[] toChars(byte[] bytes)
    {
        char[] chars = new char[bytes.length];
        for (int i = 0; i < bytes.length; i++)
        {
            // Masking with 0xFF turns negative bytes into 128 to 255 instead of sign-extended
            // chars. For example, byte FE becomes char 254.
            chars[i] = (char) (bytes[i] & 0xFF);
        }
        return chars;
    }
}
