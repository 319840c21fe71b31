/*
 * Static concurrent map holding one data model object per class key, shared across the process;
 * registering a key again replaces its object.
 */
package com.meldevo.datamodel;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Registry of data model instances, keyed by class.
 */
public class DataModelRegistry {
    
    private static ConcurrentHashMap<Class<?>, Object> theDataModels = new ConcurrentHashMap<Class<?>, Object>();

	public static void addDataModel(Object dataModel)
	{
		// Keys by the concrete runtime class, so a lookup by an implemented interface will not
		// find it.
		theDataModels.put(dataModel.getClass(), dataModel);
	}
	
	public static void addDataModel(Class<?> classInterface, Object dataModel)
	{
		theDataModels.put(classInterface, dataModel);
	}
	
	public static boolean containsClass(Class<?> classInterface)
	{
		return theDataModels.containsKey(classInterface);
	}
	
	public static <E> E getDataModel(Class<E> classInterface)
	{
		return (E)theDataModels.get(classInterface);
	}

}
