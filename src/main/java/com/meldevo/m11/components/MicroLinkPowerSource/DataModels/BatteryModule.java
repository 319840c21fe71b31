/*
 * Holds what is known about one battery module as plain fields with getters and setters, with no
 * reading or writing of its own. Each value comes with a matching Supported flag that tells
 * callers whether the value is meaningful. isPopulated is the one derived result, computed from
 * the pack count and the cartridge list. Setters store the caller's list or Date reference itself
 * and getters return the field, so later changes to a list are seen through both sides.
 */
package com.meldevo.m11.components.MicroLinkPowerSource.DataModels;

import com.meldevo.datamodel.IBatteryCartridge;
import com.meldevo.datamodel.IBatteryModule;

import java.util.ArrayList;
import java.util.Date;

/** One battery frame (module) of the UPS as the battery system read it: packs, SKU, dates, health and errors. */
public class BatteryModule implements IBatteryModule {

    /**
     * Null until a SKU is set; isSKUSupported says whether a null here means unreadable or not
     * applicable.
     */
    private String theSKU = null;
    /**
     * Error, health and cartridge lists start empty rather than null, so callers and isPopulated
     * can iterate or test them on a module that nobody filled in.
     */
    private ArrayList<String> theFrameErrors = new ArrayList<String>();
    private ArrayList<String> theFrameHealth = new ArrayList<String>();
    private ArrayList<IBatteryCartridge> theBatteryCartridges = new ArrayList<IBatteryCartridge>();
    /**
     * Dates stay null unless set; check the matching Supported flag before treating null as "no
     * date".
     */
    private Date theFrameInstallationDate = null;
    private Date theFrameReplacementDate = null;
    /**
     * Every capability flag starts false, so a module reports nothing as supported until a builder
     * turns it on.
     */
    private boolean theFrameHealthSupported = false;
    private boolean theFrameErrorsSupported = false;
    private boolean theFrameInstallationDateSupported = false;
    private boolean theFrameReplacementDateSupported = false;
    private boolean theInternal = false;
    private boolean theTotalBatteryPacksSupported = false;
    private boolean theTotalBatteryPacksEditable = false;
    /**
     * Min, max and count are boxed so that null can mean "not reported"; isPopulated treats a null
     * count as no packs.
     */
    private Integer theTotalBatteryPacksMin = null;
    private Integer theTotalBatteryPacksMax = null;
    private Integer theTotalBatteryPacks = null;
    private boolean theSKUSupported = false;
    private boolean theFrameBased = false;
    /**
     * Position of this module in the list the battery system builds; null until set.
     */
    private Integer theFrameIndex = null;
    private boolean theFrameManufactureDateSupported = false;
    private Date theFrameManufactureDate = null;
    private boolean theModuleStatusArchitecture = false;

    public String getSKU() {
        return theSKU;
    }

    public void setSKU(String sku) {
        theSKU = sku;
    }

    public ArrayList<String> getFrameErrors() {
        return theFrameErrors;
    }

    /**
     * Replaces the list reference, so the caller's list becomes this module's list.
     */
    public void setFrameErrors(ArrayList<String> frameErrors) {
        theFrameErrors = frameErrors;
    }

    public void setFrameHealth(ArrayList<String> frameHealth) {
        theFrameHealth = frameHealth;
    }

    public ArrayList<String> getFrameHealth() {
        return theFrameHealth;
    }

    public ArrayList<IBatteryCartridge> getBatteryCartridges() {
        return theBatteryCartridges;
    }

    /**
     * isPopulated calls isEmpty on this list, so it must not be set to null.
     */
    public void setBatteryCartridges(ArrayList<IBatteryCartridge> cartridges) {
        theBatteryCartridges = cartridges;
    }

    public Date getFrameInstallationDate() {
        return theFrameInstallationDate;
    }

    public void setFrameInstallationDate(Date date) {
        theFrameInstallationDate = date;
    }

    public Date getFrameReplacementDate() {
        return theFrameReplacementDate;
    }

    public void setFrameReplacementDate(Date date) {
        theFrameReplacementDate = date;
    }

