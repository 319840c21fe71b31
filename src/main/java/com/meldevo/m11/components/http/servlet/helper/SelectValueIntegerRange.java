/*
 * Fills a select field with the integers from min to max in steps, selecting the largest option
 * that is not above a wanted value.
 */
package com.meldevo.m11.components.http.servlet.helper;

/**
 * A select field of the integers min..max in steps; keeps the selected value when the step changes.
 */
public class SelectValueIntegerRange extends SelectValue
{
    private int min;
    private int max;
    private int stepSize = 1;

    public SelectValueIntegerRange(String id, int min, int max, int selected)
    {
        super(id);
        this.min = min;
        this.max = max;
        fill(selected);
    }

    public void setStepSize(int stepSize)
    {
        this.stepSize = stepSize;
        // Refills the list, keeping the nearest option at or below the old selection; an empty
        // value, which happens when min is above max, restarts from min.
        fill(Integer.parseInt(getValue().isEmpty() ? String.valueOf(min) : getValue()));
    }

    private void fill(int selected)
    {
        getOptionList().clear();
        setSelectedIndex(0);
        // With min 0, max 10, step 5 and selected 7, the options are 0, 5 and 10, and the index
        // ends at 1, the option 5.
        for (int i = min; i <= max; i += stepSize)
        {
            if (i <= selected)
            {
                setSelectedIndex(getOptionList().size());
            }
            getOptionList().add(new SelectOption(null, String.valueOf(i), String.valueOf(i)));
        }
    }
}
