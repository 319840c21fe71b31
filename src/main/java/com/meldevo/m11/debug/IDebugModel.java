package com.meldevo.m11.debug;

/**
 * Data shown by a debug view.
 */
public interface IDebugModel
{
	/**
	 * Names the view class that shows this model's data.
	 */
	public String getViewClassName();
}
