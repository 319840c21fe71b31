/*
 * Wraps one INI file in a lock-guarded configuration, with an optional delegate manager that acts
 * as a fallback source and a mirror. Each add, set, clear, save and reload is applied locally and
 * then repeated on the delegate when one is present. Reads take the read lock, and the typed
 * getters fall back to the delegate and then to the validator's default when the local value is
 * missing or rejected. The typed getters funnel through getValue, which reads by the validator's
 * type, validates, reports problems to the application error handler and writes any substitute
 * back through setProperty. Change events from the underlying configuration are forwarded to the
 * registered listeners through ThreadService.
 */
package com.meldevo.util.configservice.configurationmanagers;

import com.meldevo.util.configservice.ConfigurationChangeRunnable;
import com.meldevo.util.configservice.ConversionException;
import com.meldevo.util.configservice.HierarchicalIniConfiguration;
import com.meldevo.util.configservice.InvalidIniEntryException;
import com.meldevo.util.configservice.validation.BooleanValidator;
import com.meldevo.util.configservice.validation.ConfigurationEntryValidator;
import com.meldevo.util.configservice.validation.EmptyValidator;
import com.meldevo.util.configservice.validation.RegexValidator;
import com.meldevo.util.threadpool.ThreadService;

import java.text.Normalizer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.regex.Pattern;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.ConfigurationUtils;
import org.apache.commons.configuration.event.ConfigurationEvent;
import org.apache.commons.configuration.event.ConfigurationListener;
import org.apache.commons.configuration.reloading.ReloadingStrategy;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The Configuration Manager allows access to the configuration system and contains additional functions to help with the loading of configuration data from ini files.
 * <p>
 * Loading of data from ini files uses a validation system and allows the programmer to pass their own validators in order to validate the entries loaded are
 * acceptable.
 * <p>
 * The configuration manager also allows the programmer to set properties themselves using the set property methods.  Auto saving can be turned on to
 * write changes back without calling the save method.
 */
public class ConfigurationManagerImpl extends AbstractConfigurationManager {

    private final static Logger logger = LogManager.getLogger(ConfigurationManagerImpl.class);


    /**
     * The configuration loaded from the ini file.
     */
    private HierarchicalIniConfiguration config;

    /**
     * A ReentrantReadWriteLock is used to protect the in memory object from reads and writes from different threads.
     */
    private ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    /**
     * Initialise the local config object with the file specified.
     *
     * @param fileName The name of the ini file to read
     */
    public ConfigurationManagerImpl(String fileName) {
        // Loads the file eagerly. A ConfigurationException is logged and rethrown as
        // IllegalStateException, so a manager never exists without a loaded configuration.
        logger.info("Attempting to load config from file: " + fileName);
        try {
            config = new HierarchicalIniConfiguration(fileName);
            // With this off, getString returns null for a missing key, while primitive getters
            // such as getInt still signal a missing key with NoSuchElementException. That is why
            // both outcomes are handled by the getters below.
            config.setThrowExceptionOnMissing(false);
            // Turns error events raised by the configuration into runtime exceptions, so failures
            // while reading or writing reach the caller instead of passing silently.
            ConfigurationUtils.enableRuntimeExceptions(config);
            config.addConfigurationListener(new ConfigurationListener() {
                @Override
                public void configurationChanged(ConfigurationEvent event) {
                    // Commons Configuration fires each change twice, before and after the update.
                    // Only the after event is forwarded, so each listener is notified once per
                    // change and sees the new state.
                    if (!event.isBeforeUpdate() ) {
                        fireConfigurationChange(event);
                    }
                }
            });
        } catch (ConfigurationException e) {
            logger.error(e);
            throw new IllegalStateException(e);
        }
    }

    /**
     * Pairs each registered listener with the event in its own ConfigurationChangeRunnable and
     * hands it to ThreadService. The inherited listeners collection is iterated here without a
     * copy or a lock.
     */
    private void fireConfigurationChange(ConfigurationEvent event) {
    	Runnable r;
    	for (com.meldevo.util.configservice.ConfigurationListener l: listeners) {
    		r = new ConfigurationChangeRunnable(l, event);
    		ThreadService.execute(r);
    	}
	}

