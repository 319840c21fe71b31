package com.meldevo.util.configservice.configurationmanagers;

import com.meldevo.util.configservice.ConfigurationListener;
import com.meldevo.util.errorservice.ApplicationErrorHandler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.configuration.reloading.ReloadingStrategy;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Base implementation of the ConfigurationManager interface. It holds an optional delegate, the configuration listeners, the error handler
 * and the auto log flag; the remaining operations default to doing nothing.
 * 
 */
public abstract class AbstractConfigurationManager implements ConfigurationManager
{
	private static final Logger logger = LogManager.getLogger(AbstractConfigurationManager.class);

	/** Configuration manager to which operations are delegated if possible */
	protected ConfigurationManager delegate = null;

	/** A flag determining whether the {@link ConfigurationEntryValidators} will automatically log errors */
	protected boolean autoLog = false;

	/** {@link ApplicationErrorHandler} that this implementation should log errors using */
	protected ApplicationErrorHandler errorHandler = null;

	/** List of listeners that will notify when the underlying configuration is reloaded */
	protected List<ConfigurationListener> listeners = new ArrayList<ConfigurationListener>();

	/** {@inheritDoc} */
	@Override
	public void setDelegate(ConfigurationManager manager)
	{
		// Passing null turns delegation off, since hasDelegate only checks for null.
		delegate = manager;
	}

	/** {@inheritDoc} */
	@Override
	public void addConfigurationListener(ConfigurationListener l)
	{
		// The logged number is the count before this add. Duplicates are not checked, so the same
		// listener can be registered twice.
		logger.debug("Adding configuration listener:" + listeners.size());
		listeners.add(l);
	}

	/** {@inheritDoc} */
	@Override
	public void clearConfigurationListeners()
	{
		logger.debug("Clearing configuration listeners");
		listeners.clear();
	}

	/** {@inheritDoc} */
	@Override
	public Collection<ConfigurationListener> getConfigurationListeners()
	{
		Collection<ConfigurationListener> copies = new ArrayList<ConfigurationListener>();

		// Shallow copy so that callers can iterate the listeners without holding on to the internal list
		copies.addAll(listeners);

		return copies;
	}

	/** {@inheritDoc} */
	@Override
	public boolean removeConfigurationListener(ConfigurationListener l)
	{
		logger.debug("Removing configuration listener");

		// Removes only the first equal entry, so a listener added twice stays registered once.
		return listeners.remove(l);
	}

	/** {@inheritDoc} */
	@Override
	public ApplicationErrorHandler getApplicationErrorHandler()
	{
		return errorHandler;
	}

	/** {@inheritDoc} */
	@Override
	public void setApplicationErrorHandler(ApplicationErrorHandler errorHandler)
	{
		this.errorHandler = errorHandler;
	}

	/** {@inheritDoc} */
	@Override
	public void setAutoLog(boolean autoLog)
	{
		this.autoLog = autoLog;
	}

	/** {@inheritDoc} */
	@Override
	public boolean isAutoLog()
	{
		return autoLog;
	}

	/**
	 * Checks to see if this implementation and the specified section have an active delegate configuration manager
	 * 
	 * @param section
	 * @return boolean determining presence of active delegate
	 */
	public boolean hasDelegate(String section)
	{
		// The Errors section is never delegated, even with a delegate set. Without a delegate the
		// section is not read, so null is accepted then.
		return hasDelegate() && !section.equals("Errors");
	}

	/**
	 * Checks to see if this implementation has an active delegate configuration manager
	 * 
	 * @return boolean determining presence of active delegate
	 */
	public boolean hasDelegate()
	{
		return delegate != null;
	}

	/**
	 * Override to perform sensible operation; returns 0
	 * 
	 * @see com.meldevo.util.configservice.configurationmanagers.ConfigurationManager#keyCount(java.lang.String, java.lang.String)
	 */
	@Override
	public int keyCount(String section, String key)
	{
		return 0;
	}

	/**
	 * Override to perform sensible operation; returns an empty set
	 * 
	 * @see com.meldevo.util.configservice.configurationmanagers.ConfigurationManager#getEntryIndices(java.lang.String)
	 */
	@Override
	public Set<Integer> getEntryIndices(String upsistRefNo)
	{
		// A new set on each call, so callers may change it without affecting later results.
		return new HashSet<Integer>();
	}

	/**
	 * Override to perform sensible operation; returns an empty set
	 * 
	 * @see com.meldevo.util.configservice.configurationmanagers.ConfigurationManager#getSections()
	 */
	@Override
	public Set<String> getSections()
	{
		return new HashSet<String>();
	}

	/**
	 * Returns a string representation of the key used by HierarchicalIniConfiguration without having to access the internal node structure.
	 * 
	 * @param section
	 * @param key
	 * @return String containing the key used in HierarchicalIniConfiguration
	 */
	public static String getKey(String section, String key)
	{
		// For section "Valuation" and key "Profile" this gives "Valuation.Profile". A null part
		// appears as the text "null".
		return section + "." + key;
	}

	/**
	 * Returns a string to be used in logging that describes the keys used
	 * 
	 * @param section
	 * @param key
	 * @return String containing a description of the keys used for logging
	 */
	public static String getDebugString(String section, String key)
	{
		return "Section: " + section + ", Key: " + key;
	}

	/**
	 * Returns a string to be used in logging that outputs the string representation of the value
	 * 
	 * @param value
	 * @return String containing a description of the value for logging
	 */
	public static String getDebugValue(Object value)
	{
		// A null value is logged as the text null instead of failing. The leading comma lets this
		// follow getDebugString, for example "Section: A, Key: B, Value: 5".
		String valueString = "null";

		if (value != null)
			valueString = value.toString();

		return ", Value: " + valueString;
	}

	/**
	 * These defaults do nothing and do not forward to the delegate. Subclasses override what they
	 * support.
	 */
	@Override
	public void setAutoSave(boolean autoSave)
	{
		// Default implementation does nothing
	}

	@Override
	public void setReloadingStrategy(ReloadingStrategy strategy)
	{
		// Default implementation does nothing		
	}

	@Override
	public void save()
	{
		// Default implementation does nothing		
	}

	@Override
	public void setProperty(String section, String key, Object value)
	{
		// Default implementation does nothing		
	}

	/**
	 * Returning false means a manager without overrides reports every section and key as absent.
	 */
	@Override
	public boolean containsSection(String section)
	{
		// Default implementation returns false
		return false;
	}

	@Override
	public boolean containsKey(String section, String key)
	{
		// Default implementation returns false
		return false;
	}

	@Override
	public void clearProperty(String section, String key)
	{
		// Default implementation does nothing	
	}

	@Override
	public void clearProperties(String section, String key)
	{
		// Default implementation does nothing		
	}

	@Override
	public void reload()
	{
		// Default Implementation Does Nothing		
	}
}
