package com.meldevo.lib.microlink;

import com.codingknights.qf.QEvent;

/**
 * A row read from the device (signal 5, 8 for row 0, 9 for a bad row).
 */
public class ReceiveRowEvent extends QEvent
{
    private final Row theRow;

    /**
     * The signal tells the kind of row. The row is kept as given and is not checked.
     */
    public ReceiveRowEvent(int signal, Row row)
    {
        super(signal);
        theRow = row;
    }

    public Row getRow()
    {
        return theRow;
    }
}
