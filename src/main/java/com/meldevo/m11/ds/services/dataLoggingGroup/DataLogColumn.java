/*
 * Pairs an ObjectId with a title for one logged column. DataLogRecord finds values by the id and
 * builds its header row from the titles.
 */
package com.meldevo.m11.ds.services.dataLoggingGroup;

import com.meldevo.m11.arch.ObjectId;

import java.io.Serializable;

/**
 * A logged column: the object id and its title.
 */
public class DataLogColumn implements Serializable {
    private ObjectId theOid;
    private String theTitle;

    public String toString() {
        return theOid.toString() + "-" + theTitle;
    }

    public DataLogColumn(ObjectId oid, String title) {
        theOid = oid;
        theTitle = title;
    }

    public ObjectId getObjectId() {
        return theOid;
    }

    public String getTitle() {
        return theTitle;
    }
}
