/*
 * Samples a DataBus into DataLogger's log: a source on the bus answers 230.5 for the line voltage,
 * the logger is configured through storage with a log folder and sample rate 200, and the test
 * waits for two records and reads them back by range.
 */
package com.meldevo.m11.components.DataLogger;

import static org.junit.jupiter.api.Assertions.*;

import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.component.ComponentID;
import com.meldevo.m11.arch.datasource.DataBus;
import com.meldevo.m11.arch.datasource.GetResult;
import com.meldevo.m11.arch.datasource.IDataSource;
import com.meldevo.m11.arch.datasource.SetResult;
import com.meldevo.m11.arch.storage.HashPermanentStorage;
import com.meldevo.m11.ds.powersource.input.InputLineVoltage;
import com.meldevo.m11.ds.services.dataLoggingGroup.Count;
import com.meldevo.m11.ds.services.dataLoggingGroup.DataLogRecord;
import com.meldevo.m11.ds.services.dataLoggingGroup.GetRange;

import java.nio.file.Path;
import java.util.Enumeration;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DataLoggerTest
{
    @TempDir
    Path theDir;

    /** The UPS side of the bus: answers the line voltage only. */
    static class LineVoltage implements IDataSource
    {
        /**
         * Answers 230.5 for any OID asked through this form; the other forms return empty results.
         */
        public GetResult get(ObjectId oid) { GetResult r = new GetResult(); r.setValue(230.5); return r; }
        public GetResult get(ObjectId oid, int type) { return new GetResult(); }
        public GetResult get(ObjectId oid, Object param) { return new GetResult(); }
        public SetResult set(ObjectId oid, Object value) { return new SetResult(); }
        /**
         * Advertises InputLineVoltage as its only supported OID.
         */
        public Enumeration getSupportedOids() { Vector v = new Vector(); v.add(InputLineVoltage.kOid); return v.elements(); }
    }

    @Test
    void samplesTheBusAtTheSampleRateIntoTheDataLog() throws Exception
    {
        HashPermanentStorage storage = new HashPermanentStorage(theDir.resolve("m11.cfg").toString(), theDir.resolve("m11.bak").toString());
        // Log folder and sample rate are written before init, which reads them.
        storage.writeData(new ComponentID("DataLogger"), "LogFileLocation", theDir.resolve("DataLog").toString());
        storage.writeData(new ComponentID("DataLogger"), "SampleRate", 200);

        DataBus bus = new DataBus();
        bus.registerDataSource(new LineVoltage());
        DataLogger logger = new DataLogger();
        logger.init(storage);
        // Registered on the bus so Count and GetRange through the bus reach it; setDataSource lets
        // it read the voltage through the same bus.
        bus.registerDataSource(logger);
        logger.setDataSource(bus);
        logger.start();

        // Waits up to 50 × 100 ms = 5 s until Count, an Integer, reaches 2.
        for (int i = 0; i < 50 && (Integer) bus.get(Count.kOid).getValue() < 2; i++)
            Thread.sleep(100);
        // With "0,2,ASC" the range returns the two records written so far.
        Vector rows = (Vector) bus.get(GetRange.kOid, "0,2,ASC").getValue();
        assertEquals(2, rows.size());
        DataLogRecord first = (DataLogRecord) rows.get(0);
        // Column 2 is the line voltage, stored as the text "230.5"; column 0 reads "N/A".
        assertEquals("Line Voltage", first.getDataLogColumnByCol(2).getTitle());
        assertEquals("230.5", first.getValueByCol(2));
        assertEquals("N/A", first.getValueByCol(0));
        logger.stop();
    }
}
