package com.meldevo.m11.components.MicroLinkPowerSource.Formatters;

/** Looks event texts up in the power source's event bundle under "&lt;eventOid&gt;.true|false". */
public abstract class BaseEventFormatter extends BaseResourceFormatter {

    protected static final String kEventBundle = "com.meldevo.m11.components.MicroLinkPowerSource.Resources.MicroLinkPowerSourceEvents";

    /**
     * Points lookupValue at the event bundle instead of the general resource bundle.
     */
    @Override
    protected String getBundleName() {
        return kEventBundle;
    }
}
