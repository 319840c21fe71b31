package com.meldevo.m11.components.http.servlet.helper;

/**
 * A value shown on a form page (view bean rendered by the form page view).
 */
public abstract class Value
{
    private String id;
    private String cssClass = "";

    protected Value(String id)
    {
        this.id = id;
    }

    public String getId()
    {
        return id;
    }

    /** Value submitted for this field (also the value of a hidden input made from it). */
    public abstract String getValue();

    public String getCssClass()
    {
        return cssClass;
    }

    /**
     * Appends a class separated by a space, e.g. "a" then "b" gives "a b". Null or empty input is
     * ignored, and the view writes no class attribute until one is added.
     */
    public void addcssClass(String cssClass)
    {
        if (cssClass != null && !cssClass.isEmpty())
        {
            this.cssClass = this.cssClass.isEmpty() ? cssClass : this.cssClass + " " + cssClass;
        }
    }
}