    /**
     * Applies the flag to both the local configuration and the delegate, so both persist changes
     * in the same way.
     */
    @Override
    public void setAutoSave(boolean autoSave) {
        logger.debug("Setting AutoSave to " + autoSave);
        config.setAutoSave(autoSave);
        if (super.hasDelegate()) {
        	delegate.setAutoSave(autoSave);
        }
    }

    /**
     * Only the local configuration gets the strategy; the delegate keeps its own, and no lock is
     * taken.
     */
    @Override
    public void setReloadingStrategy(ReloadingStrategy reloadStrategy)
    {
        config.setReloadingStrategy(reloadStrategy);
    }

    /**
     * A failed local save is only logged, and the delegate is still saved afterwards, so callers
     * get no indication of the failure.
     */
    @Override
    public void save() {
        logger.debug("Attempting save of config");
        try {
            lock.writeLock().lock();
            config.save();
        } catch (ConfigurationException e) {
            logger.error(e);
        } finally {
        	lock.writeLock().unlock();
        }
        
        if (super.hasDelegate()) {
        	delegate.save();
        }
    }

    /**
     * Adds the value next to any existing one instead of replacing it, so repeated adds to one key
     * build a list; two adds make keyCount return 2. A null value is stored as an empty string,
     * and the delegate receives that substituted value too.
     */
    @Override
    public void addProperty(String section, String key, Object value) {
        logger.info("addProperty(String,String,Object) - "+getDebugString(section,key)+getDebugValue(value));
        String iniKey = getKey(section, key);
        lock.writeLock().lock();
        if (value == null) {
        	value = "";
        }
        try {
            config.addProperty(iniKey, value);
        } finally {
        	lock.writeLock().unlock();
        }
        
        if (super.hasDelegate()) {
        	delegate.addProperty(section, key, value);
        }

    }

    @Override
    public void setProperty(String section, String key, Object value) {
        logger.info("setProperty(String,String,Object) - "+getDebugString(section, key)+getDebugValue(value));
        String iniKey = getKey(section, key);
        lock.writeLock().lock();
        if (value == null) {
        	value = "";
        }
        try {
            if (config.containsKey(iniKey)) {
                // Compares text forms, so setting Integer 5 over a stored "5" counts as unchanged.
                // In that case no set, change event or auto save happens.
                if (!config.getProperty(iniKey).toString().equals(value.toString())) {
                    config.setProperty(iniKey, value);
                }
            } else {
                // A key that is absent locally is added rather than set.
                config.addProperty(iniKey, value);
            }
        } finally {
        	lock.writeLock().unlock();
        }
        
        if (super.hasDelegate()) {
        	delegate.setProperty(section, key, value);
        }
    }

    /**
     * The delegate is consulted only when the key is absent locally and hasDelegate(section)
     * holds. A key that exists only in the delegate therefore reports true.
     */
    @Override
    public boolean containsKey(String section, String key) {
    	boolean result;
    	lock.readLock().lock();
        try {
            result = config.containsKey(getKey(section, key));
        }
        finally {
            lock.readLock().unlock();
        }

        if (!(result) && super.hasDelegate(section)) {
        	result = delegate.containsKey(section, key);
        }
        logger.debug("containsKey(String,String) - "+getDebugString(section, key)+getDebugValue(result));
        return result;
    }

    /**
     * Checks local sections only; unlike containsKey, the delegate is never asked.
     */
    @Override
    public boolean containsSection(String section) {
        boolean result;
    	lock.readLock().lock();
        try {
            result = config.getSections().contains(section);
        }
        finally {
            lock.readLock().unlock();
        }
        logger.debug("containsSection - "+getDebugString(section, "")+getDebugValue(result));
        return result;
    }

    /**
     * Removes the key locally and then from the delegate, so the delegate fallback cannot serve
     * the cleared key back afterwards.
     */
    @Override
    public void clearProperty(String section, String key) {
        String iniKey = getKey(section, key);
        logger.debug("Clearing property for: " + iniKey);
        lock.writeLock().lock();
        try {
            config.clearProperty(iniKey);
        } finally {
        	lock.writeLock().unlock();
        }
        if (super.hasDelegate()) {
        	delegate.clearProperty(section, key);
        }
    }

