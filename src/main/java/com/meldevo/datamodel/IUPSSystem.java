/*
 * Gets and sets the UPS name, where setName can fail with DataModelException.
 */
package com.meldevo.datamodel;

public interface IUPSSystem {

    String getName();

    Integer getNameMax();

    void setName( String aName ) throws DataModelException;
}
