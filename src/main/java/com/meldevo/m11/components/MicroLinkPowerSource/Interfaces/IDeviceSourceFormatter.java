package com.meldevo.m11.components.MicroLinkPowerSource.Interfaces;

import com.meldevo.m11.arch.FormatterException;
import com.meldevo.m11.arch.IFormatter;
import com.meldevo.m11.arch.UnsupportedLocaleException;

import java.util.Locale;

/** A formatter of device values that can also fill arguments into its text. */
public interface IDeviceSourceFormatter extends IFormatter {

    /**
     * someArgs are filled into the looked-up text.
     */
    String format(Object aValue, Locale aLocale, Object[] someArgs) throws FormatterException, UnsupportedLocaleException;

    /**
     * When set, texts are meant to be given in English whatever locale is passed.
     */
    void forceEnglish(boolean aForceEnglishFlag);
}
