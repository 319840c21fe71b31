package com.meldevo.m11.ds.services.picard;

import java.util.Locale;

/**
 * An event category (informational, warning, critical), ordered by ranking.
 */
public interface ICategoryDescriptor extends Comparable
{
    /**
     * Name in the given locale; ranking order comes from compareTo via Comparable.
     */
    String getName(Locale aLocale);
}
