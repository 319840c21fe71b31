package com.meldevo.util.configservice;

import org.apache.commons.configuration.reloading.ReloadingStrategy;

/**
 * This is an extension of the commons configuration reloading strategy. This extension allows for the reloading to be suspended by some
 * outside source while a save is in progress, so that the save itself does not trigger a reload.
 * 
 */
public interface SaveSafeReloadingStrategy extends ReloadingStrategy
{
	/**
	 * The strategy does not monitor or reload while the save safety lock is active.
	 * 
	 * @param saveInProgress
	 *            whether the save safety lock is active
	 */
	void setSaveInProgress(boolean saveInProgress);

	/**
	 * Returns the current save safety flag.
	 * 
	 * @return the current save safety flag
	 */
	boolean isSaveInProgress();
}
