/*
 * Describes one battery module or frame: its SKU, frame error and health strings, installation,
 * replacement and manufacture dates, and the list of cartridges it holds, with a supported flag
 * beside most fields. It also carries pack-count limits, an internal flag and a frame index, so
 * one type can describe both frame-based and module-based battery layouts.
 */
package com.meldevo.datamodel;

import java.util.ArrayList;
import java.util.Date;

public interface IBatteryModule {

    String getSKU();

    void setSKU(String sku);

    /**
     * @return list containing frame errors
     */
    ArrayList<String> getFrameErrors();

    void setFrameErrors(ArrayList<String> frameErrors);

    void setFrameHealth(ArrayList<String> frameHealth);

    ArrayList<String> getFrameHealth();

    /**
     * Cartridges are reached through their module, which gives a module-to-cartridge tree.
     */
    ArrayList<IBatteryCartridge> getBatteryCartridges();

    void setBatteryCartridges(ArrayList<IBatteryCartridge> cartridges);

    Date getFrameInstallationDate();

    void setFrameInstallationDate(Date date);

    /**
     * Calculates an estimated replacement date from the installation date.
     */
    Date getFrameReplacementDate();

    void setFrameReplacementDate(Date date);

    boolean isFrameHealthSupported();

    void setFrameHealthSupported(boolean supported);

    boolean isFrameErrorsSupported();

    void setFrameErrorsSupported(boolean supported);

    boolean isFrameInstallationDateSupported();

    void setFrameInstallationDateSupported(boolean supported);

    boolean isFrameReplacementDateSupported();

    void setFrameReplacementDateSupported(boolean supported);

    boolean isPopulated();

    boolean isInternal();

    void setInternal(boolean internal);

    boolean isTotalBatteryPacksSupported();

    void setTotalBatteryPacksSupported(boolean supported);

    boolean isTotalBatteryPacksEditable();

    void setTotalBatteryPacksEditable(boolean editable);

    /**
     * Min and max bound the total battery pack count, and the editable flag says whether that
     * count may be changed at all.
     */
    Integer getTotalBatteryPacksMin();

    void setTotalBatteryPacksMin(Integer booBooMibIntMin);

    Integer getTotalBatteryPacksMax();

    void setTotalBatteryPacksMax(Integer booBooMibIntMax);

    Integer getTotalBatteryPacks();

    void setTotalBatteryPacks(Integer totalNumberOfBatteries);

    boolean isSKUSupported();

    void setSKUSupported(boolean sKUSupported);

    /**
     * The frame-based and module-status flags let callers tell which device layout this module
     * came from.
     */
    boolean isFrameBased();

    void setFrameBased(boolean frameBased);

    Integer getFrameIndex();

    void setFrameIndex(Integer frameIndex);

    void setFrameManufactureDateSupported(boolean frameManufactureDateSupported);

    boolean isFrameManufactureDateSupported();

    Date getFrameManufactureDate();

    void setFrameManufactureDate(Date frameManufactureDate);

    void setModuleStatusArchitecture(boolean isModuleStatusArchitecture);

    boolean isModuleStatusArchitecture();

}
