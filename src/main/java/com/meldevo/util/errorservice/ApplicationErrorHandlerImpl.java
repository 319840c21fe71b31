package com.meldevo.util.errorservice;

import com.meldevo.datamodel.DataModelRegistry;
import com.meldevo.datamodel.IEventGenerator;
import com.meldevo.datamodel.IPCBESettings;
import com.meldevo.m11.arch.datasource.IDataConsumer;
import com.meldevo.m11.arch.datasource.IDataSource;
import com.meldevo.util.configservice.ConfigurationService;
import com.meldevo.util.configservice.ConversionException;
import com.meldevo.util.configservice.configurationmanagers.ConfigurationManager;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Queues error reports and writes them into the Errors section from run(). Batches are written
 * every two seconds, and only while the handler is not paused.
 */
public class ApplicationErrorHandlerImpl implements ApplicationErrorHandler,Runnable,IDataConsumer{
	private final static Logger logger = LogManager.getLogger(ApplicationErrorHandlerImpl.class);

	private IDataSource m11DataSource;
	private BlockingQueue<ErrorData> queue;
	private boolean stopped = false;
	private boolean suspended = false;
	//This is only used internally for queue events
	private class ErrorData{
		private String section;
		private String key;
		private String message;
		
		public ErrorData(String section, String key, String message){
			this.section = section;
			this.key = key;
			this.message = message;
		}
		
		public String getSection(){
			return section;
		}
		
		public String getKey(){
			return key;
		}
		
		public String getMessage(){			
			return message;
		}
		
		//Deliberatley overriding to provide better logging data
		public String toString(){			
			return message;
		}
	}
	
	public ApplicationErrorHandlerImpl(){
		logger.traceEntry();

		//Create a blocking queue for the error events
		queue = new LinkedBlockingQueue<ErrorData>();		
	}

	@Override
	public synchronized void setPaused(boolean paused) {
		logger.debug("Setting application Error handler paused to: " + paused);
		// notifyAll wakes any thread blocked in waitOnReady so it rechecks the pause flag.
		this.paused = paused;
		this.notifyAll();
	}

	@Override
	public synchronized void stop() {
		setStopped(true);
	}
	
	@Override
	public synchronized void waitOnReady(){
		// Blocks while paused unless stopped. An interrupt is logged and the wait resumes, so an
		// interrupt alone never ends it.
		while (isPaused() && !isStopped()){
			try{
				logger.debug("application Error handler waiting");
				logger.debug("Paused: " + paused);

				wait();
			}catch(InterruptedException e){
				logger.error("application error handler interrupted.  Checking conditions again.");
			}
		}
		logger.debug("Conditions are good, Proceed to process application errors.");		
	}
	
	/**
	 * Starts paused, so nothing is written until setPaused(false).
	 */
	private boolean paused = true;
	
	@Override
	public void run() {	
		logger.traceEntry();
		while(!isStopped()){
			waitOnReady();
			//We will check every two seconds for new events
			try {
				ArrayList<ErrorData> list = new ArrayList<ErrorData>();
				//adds */draines all new confiuration events to a list to loop through 
				queue.drainTo(list);
				logger.debug("Got error event objects: " + list);
				
				//Make sure the list has something in it before proceeding
				if(list.size() > 0){
					//Pull configuration manager on every loop since reset up initial connection
					//we need to wait until after the initial configuration file has been read in successfully
					ConfigurationManager configurationManager =  ConfigurationService.getInstance().getConfigurationManager();

					for(ErrorData o : list){						
						//Only update config manager if the value in the config file is different
						logger.debug("Writing error to ini file: " + o);
						// If the trimmed text equals the current value, it is skipped. Different
						// text is appended with addProperty, so one key can collect several
						// messages. If the value cannot be read, it is overwritten instead.
						if(configurationManager.containsKey(o.getSection(), o.getKey())){
							String currentValue = null;
							try{
								currentValue = configurationManager.getString(o.getSection(), o.getKey());
							}catch(ConversionException e){
								//Not the right formatting, just do a putsantly that should set the value
								logger.error("Failed to convert value from ini file, setting as new property instead");
								configurationManager.setProperty(o.getSection(), o.getKey(), o.getMessage());								
							}
							if(currentValue != null && !o.getMessage().trim().equals(currentValue.trim())){
								logger.debug("Adding property value to key already in ini file: " + o.getMessage());	
								//Append preceding value with only the given property value prefaced
								configurationManager.addProperty(o.getSection(), o.getKey(), o.getMessage());
							}
						}else{
							logger.debug("Setting new property in ini file: " + o.getMessage());
							configurationManager.setProperty(o.getSection(), o.getKey(), o.getMessage());
						}						
					}
					//Should only reset the m11 if we make changes
					IEventGenerator dataModel = DataModelRegistry.getDataModel(IEventGenerator.class);
					// assert only acts with -ea. Without the data model, the notice is skipped and
					// tried again after the next non-empty batch.
					assert(dataModel != null);
					if(dataModel == null){
						logger.info("Cannot retrieve Event Generator data model, will retry on each queue clearance");
					}else{
						dataModel.configFileInvalid();
					}
				}
				// Sleeps two seconds after every pass. After stop, the loop can therefore take up
				// to about two seconds to end. An interrupt is only logged.
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				logger.error(e);
			}
		}
	}
	
