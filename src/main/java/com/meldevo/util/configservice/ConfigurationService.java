/*
 * Builds one shared configuration service on first request and hands out its main configuration
 * manager and error dispatcher. Construction first makes sure the main ini file and its fixed-name
 * backup both exist by copying whichever one is readable over the other, and it fails if neither
 * can be read. It then sets up a main and a backup manager with the same save, log, reload and
 * error-handler settings, makes the backup the main manager's delegate, and clears the Errors
 * section in both. The static validation flag is read only during that construction, so it must be
 * set before the first getInstance call.
 */
package com.meldevo.util.configservice;

import com.meldevo.util.FileUtils;
import com.meldevo.util.configservice.configurationmanagers.BackupConfigurationManager;
import com.meldevo.util.configservice.configurationmanagers.ConfigurationManager;
import com.meldevo.util.configservice.configurationmanagers.ConfigurationManagerImpl;
import com.meldevo.util.configservice.validation.ConfigurationValidationTask;
import com.meldevo.util.errorservice.ApplicationErrorHandler;
import com.meldevo.util.errorservice.ApplicationErrorHandlerImpl;
import com.meldevo.util.threadpool.ThreadService;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class ConfigurationService
{
	private static final Logger logger = LogManager.getLogger( ConfigurationService.class );
	/**
	 * Null until the first getInstance; both getters are synchronized on the class, so only one
	 * thread can build it.
	 */
	private static ConfigurationService instance;
	/**
	 * Defaults to true and is read only inside the constructor.
	 */
	private static boolean doValidation = true;
	private static boolean creating = false;

    private ConfigurationManager mainConfig;
    private BackupConfigurationManager backupConfig;
    private ApplicationErrorHandlerImpl dispatcher;

    public static synchronized ConfigurationService getInstance()
    {
        logger.traceEntry();
    	if( instance == null )
        {
            // call the private constructor
            instance = create();
        }
        return instance;
    }
    
    /**
     * The flag is applied only when nothing has been built yet, e.g. getInstance(false) after an
     * earlier getInstance() returns the already validating instance and the argument has no
     * effect.
     */
    public static synchronized ConfigurationService getInstance(boolean doValidation)
    {
    	logger.debug("ConfigurationService.getInstance(doValidation)");
    	if( instance == null )
    	{
    		logger.debug("disabling validation.");
    		setDoValidation(doValidation);
    		
            // call the private constructor
            instance = create();
        }
        return instance;
    }
    
    

    /** A getInstance() while the service is being created (the missing-ini message asks for the UI locale) fails instead of recursing. */
    private static ConfigurationService create()
    {
        // The finally clears the flag even when the constructor throws, e.g. the
        // IllegalStateException from checkINIFile, so a later getInstance can try the build again
        // instead of failing on the guard.
        if( creating ) throw new IllegalStateException( "ConfigurationService is being created" );
        creating = true;
        try { return new ConfigurationService(); } finally { creating = false; }
    }

    public static void setDoValidation(boolean doValidation)
    {    	
    	// This only logs; the value is still stored but has no effect, because the constructor has
    	// already run.
    	if(instance != null)
    	{
    		logger.error("Setting doValidation while instance already created. This will not prevent ConfigurationValidationTask from executing!");    		
    	}
    	
    	ConfigurationService.doValidation = doValidation;
    }

    public ConfigurationManager getConfigurationManager()
    {
        return mainConfig;
    }

    public ApplicationErrorHandler getApplicationErrorHandler()
    {
        return this.dispatcher;
    }

    private ConfigurationService()
    {
        logger.trace( "ConfigurationService Constructor" );
        this.dispatcher = new ApplicationErrorHandlerImpl();

        // Created paused and handed to both managers; only the validating branch below schedules
        // it.
        this.dispatcher.setPaused( true );

        // The path comes from the iniFile system property and defaults to a name relative to the
        // working directory; the backup name is a fixed literal, repeated in
        // GenericConfigurationListener, and the two must stay the same.
        final String iniFile = System.getProperty( "iniFile", "pcssconfig.ini" );

        // Runs before any manager is built so that the main file is present and readable; it
        // throws if both files are unreadable, which aborts construction.
        checkINIFile(iniFile);

        this.mainConfig = new ConfigurationManagerImpl( iniFile );
        this.mainConfig.setAutoSave( true );
         this.mainConfig.setAutoLog( true );
        this.mainConfig.setReloadingStrategy( new SaveSafeFileChangedReloadingStrategy() );
        this.mainConfig.setApplicationErrorHandler( this.dispatcher );
        this.mainConfig.addConfigurationListener( new GenericConfigurationListener() );

        this.backupConfig = new BackupConfigurationManager( "pcssconfig_backup.ini" );
        this.backupConfig.setAutoSave( true );
        this.backupConfig.setAutoLog( true );
        this.backupConfig.setReloadingStrategy( new SaveSafeFileChangedReloadingStrategy() );
        this.backupConfig.setApplicationErrorHandler( this.dispatcher );

        // Linked only after both managers are fully set up.
        this.mainConfig.setDelegate( backupConfig );

        // The literal "Errors" matches ConfigurationKeys.ERRORS.
        this.mainConfig.clearSection( "Errors" );
        this.backupConfig.clearSection( "Errors" );
        
        
        if(doValidation)
        {
            // The dispatcher starts at once with no delay and validation follows 10 seconds later;
            // with validation off, neither is scheduled here.
            ThreadService.schedule( this.dispatcher, 0, TimeUnit.SECONDS );

            // Set the config validator to run in 10 seconds
            ThreadService.schedule( new ConfigurationValidationTask(), 10, TimeUnit.SECONDS );
        }
        else
        {
        	logger.debug("Configuration Validation not required");
        }
    }

    
    
    /**
     * Make sure an ini file exists, if not copy from backup ini file (or throw
     * a run-time exception if backup also missing
     */
    private void checkINIFile( String iniFile )
    {
    	File file = new File(iniFile);
        File iniBackupFile = new File("pcssconfig_backup.ini");   
        String message;

        // Four cases: main unreadable and backup readable, copy backup to main; both unreadable,
        // log fatal and throw; main readable and backup unreadable, copy main to backup; both
        // readable, do nothing.
        if(!file.canRead())
        {
            if(iniBackupFile.canRead())
            {
                try
                {
                    logger.info("ini file missing, replacing with backup");
                    FileUtils.copyFile(iniBackupFile, file);
                }
                catch (IOException e)
                {
                    // A failed copy is only logged, so construction goes on with the main file
                    // still unreadable.
                    logger.error("checkINIFile. ", e);
                }
            }
            else 
            {
            	// The dispatcher was assigned earlier in the constructor, before this call, so the
            	// handler here is not null.
            	message = this.getApplicationErrorHandler().formatMessage(
            			"ini.missing", 
            			new Object[]{file.getAbsoluteFile(), iniBackupFile.getAbsoluteFile()});

    			logger.fatal(message);	
            	
            	throw new IllegalStateException(message);
            }
         }
        else if(!iniBackupFile.canRead())
        {
            try
            {
                logger.info("backup ini file missing, replacing with main ini file");
                FileUtils.copyFile(file, iniBackupFile);
            } 
            catch (IOException e)
            {
                logger.error("checkINIFile. ", e);
            }
        }
    }
    
}
