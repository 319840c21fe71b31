package com.meldevo.util.configservice.configurationmanagers;

import com.meldevo.util.configservice.ConfigurationListener;
import com.meldevo.util.configservice.ConversionException;
import com.meldevo.util.configservice.InvalidIniEntryException;
import com.meldevo.util.configservice.validation.ConfigurationEntryValidator;
import com.meldevo.util.errorservice.ApplicationErrorHandler;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.commons.configuration.reloading.ReloadingStrategy;

/**
 * Interface that defines a ConfigurationManager. Used by the configuration service to load values as required.
 * 
 */
public interface ConfigurationManager
{
	/** Property that denotes the file used as the primary configuration */
	String INI_KEY = "iniFile";
	/** Default value of the primary configuration file */
	String DEFAULT_INI_FILE = "pcssconfig.ini";
	/** Default value of the backup configuration file */
	String BACKUP_INI_FILE = "pcssconfig_backup.ini";

	/**
	 * Attempts to assign the delegate specified
	 * 
	 * @param connector
	 *            delegate configuration manager
	 */
	void setDelegate(ConfigurationManager connector);

	/**
	 * Loads a String value from the selected section and key, or the default value if there is none.
	 * 
	 * @param upsistRefNo
	 *            section of the entry
	 * @param key
	 *            key of the entry
	 * @param defaultValue
	 *            value to return if there is not one in the ini
	 * @return clean String value loaded from the ini
	 * @throws ConversionException
	 *             if conversion fails for casting to primary type
	 */
	String getString(String upsistRefNo, String key, String defaultValue) throws ConversionException;

	/**
	 * Overloaded method that takes in an additional pattern and validates the value against the pattern specified.
	 * 
	 * NOTE: This should not be used on checking value before writing it, for such verification, we should create a validator and check them
	 * beforehand. This method will return null if the value of the entry does not match the pattern given.
	 * 
	 * @param upsistRefNo
	 * @param key
	 * @param pattern
	 * @return the validated value or null if it does not meet the pattern
	 * @throws InvalidIniEntryException
	 * @throws ConversionException
	 */
	String getString(String upsistRefNo, String key, Pattern pattern) throws InvalidIniEntryException, ConversionException;

	/**
	 * Loads a String value from the selected section and key and checks it with the given validator.
	 * 
	 * @param upsistRefNo
	 *            section of the entry
	 * @param key
	 *            key of the entry
	 * @param validator
	 *            Value validator specific to this entry
	 * @return clean String value loaded from the ini, or null if it is not valid
	 * @throws IllegalArgumentException
	 *             if passed null
	 * @throws ConversionException
	 *             if conversion fails for casting to primary type
	 */
	String getString(String upsistRefNo, String key, ConfigurationEntryValidator<String> validator) throws IllegalArgumentException,
			ConversionException;

	/**
	 * Attempts to manually load a java.util.Date from the ini.
	 * 
	 * @param upsistRefNo
	 *            section of the key to be parsed
	 * @param key
	 *            containing the unformatted Date to be loaded
	 * @param format
	 *            DateFormatter used to convert the key into a Date
	 * @return the loaded Date
	 * @throws InvalidIniEntryException
	 *             if an invalid entry was loaded
	 * @throws ConversionException
	 *             if any exception is thrown during the retrieval of the value
	 */
	Date getDate(String upsistRefNo, String key, SimpleDateFormat format) throws InvalidIniEntryException, ConversionException;

	/**
	 * Sets the value of a property. If the key already exists in the configuration it will overwrite the value.
	 * 
	 * @param section
	 *            section in which the value should be set
	 * @param key
	 *            key which the value should be set
	 * @param value
	 *            value object to be set
	 */
	void setProperty(String section, String key, Object value);

	/**
	 * Adds a value to the configuration under the given section and key.
	 * 
	 * @param section
	 *            section in which the value should be added
	 * @param key
	 *            key which the value should be added
	 * @param value
	 *            value object to add
	 */
	void addProperty(String section, String key, Object value);

	/**
	 * Attempts to retrieve an integer from the given section and key. If the value doesn't match the validator, then null is returned.<br />
	 * If an exception is thrown while reading the value, the method handles it by returning null.
	 * 
	 * @param upsistRefNo
	 *            section of the key to be parsed
	 * @param key
	 *            containing the unformatted integer to be loaded
	 * @param validator
	 *            {@link ConfigurationEntryValidator} used to verify the value
	 * @return the loaded integer otherwise null
	 * @throws IllegalArgumentException
	 *             if passed null
	 * @throws ConversionException
	 */
	Integer getInt(String upsistRefNo, String key, ConfigurationEntryValidator<Integer> validator) throws IllegalArgumentException,
			ConversionException;

	/**
	 * Attempts to retrieve a boolean from a section and key.
	 * 
	 * @param upsistRefNo
	 *            section of the entry to be retrieved
	 * @param key
	 *            key of the entry to be retrieved
	 * @return value of the retrieved key
	 * @throws ConversionException
	 *             if conversion fails for casting to primary type
	 * @throws NoSuchElementException
	 *             if the entry cannot be found
	 */
	Boolean getBoolean(String upsistRefNo, String key) throws ConversionException, NoSuchElementException;

