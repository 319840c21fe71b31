package com.meldevo.m11.arch.m11component;

import java.util.Vector;

/**
 * A component that manages subcomponents of its own and lists them (Vector of M11Descriptor).
 */
public interface IM11SubcomponentManager
{
	/**
	 * The component manager lists these right after the component's own descriptor in its Listof
	 * answer.
	 */
	public Vector getSubcomponentDescriptors();
}
