/*
 * Reads its port, secure port, console id and server name from permanent storage in init, builds
 * and starts a Jetty server from them in start, and serves the four values as a data source.
 * createServer builds a context with sessions and security for the pages listed by
 * ServerConfig.getServlets plus static files, and a REST context with BASIC authentication. Both
 * contexts share one PCBELoginService. theKeys maps each supported object id to its storage key
 * and decides which ids get and set accept, while theValues holds the current values. init must
 * run before start, because createServer reads theValues and the storage.
 */
package com.meldevo.m11.components.http;

import com.meldevo.components.listener.JettyWebServerLifeCycleListener;
import com.meldevo.datamodel.DataModelRegistry;
import com.meldevo.datamodel.IOutletSystem;
import com.meldevo.datamodel.IWebServerLifeCycleListener;
import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.component.ComponentFailureException;
import com.meldevo.m11.arch.component.ComponentID;
import com.meldevo.m11.arch.datasource.GetResult;
import com.meldevo.m11.arch.datasource.IDataSource;
import com.meldevo.m11.arch.datasource.SetResult;
import com.meldevo.m11.arch.m11component.IM11Component;
import com.meldevo.m11.arch.storage.IPermanentStorage;
import com.meldevo.m11.components.http.servlet.ShutdownNowServletREST;
import com.meldevo.m11.components.http.servlet.ViewServlet;
import com.meldevo.m11.ds.arch.interfaces.DataSource;
import com.meldevo.m11.ds.services.http.ConsoleId;
import com.meldevo.m11.ds.services.http.PortNumber;
import com.meldevo.m11.ds.services.http.SecurePortNumber;
import com.meldevo.m11.ds.services.http.ServerName;

import java.util.EnumSet;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.servlet.Servlet;
import javax.servlet.SessionTrackingMode;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jetty.security.ConstraintMapping;
import org.eclipse.jetty.security.ConstraintSecurityHandler;
import org.eclipse.jetty.security.authentication.BasicAuthenticator;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.HandlerList;
import org.eclipse.jetty.server.session.SessionHandler;
import org.eclipse.jetty.servlet.DefaultServlet;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.util.resource.Resource;
import org.eclipse.jetty.util.security.Constraint;

/**
 * The web UI: a Jetty server with the servlets of ServerConfig, FORM log-on for the secure ones, the REST context
 * and the static files. Serves ds.services.http.* (port, secure port, console id, server name) from m11.cfg
 * (WebServer.PortNumber, WebServer.ServerName, ...).
 */
public class WebServerComponent implements IM11Component, IDataSource
{
    private static Logger logger = LogManager.getLogger(WebServerComponent.class);

    public static final String kComponentName = "WebServer";
    private static final String kComponentVersion = "1.0.0";

    private static final String kPortNumberKey = "PortNumber";
    private static final String kSecurePortNumberKey = "SecurePortNumber";
    private static final String kConsoleIdKey = "ConsoleId";
    private static final String kServerNameKey = "ServerName";

    /**
     * Used when PortNumber is not stored, cannot be read, or is not a number.
     */
    private static final int kDefaultPortNumber = 8095;
    private static final String kDefaultServerName = "localhost";
    /**
     * 1200 s = 20 minutes without a request before a session expires.
     */
    private static final int kSessionTimeoutSeconds = 1200;

    /** Static files (/css, /js, index.html) on the class path. */
    private static final String kWebFolder = "/com/meldevo/m11/components/http/web";

    private IPermanentStorage thePermanentStorage;
    /**
     * Its key set is the set of supported oids; set writes under these storage keys.
     */
    private final Map<ObjectId, String> theKeys = new HashMap<ObjectId, String>();
    /**
     * Filled by init; start replaces PortNumber with the port actually bound.
     */
    private final Map<ObjectId, Object> theValues = new HashMap<ObjectId, Object>();
    private Server theServer;
    private PCBELoginService theLoginService;

    public WebServerComponent()
    {
        theKeys.put(PortNumber.kOid, kPortNumberKey);
        theKeys.put(SecurePortNumber.kOid, kSecurePortNumberKey);
        theKeys.put(ConsoleId.kOid, kConsoleIdKey);
        theKeys.put(ServerName.kOid, kServerNameKey);
    }

    @Override
    public void init(IPermanentStorage aPermanentStorage) throws ComponentFailureException
    {
        thePermanentStorage = aPermanentStorage;
        theValues.put(PortNumber.kOid, readInt(kPortNumberKey, kDefaultPortNumber));
        // Zero when no secure port is stored. The value is only served: createServer opens no
        // connector for it.
        theValues.put(SecurePortNumber.kOid, readInt(kSecurePortNumberKey, 0));
        theValues.put(ConsoleId.kOid, read(kConsoleIdKey, ""));
        theValues.put(ServerName.kOid, read(kServerNameKey, kDefaultServerName));
    }

