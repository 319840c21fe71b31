/*
 * Clears a client's failed-login count or stale logged-in state on each request, and picks a
 * landing page for targets ending in a slash. handle first calls resetLockout, which reads
 * M11UserInformation and, through hasActiveLoginSession, the Jetty SessionHandler passed to the
 * constructor. It then reads the registry's settings, UPS status, capability, outlet and battery
 * models to redirect to the shutdown wizard, the preferences page or battery management, or to
 * send no redirect. A request that is not redirected is left unhandled so Jetty can pass it on.
 */
package com.meldevo.m11.components.http;

import com.meldevo.datamodel.DataModelException;
import com.meldevo.datamodel.DataModelRegistry;
import com.meldevo.datamodel.IBatterySystem;
import com.meldevo.datamodel.IOutletSystem;
import com.meldevo.datamodel.IPCBESettings;
import com.meldevo.datamodel.IUPSCapabilities;
import com.meldevo.datamodel.IUPSStatus;
import com.meldevo.m11.components.MicroLinkPowerSource.DataModels.M11UserInformation;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.handler.AbstractHandler;
import org.eclipse.jetty.server.session.SessionHandler;

/**
 * Jetty handler that resets login lockouts and redirects the root path to the appropriate landing page.
 */
public class APCAbstractHandler extends AbstractHandler 
{
    private static Logger logger = LogManager.getLogger(APCAbstractHandler.class);

    /**
     * Read only by hasActiveLoginSession, and only when an active session id is recorded.
     */
    private SessionHandler sessionHandler = null;

    public APCAbstractHandler(SessionHandler sessionHandler)
    {
        this.sessionHandler = sessionHandler;
    }

    @Override
    public void handle( String target,
                        Request baseRequest,
                        HttpServletRequest servletRequest,
                        HttpServletResponse response) throws IOException, ServletException
    {
        IUPSStatus upsStatus = (IUPSStatus) DataModelRegistry.getDataModel(IUPSStatus.class);
        assert(upsStatus != null);

        // Runs for every target and before any redirect, so a root visit that is then redirected
        // still counts toward a lockout reset.
        resetLockout(target, servletRequest);

        // endsWith("/") matches the root and any other target ending in a slash; all other targets
        // get only the lockout check.
        if (target.endsWith("/"))
        {
            boolean bShowWizard=false;
    
            // bShowPreferences is true when the CEIP page is still due, or when auto update is
            // supported but not configured: CEIP false, supported true, configured false gives
            // !(true && (false || false)), which is true.
            IPCBESettings pcbeSettings = (IPCBESettings) DataModelRegistry.getDataModel(IPCBESettings.class);
            assert(pcbeSettings != null);
    
            // True while CEIP or auto update consent is still pending
            boolean bShowPreferences =  !(!pcbeSettings.isShowCEIPPage() && 
                                        (!pcbeSettings.isAutoUpdateSupported() || pcbeSettings.isAutoUpdateConfigured()));
    
            // Without UPS communication, the wizard and battery checks are skipped and only
            // pending consent can cause a redirect.
            if(upsStatus.isCommunicationEstablished())
            {
                IOutletSystem outletSystem = (IOutletSystem) DataModelRegistry.getDataModel(IOutletSystem.class);
                assert(outletSystem != null);
    
                IBatterySystem batterySystem = (IBatterySystem) DataModelRegistry.getDataModel(IBatterySystem.class);
                assert(batterySystem != null);
                
                IUPSCapabilities upsCapabilities = (IUPSCapabilities) DataModelRegistry.getDataModel(IUPSCapabilities.class);
                assert(upsCapabilities != null);
        
                // The order sets precedence. Simple signalling keeps the wizard off, but if
                // consent is also pending, the later bShowPreferences branch still redirects to
                // preferences.
                if (upsCapabilities.isSimpleSignalling()) 
                {
                    bShowWizard = false;
                }
                else if(bShowPreferences)
                {
                    logger.info("CEIP or auto update consent not set: displaying Shutdown Setup Welcome page");
                    bShowWizard = true;
                }
                else if((outletSystem != null) && !outletSystem.getOutletsHaveBeenConfigured())
                {
                    logger.info("PCBE Outlet not confirmed: displaying Shutdown Setup Welcome page");
                    bShowWizard = true;
                }
                else if(pcbeSettings.isShowShutdownWizard())
                {
                    logger.info("First time startup: displaying Shutdown Setup Welcome page");
                    bShowWizard = true;
                }
    
                // setShowShutdownWizard is called on the settings model before the redirect.
                // setHandled(true) then ends Jetty's handling of this request.
                if(bShowWizard)
                {
                    pcbeSettings.setShowShutdownWizard();
                                      
                    response.sendRedirect(response.encodeRedirectURL(ServerConfig.kShutdownWizardPath));
                    baseRequest.setHandled(true);
                }
                else if(bShowPreferences)
                {
                    logger.info("CEIP or auto update consent not set: displaying Preferences page");
                    response.sendRedirect(response.encodeRedirectURL(ServerConfig.kPreferencesPath));
                    baseRequest.setHandled(true);
                }
                else
                {
                    // Reached only when neither the wizard nor preferences applies. If replacement
                    // is not required, or the check throws DataModelException, no redirect is sent
                    // and the request stays unhandled.
                    try
                    {
                        if (batterySystem.isBatteryReplacementRequired()) 
                        {
                            response.sendRedirect(response.encodeRedirectURL(ServerConfig.kBatteryManagementPath));
                            baseRequest.setHandled(true);
                        }
                    }
                    catch (DataModelException e)
                    {
                        logger.error("Problem detecting if battery needs replacement, NOT setting landing screen to battery management: " + e);
                    }
                }
            }
            else 
            {
                if(bShowPreferences)
                {
                    logger.info("CEIP or auto update consent not set: displaying Preferences page");
                    response.sendRedirect(response.encodeRedirectURL(ServerConfig.kPreferencesPath));
                    baseRequest.setHandled(true);
                }
            }
        }
    }