	public synchronized void setDataSource(IDataSource d) {
		logger.debug("Setting data source on Configuration Service.");
		if(d != null){
			this.m11DataSource = d;
			this.notifyAll();
		}
	}
	
	public synchronized IDataSource getDataSource(){
		return m11DataSource;
	}

	@Override
	public synchronized void clearLog() {
		logger.debug("Clearing the application log");
		queue.clear();
	}
	
	/**
	 * @return True if the queue is empty false otherwise
	 */
	public synchronized boolean isLogEmpty(){
		logger.debug("application Errors Pending log is empty: " + queue.isEmpty());
		return queue.isEmpty();		
	}
	
	public synchronized boolean isPaused(){
		logger.debug("application errors pending processor is paused: " + paused);		
		return paused;		
	}
	
	/**
	 * notify wakes a single thread waiting on this object.
	 */
	public synchronized void setStopped(boolean stopped){
		this.stopped = stopped;
		//This will force the run() loop to stop
		this.notify();
	}
	
	public synchronized boolean isStopped(){
		return stopped;
	}
	
	/**
	 * @param params
	 * @return converted version of the input
	 * 
	 * Utility to convert Integer values passed in to formatMessage to String before formatting
	 */
	private Object[] convertValueToString(Object[] params){
		
		// Integers become Strings so MessageFormat skips number grouping. In an English locale,
		// 44444 would otherwise print as "44,444".
		Object[] convertedParameters = new Object[params.length];
		
		for(int i=0; i< params.length; i++){
			if(params[i] instanceof Integer){
				convertedParameters[i] = String.valueOf(params[i]);

			}else{
				convertedParameters[i] = params[i];
			}
		}

		return convertedParameters;
	}
	/**
	 * @param key key into resource bundle for log messages
	 * @param arguments parameters to formatted message
	 * @return formatted message
	 * 
	 * Utility to convert message with formatter using resource bundle
	 */
	public String formatMessage(String key, Object[] arguments) {
		// If the bundle, the key or the formatting fails, the caller gets the key text back.
		String formattedMessage = key;
		try{
			// Retrieve locale from data model, then use it for the bundle
			Locale locale;
			IPCBESettings dataModel = DataModelRegistry.getDataModel(IPCBESettings.class);
			// If the locale isn't set, use the current location
            locale = Locale.getDefault();
            if (dataModel != null) { 
            	locale  = dataModel.getLocale();
            }
			// To retrieve the resource bundle, we use the BUNDLE_NAME parameter
	        // NoFallbackControl prevents falling back to the files of the default locale
			ResourceBundle bundle = ResourceBundle.getBundle(BUNDLE_NAME, locale,
	                ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_PROPERTIES));
			// The pattern is the value retrieved for the provided key
			String pattern = bundle.getString(key);
			// Now we pass the new pattern to the formatter along with the arguments so it can construct the new message to show user
			if(arguments == null){
				return pattern;
			}
			
			Object[] convertedArguments = convertValueToString(arguments);

			try{
				formattedMessage = MessageFormat.format(pattern, convertedArguments);
			}catch(IllegalArgumentException e){
				logger.debug(e);
			}
		}catch(Exception e){
			logger.warn("Problem formatting message: " + e);
		}
		return formattedMessage;

	}

	public synchronized void suspend(boolean suspended) {
		logger.debug("set suspended to " + suspended);
		this.suspended =suspended;
	}
	
	/**
	 * For example, put("SNMP", "key.duplicate", ...) queues entry SNMP_key_duplicate in section
	 * Errors. A null section gives key_duplicate.
	 */
	public synchronized void put(String section, String key, Object... params){
		logger.traceEntry();
		
		//Build the key so we don't have to worry about collisions
		String keyString = key;
		if(section != null){
			keyString = section + "_" + keyString;
		}
		ErrorData data = new ErrorData("Errors", keyString.replaceAll("\\.", "_"),formatMessage(key,params));
		// The message is built and logged even while suspended. Only the queueing is skipped.
		logger.warn("Error during ini processing: " + data);
		if (suspended){
			return;
		}
		try {
			// The queue is unbounded, so put never waits for space. It throws only when the thread
			// is already interrupted. The interrupt flag is set again afterwards.
			queue.put(data);
		} catch (InterruptedException e) {
			//This should never happen, but for safety a retry mechanism will be inplace.
			logger.debug("application error handler interrupted.");
			try{
				logger.debug("offer it again");
				if(!queue.offer(data, 1, TimeUnit.SECONDS)){
					logger.error("Message not logged:"+data);
				}else{
					logger.debug("Message logged anyway");
				}
				//reset to signal an issue
				Thread.currentThread().interrupt();
			}catch(InterruptedException e2){
				Thread.currentThread().interrupt();
				logger.error("application error handler interrupted.  Message not logged:"+data);
			}
		}
	}
	
}