	/**
	 * Removes each key in the section whose name starts with the filter; for example, "server_"
	 * removes "server_1" and "server_2" but leaves "port". The keys are gathered under the read
	 * lock, which is released before the loop because clearProperty takes the write lock, and a
	 * ReentrantReadWriteLock cannot upgrade a held read lock. A missing section leaves keys null,
	 * so nothing is removed.
	 */
	@Override
	public void clearProperties(String section, String filter) {
		logger.traceEntry(section,filter);
		
        Iterator<String> keys = null;
        try {
	        lock.readLock().lock();
	        if (config.getSections().contains(section)) {
		        keys = config.configurationAt(section).getKeys();
	        }
        } finally {
        	lock.readLock().unlock();
        }

        while ((keys != null) && (keys.hasNext())) {
        	String keyName = keys.next();
	    	if (keyName.startsWith(filter)) {
	    		logger.debug("Clearing " + keyName);
	    		clearProperty(section, keyName);
	    	}
	    }
	}

    /**
     * clearTree drops the whole section node with all its keys; the delegate's copy of the section
     * is cleared afterwards.
     */
    @Override
    public void clearSection(String section) {
        logger.debug("Clearing section: " + section);
        lock.writeLock().lock();
        try {
            config.clearTree(section);
        } finally {
        	lock.writeLock().unlock();
        }
        if (super.hasDelegate()) {
        	delegate.clearSection(section);
        }
    }

    /**
     * Takes the read lock while already holding the write lock, which ReentrantReadWriteLock
     * allows for the writing thread, and releases both in reverse order. The delegate reloads
     * afterwards, outside both locks.
     */
    @Override
    public void reload() {
        lock.writeLock().lock();
        lock.readLock().lock();
        try {
            config.reload();
        } finally {
            lock.readLock().unlock();
            lock.writeLock().unlock();
        }
        if (super.hasDelegate()) {
        	delegate.reload();
        }
    }

    /**
     * Returns the local section names only, read without taking the lock.
     */
    @Override
    public Set<String> getSections() {
        return config.getSections();
    }

    /**
     * Counts the values stored under one key: 0 when the key is absent, the list size when it
     * holds several values and 1 otherwise. Only the local configuration is checked.
     */
    @Override
    public int keyCount(String section, String itemName) {
        int result = 0;
        lock.readLock().lock();
        try {
            Object obj = config.getProperty(getKey(section, itemName));
            if (obj == null) {
                result = 0;
            } else {
                if (obj instanceof List) {
                    result = ((List<?>)obj).size();
                } else {
                    result = 1;
                }
            }
        } finally {
        	lock.readLock().unlock();
        }
        return result;
    }

    /**
     * Merges the local key names with the delegate's into a HashSet, so a key present in both
     * appears once. containsSection takes and releases the read lock itself before this method
     * takes it again for the subset walk.
     */
    @Override
    public Set<String> getSectionKeys(String section) {

    	Set<String> sectionKeys = new HashSet<String>();
    	if (containsSection(section)) {
	    	try {
	            lock.readLock().lock();
	            Configuration sectionTree = config.subset(section);
	    		Iterator<String> i = sectionTree.getKeys();
	    		while(i.hasNext()) {
	    			sectionKeys.add(i.next());
	    		}
	    	} finally {
	        	lock.readLock().unlock();
	        }
    	}
    	if (hasDelegate()) {
    		sectionKeys.addAll(delegate.getSectionKeys(section));
    	}
		return sectionKeys;
	}

    /**
     * Collects the numeric suffixes that follow the last underscore of the section's key names;
     * for example, "host_1", "port_1" and "host_2" give {1, 2}.
     */
    @Override
    public Set<Integer> getEntryIndices(String section) {
    	logger.traceEntry(section);
    	String key;
        Set<Integer> result = new HashSet<Integer>();
        String keyIndex;

        try {
            lock.readLock().lock();
        	Iterator<String> keys = null;
        	if (config.getSections().contains(section)) {
        		keys = config.configurationAt(section).getKeys();
        	}

            while ((keys != null) && (keys.hasNext())) {
            	key = keys.next();
            	// With no underscore, lastIndexOf returns -1 and the whole key is parsed, so a key
            	// such as "name" fails, is logged and is skipped.
            	keyIndex = key.substring(key.lastIndexOf("_")+1);
            	try {
            		result.add(Integer.valueOf(keyIndex));
            	} catch (Exception e) {
            		// The key has no numeric index, so it is logged and skipped.
            		logger.error("Invalid Key, no index supplied: " + key);
            	}
            }
        } catch (Exception e) {
        	// Any other failure discards the partial results and returns an empty set. It also
        	// reports the section as an invalid entry group when auto logging is on.
        	logger.error("Exception whilst calculating the number of entry groups in section " + section + ": " + e);
            if (isAutoLog()) {
            	getApplicationErrorHandler().put(section, "invalid.entry.group", new Object[]{section});
            }
            result = new HashSet<Integer>();
        } finally {
        	lock.readLock().unlock();
        }
        return result;
    }

