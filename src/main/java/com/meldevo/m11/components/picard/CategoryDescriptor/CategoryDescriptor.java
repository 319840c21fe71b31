/*
 * Models an alert category as a severity rank (1 to 3) plus a key for its localized display name.
 * The three shared instances cover ranks 1, 2 and 3. Equality and ordering look only at the rank.
 * Names are read from a properties bundle that is loaded once per locale and kept in a static
 * cache.
 */
package com.meldevo.m11.components.picard.CategoryDescriptor;

import com.meldevo.m11.ds.services.picard.ICategoryDescriptor;

import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * This class implements the ICategoryDescriptor interface.
 */
public class CategoryDescriptor implements ICategoryDescriptor
{

	private static final String kResourceBasename = "com.meldevo.m11.components.http.servlet.I18N.PCBEAgent";

	// Resource bundles cached per locale
	private static final Hashtable theResources = new Hashtable();

	/**
	 * Appended to the category label, so "Warning" looks up the key "Warning.name".
	 */
	private static final String kNameAttribute = ".name";

	private int theRanking;
	
	private String theCategory;
	
	private String theNameProperty;

	public static final CategoryDescriptor informational =
		new CategoryDescriptor("Informational", 1);

	public static final CategoryDescriptor warning =
		new CategoryDescriptor("Warning", 2);

	public static final CategoryDescriptor critical =
		new CategoryDescriptor("Critical", 3);


	public CategoryDescriptor(String aCategory, int aRanking)
	{
		super();
		theRanking = aRanking;
		theCategory = aCategory;
		theNameProperty = theCategory + kNameAttribute;
	}

	@Override
	public String getName(Locale aLocale)
	{
		return getPropertyValue(aLocale, theNameProperty);
	}

	public boolean isCritical()
	{
		return theRanking == 3;
	}

	public boolean isWarning()
	{
		return theRanking == 2;
	}

	public boolean isInformational()
	{
		return theRanking == 1;
	}

	/**
	 * Orders by descending rank: critical (3) compared with warning (2) gives -1, so higher
	 * severity sorts first; any object that is not a CategoryDescriptor also yields -1.
	 */
	public int compareTo(Object aObj)
	{
		int result = -1;
		if(aObj instanceof CategoryDescriptor)
		{
			CategoryDescriptor category = (CategoryDescriptor)aObj;
			if(category.theRanking > theRanking)
				result = 1;
			else if(category.theRanking == theRanking)
				result = 0;
		}
		return result;
	}

	/**
	 * Descriptors with the same rank are equal even when their labels differ.
	 */
	@Override
	public boolean equals(Object aObj)
	{
		boolean result = false;
		if(aObj instanceof CategoryDescriptor)
		{
			CategoryDescriptor category = (CategoryDescriptor)aObj;
			if(category.theRanking == theRanking)
				result = true;
		}
		return result;
	}

	private String getPropertyValue(Locale aLocale, String aAttrID)
	{
		String value = null;
		ResourceBundle resourceBundle =
			getResource(aLocale);
		if(null != resourceBundle)
			value = resourceBundle.getString(aAttrID);
		return value;
	}

	private static ResourceBundle getResource(Locale aLocale)
	{
		// A null locale makes the Hashtable lookup throw NullPointerException.
		ResourceBundle resourceBundle =
			(ResourceBundle)theResources.get(aLocale);
		if(null == resourceBundle)
		{
			// The no-fallback control reads only properties files and never falls back to the
			// default locale's bundle; if no candidate bundle exists, getBundle throws
			// MissingResourceException.
			resourceBundle =
				ResourceBundle.getBundle(kResourceBasename, aLocale,
					ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_PROPERTIES));
			if(null != resourceBundle)
				theResources.put(aLocale, resourceBundle);
		}
		return resourceBundle;
	}

}
