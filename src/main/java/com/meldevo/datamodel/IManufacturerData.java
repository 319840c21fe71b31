/*
 * Read-only manufacturer facts of a UPS, from model name and SKU to firmware and manufacture date.
 */
package com.meldevo.datamodel;

import java.util.Date;

public interface IManufacturerData {

    String getModelName();

    String getSku();

    String getFirmwareRevision();

    String getMicrolinkSeriesFileInfo();

    Date getManufactureDate();
}