    // ****************************** ITEM METHODS **************************************************************************************
    // ----------------------------- Boolean Methods --------------------------------------------------------------------------------

    @Override
    public Boolean getBoolean(String section, String ItemName, Boolean defVal) throws ConversionException
    {
    	// With a default given, a missing or rejected value falls back to the delegate and then to
    	// defVal, and getValue writes the replacement back.
    	logger.traceEntry(section,ItemName);
        return (Boolean) getValue(section, ItemName, new BooleanValidator(defVal));
    }

    @Override
    public Boolean getBoolean(String section, String ItemName) throws ConversionException, NoSuchElementException {
    	logger.traceEntry(section,ItemName);
    	ConfigurationEntryValidator<Boolean> validator = new BooleanValidator();
    	// Nulls are allowed, so a missing key yields null without an error report.
    	validator.setNullsAllowed(true);
        return (Boolean) getValue(section, ItemName, validator);
    }

    // ----------------------------- Date Methods --------------------------------------------------------------------------------

    @Override
    public Date getDate(String section, String ItemName, SimpleDateFormat sdf) throws InvalidIniEntryException, ConversionException {
        // Reads the raw text under the read lock and parses it after the lock is released. A
        // missing key sets both notSet and invalid, while a failed read sets only invalid.
        logger.traceEntry(section,ItemName,sdf);
        String value = null;
        Date result = null;
        boolean notSet = false;
        boolean invalid = false;
        try {
            String key = getKey(section, ItemName);
            lock.readLock().lock();
            value = config.getString(key);
            logger.debug("getString(String,String) - "+getDebugString(section,ItemName)+getDebugValue(value));
            if (value == null) {
            	notSet = true;
                invalid = true;
            }
        } catch (org.apache.commons.configuration.ConversionException e) {
            invalid = true;
        } catch (NoSuchElementException e) {
            invalid = true;
        } finally {
        	lock.readLock().unlock();
        }

        if ((sdf != null) && (value != null)) {
            try {
                // Strict parsing rejects out-of-range fields instead of rolling them over. This
                // setting changes the caller's SimpleDateFormat instance.
                sdf.setLenient(false);
                result = sdf.parse(value);
            } catch (ParseException e) {
            	logger.warn("Invalid date format, check for delegate or log and throw exception: " + e);
                // Without a delegate, a parse failure just leaves result null; with one, invalid
                // triggers the delegate lookup below.
                if (!super.hasDelegate(section)) {
                    result = null;
                } else {
                    invalid = true;
                }
            }
        }

        if (invalid && super.hasDelegate(section)) {
        	logger.debug("Problem getting value, passing to delegate");
        	// A date found by the delegate is stored locally as a Date object through setProperty.
        	// This runs after the read lock was released, since setProperty takes the write lock.
        	result = delegate.getDate(section, ItemName, sdf);
        	if (result != null) {
        		if (isAutoLog()) {
        			getApplicationErrorHandler().put(section, "invalid.usingother", new Object[]{section,ItemName, result});
        		}
        		// Will only be called if delegate found the replacement value
        		setProperty(section, ItemName, result);
        	}
        }

        // Unlike getValue, every null result here is reported, whatever the nulls setting. It is
        // reported as key.missing when the key was absent and as invalid.value otherwise, which
        // includes a present value read with a null sdf.
        if (result == null) {
        	if (notSet) {
        		getApplicationErrorHandler().put(section, "key.missing", new Object[]{section,ItemName});
        	} else {
        		getApplicationErrorHandler().put(section, "invalid.value", new Object[]{section,ItemName});
        	}
        }
        return result;
    }

    // ----------------------------- String Methods --------------------------------------------------------------------------------

