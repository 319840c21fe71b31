package com.meldevo.lib.microlink;

/**
 * A set message to the device: [row][offset][len][len data bytes][2-byte checksum]. The device answers with the
 * changed row; compare() tells whether that row now holds the data.
 */
public class MultiByteMessage
{
    private final int theRowNumber;
    private final int theOffset;
    private final char[] theData;

    public MultiByteMessage(int rowNumber, int offsetInRow, char[] data)
    {
        theRowNumber = rowNumber;
        theOffset = offsetInRow;
        // The array is cloned, so later changes by the caller do not alter this message. Null data
        // throws here.
        theData = data.clone();
    }

    /** Decodes a received message; null if it is short or its checksum is wrong. */
    public static MultiByteMessage decode(char[] message)
    {
        // The length must be 3 header chars, plus len data chars, plus 2 checksum chars. For
        // example, len 4 gives 9 chars. The first test makes sure message[2] exists before it is
        // read.
        if (message.length < 5 || message.length != message[2] + 5)
        {
            return null;
        }
        // The checksum covers every char except the last two.
        short[] checksum = Checksum.calcChecksum(message, message.length - 2);
        if (checksum[0] != message[message.length - 2] || checksum[1] != message[message.length - 1])
        {
            return null;
        }
        // The data is chars 3 to length-3. The header chars become the row and the offset.
        return new MultiByteMessage(message[0], message[1], java.util.Arrays.copyOfRange(message, 3, message.length - 2));
    }

    public char[] getMessage()
    {
        // For example, 2 data bytes give a message of 7 chars.
        char[] message = new char[theData.length + 5];
        // These casts keep 16 bits, not 8.
        message[0] = (char) theRowNumber;
        message[1] = (char) theOffset;
        message[2] = (char) theData.length;
        System.arraycopy(theData, 0, message, 3, theData.length);
        short[] checksum = Checksum.calcChecksum(message, message.length - 2);
        message[message.length - 2] = (char) checksum[0];
        message[message.length - 1] = (char) checksum[1];
        return message;
    }

    public int getRowNumber()
    {
        return theRowNumber;
    }

    public int getOffset()
    {
        return theOffset;
    }

    public char[] getData()
    {
        // A copy is returned, so callers cannot change the message's data.
        return theData.clone();
    }

    /** True if the row is the message's row and holds its data at its offset. */
    public boolean compare(Row row)
    {
        char[] r = row.getRow();
        // The data must end before the row's 2 checksum chars. For a row of 11 chars with offset
        // 6, 2 bytes fit (1+6+2 = 9), but 3 bytes do not (10 > 9).
        if (row.getRowNumber() != theRowNumber || 1 + theOffset + theData.length > r.length - 2)
        {
            return false;
        }
        for (int i = 0; i < theData.length; i++)
        {
            // Only the low bytes are compared.
            if ((r[1 + theOffset + i] & 0xFF) != (theData[i] & 0xFF))
            {
                return false;
            }
        }
        return true;
    }

    /** Big-endian bytes of a value. */
    public static char[] toBytes(long value, int size)
    {
        char[] bytes = new char[size];
        // Values are filled from the last index back. For example, 0x1234 with size 3 gives {0x00,
        // 0x12, 0x34}. Bits above size*8 are dropped.
        for (int i = size - 1; i >= 0; i--)
        {
            bytes[i] = (char) (value & 0xFF);
            // This shift keeps the sign, so -1 with size 2 gives {0xFF, 0xFF}.
            value >>= 8;
        }
        return bytes;
    }
}