    @Override
    public void start() throws ComponentFailureException
    {
        try
        {
            theServer = createServer();
            theServer.start();
            // createServer adds exactly one connector, so index 0 is that one. getLocalPort is
            // read after start, so with a configured port of 0 the served value becomes the port
            // the system picked.
            ServerConnector connector = (ServerConnector) theServer.getConnectors()[0];
            theValues.put(PortNumber.kOid, connector.getLocalPort());
            logger.info("start() - web server listening on {}:{}", connector.getHost(), connector.getLocalPort());
        }
        catch (Exception e)
        {
            logger.error("start() - web server did not start: {}", e.toString());
            throw new ComponentFailureException("web server did not start", e);
        }
    }

    @Override
    public void stop()
    {
        try
        {
            // The null checks let stop run when start failed before building the server.
            if (theServer != null)
            {
                theServer.stop();
            }
            if (theLoginService != null)
            {
                theLoginService.stop();
            }
        }
        catch (Exception e)
        {
            logger.error("stop() - {}", e.toString());
        }
    }

    private Server createServer()
    {
        Server server = new Server();
        ServerConnector connector = new ServerConnector(server);
        // ServerName is the host the connector binds to; with the default localhost only
        // connections from this machine reach it.
        connector.setHost((String) theValues.get(ServerName.kOid));
        // The cast holds because init stored PortNumber as an int from readInt.
        connector.setPort((Integer) theValues.get(PortNumber.kOid));
        server.addConnector(connector);

        JettyWebServerLifeCycleListener lifeCycleListener = new JettyWebServerLifeCycleListener();
        server.addLifeCycleListener(lifeCycleListener);
        // Registered so that other code can find the listener through DataModelRegistry.
        DataModelRegistry.addDataModel(IWebServerLifeCycleListener.class, lifeCycleListener);

        // Built here, so each createServer makes a new service with its own timer; stop cancels
        // only the latest one.
        theLoginService = new PCBELoginService(thePermanentStorage);

        // the pages: FORM log-on, sessions, the error page
        ServletContextHandler pages = new ServletContextHandler(ServletContextHandler.SESSIONS | ServletContextHandler.SECURITY);
        pages.setContextPath(ServerConfig.kDefaultPath);
        pages.setBaseResource(Resource.newClassPathResource(kWebFolder));
        pages.setErrorHandler(new APCErrorHandler());
        pages.setAttribute("outletSystem", DataModelRegistry.getDataModel(IOutletSystem.class));
        SessionHandler sessionHandler = pages.getSessionHandler();
        sessionHandler.addEventListener(new PCSSHttpSessionListener());
        sessionHandler.setMaxInactiveInterval(kSessionTimeoutSeconds);
        // Cookie-only tracking keeps session ids out of URLs.
        sessionHandler.setSessionTrackingModes(EnumSet.of(SessionTrackingMode.COOKIE));
        ConstraintSecurityHandler security = (ConstraintSecurityHandler) pages.getSecurityHandler();
        security.setLoginService(theLoginService);
        security.setAuthenticator(new PCBEFormAuthenticator());

        Set<String> mapped = new HashSet<String>();
        Set<String> missing = new HashSet<String>();
        Map<String, ServletHolder> holders = new HashMap<String, ServletHolder>();
        // Each row is path, servlet class name, security flag. A class listed for several paths
        // gets one cached holder, so those paths share one servlet. A class that cannot be found
        // is warned about once through missing, and all its paths are skipped.
        for (String[] row : ServerConfig.getServlets())
        {
            ServletHolder holder = holders.get(row[1]);
            if (holder == null)
            {
                try
                {
                    // If the class is not a Servlet, asSubclass throws ClassCastException, which
                    // is not caught here. It ends createServer, and start reports a
                    // ComponentFailureException.
                    holder = new ServletHolder(Class.forName(row[1]).asSubclass(Servlet.class));
                }
                catch (ClassNotFoundException e)
                {
                    if (missing.add(row[1]))
                    {
                        logger.warn("createServer() - servlet class not found, its pages are not served: {}", row[1]);
                    }
                    continue;
                }
                holders.put(row[1], holder);
            }
            pages.addServlet(holder, row[0]);
            // mapped records the served paths so that ViewServlet below does not take a log-on or
            // error path that a listed servlet already serves.
            mapped.add(row[0]);
            // Any flag other than ServerConfig.kInsecure, null included, makes the path require
            // log-on.
            if (!ServerConfig.kInsecure.equals(row[2]))
            {
                security.addConstraintMapping(userOnly(row[0]));
            }
        }

        // the views, and the log-on and error pages where no servlet serves them
        ServletHolder views = new ServletHolder(new ViewServlet());
        // One ViewServlet instance serves both views and every log-on or error path left
        // unclaimed.
        pages.addServlet(views, ViewServlet.kFormPageView);
        pages.addServlet(views, ViewServlet.kShutdownWizardView);
        for (String path : new String[] { ServerConfig.kLoginPath, ServerConfig.kLoginInvalidPath, ServerConfig.kErrorPath })
        {
            if (!mapped.contains(path))
            {
                pages.addServlet(views, path);
            }
        }

        // the root page needs a log-on; static files do not
        security.addConstraintMapping(userOnly(""));
        ServletHolder statics = new ServletHolder("default", DefaultServlet.class);
        // dirAllowed false stops the default servlet from listing folders under kWebFolder.
        statics.setInitParameter("dirAllowed", "false");
        pages.addServlet(statics, "/");

        // REST, with BASIC authentication
        ServletContextHandler rest = new ServletContextHandler(ServletContextHandler.SECURITY);
        rest.setContextPath(ServerConfig.kRESTContextPath);
        rest.setAttribute("outletSystem", DataModelRegistry.getDataModel(IOutletSystem.class));
        // Every path in the REST context goes to ShutdownNowServletREST.
        rest.addServlet(ShutdownNowServletREST.class, "/");
        ConstraintSecurityHandler restSecurity = (ConstraintSecurityHandler) rest.getSecurityHandler();
        restSecurity.setLoginService(theLoginService);
        // userOnly names FORM in its constraint, but the challenge comes from the authenticator
        // set on the security handler, BASIC here.
        restSecurity.setAuthenticator(new BasicAuthenticator());
        restSecurity.addConstraintMapping(userOnly("/*"));

        // HandlerList tries handlers in order until one marks the request handled: REST first,
        // then APCAbstractHandler with the pages' session handler, then the pages.
        server.setHandler(new HandlerList(rest, new APCAbstractHandler(sessionHandler), pages));
        return server;
    }

