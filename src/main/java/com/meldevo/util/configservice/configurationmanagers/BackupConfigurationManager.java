/*
 * Reads and writes values in an INI file through HierarchicalIniConfiguration, where each lookup
 * uses the key that getKey builds from a section and a key. A single read/write lock guards access
 * to that configuration. Writes, clears, reloads and saves are applied locally first, with the
 * lock released before the same call is repeated on the delegate when one exists. Queries for
 * keys, sections and section keys merge in the delegate's answers. Typed getters turn missing or
 * invalid entries into null, except where a conversion failure is reported and rethrown.
 */
package com.meldevo.util.configservice.configurationmanagers;

import com.meldevo.util.configservice.ConversionException;
import com.meldevo.util.configservice.HierarchicalIniConfiguration;
import com.meldevo.util.configservice.InvalidIniEntryException;
import com.meldevo.util.configservice.validation.ConfigurationEntryValidator;

import java.text.Normalizer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.regex.Pattern;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.ConfigurationUtils;
import org.apache.commons.configuration.reloading.ReloadingStrategy;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Backup implementation of ConfigurationManager interface using the HierarchicalIniConfiguration. Changes, saves and clears are applied to
 * this configuration and also forwarded to the delegate if one is present.
 * 
 */
public class BackupConfigurationManager extends AbstractConfigurationManager
{
	private static final Logger logger = LogManager.getLogger(BackupConfigurationManager.class);

	/** Configuration file that this implementation uses to load values */
	private HierarchicalIniConfiguration config;

	/**
	 * Shared by every accessor that takes it: many readers may hold the read lock at once, while
	 * writers, save and reload hold the write lock on their own.
	 */
	private ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

	/**
	 * Creates an instance with the default configuration file name of BACKUP_INI_FILE.
	 * 
	 * @see #BACKUP_INI_FILE
	 */
	public BackupConfigurationManager()
	{
		this(BACKUP_INI_FILE);
	}

	/**
	 * Attempts to load a configuration from the file named.
	 * 
	 * @param configFile
	 *            path of the configuration file to load
	 */
	public BackupConfigurationManager(String configFile)
	{
		logger.debug("Attempting to load config from file: " + configFile);

		try
		{
			config = new HierarchicalIniConfiguration(configFile);
			// With this off, the library's getString returns null for a missing key, but its
			// primitive getters such as getBoolean(key) and getInt(key) still raise
			// NoSuchElementException, which those methods catch.
			config.setThrowExceptionOnMissing(false);
			// Makes the library raise runtime exceptions for failures in property changes instead
			// of only reporting them to error listeners.
			ConfigurationUtils.enableRuntimeExceptions(config);
		}
		catch (ConfigurationException e)
		{
			logger.error(e);
			// A file that cannot be loaded makes construction fail, so no instance exists without
			// a loaded config.
			throw new IllegalStateException(e);
		}
	}

	/** {@inheritDoc} */
	@Override
	public Boolean getBoolean(String section, String key, Boolean defaultValue)
	{
		Boolean value = null;
		key = getKey(section, key);

		try
		{
			lock.readLock().lock();
			// A missing key yields defaultValue; a value that cannot be converted lets the
			// library's ConversionException propagate, unlike the two-argument overload.
			value = config.getBoolean(key, defaultValue);
		}
		finally
		{
			lock.readLock().unlock();
		}

		return value;
	}

	/** {@inheritDoc} */
	@Override
	public String getString(String section, String key)
	{
		String value = null;
		key = getKey(section, key);

		try
		{
			lock.readLock().lock();
			// For example, "  ＡＢＣ " is trimmed to "ＡＢＣ", and NFKC then maps the full-width letters
			// to "ABC".
			value = config.getString(key);

			// Apply basic string cleaning: trim both ends and NFKC-normalise
			if (value != null)
				value = Normalizer.normalize(value.trim(), Normalizer.Form.NFKC);
		}
		finally
		{
			lock.readLock().unlock();
		}

		return value;
	}

	/** {@inheritDoc} */
	@Override
	public String getString(String section, String key, Pattern pattern)
	{
		logger.traceEntry(section, key, pattern);
		String value = null;

		// No lookup is performed here; this always returns null

		return value;
	}

	/** {@inheritDoc} */
	@Override
	public String getString(String section, String key, String defaultValue)
	{
		String value = null;
		key = getKey(section, key);

		try
		{
			lock.readLock().lock();
			value = config.getString(key, defaultValue);

			// Apply basic string cleaning: trim both ends and NFKC-normalise
			if (value != null)
				value = Normalizer.normalize(value.trim(), Normalizer.Form.NFKC);
		}
		finally
		{
			lock.readLock().unlock();
		}

		return value;
	}

