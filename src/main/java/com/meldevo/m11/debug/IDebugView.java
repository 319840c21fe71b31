package com.meldevo.m11.debug;

import javax.swing.JPanel;

/**
 * A panel that shows a debug model.
 */
public interface IDebugView
{
	public String getViewTitle();

	public JPanel getView();

	/**
	 * Gives the view the model whose data the panel shows.
	 */
	public void setViewModel(IDebugModel inModel);
}
