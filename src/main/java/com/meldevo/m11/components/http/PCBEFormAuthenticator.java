/*
 * Extends Jetty's form log-on so that a successful log-on also records the request's session as
 * the logged-in one and raises a user log-in event. The log-on and invalid log-on paths come from
 * ServerConfig. A failed log-on returns the parent's null untouched, with nothing recorded.
 */
package com.meldevo.m11.components.http;

import com.meldevo.datamodel.DataModelRegistry;
import com.meldevo.datamodel.IEventGenerator;
import com.meldevo.m11.components.MicroLinkPowerSource.DataModels.M11UserInformation;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jetty.security.authentication.FormAuthenticator;
import org.eclipse.jetty.server.UserIdentity;

/**
 * FORM log-on (/logon, /accessdenied) that makes the new session the active login session.
 */
public class PCBEFormAuthenticator extends FormAuthenticator
{
    private static Logger logger = LogManager.getLogger(PCBEFormAuthenticator.class);

    public PCBEFormAuthenticator()
    {
        // The false dispatch flag makes Jetty redirect the client to the log-on and error pages
        // rather than forwarding to them inside the server.
        super(ServerConfig.kLoginPath, ServerConfig.kLoginInvalidPath, false);
    }

    @Override
    public UserIdentity login(String username, Object password, ServletRequest request)
    {
        UserIdentity user = super.login(username, password, request);
        if (user != null)
        {
            // getSession(true) creates a session when the request has none, so setLoggedInState
            // always gets an id.
            HttpSession session = ((HttpServletRequest) request).getSession(true);
            logger.info("login() - {} logged on from {}", username, M11UserInformation.getRemoteAddress((HttpServletRequest) request));
            M11UserInformation.setLoggedInState(session.getId());

            // The event generator may not be registered; then the log-on is only written to the
            // log.
            IEventGenerator events = (IEventGenerator) DataModelRegistry.getDataModel(IEventGenerator.class);
            if (events != null)
            {
                events.logUserLoggedIn();
            }
        }
        return user;
    }
}