    private static ConstraintMapping userOnly(String pathSpec)
    {
        // Requires authentication and the role kDefaultRole, the single role PCBELoginService
        // grants.
        Constraint constraint = new Constraint(Constraint.__FORM_AUTH, ServerConfig.kDefaultRole);
        constraint.setAuthenticate(true);
        ConstraintMapping mapping = new ConstraintMapping();
        mapping.setPathSpec(pathSpec);
        mapping.setConstraint(constraint);
        return mapping;
    }

    /**
     * A missing value or any storage exception gives the default, so a failed read never makes
     * init fail.
     */
    private Object read(String key, Object defaultValue)
    {
        try
        {
            Object value = thePermanentStorage.readData(getComponentID(), key);
            return (value != null) ? value : defaultValue;
        }
        catch (Exception e)
        {
            return defaultValue;
        }
    }

    private int readInt(String key, int defaultValue)
    {
        try
        {
            // The stored value may be any object; it is turned into text and trimmed, so " 8080 "
            // gives 8080. When nothing is stored, the int default passes through unchanged.
            return Integer.parseInt(String.valueOf(read(key, defaultValue)).trim());
        }
        catch (NumberFormatException e)
        {
            logger.error("init() - {}.{} is not a number, using {}", kComponentName, key, defaultValue);
            return defaultValue;
        }
    }

    @Override
    public Object getInterface(ObjectId anInterfaceID) throws InvalidObjectIdException
    {
        // Only the DataSource interface is offered; any other id throws.
        if (anInterfaceID.equals(DataSource.kOid))
        {
            return this;
        }
        throw new InvalidObjectIdException("Interface Not Supported");
    }

    @Override
    public String getComponentName()
    {
        return kComponentName;
    }

    @Override
    public String getComponentVersion()
    {
        return kComponentVersion;
    }

    @Override
    public ComponentID getComponentID()
    {
        return new ComponentID(kComponentName);
    }

    @Override
    public GetResult get(ObjectId inOid) throws InvalidObjectIdException
    {
        // theKeys decides which ids are supported. init stores a non-null value for all four, but
        // before init get returns a null value.
        if (!theKeys.containsKey(inOid))
        {
            throw new InvalidObjectIdException("Unsupported Oid: " + inOid);
        }
        GetResult result = new GetResult();
        result.setValue(theValues.get(inOid));
        return result;
    }

    @Override
    public GetResult get(ObjectId inOid, int inGetType) throws InvalidObjectIdException
    {
        // The get type is ignored.
        return get(inOid);
    }

    @Override
    public GetResult get(ObjectId inOid, Object inObject) throws InvalidObjectIdException
    {
        // The extra argument is ignored.
        return get(inOid);
    }

    /** Stores a new setting in m11.cfg; it is used from the next start. */
    @Override
    public SetResult set(ObjectId inOid, Object inValue) throws InvalidObjectIdException
    {
        if (!theKeys.containsKey(inOid))
        {
            throw new InvalidObjectIdException("Unsupported Oid: " + inOid);
        }
        SetResult result = new SetResult();
        try
        {
            // Only storage is written. theValues and the running server keep the old value until
            // the next init and start.
            thePermanentStorage.writeData(getComponentID(), theKeys.get(inOid), inValue);
            result.setSuccessful(true, inValue);
        }
        catch (Exception e)
        {
            // When writeData throws, setSuccessful is never called and the error is only logged.
            logger.error("set() - {} not stored: {}", theKeys.get(inOid), e.toString());
        }
        return result;
    }

    @Override
    public Enumeration getSupportedOids()
    {
        // The Vector copies the key set, so later map changes do not affect the enumeration.
        return new Vector<ObjectId>(theKeys.keySet()).elements();
    }
}
