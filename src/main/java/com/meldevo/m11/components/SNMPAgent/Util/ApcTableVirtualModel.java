/*
 * Serves an snmp4j table whose rows are produced by the subclass on each request instead of being
 * stored. Subclasses declare the columns in order through addColumnType and answer getRow for
 * one-sub-identifier indices 1..getRowCount(). Every iteration, first or last lookup and tail walk
 * rebuilds the row list by asking getRow for each index in turn and skipping nulls, so the rows
 * reflect the data at the moment of the call and gaps are allowed.
 */
package com.meldevo.m11.components.SNMPAgent.Util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.snmp4j.agent.MOAccess;
import org.snmp4j.agent.mo.MOColumn;
import org.snmp4j.agent.mo.MOTableModel;
import org.snmp4j.agent.mo.MOTableRow;
import org.snmp4j.smi.OID;

/**
 * A table model whose rows are computed on demand: subclasses give the row for an index
 * (1..getRowCount(), one sub-identifier) and declare the columns with addColumnType.
 */
public abstract class ApcTableVirtualModel<R extends MOTableRow> implements MOTableModel<R> {

    /**
     * List position fixes the column id: a column's id is its position plus one.
     */
    private final List<MOColumn> theColumns = new ArrayList<MOColumn>();

    /** Adds the next column (column ids count from 1). */
    protected void addColumnType(int syntax, MOAccess access) {
        // The id comes from the current size, so the first call gives id 1 and the second id 2;
        // the calling order alone decides the ids.
        theColumns.add(new MOColumn(theColumns.size() + 1, syntax, access));
    }

    /** @return the columns for the MOTable that serves this model */
    public MOColumn[] getColumns() {
        // A new array is built on each call.
        return theColumns.toArray(new MOColumn[0]);
    }

    @Override
    public abstract R getRow(OID index);

    @Override
    public abstract int getRowCount();

    @Override
    public int getColumnCount() {
        return theColumns.size();
    }

    @Override
    public boolean isEmpty() {
        return getRowCount() == 0;
    }

    @Override
    public boolean containsRow(OID index) {
        // An index with more than one sub-identifier, such as 1.2, is rejected before getRow is
        // asked.
        return index.size() == 1 && getRow(index) != null;
    }

    private List<R> rows(OID lowerBound) {
        List<R> rows = new ArrayList<R>();
        // getRowCount is re-evaluated at every loop test, so the bound follows the current data.
        for (int i = 1; i <= getRowCount(); i++) {
            OID index = new OID(new int[] { i });
            // The lower bound is inclusive: with three rows and a lower bound of 2, index 1 is
            // skipped and indices 2 and 3 are kept.
            if (lowerBound == null || index.compareTo(lowerBound) >= 0) {
                R row = getRow(index);
                // A null row is a gap and is left out, so the list can be shorter than
                // getRowCount.
                if (row != null) {
                    rows.add(row);
                }
            }
        }
        return rows;
    }

    @Override
    public Iterator<R> iterator() {
        return rows(null).iterator();
    }

    @Override
    public Iterator<R> tailIterator(OID lowerBound) {
        return rows(lowerBound).iterator();
    }

    @Override
    public OID firstIndex() {
        // firstIndex and lastIndex each rebuild the whole row list, so their cost grows with the
        // row count.
        R row = firstRow();
        return row == null ? null : row.getIndex();
    }

    @Override
    public OID lastIndex() {
        R row = lastRow();
        return row == null ? null : row.getIndex();
    }

    @Override
    public R firstRow() {
        List<R> rows = rows(null);
        return rows.isEmpty() ? null : rows.get(0);
    }

    @Override
    public R lastRow() {
        List<R> rows = rows(null);
        return rows.isEmpty() ? null : rows.get(rows.size() - 1);
    }
}