	/**
	 * Attempts to load a boolean from the key specified or return the default value.
	 * 
	 * @param upsistRefNo
	 * @param key
	 * @param defaultValue
	 * @return the loaded or default boolean value
	 * @throws ConversionException
	 *             if conversion fails for casting to primary type
	 */
	Boolean getBoolean(String upsistRefNo, String key, Boolean defaultValue) throws ConversionException;

	/**
	 * Attempts to retrieve a String from a section and key.
	 * 
	 * @param upsistRefNo
	 *            section of the entry to be retrieved
	 * @param key
	 *            key of the entry to be retrieved
	 * @return returns the sought after value
	 * @throws ConversionException
	 *             if conversion fails for casting to primary type
	 */
	String getString(String upsistRefNo, String key) throws ConversionException;

	/**
	 * Checks to see if the section specified contains the key specified
	 * 
	 * @param upsistRefNo
	 * @param key
	 * @return boolean indicating whether the { section, key } pairing exists in the configuration
	 */
	boolean containsKey(String upsistRefNo, String key);

	/**
	 * Determines whether there is a section with the given name.
	 * <p>
	 * A section is defined as a string before the '.' character, so 'Valuation' is a SectionName while 'Valuation.Profile' is not.
	 * 
	 * @param upsistRefNo
	 * @return whether or not the section exists
	 */
	boolean containsSection(String upsistRefNo);

	/**
	 * Adds a configuration listener to this configuration manager.
	 * 
	 * @param listener
	 *            The item to be added
	 */
	void addConfigurationListener(ConfigurationListener listener);

	/**
	 * Returns a copy of this implementation's monitoring list
	 * 
	 * @return copy of List of monitoring objects
	 */
	Collection<ConfigurationListener> getConfigurationListeners();

	/**
	 * Clears the monitoring list off all registries
	 */
	void clearConfigurationListeners();

	/**
	 * Removes the specified registry from this configuration manager
	 * 
	 * @param listener
	 * @return whether this registry was registered beforehand
	 */
	boolean removeConfigurationListener(ConfigurationListener listener);

	/**
	 * Removes the property at the given section and key.
	 * 
	 * @param upsistRefNo
	 * @param key
	 */
	void clearProperty(String upsistRefNo, String key);

	/**
	 * This defines a method that resets everything under the local branch specified.
	 * 
	 * @param upsistRefNo
	 */
	void clearSection(String upsistRefNo);

	/**
	 * Returns the error handler used by this instance
	 * 
	 * @return the errorHandler
	 */
	ApplicationErrorHandler getApplicationErrorHandler();

	/**
	 * Sets the error handler to be used by this instance
	 * 
	 * @param errorHandler
	 */
	void setApplicationErrorHandler(ApplicationErrorHandler errorHandler);

	/**
	 * Determines whether or not the {@link ConfigurationEntryValidators} will attempt to automatically log errors
	 * 
	 * @param autoLog
	 */
	void setAutoLog(boolean autoLog);

	/**
	 * Indicates whether the validators will be performing logging automatically
	 * 
	 * @return boolean indicating whether validators will be logging errors directly onto the error handler
	 */
	boolean isAutoLog();

	/**
	 * Attempts to reload the underlying configuration for the manager
	 */
	void reload();

	/**
	 * Returns a set of all available sections in this configuration manager.
	 * 
	 * @return retrieved collection of sections
	 */
	Set<String> getSections();

	/**
	 * Returns the number of entries for the given key
	 * 
	 * @param upsistRefNo
	 * @param key
	 * @return number of keys
	 */
	int keyCount(String upsistRefNo, String key);

	/**
	 * Retrieves all the sequence numbers for a section
	 * 
	 * @param upsistRefNo
	 * @return containing all valid sequences
	 */
	Set<Integer> getEntryIndices(String upsistRefNo);

	/**
	 * Clears all entries under a given section and key.
	 * 
	 * @param upsistRefNo
	 * @param key
	 */
	void clearProperties(String upsistRefNo, String key);

	/**
	 * Returns all keys in the given section.
	 * 
	 * @param upsistRefNo
	 * @return the keys of the section
	 */
	Set<String> getSectionKeys(String upsistRefNo);

	/**
	 * Attempts to retrieve an integer from the given section and key.
	 * 
	 * @param upsistRefNo section to look at
	 * @param key name of the key
	 * @return the loaded integer otherwise null
	 * @throws ConversionException
	 */
	Integer getIntWrapper(String upsistRefNo, String key) throws ConversionException;

	/**
	 * Saves the configuration.
	 */
	void save();

	/**
	 * Sets the reloading strategy.
	 * 
	 * @param reloadingStrategy
	 */
	void setReloadingStrategy(ReloadingStrategy reloadingStrategy);
	
	/**
	 * Sets whether the implementation should save on property updates.
	 * 
	 * @param autoSave
	 */
	void setAutoSave(boolean autoSave);
}
