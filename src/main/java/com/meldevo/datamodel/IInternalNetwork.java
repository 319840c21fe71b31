/*
 * Reports cloud communication status strings and whether the UPS is cloud enabled.
 */
package com.meldevo.datamodel;

import java.util.ArrayList;

public interface IInternalNetwork {

    ArrayList<String> getCloudCommunicationStatus();

    boolean isCloudEnabledUPS();
}
