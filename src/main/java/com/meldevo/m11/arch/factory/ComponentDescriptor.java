package com.meldevo.m11.arch.factory;

import com.meldevo.m11.arch.m11component.IM11Component;

/**
 * A loaded component and the class name it was loaded from.
 */
public class ComponentDescriptor
{
	/**
	 * Public fields; both stay null until set by whoever builds the descriptor.
	 */
	public String Name = null;
	public IM11Component Component = null;

	public ComponentDescriptor()
	{
	}
}
