/*
 * Records whether an embedded Jetty server is running by reacting to its lifecycle callbacks and
 * exposes the result through isStarted. Only the started and stopped callbacks change the flag;
 * the others just log.
 */
package com.meldevo.components.listener;

import com.meldevo.datamodel.IWebServerLifeCycleListener;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jetty.util.component.LifeCycle;

/**
 * Lifecycle listener for jetty web server component that implements the
 * <code>IWebServerLifecycleListener</code> interface.
 */
public class JettyWebServerLifeCycleListener implements IWebServerLifeCycleListener, LifeCycle.Listener
{
    private static final Logger theLogger = LogManager
            .getLogger(JettyWebServerLifeCycleListener.class);

    private boolean isStarted = false;

    public void lifeCycleFailure(LifeCycle arg0, Throwable arg1)
    {
        // A failure only logs, so the flag keeps its previous value until a stopped callback
        // arrives.
        theLogger.error("jetty lifecycle failed");
    }

    public void lifeCycleStarted(LifeCycle arg0)
    {
        theLogger.debug("jetty lifecycle started");
        isStarted = true;
    }

    public void lifeCycleStarting(LifeCycle arg0)
    {
        theLogger.debug("jetty lifecycle starting");
    }

    public void lifeCycleStopped(LifeCycle arg0)
    {
        theLogger.debug("jetty lifecycle stopped");
        isStarted = false;
    }

    public void lifeCycleStopping(LifeCycle arg0)
    {
        theLogger.debug("jetty lifecycle stopping");
    }

    public boolean isStarted()
    {
        return isStarted;
    }
}
