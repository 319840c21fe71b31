/*
 * Holds a text value, empty by default, that is set either directly or by looking up a key in the
 * locale data, together with an optional unit.
 */
package com.meldevo.m11.components.http.servlet.helper;

import com.meldevo.m11.components.http.servlet.LocaleData;

/**
 * A text value; read only unless it is an input.
 */
public class StringValue extends Value
{
    private String value = "";
    private String unit;

    public StringValue()
    {
        // Creates a value with a null id.
        this(null);
    }

    public StringValue(String id)
    {
        super(id);
    }

    @Override
    public String getValue()
    {
        return value;
    }

    public void setValue(String value)
    {
        this.value = value;
    }

    public void setValue(LocaleData localeData, String key)
    {
        this.value = localeData.getText(key);
    }

    public String getUnit()
    {
        return unit;
    }

    public void setUnit(String unit)
    {
        this.unit = unit;
    }
}
