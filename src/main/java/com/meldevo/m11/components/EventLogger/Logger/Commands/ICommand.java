package com.meldevo.m11.components.EventLogger.Logger.Commands;

/**
 * A request queued for the independent logger thread.
 */
public interface ICommand {

	/**
	 * Marks the result of the request as failed (true) or not.
	 */
	public void setErrorResult(boolean anError);
}
