/*
 * Serves a read-only outlet group name as a MicroLinkString of length 16. The name is taken once
 * from a localized properties bundle, using the locale from the PCBE settings data model. "Main
 * Group" is substituted on any lookup failure or empty value. The name and the built
 * MicroLinkString are both static, so after the first successful build every instance in the
 * process returns the same object, and later locale changes are not picked up. Writes are refused.
 */
package com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource.FQUNDataTranslator;

import com.meldevo.components.MicrolinkMaster.data.IMicroLinkDataType;
import com.meldevo.components.MicrolinkMaster.data.MicroLinkString;
import com.meldevo.datamodel.DataModelRegistry;
import com.meldevo.datamodel.IPCBESettings;
import com.meldevo.m11.components.USBPowerSource.IUsbUps;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class OutletNameTranslator extends AbstractStringTranslator {

    private static final Logger theLogger = LogManager.getLogger(OutletNameTranslator.class);
    private static final String RESOURCE_BUNDLE_NAME = "com.meldevo.m11.components.MicroLinkPowerSource.Resources.MicroLinkPowerSourceResources";
    private static final String DEFAULT_OUTLET_NAME = "Main Group";
    private static final int OUTLET_NAME_LENGTH = 16;
    /**
     * Static caches shared by all instances; filled on first read and never cleared in this class.
     */
    private static String theOutletName = null;
    private static MicroLinkString returnValue = null;

    @Override
    public IMicroLinkDataType readData(IUsbUps ups) {
        theLogger.entry();

        // If construction throws, returnValue stays null and the next read tries again, but
        // getOutletName then reuses the cached name.
        if (null == returnValue) {
            try {
                returnValue = new MicroLinkString(OUTLET_NAME_LENGTH, getOutletName());
            } catch (Exception e) {
                theLogger.error("Problem creating microlink datatype, returning null");
            }
        }

        return returnValue;
    }

    @Override
    public boolean writeData(IUsbUps ups, char[] dataArr) {
        theLogger.warn("Method not supported!!!");
        // Always refuses; the supplied characters are ignored.
        return false;
    }

    private String getOutletName() {

        theLogger.entry();

        try {
            if (null == theOutletName) {
                theLogger.debug("Getting Outlet Name from properties file");

                // A null IPCBESettings model throws NullPointerException here, which the generic
                // catch turns into the default name.
                Locale locale = (DataModelRegistry.getDataModel(IPCBESettings.class)).getLocale();
                // This control searches only .properties files and does not fall back to the JVM
                // default locale, though the base bundle is still a candidate.
                ResourceBundle rb = ResourceBundle.getBundle(RESOURCE_BUNDLE_NAME, locale,
                    ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_PROPERTIES));

                String outletName = rb.getString("UPSLinkMainOutletGroupName");
                theOutletName = outletName;
            }
        } catch (MissingResourceException exception) {
            // A missing bundle or key ends here; the default is then cached and no lookup is tried
            // again.
            theOutletName = DEFAULT_OUTLET_NAME;
        } catch (Exception exception) {
            theOutletName = DEFAULT_OUTLET_NAME;
        }

        // Fall back to the default name for null or empty values
        if (theOutletName == null || theOutletName.isEmpty()) {

            theOutletName = DEFAULT_OUTLET_NAME;
        }

        // Log4j's exit logs the name and returns it unchanged.
        return theLogger.exit(theOutletName);
    }
}