	/** {@inheritDoc} */
	@Override
	public String getString(String section, String key, ConfigurationEntryValidator<String> validator)
			throws IllegalArgumentException
	{
		logger.traceEntry(section, key, validator);
		// The value is already trimmed and normalised here, and it is null for a missing key, so
		// the validator must accept null.
		String value = getString(section, key);

		if (!validator.isValid(value))
			value = null;

		// Apply basic string cleaning: trim both ends and NFKC-normalise
		if (value != null)
			value = Normalizer.normalize(value.trim(), Normalizer.Form.NFKC);

		return value;
	}

	/** {@inheritDoc} */
	@Override
	public Date getDate(String section, String key, SimpleDateFormat format) throws InvalidIniEntryException, ConversionException
	{
		logger.traceEntry(section, key, format);
		Date value = null;
		String stringValue = getString(section, key);

		// A null format or a missing entry skips parsing and returns null.
		if (format != null && stringValue != null)
		{
			try
			{
				value = format.parse(stringValue);
			}
			catch (ParseException e)
			{
				// A malformed date is logged and turned into null rather than thrown.
				logger.warn("Invalid date format, logging and setting value to null so error from main ini is logged not this one");

				value = null;
			}
		}

		return value;
	}

	/** {@inheritDoc} */
	@Override
	public Boolean getBoolean(String section, String key) throws ConversionException
	{
		Boolean value = null;
		String fullKey = getKey(section, key);

		try
		{
			lock.readLock().lock();
			// A missing key raises NoSuchElementException, which the catch below turns into a null
			// result.
			value = config.getBoolean(fullKey);
		}
		catch (org.apache.commons.configuration.ConversionException e)
		{
			// When auto-logging is on, the failure is recorded under the section with both names
			// before the wrapped exception is thrown.
			if (isAutoLog())
				getApplicationErrorHandler().put(section, "conversion.failure", new Object[]{section, key});

			throw new ConversionException(e);
		}
		catch (NoSuchElementException e)
		{
			// A missing entry yields null
		}
		finally
		{
			lock.readLock().unlock();
		}

		return value;
	}

	/** {@inheritDoc} */
	@Override
	public void addProperty(String section, String key, Object value)
	{
		logger.debug("addProperty(String,String,Object) - " + getDebugString(section, key) + getDebugValue(value));
		String fullKey = getKey(section, key);

		try
		{
			lock.writeLock().lock();
			config.addProperty(fullKey, value);
		}
		finally
		{
			lock.writeLock().unlock();
		}

		// The delegate is called after the write lock is released, so it never runs while this
		// lock is held.
		if (hasDelegate())
			delegate.addProperty(section, key, value);
	}

	/** {@inheritDoc} */
	@Override
	public void setProperty(String section, String key, Object value)
	{
		logger.debug("setProperty(String,String,Object) - " + getDebugString(section, key) + getDebugValue(value));
		String fullKey = getKey(section, key);

		try
		{
			lock.writeLock().lock();

			// If the config file already contains the key, we clear existing values first
			if (config.containsKey(fullKey))
				config.clearProperty(fullKey);

			// After the clear, the value replaces all earlier values instead of being appended to
			// them, as addProperty would do.
			config.addProperty(fullKey, value);
		}
		finally
		{
			lock.writeLock().unlock();
		}

		if (hasDelegate())
			delegate.setProperty(section, key, value);
	}

	/** {@inheritDoc} */
	@Override
	public boolean containsKey(String section, String key)
	{
		boolean containsKey;

		lock.readLock().lock();

		try
		{
			containsKey = config.containsKey(getKey(section, key));
		}
		finally
		{
			lock.readLock().unlock();
		}

		// The local file takes precedence: the delegate is asked only when the key is absent here.
		if (!containsKey && hasDelegate())
			containsKey = delegate.containsKey(section, key);

		logger.debug("containsKey(String,String) - " + getDebugString(section, key) + getDebugValue(containsKey));

		return containsKey;
	}

	/** {@inheritDoc} */
	@Override
	public boolean containsSection(String section)
	{
		boolean containsSection;

		lock.readLock().lock();

		try
		{
			// Sections come from the local file's section names, so a section is matched only by
			// its exact name.
			containsSection = config.getSections().contains(section);
		}
		finally
		{
			lock.readLock().unlock();
		}

		if (!containsSection && hasDelegate())
			containsSection = delegate.containsSection(section);

		logger.debug("containsSection - " + getDebugString(section, "") + getDebugValue(containsSection));

		return containsSection;
	}

	/** {@inheritDoc} */
	@Override
	public void clearProperty(String section, String key)
	{
		String fullKey = getKey(section, key);
		logger.debug("Clearing property for: " + fullKey);

		lock.writeLock().lock();

		try
		{
			config.clearProperty(fullKey);
		}
		finally
		{
			lock.writeLock().unlock();
		}

		if (hasDelegate())
			delegate.clearProperty(section, key);
	}

	/** {@inheritDoc} */
	@Override
	public void clearSection(String section)
	{
		logger.debug("Clearing section: " + section);

		lock.writeLock().lock();

		try
		{
			// Removes the whole subtree under the section name, which takes every key in it.
			config.clearTree(section);
		}
		finally
		{
			lock.writeLock().unlock();
		}

		if (hasDelegate())
			delegate.clearSection(section);
	}

