package com.meldevo.util.configservice;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.configuration.ConfigurationUtils;
import org.apache.commons.configuration.FileConfiguration;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SaveSafeFileChangedReloadingStrategy implements SaveSafeReloadingStrategy
{
	private static final Logger logger = LogManager.getLogger(SaveSafeFileChangedReloadingStrategy.class);

	private static final String JAR_PROTOCOL = "jar";

	/**
	 * A count rather than a flag, so overlapping or nested saves each add one. Reloading stays
	 * suspended until every one of them has ended.
	 */
	private int saveInProgress = 0;
	
	/** Stores the MD5 digest for the last time the configuration file was loaded. */
	private String digest;
	
	/** Stores the monitored configuration. */
	protected FileConfiguration configuration;
	
	/** A flag for whether the configuration is currently being reloaded. */
	private boolean reloading = false;
	
	/**
	 * Returns whether a save is currently in progress.
	 * 
	 * @return whether a save is currently in progress
	 */
	@Override
	public synchronized boolean isSaveInProgress()
	{
		return (this.saveInProgress != 0);
	}

	/**
	 * {@inheritDoc}
	 * 
	 */
	@Override
	public synchronized void setSaveInProgress(boolean saveInProgress)
	{
		if (saveInProgress)
			this.saveInProgress++;
		else
			this.saveInProgress--;
		// An unmatched false is clamped here. A negative count would be non-zero and would suspend
		// reloading for good.
		if (this.saveInProgress < 0)
			this.saveInProgress = 0;
	}

	/**
	 * {@inheritDoc}
	 * 
	 */
	public boolean reloadingRequired()
	{
		// While saving, the file is neither hashed nor flagged, so a half-written file does not
		// start a reload.
		if (isSaveInProgress())
			return false;
		
		// Once set, the flag stays true without rehashing until reloadingPerformed resets it
		// through updateDigest.
		if (!reloading && hasChanged())
			reloading = true;
		
		return reloading;
	}

	/**
	 * {@inheritDoc}
	 * 
	 */
	public void init()
	{
		logger.debug("Init");
		updateDigest();
	}

	/**
	 * {@inheritDoc}
	 * 
	 */
	public void reloadingPerformed()
	{
		logger.debug("Reloading Performed.");
		updateDigest();
	}

	/**
	 * {@inheritDoc}
	 * 
	 */
	public void setConfiguration(FileConfiguration configuration)
	{
		this.configuration = configuration;
	}

	/**
	 * Updates the digest value based on the file's current content. This message digest will later be used to determine whether the file
	 * has changed.
	 */
	private void updateDigest()
	{
		File file = getFile();

		// With no resolvable file the previous digest is kept, but the pending reload is still
		// cleared.
		if (file != null)
		{
			digest = md5Hex(file);
			logger.debug("Updating digest to: " + digest);
		}
		
		reloading = false;
	}
	
	/**
	 * Obtains the File object to be monitored.
	 *
	 * @return the File object to be monitored
	 */
	private File getFile()
	{
		// A URL takes precedence over the file set on the configuration.
		return (configuration.getURL() != null) ? fileFromURL(configuration.getURL()) : configuration.getFile();
	}
	
	/**
	 * Returns a File object corresponding to the given URL. For jar URLs the part before the '!' is used; otherwise this falls back to
	 * {@code ConfigurationUtils.fileFromURL()}.
	 *
	 * @param url the URL in question
	 * @return an according File object
	 */
	private File fileFromURL(URL url)
	{
		if (JAR_PROTOCOL.equals(url.getProtocol()))
		{
			String path = url.getPath();
			
			try
			{
				// For "jar:file:/app/lib.jar!/a.ini" the path is "file:/app/lib.jar!/a.ini", so
				// the jar file itself is monitored.
				return ConfigurationUtils.fileFromURL(new URL(path.substring(0, path.indexOf('!'))));
			}
			catch (MalformedURLException e)
			{
				// A malformed outer URL gives null, which callers treat as no file to monitor.
				return null;
			}
		}
		
		return ConfigurationUtils.fileFromURL(url);
	}
		
	/**
	 * Computes the MD5 digest of the file's content; errors are logged and yield an empty string.
	 *
	 * @param file the file to digest
	 * @return An MD5 digest for the given file
	 */
	private String md5Hex(File file)
	{
		String  result = "";
		FileInputStream fis = null;
		
		try
		{
			fis = new FileInputStream(file);
			result = DigestUtils.md5Hex(fis);
		}
		catch (FileNotFoundException e)
		{
			logger.error(e);
		}
		catch (IOException e)
        {
			logger.error(e);
        }
		finally
		{
			if (fis != null)
			{
				try
                {
					fis.close();
                }
                catch (IOException e)
                {
                	logger.error(e);
                }
			}
		}
		
		return result;
	}
	
	/**
	 * Checks whether the file has changed.
	 *
	 * @return a flag whether the file has changed
	 */
	private boolean hasChanged()
	{
		File file = getFile();

		// A missing file counts as unchanged, and the last digest stays.
		if (file != null && file.exists())
		{
			String result = md5Hex(file);
			
			// comparing digests to determine a file change
			if (!digest.equals(result))
				return true;
		}
		
		return false;
	}
}
