/*
 * Describes a select field as an ordered option list plus the index of the selected option; the
 * submitted value is read from the option at that index. The name starts equal to the id and can
 * be changed afterwards.
 */
package com.meldevo.m11.components.http.servlet.helper;

import java.util.ArrayList;

/**
 * A select field.
 */
public class SelectValue extends Value
{
    private String name;
    private String unit;
    /**
     * Starts at 0, the first option; setSelectedIndex stores any index without checking it against
     * the list.
     */
    private int selectedIndex = 0;
    private boolean disabled;
    private ArrayList<SelectOption> optionList = new ArrayList<SelectOption>();

    public SelectValue(String id)
    {
        super(id);
        this.name = id;
    }

    @Override
    public String getValue()
    {
        ArrayList<SelectOption> options = getOptionList();
        // An index outside the list, including any index while the list is empty, yields an empty
        // string instead of throwing; with three options, index 3 or -1 gives "".
        return (selectedIndex >= 0 && selectedIndex < options.size()) ? options.get(selectedIndex).getValue() : "";
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getUnit()
    {
        return unit;
    }

    public void setUnit(String unit)
    {
        this.unit = unit;
    }

    public int getSelectedIndex()
    {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex)
    {
        this.selectedIndex = selectedIndex;
    }

    public boolean isDisabled()
    {
        return disabled;
    }

    public void setDisabled(boolean disabled)
    {
        this.disabled = disabled;
    }

    public ArrayList<SelectOption> getOptionList()
    {
        return optionList;
    }
}
