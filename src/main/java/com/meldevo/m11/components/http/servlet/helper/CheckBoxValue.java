/*
 * Describes a check box on a form page; the value it submits is derived from the checked flag and
 * is never stored separately.
 */
package com.meldevo.m11.components.http.servlet.helper;

/**
 * A check box; a checked box submits its html value, an unchecked one "false".
 */
public class CheckBoxValue extends Value
{
    private String name;
    private boolean disabled;
    private String label;
    private String htmlValue;
    private boolean checked;

    public CheckBoxValue(String id, String name, boolean disabled, String label, String htmlValue, boolean checked)
    {
        super(id);
        this.name = name;
        this.disabled = disabled;
        this.label = label;
        this.htmlValue = htmlValue;
        this.checked = checked;
    }

    @Override
    public String getValue()
    {
        // A checked box yields its html value, so htmlValue "on" with checked true gives "on"; an
        // unchecked box always gives the literal "false", whatever htmlValue holds.
        return checked ? htmlValue : "false";
    }

    public String getName()
    {
        return name;
    }

    public boolean isDisabled()
    {
        return disabled;
    }

    public String getLabel()
    {
        return label;
    }

    public String getHtmlValue()
    {
        return htmlValue;
    }

    public boolean isChecked()
    {
        return checked;
    }
}
