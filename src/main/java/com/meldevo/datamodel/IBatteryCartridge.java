/*
 * Describes one battery cartridge: its error and health strings plus installation and replacement
 * dates. Each field is paired with a supported flag that tells callers whether the value applies
 * to the device.
 */
package com.meldevo.datamodel;

import java.util.ArrayList;
import java.util.Date;

public interface IBatteryCartridge {

    ArrayList<String> getCartridgeErrors();

    void setCartridgeErrors(ArrayList<String> cartridgeErrors);

    ArrayList<String> getCartridgeHealth();

    void setCartridgeHealth(ArrayList<String> cartridgeHealth);

    Date getCartridgeInstallationDate();

    void setCartridgeInstallationDate(Date date);

    /**
     * Calculates an estimated replacement date from the installation date.
     */
    Date getCartridgeReplacementDate();

    void setCartridgeReplacementDate(Date date);

    /**
     * Supported flags are kept apart from the values, so check the flag before trusting the
     * matching getter.
     */
    boolean isCartridgeErrorsSupported();

    void setCartridgeErrorsSupported(boolean supported);

    boolean isCartridgeHealthSupported();

    void setCartridgeHealthSupported(boolean supported);

    boolean isCartridgeInstallationDateSupported();

    void setCartridgeInstallationDateSupported(boolean supported);

    boolean isCartridgeReplacementDateSupported();

    void setCartridgeReplacementDateSupported(boolean supported);

    boolean isPopulated();

}