    /**
     * The two branches are exclusive: stale logged-in state is cleared only when the client's
     * address has no failed-login count.
     */
    private void resetLockout(String target, HttpServletRequest servletRequest)
    {
        logger.trace("resetLockout(): check if any failed login attempts");

        // After a failed login, navigating to a regular page resets the lockout count
        // unless the client is already locked out.
        String remoteAddress = M11UserInformation.getRemoteAddress(servletRequest);
        if (M11UserInformation.getLockOutCount(remoteAddress) > 0)
        {
            logger.debug("resetLockout(): failed login attempt detected, check if valid path for reset");
            // Matching is by suffix, so "/status" resets but "/currentstatus" and "/quickstatus"
            // do not, because the character before "status" is not a slash. "/logon" and "/logoff"
            // are not listed, so they never reset.
            if( (target.endsWith("/") || target.endsWith(ServerConfig.kStatusPath) ||
                  target.endsWith(ServerConfig.kEmailSettingsPath) || target.endsWith(ServerConfig.kDiagnosticsPath) || target.endsWith(ServerConfig.kConfigUPSPowerSettingsPath)
                  || target.endsWith(ServerConfig.kBatteryManagementPath) || target.endsWith(ServerConfig.kScheduledShutdownPath) || target.endsWith(ServerConfig.kEventLogViewerPath) || target.endsWith(ServerConfig.kEventActionsCfgPath) 
                  || target.endsWith(ServerConfig.kSNMPSettingsPath) || target.endsWith(ServerConfig.kDataLogViewerPath)
                  || target.endsWith(ServerConfig.kShutdownSettingsPath)  || target.endsWith(ServerConfig.kShutdownNowPath) || target.endsWith(ServerConfig.kOutletSetupPath)|| target.endsWith(ServerConfig.kOutletCfgPath)  || target.endsWith(ServerConfig.kOutletCmdPath)
                  || target.endsWith(ServerConfig.kLoadShedPath) || target.endsWith(ServerConfig.kEnergyReportingPath) || target.endsWith(ServerConfig.kShutdownWizardPath)
                  || target.endsWith(ServerConfig.kDataLogUpdatePath) || target.endsWith(ServerConfig.kLogSettingsPath) || target.endsWith(ServerConfig.kPreferencesPath) 
                  ) && !M11UserInformation.isLockedOut(remoteAddress) )
            {
                logger.debug("resetLockout(): Valid reset path, resetting");
                M11UserInformation.resetLockOut(remoteAddress);
            }
        }
        else if (M11UserInformation.isLoggedIn() && !hasActiveLoginSession())
        {
            // The login session is gone; clear the stale logged-in state.
            logger.trace("resetLockout() - active login session expired; unlocking client");
            M11UserInformation.clearLoggedInState();
        }
    }

    /**
     * A null active id returns false before the SessionHandler is queried. Otherwise the result is
     * true only while the handler still finds a session with that id.
     */
    private boolean hasActiveLoginSession()
    {
        String activeSessionId = M11UserInformation.getActiveSessionId();

        return (activeSessionId != null && sessionHandler.getSession(activeSessionId) != null);
    }
}