    @Override
    public String getString(String section, String ItemName) throws ConversionException {
    	// Every getString variant trims the result and applies NFKC normalization, which folds
    	// compatibility characters; for example, a full-width digit becomes the ASCII digit.
    	// Validation in getValue sees the text before this normalization.
    	logger.traceEntry(section,ItemName);
    	ConfigurationEntryValidator<String> validator = new EmptyValidator();
    	// Nulls are allowed, so a missing key returns null without an error report.
    	validator.setNullsAllowed(true);
    	String output = (String) getValue(section, ItemName, validator);
    	if (output != null) {
    		output = output.trim();
    		output = Normalizer.normalize(output, Normalizer.Form.NFKC);
    	}
    	return output;
    }

    @Override
    public String getString(String section, String ItemName, String defVal) throws ConversionException {
    	logger.traceEntry(section,ItemName,defVal);
    	// defVal goes into the validator, whose default getValue uses only after the local value
    	// and the delegate have both failed.
    	String output = (String) getValue(section, ItemName, new EmptyValidator(defVal));
    	if (output != null) {
    		output = output.trim();
    		output = Normalizer.normalize(output, Normalizer.Form.NFKC);
    	}
    	return output;
    }

    @Override
    public String getString(String section, String ItemName, Pattern regex) throws InvalidIniEntryException, ConversionException {
    	logger.traceEntry(section,ItemName,regex);
    	// A value the pattern rejects goes to the delegate, then to the validator's default if it
    	// has one. Otherwise the result is null and is reported as invalid.value unless the
    	// validator allows nulls.
    	String output = (String) getValue(section, ItemName, new RegexValidator(regex));
    	if (output != null) {
    		output = output.trim();
    		output = Normalizer.normalize(output, Normalizer.Form.NFKC);
    	}
    	return output;
    }


    @Override
    public String getString(String section, String ItemName, ConfigurationEntryValidator<String> validation) throws IllegalArgumentException, ConversionException {
    	logger.traceEntry(section,ItemName,validation);
        // The caller's validator decides validity, the default and whether a null result is
        // reported.
        String output = (String) getValue(section, ItemName, validation);
    	if (output != null) {
    		output = output.trim();
    		output = Normalizer.normalize(output, Normalizer.Form.NFKC);
    	}
    	return output;
    }

    // ----------------------------- Integer Methods --------------------------------------------------------------------------------

    @Override
    public Integer getInt(String section, String ItemName, ConfigurationEntryValidator<Integer> validator) throws IllegalArgumentException, ConversionException {
    	logger.traceEntry(section,ItemName,validator);
        // Validation, the delegate fallback, the default and the write-back all come from
        // getValue.
        return (Integer) getValue(section, ItemName, validator);
    }

    /**
     * Reads an int directly, with no validator, delegate or default. A missing key returns null,
     * and an unconvertible value is logged and rethrown as the package's own ConversionException.
     */
    @Override
    public Integer getIntWrapper(String section, String ItemName) throws ConversionException {
    	logger.traceEntry(section,ItemName);
    	if ((section == null) || (ItemName == null)) {
    		logger.warn("Invalid argument passed.");
    		throw new IllegalArgumentException("Invalid value passed.");
    	} else {
    		Integer output = null;
    		try {
                String key = getKey(section, ItemName);
                lock.readLock().lock();
                output = config.getInt(key);
            } catch (NoSuchElementException e) {
                logger.warn("no entry " + ItemName);
            } catch (org.apache.commons.configuration.ConversionException e) {
            	logger.warn("could not convert " + ItemName);
                throw new ConversionException();
            } finally {
            	lock.readLock().unlock();
            }
    		return output;
    	}

    }

    // ---------------------------------------------------------------------------------------------------------
    // This method does the actual work for the validator based get___ methods.


