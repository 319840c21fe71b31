/*
 * Acts only on ini reload events and ignores every other event type. On a reload it gets the event
 * generator and settings data models, tells the generator the file changed, clears the errors in
 * the General section, and runs the configuration validator on the thread pool. After a fixed wait
 * it copies the main ini over the backup, but only if no Errors section is present, so the backup
 * holds the last file that passed validation.
 */
package com.meldevo.util.configservice;

import com.meldevo.datamodel.DataModelRegistry;
import com.meldevo.datamodel.IEventGenerator;
import com.meldevo.datamodel.IPCBESettings;
import com.meldevo.util.FileUtils;
import com.meldevo.util.configservice.configurationmanagers.ConfigurationManager;
import com.meldevo.util.configservice.validation.ConfigurationValidationTask;
import com.meldevo.util.threadpool.ThreadService;

import java.io.File;
import java.io.IOException;

import org.apache.commons.configuration.event.ConfigurationEvent;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class GenericConfigurationListener implements ConfigurationListener
{
    private static final Logger logger = LogManager.getLogger( GenericConfigurationListener.class );

    @Override
    public void update(ConfigurationEvent event)
    {
    	logger.traceEntry("Parameters: {}", event);
        IEventGenerator eventGen;
        IPCBESettings pcbeSettings;
        ConfigurationManager configMan;


        // Event type 20: the ini file has been reloaded
        if (event.getType() == 20)
        {
        	logger.info("Processing ini reload event");
        	
        	// Get the event generator and settings data models
            eventGen = DataModelRegistry.getDataModel(IEventGenerator.class);
            pcbeSettings = DataModelRegistry.getDataModel(IPCBESettings.class);

            // Get configuration
            configMan = ConfigurationService.getInstance().getConfigurationManager();

            // Assertions run only when enabled with -ea; in normal runs the if below is what
            // handles a missing data model.
            assert eventGen != null;
            assert pcbeSettings != null;

            if (eventGen != null && pcbeSettings != null)
            {
	            // Notify EventGenerator
	            eventGen.configFileChanged();
	            
	            logger.debug("About to validate ini file");
	    		try
				{
	    			
	    			//start the config validator and wait 3 seconds
	    			configMan.clearProperties( ConfigurationKeys.ERRORS, ConfigurationKeys.GENERAL);
		            // The validator runs asynchronously; the 3000 ms sleep is what orders it
		            // before the Errors check, which reads the section as it stands when the wait
		            // ends.
		            ThreadService.execute( new ConfigurationValidationTask() );
		            Thread.sleep(3000);
		            
		            //if the validator found no errors, replace the backup config with the main config
		            if(!configMan.containsSection(ConfigurationKeys.ERRORS))
		            {
		            	// These names must match the ones ConfigurationService uses, since its
		            	// checkINIFile restores a missing main file from this backup.
		            	final File iniFile = new File(System.getProperty( "iniFile", "pcssconfig.ini" ));
	    		        final File iniBackupFile = new File("pcssconfig_backup.ini");   
			            
	    		        try
			            {
	    		        	logger.info("replacing backup ini filewith main ini file");
			                // A failed copy is only logged and leaves the previous backup in
			                // place.
			                FileUtils.copyFile(iniFile, iniBackupFile);
			            } 
			            catch (IOException e)
			            {
			            	logger.error("Problem updating backup file", e);
			            }			            
		            }
					
		            
				}
	    		catch (Exception e)
				{
					// An InterruptedException from the sleep also lands here, so the backup copy
					// is skipped for that reload.
					logger.error("Error occured whilst validating ini file" + e);
				}
	    		
            }
            else
            {
            	logger.error("Unable to get event generator data model () OR " + 
            			"pcbe settings data model " + "()");
            }
        }
    }
}
