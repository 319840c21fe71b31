/*
 * Clears the shared logged-in state in M11UserInformation when a session ends and either the user
 * is anonymous or that session was the recorded active login. In that case it also ends the
 * analytics page-view session if CEIP is enabled. For non-anonymous users it logs a
 * user-logged-off event through the registry's event generator. Session creation is only logged.
 */
package com.meldevo.m11.components.http;

import com.meldevo.datamodel.DataModelRegistry;
import com.meldevo.datamodel.IEventGenerator;
import com.meldevo.datamodel.IPCBESettings;
import com.meldevo.m11.components.MicroLinkPowerSource.DataModels.M11UserInformation;
import com.meldevo.util.analytics.AnalyticsService;

import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PCSSHttpSessionListener implements HttpSessionListener
{
    private static Logger logger = LogManager.getLogger(PCSSHttpSessionListener.class);
         
    /**
     * Looked up lazily on the first qualifying logout and then kept. While the registry returns
     * null, the field stays null and the lookup is retried on the next logout.
     */
    private IEventGenerator theEventGenerator;
               
    public PCSSHttpSessionListener()
    {
        logger.debug("constructor");
    }
            
    @Override
    public void sessionCreated(HttpSessionEvent event)
    {
        logger.debug("sessionCreated");
    }

    @Override
    public void sessionDestroyed(HttpSessionEvent event) 
    {
        logger.debug("sessionDestroyed");

        IPCBESettings dataModel = (IPCBESettings) DataModelRegistry.getDataModel(IPCBESettings.class);
        // With no settings model the user counts as non-anonymous, so only the active login
        // session's end clears state.
        boolean isAnonymousUser=(null != dataModel) ? dataModel.isAnonymousUser() : false;

        // An anonymous user's session end, or the end of the active login session, clears the logged in state.
        if (isAnonymousUser || event.getSession().getId().equals(M11UserInformation.getActiveSessionId())) 
        {
            logger.info("sessionDestroyed - clearing logged in state from M11UserInformation");
            M11UserInformation.clearLoggedInState();
            
            if(null != dataModel)
            {
                if (dataModel.isCEIPEnabled())
                {
                    AnalyticsService.getInstance().endPageViewSession();
                }
            }
            
            // Anonymous sessions never produce a logoff event.
            if (!isAnonymousUser)
            {
                if(theEventGenerator == null)
                {
                    // Resolve the event generator data model on first use.
                    theEventGenerator = (IEventGenerator) DataModelRegistry.getDataModel( IEventGenerator.class );
                    
                    if (theEventGenerator == null)
                    {
                        logger.error("Cannot retrieve EventGenerator Data Model from DataModelRegistry!");
                    }
                }
                
                if(theEventGenerator != null)
                {
                    theEventGenerator.logUserLoggedOff();
                }
            }
        }
    }
}