	@Override
	public void reload()
	{
		// The write lock is taken first; a thread holding the write lock may then also take the
		// read lock. The two are released in the reverse order in finally.
		lock.writeLock().lock();
		lock.readLock().lock();

		try
		{
			// Readers are blocked until the file is re-read, so none of them sees a half-loaded
			// state.
			config.reload();
		}
		finally
		{
			lock.readLock().unlock();
			lock.writeLock().unlock();
		}

		if (hasDelegate())
			delegate.reload();
	}

	/** {@inheritDoc} */
	@Override
	public Set<String> getSections()
	{
		Set<String> sections = config.getSections();

		// The delegate's sections are added to the set that the local configuration returns.
		if (hasDelegate())
			sections.addAll(delegate.getSections());

		return sections;
	}

	/** {@inheritDoc} */
	@Override
	public void save()
	{
		logger.debug("Attempting save of config");

		try
		{
			lock.writeLock().lock();
			// A failed save is logged rather than thrown, and the delegate below is still saved.
			config.save();
		}
		catch (ConfigurationException e)
		{
			logger.error(e);
		}
		finally
		{
			lock.writeLock().unlock();
		}

		// Also delegate this operation if the delegate is present
		if (hasDelegate())
			delegate.save();
	}

	/** {@inheritDoc} */
	@Override
	public void setAutoSave(boolean autoSave)
	{
		logger.debug("Setting AutoSave to " + autoSave);
		// Unlike the write methods, this runs without taking the lock.
		config.setAutoSave(autoSave);

		// Also delegate this operation if the delegate is present
		if (hasDelegate())
			delegate.setAutoSave(autoSave);
	}

	/** {@inheritDoc} */
	@Override
	public void setReloadingStrategy(ReloadingStrategy strategy)
	{
		// Only the local configuration gets the strategy; the delegate is not passed it.
		config.setReloadingStrategy(strategy);
	}

	/** {@inheritDoc} */
	@Override
	public Set<String> getSectionKeys(String section)
	{
		// We do not know how many keys exist in this section so we must rely on an iterator
		Set<String> keys = new HashSet<String>();

		// containsSection also consults the delegate, so a section found only there leads to a
		// local subset lookup.
		if (containsSection(section))
		{
			try
			{
				lock.readLock().lock();
				// Keys come from the section's subset, so they are relative to the section. For
				// example, local keys {a, b} merged with delegate keys {b, c} give {a, b, c}.
				Iterator<String> iter = config.subset(section).getKeys();

				while (iter.hasNext())
					keys.add(iter.next());
			}
			finally
			{
				lock.readLock().unlock();
			}
		}

		if (hasDelegate())
			keys.addAll(delegate.getSectionKeys(section));

		return keys;
	}

	/** {@inheritDoc} */
	@Override
	public Integer getInt(String section, String key, ConfigurationEntryValidator<Integer> validator) throws IllegalArgumentException
	{
		logger.traceEntry(section, key, validator);

		// Null arguments are rejected before any lookup, so they never reach getKey or the
		// validator.
		if (section == null || key == null || validator == null)
		{
			logger.warn("Invalid argument passed.");
			throw new IllegalArgumentException("Invalid value passed.");
		}

		Integer value = null;
		String actuKey = getKey(section, key);

		try
		{
			lock.readLock().lock();
			// A missing key, a non-numeric text or any other exception here yields null, with
			// nothing reported and nothing thrown.
			value = config.getInt(actuKey);
		}
		catch (Exception err)
		{
			// A missing or unreadable value yields null
			value = null;
		}
		finally
		{
			lock.readLock().unlock();
		}

		// Passing into validator will throw NPE if we do not check for null here
		if (value != null && !validator.isValid(value))	value = null;

		return value;
	}

	/**
	 * Unlike getInt with a validator, this reports and rethrows conversion failures, and it
	 * returns null only when the entry is missing.
	 */
	@Override
	public Integer getIntWrapper(String section, String key) throws ConversionException
	{
		logger.traceEntry(section, key);

		if (section == null || key == null)
		{
			logger.warn("Invalid argument passed.");
			throw new IllegalArgumentException("Invalid value passed.");
		}

		Integer value = null;

		try
		{
			String actuKey = getKey(section, key);
			lock.readLock().lock();
			value = config.getInt(actuKey);
		}
		catch (org.apache.commons.configuration.ConversionException e)
		{
			if (isAutoLog())
				getApplicationErrorHandler().put(section, "conversion.failure", new Object[]{section, key});

			throw new ConversionException(e);
		}
		catch (NoSuchElementException nse)
		{
			// A missing entry is logged and leaves the value null.
			logger.warn("no entry " + key);
		}
		finally
		{
			lock.readLock().unlock();
		}

		return value;
	}
}