	/**
     * Used by the item methods to perform the required steps for getting the data from the configuration.  This method will first attempt to get a value for the
     * specified section and item name.  The configuration manager will then use the specified validator to ensure that the value is valid.  If it is missing or
     * invalid the delegate will be asked for the value if one is set.  If this also fails then the default of the validator will be used.  A null result is
     * reported unless the validator allows nulls.
     *
     * @param section The INI section to be used
     * @param ItemName The entry name within the INI file
     * @param validator The validator used to check the value and supply a default
     * @return The configuration data requested, <b>null</b> otherwise
     * @throws IllegalArgumentException If the parameters passed are invalid (null)
     * @throws ConversionException If the value cannot be converted to it's required form
     */
    private Object getValue(String section, String ItemName, @SuppressWarnings("rawtypes") ConfigurationEntryValidator validator) throws IllegalArgumentException, ConversionException {
    	logger.traceEntry(section,ItemName,validator);
        // The flags start pessimistic and are cleared by a successful read. useBackup means the
        // local value cannot be used, notSet means no value was read, autosave means the final
        // value should be written back, and valid means the raw read did not fail conversion.
        Object value = null;
        boolean useBackup = true;
        boolean notSet = true;
        boolean autosave = true;
        boolean valid = true;

    	if ((section == null) || (ItemName == null) || (validator == null)) {
    		logger.warn("Invalid argument passed.");
    		throw new IllegalArgumentException("Invalid value passed.");
    	} else {
        	try {
                String key = getKey(section, ItemName);
                lock.readLock().lock();
            	// The validator's type class selects the typed reader; any other type leaves value
            	// null and is handled like a missing key. A missing key shows up as null from
            	// getString or as NoSuchElementException from getInt and getBoolean, and both keep
            	// notSet true.
            	if (validator.getTypeParameterClass() == Integer.class) {
            		value = config.getInt(key);
            	} else if (validator.getTypeParameterClass() == String.class) {
            		value = config.getString(key);
            	} else if (validator.getTypeParameterClass() == Boolean.class) {
            		value = config.getBoolean(key);
            	}
            	if (value != null) {
            		useBackup = false;
            		notSet = false;
            		autosave = false;
            	}
            } catch (NoSuchElementException e) {
                logger.warn("no entry " + ItemName);
            } catch (org.apache.commons.configuration.ConversionException e) {
                logger.warn("could not convert " + ItemName);
                // A value that exists but cannot be converted counts as set but invalid. A final
                // null is then reported as invalid.value rather than key.missing.
                notSet = false;
                valid = false;
            } finally {
            	lock.readLock().unlock();
            }

            logger.debug("INI contains ("+value+") for "+section+", "+ItemName);

            // A value that is present but fails validation has to be replaced.
            if (valid && (!notSet) && (!validator.isValid(value))) {
            	// Both flags are raised, so the delegate or the default replaces the rejected
            	// value and the replacement is written back. The valid and notSet checks above
            	// skip isValid when the raw read produced no value.
            	useBackup = true;
            	autosave = true;
            }

            // If our value is invalid then we must check for the backup handler.
            if (useBackup && super.hasDelegate(section)) {
            	logger.debug("Problem getting value, passing to delegate");
            	if (validator.getTypeParameterClass() == Integer.class) {
            		value = delegate.getInt(section, ItemName, validator);
            	} else if (validator.getTypeParameterClass() == String.class) {
            		value = delegate.getString(section, ItemName, validator);
            	} else if (validator.getTypeParameterClass() == Boolean.class) {
            		// Boolean lookups reach the delegate without this validator, so its checks and
            		// default do not apply to the delegate's answer.
            		value = delegate.getBoolean(section, ItemName);
            	}
            	if (value != null) {
            		if (validator.isAutoLog(isAutoLog())) {
            			getApplicationErrorHandler().put(section, "invalid.usingother", new Object[]{section,ItemName, value});
            		}

            		// A substitute was found, so the default is not needed.
            		logger.debug("Backup value is valid, not need to try default.  Using value of " + value);
            		useBackup = false;
            	}
            }

            // Reached when neither the local configuration nor the delegate supplied a usable
            // value.
            if (useBackup) {
                if (validator.hasDefault()) {
                	value = validator.getDefault();
                    logger.info("INI value is invalid or not present.  Using default of " + value);
                } else {
                	logger.debug("No default set.");
                	value = null;
                }
            }

            // Null is never written back. The problem is reported only when the validator forbids
            // nulls: key.missing when no value was read, and invalid.value when a value was read
            // but failed conversion or validation.
            if (value == null) {
            	autosave = false;
            	if (!validator.isNullsAllowed()) {
            		if (notSet) {
            			getApplicationErrorHandler().put(section, "key.missing", new Object[]{section,ItemName});
            		} else {
            			getApplicationErrorHandler().put(section, "invalid.value", new Object[]{section,ItemName});
            		}
                }
            } else {
            	if (value instanceof String) {
            		value = ((String)value).trim();
            	}
            }

            // Stores the delegate value or the default locally; for example, a missing key with
            // default true stores true. The read lock was released above, so setProperty can take
            // the write lock, and it also passes the value on to the delegate when one exists.
            if (autosave) {
            	setProperty(section, ItemName, value);
            }
            return value;
    	}
    }


}
