package com.meldevo.util.configservice;

import java.io.File;
import java.io.OutputStream;
import java.io.Writer;
import java.net.URL;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.HierarchicalINIConfiguration;

/**
 * INI configuration that marks a save as in progress on its reloading strategy while any of the save methods runs. When the strategy is a
 * {@link SaveSafeFileChangedReloadingStrategy}, the file written by the save is therefore not picked up as an external change and does not
 * trigger a reload of this configuration.
 * 
 */
public class HierarchicalIniConfiguration extends HierarchicalINIConfiguration
{
	private static final long serialVersionUID = -2965718509002510102L;

	public HierarchicalIniConfiguration()
	{
		super();
	}

	public HierarchicalIniConfiguration(String fileName) throws ConfigurationException
	{
		super(fileName);
	}

	public HierarchicalIniConfiguration(File file) throws ConfigurationException
	{
		super(file);
	}

	public HierarchicalIniConfiguration(URL url) throws ConfigurationException
	{
		super(url);
	}

	/**
	 * {@inheritDoc}
	 * 
	 */
	@Override
	public void save() throws ConfigurationException
	{
		// Set before writing so that a reload check made while the file is being written is
		// skipped. The strategy counts calls, so if one overload leads into another, the flag
		// stays set until the outermost save ends.
		setSaveInProgress(true);
		try
		{
			super.save();
		}
		finally
		{
			// Cleared in finally so that a failed save does not leave reloading suspended for
			// good.
			setSaveInProgress(false);
		}
	}

	/**
	 * {@inheritDoc}
	 * 
	 */
	@Override
	public void save(File file) throws ConfigurationException
	{
		// Each overload brackets its own write in the same way.
		setSaveInProgress(true);
		try
		{
			super.save(file);
		}
		finally
		{
			setSaveInProgress(false);
		}
	}

	/**
	 * {@inheritDoc}
	 * 
	 */
	@Override
	public void save(OutputStream out) throws ConfigurationException
	{
		setSaveInProgress(true);
		try
		{
			super.save(out);
		}
		finally
		{
			setSaveInProgress(false);
		}
	}

	/**
	 * {@inheritDoc}
	 * 
	 */
	@Override
	public void save(OutputStream out, String encoding) throws ConfigurationException
	{
		setSaveInProgress(true);
		try
		{
			super.save(out, encoding);
		}
		finally
		{
			setSaveInProgress(false);
		}
	}

	/**
	 * {@inheritDoc}
	 * 
	 */
	@Override
	public void save(String fileName) throws ConfigurationException
	{
		setSaveInProgress(true);
		try
		{
			super.save(fileName);
		}
		finally
		{
			setSaveInProgress(false);
		}
	}

	/**
	 * {@inheritDoc}
	 * 
	 */
	@Override
	public void save(URL url) throws ConfigurationException
	{
		setSaveInProgress(true);
		try
		{
			super.save(url);
		}
		finally
		{
			setSaveInProgress(false);
		}
	}

	/**
	 * {@inheritDoc}
	 * 
	 */
	@Override
	public void save(Writer writer) throws ConfigurationException
	{
		setSaveInProgress(true);
		try
		{
			super.save(writer);
		}
		finally
		{
			setSaveInProgress(false);
		}
	}

	/**
	 * Uses the appropriate strategy to indicate that a save is in progress
	 * 
	 * @param inProgress
	 */
	private void setSaveInProgress(boolean inProgress)
	{
		// With any other strategy this does nothing, and saves are not shielded from reload
		// checks.
		if (getReloadingStrategy() instanceof SaveSafeFileChangedReloadingStrategy)
			((SaveSafeFileChangedReloadingStrategy) getReloadingStrategy()).setSaveInProgress(inProgress);
	}
}