    public boolean isFrameHealthSupported() {
        return theFrameHealthSupported;
    }

    public void setFrameHealthSupported(boolean supported) {
        theFrameHealthSupported = supported;
    }

    public boolean isFrameErrorsSupported() {
        return theFrameErrorsSupported;
    }

    public void setFrameErrorsSupported(boolean supported) {
        theFrameErrorsSupported = supported;
    }

    public boolean isFrameInstallationDateSupported() {
        return theFrameInstallationDateSupported;
    }

    public void setFrameInstallationDateSupported(boolean supported) {
        theFrameInstallationDateSupported = supported;
    }

    public boolean isFrameReplacementDateSupported() {
        return theFrameReplacementDateSupported;
    }

    public void setFrameReplacementDateSupported(boolean supported) {
        theFrameReplacementDateSupported = supported;
    }

    /** A frame is populated when it holds a battery pack or a cartridge. */
    public boolean isPopulated() {
        // Example: count null with no cartridges gives false; count 0 with one cartridge gives
        // true; count 2 with no cartridges gives true.
        return (theTotalBatteryPacks != null && theTotalBatteryPacks > 0) || !theBatteryCartridges.isEmpty();
    }

    public boolean isInternal() {
        return theInternal;
    }

    public void setInternal(boolean internal) {
        theInternal = internal;
    }

    public boolean isTotalBatteryPacksSupported() {
        return theTotalBatteryPacksSupported;
    }

    public void setTotalBatteryPacksSupported(boolean supported) {
        theTotalBatteryPacksSupported = supported;
    }

    public boolean isTotalBatteryPacksEditable() {
        return theTotalBatteryPacksEditable;
    }

    public void setTotalBatteryPacksEditable(boolean editable) {
        theTotalBatteryPacksEditable = editable;
    }

    public Integer getTotalBatteryPacksMin() {
        return theTotalBatteryPacksMin;
    }

    /**
     * The bounds are stored unchecked; nothing here compares them with the count.
     */
    public void setTotalBatteryPacksMin(Integer booBooMibIntMin) {
        theTotalBatteryPacksMin = booBooMibIntMin;
    }

    public Integer getTotalBatteryPacksMax() {
        return theTotalBatteryPacksMax;
    }

    public void setTotalBatteryPacksMax(Integer booBooMibIntMax) {
        theTotalBatteryPacksMax = booBooMibIntMax;
    }

    public Integer getTotalBatteryPacks() {
        return theTotalBatteryPacks;
    }

    /**
     * Any value is accepted, including null or negative; only a value above zero makes the module
     * populated.
     */
    public void setTotalBatteryPacks(Integer totalNumberOfBatteries) {
        theTotalBatteryPacks = totalNumberOfBatteries;
    }

    public boolean isSKUSupported() {
        return theSKUSupported;
    }

    public void setSKUSupported(boolean sKUSupported) {
        theSKUSupported = sKUSupported;
    }

    public boolean isFrameBased() {
        return theFrameBased;
    }

    public void setFrameBased(boolean frameBased) {
        theFrameBased = frameBased;
    }

    public Integer getFrameIndex() {
        return theFrameIndex;
    }

    public void setFrameIndex(Integer frameIndex) {
        theFrameIndex = frameIndex;
    }

    public void setFrameManufactureDateSupported(boolean frameManufactureDateSupported) {
        theFrameManufactureDateSupported = frameManufactureDateSupported;
    }

    public boolean isFrameManufactureDateSupported() {
        return theFrameManufactureDateSupported;
    }

    public Date getFrameManufactureDate() {
        return theFrameManufactureDate;
    }

    public void setFrameManufactureDate(Date frameManufactureDate) {
        theFrameManufactureDate = frameManufactureDate;
    }

    public void setModuleStatusArchitecture(boolean isModuleStatusArchitecture) {
        theModuleStatusArchitecture = isModuleStatusArchitecture;
    }

    public boolean isModuleStatusArchitecture() {
        return theModuleStatusArchitecture;
    }
}
