/*
 * Forwards errors of page requests to the error page and leaves REST and AJAX errors alone. It
 * sets Cache-Control when the inherited getCacheControl returns a value. For page requests it
 * picks a query flag from the exception cause's message and always marks the request handled. If
 * the forward throws a ServletException before the response is committed, Jetty's own error
 * rendering is used instead.
 */
package com.meldevo.m11.components.http;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jetty.http.HttpHeader;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.handler.ErrorHandler;

/**
 * Error handler that forwards errors of UI pages to the error page.
 * Errors of REST and AJAX requests are not handled.
 **/
public class APCErrorHandler extends ErrorHandler 
{
    private static Logger logger = LogManager.getLogger(APCErrorHandler.class);

    private static final String REST_CONTEXT_PATH="/REST/";

    @Override
    public void handle( String target,                // target of request, may be path or resource (since no context)
            Request baseRequest,            // Jetty specific request
            HttpServletRequest servletRequest,        // http request
            HttpServletResponse response)            // http response
                    throws IOException, ServletException
    {
        String cacheControl = getCacheControl();
        if (cacheControl != null)
        {
            response.setHeader(HttpHeader.CACHE_CONTROL.asString(), cacheControl);
        }

        // When the container set no error message, the reason phrase of the Jetty response is used
        // instead.
        String message = (String)servletRequest.getAttribute(RequestDispatcher.ERROR_MESSAGE);
        if(message == null)
        {
            message = baseRequest.getResponse().getReason();
        }

        logger.info("handle - {} request returns error {} - {}", baseRequest.getOriginalURI(), response.getStatus(), message);

        // Both tests use the original URI, not target, so they see the path as the client sent it.
        if (!(isRESTURL(baseRequest.getOriginalURI())) && !(isAjaxURL(baseRequest.getOriginalURI())))
        {
            try
            {
                // getSession() creates a session if none exists, so an error on a first request
                // still gets one.
                ServletContext servletContext= servletRequest.getSession().getServletContext();

                Throwable exception = (Throwable) servletRequest.getAttribute("javax.servlet.error.exception");
                // Only the cause's message is compared, and by exact text. An exception without a
                // cause, or with any other message, takes the generic branch.
                if((null != exception) && (null != exception.getCause()) && (("End Date can not be before Start Date.").equals(exception.getCause().getMessage())))
                {
                    logger.info("handle - forward to {}?endDateStartDateException=errorOccurred", ServerConfig.kErrorPath);
                    servletContext.getRequestDispatcher(ServerConfig.kErrorPath + "?endDateStartDateException=errorOccurred").forward(servletRequest, response);
                }
                else if((null != exception) && (null != exception.getCause()) && (("Server-PCBE Installation Date Error.").equals(exception.getCause().getMessage())))
                {
                    logger.info("handle - forward to {}?sytemPcbeInstallDateException=errorOccurred", ServerConfig.kErrorPath);
                    servletContext.getRequestDispatcher(ServerConfig.kErrorPath + "?sytemPcbeInstallDateException=errorOccurred").forward(servletRequest, response);
                }
                else
                {
                    logger.info("handle - forward to error page");
                    // The error servlet receives status, message and original URI as request
                    // attributes "code", "message" and "uri".
                    servletRequest.setAttribute("code", Integer.valueOf(response.getStatus()));
                    servletRequest.setAttribute("message", message);
                    servletRequest.setAttribute("uri", baseRequest.getOriginalURI());
                    servletContext.getRequestDispatcher(ServerConfig.kErrorPath).forward(servletRequest, response);
                }
            }
            catch(ServletException e)
            {
                logger.error("handle - exception: {}", e.getMessage());

                // A committed response cannot take other error output, so the handler returns; the
                // finally block still marks the request handled.
                if (response.isCommitted())
                {
                    return;
                }

                super.handle(target, baseRequest, servletRequest, response);
                return;
            }
            finally
            {
                // Runs on every exit from the try, including the returns in the catch and an
                // IOException thrown by forward.
                baseRequest.setHandled(true);
            }
        }
        else
        {
            logger.info("handle - not handling error for REST or AJAX request");
        }
    }
    
    private boolean isRESTURL(String uri)
    {
        return uri.startsWith(APCErrorHandler.REST_CONTEXT_PATH);
    }

    private boolean isAjaxURL(String uri)
    {
        return uri.startsWith("/ajax") || uri.startsWith(ServerConfig.kToggleAudibleAlarmPath) || uri.startsWith(ServerConfig.kUpdateLocale) || uri.startsWith(ServerConfig.kUpdatePCBEDesc);
    }
}
