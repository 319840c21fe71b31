/*
 * Describes a text or numeric input field with its value, an optional read-only flag, a numeric
 * range and a maximum length.
 */
package com.meldevo.m11.components.http.servlet.helper;

/**
 * A text or number input field.
 */
public class InputValue extends StringValue
{
    private boolean numeric;
    private boolean readOnly;
    /**
     * Min, max and maxLength stay null until their setters are called, which lets a caller tell an
     * unset limit from zero.
     */
    private Integer min;
    private Integer max;
    private Integer maxLength;

    public InputValue(String id, String value, boolean numeric)
    {
        super(id);
        setValue(value);
        this.numeric = numeric;
    }

    public boolean isNumeric()
    {
        return numeric;
    }

    public boolean isReadOnly()
    {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly)
    {
        this.readOnly = readOnly;
    }

    public Integer getMin()
    {
        return min;
    }

    public Integer getMax()
    {
        return max;
    }

    /**
     * Stores both bounds as given; nothing here compares min with max.
     */
    public void setRange(int min, int max)
    {
        this.min = min;
        this.max = max;
    }

    public Integer getMaxLength()
    {
        return maxLength;
    }

    public void setMaxLength(int maxLength)
    {
        this.maxLength = maxLength;
    }
}
