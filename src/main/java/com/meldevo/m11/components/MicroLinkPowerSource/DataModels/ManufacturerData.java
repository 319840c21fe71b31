/*
 * Reads the identification strings and the manufacture date stored in the UPS. Surrounding
 * whitespace is trimmed from every string, and null passes through when a read yields nothing.
 */
package com.meldevo.m11.components.MicroLinkPowerSource.DataModels;

import com.meldevo.components.MicrolinkSlave.Device.Interfaces.IMicroLinkSlave;
import com.meldevo.datamodel.IManufacturerData;

import java.util.Date;

/** What the manufacturer wrote into the UPS: model, SKU, firmware, series file, manufacture date. */
public class ManufacturerData extends AbstractXPathDataModel implements IManufacturerData {

    static final String kModelName = "2:4.9.44";
    static final String kSku = "2:4.9.41";
    static final String kFirmware = "2:4.9.3:10[0].2:4A";
    static final String kManufactureDate = "2:4.9.19";
    static final String kSeriesFileXPath = "/root/namespace[@name='Power1']/collection[@name='UPSSystem']/collection[@name='ManufacturerData']/usage[@name='MicrolinkSeriesFile']/fqun";

    public ManufacturerData(IMicroLinkSlave aSlave) {
        super(aSlave);
    }

    private static String trim(String aValue) {
        return aValue == null ? null : aValue.trim();
    }

    public String getModelName() {
        return trim(readString(kModelName));
    }

    public String getSku() {
        return trim(readString(kSku));
    }

    public String getFirmwareRevision() {
        return trim(readString(kFirmware));
    }

    /** Series id and data version of the UPS's MicroLink series file, "id.version". */
    public String getMicrolinkSeriesFileInfo() {
        // The series file usage is located by XPath search rather than by a fixed FQUN, then read
        // and trimmed like the other strings.
        return trim(readString(getFirstFQUN(kSeriesFileXPath)));
    }

    /**
     * The date is returned as read, without trimming or conversion.
     */
    public Date getManufactureDate() {
        return readDate(kManufactureDate);
    }
}
