/*
 * Keeps one lazily created, process-wide scheduled pool of five threads and passes tasks to it
 * through static methods. Each entry point builds the pool if the shared reference is null, casts
 * it to ScheduledThreadPoolExecutor and calls log before handing the task on. log keeps per-class
 * submission counts and the peak active-thread count purely for trace output. Reset and
 * shutdownNow manage the pool's lifecycle: after shutdownNow, Reset must run before the pool
 * accepts tasks again.
 */
package com.meldevo.util.threadpool;

import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ThreadService {
    private static final int POOL_SIZE = 5;
    private static ScheduledExecutorService instance = null;
    private final static Logger logger = LogManager.getLogger(ThreadService.class);
    /**
     * Only ever grows; it is updated inside log each time a task is passed on.
     */
    private static int MaxSize = 0;	//Debug Variable, used to save the max tasks.  Can be used to detect a runaway thread creation.
    /**
     * Keyed by the task's class name. Reset does not clear it, so counts persist across pools.
     */
    private static HashMap<String,Integer> map = new HashMap<String,Integer>();
	
	public static synchronized Future<?> submit(Runnable task){
		if(instance == null){
			instance = Executors.newScheduledThreadPool(POOL_SIZE);
		} 
		// The cast holds because Executors.newScheduledThreadPool returns a
		// ScheduledThreadPoolExecutor, whose task counters are used for logging.
		ScheduledThreadPoolExecutor pool = (ScheduledThreadPoolExecutor)instance;
		
		// Must follow pool creation, because log casts the shared instance and reads its counters.
		log(task);
		
		logger.trace("Scheduled:" + pool.getTaskCount() + " Complete:" + pool.getCompletedTaskCount());
	    return pool.submit(task);
	}
	
	public static ScheduledFuture<?> scheduleAtFixedRate (Runnable task, long initialDelay, long delay, TimeUnit unit) {
		if(instance == null){
			instance = Executors.newScheduledThreadPool(POOL_SIZE);
		} 
		ScheduledThreadPoolExecutor pool = (ScheduledThreadPoolExecutor)instance;
		log(task);
		
	    return pool.scheduleAtFixedRate (task, initialDelay, delay, unit);
	}	

	/**
	 * The int delays are widened to long for the executor call.
	 */
	public static ScheduledFuture<?> scheduleWithFixedDelay (Runnable task, int initialDelay, int delay, TimeUnit unit) {
		if(instance == null){
			instance = Executors.newScheduledThreadPool(POOL_SIZE);
		} 
		ScheduledThreadPoolExecutor pool = (ScheduledThreadPoolExecutor)instance;
		log(task);
		
	    return pool.scheduleWithFixedDelay (task, initialDelay, delay, unit);
	}	

	public static ScheduledFuture<?> schedule (Runnable task, long delay, TimeUnit unit) {
		if(instance == null){
			instance = Executors.newScheduledThreadPool(POOL_SIZE);
		} 
		ScheduledThreadPoolExecutor pool = (ScheduledThreadPoolExecutor)instance;
		log(task);
		
	    return pool.schedule (task, delay, unit) ;
	}	

	public static void execute(Runnable task){
		if(instance == null){
			instance = Executors.newScheduledThreadPool(POOL_SIZE);
		} 
		ScheduledThreadPoolExecutor pool = (ScheduledThreadPoolExecutor)instance;
		log(task);
		
		pool.execute(task);
	}
	
	/**
	 * Resets the threadpool to Null.  This will create a new threadpool the next time its used.
	 * 
	 * Used this method to recover from threadpool being shutdown. 
	 */
	public static void Reset()
	{
		if(instance != null)
		{
			// The old pool is dropped without being shut down, so its threads keep running already
			// queued tasks.
			instance = null;
		}
	}
	
	private static synchronized void log(Runnable task)
	{
	    Integer tmp; 
	    
	    tmp = map.get(task.getClass().getName());
	    // Example: the first task of a class stores 1, and a second task of that class stores 2.
	    if (tmp == null)
	    {
	    	tmp = 1;
	    }
	    else
	    {
	    	tmp = tmp + 1;
	    }
	    
	    map.put(task.getClass().getName(),tmp);
		
		ScheduledThreadPoolExecutor pool = (ScheduledThreadPoolExecutor)instance;
		logger.trace("==============================");
		logger.trace("Total Tasks Scheduled:" + pool.getTaskCount());
		logger.trace("Total Tasks Complete:" + pool.getCompletedTaskCount());
		logger.trace("Total Tasks Active:" + pool.getActiveCount());
		if(pool.getActiveCount()>MaxSize)
		{
			MaxSize = pool.getActiveCount();
		}
		logger.trace("Maximum:" + MaxSize);
		logger.trace("------------------------------");
	    for (String key : map.keySet()) 
	    {
	    	logger.trace(key+":"+map.get(key));
        }
		logger.trace("------------------------------");
	}
	
	/**
	 * Shuts down the core pool.  If the threadpool reset was call, a new threadpool will automatically be instantiated.
	 * Any currently active threads will be immediately stopped.
	 */
	public static void shutdownNow()
	{
		logger.info("Shutting down ThreadService");
		if(instance == null)
		{
			// Creates a pool only to shut it down, so instance is never null afterwards and later
			// submissions are rejected until Reset.
			instance = Executors.newScheduledThreadPool(POOL_SIZE);
		} 
		ScheduledThreadPoolExecutor pool = (ScheduledThreadPoolExecutor)instance;
		pool.shutdownNow();
	}	
}
