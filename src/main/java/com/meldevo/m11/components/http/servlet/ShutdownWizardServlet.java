/*
 * Routes the shutdown setup wizard. A GET carrying a page parameter is forwarded to one of five
 * configuration pages in wizard mode; any other GET shows the wizard's own JSP, and a POST
 * redirects to the first step. Before routing, it marks the request with the simple-signalling
 * flag and sends it to the error page if UPS communication is down. Page numbers are remapped for
 * Back-UPS units, or when outlet setup is unsupported, so that steps those units cannot use land
 * on shutdown settings instead.
 */
package com.meldevo.m11.components.http.servlet;

import com.meldevo.datamodel.DataModelRegistry;
import com.meldevo.datamodel.IOutletSystem;
import com.meldevo.datamodel.IUPSCapabilities;
import com.meldevo.datamodel.IUPSStatus;
import com.meldevo.m11.components.http.servlet.helper.FormPage;

import java.io.IOException;
import java.util.Hashtable;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ShutdownWizardServlet extends PCBEServlet {

    private static final String PARAM_PAGE = "page";
    /**
     * Page values are matched as exact strings, so input such as "01" or " 1" matches no case and
     * falls through to the wizard landing page.
     */
    private static final String PARAM_VALUE_PREFERENCES = "0";
    private static final String PARAM_VALUE_OUTLET_SETUP = "1";
    private static final String PARAM_VALUE_SHUTDOWN_SETTINGS = "2";
    private static final String PARAM_VALUE_OUTLET_CFG = "3";
    private static final String PARAM_VALUE_SCHEDULED_SHUTDOWN = "4";
    /**
     * Appended to every forward target so the destination page renders in wizard mode.
     */
    private static final String PARAM_WIZARD = "?wizard=true";
    private static final String FORM_NAME = "shutdownwizardform";
    private static final String ATTR_IS_SIMPLE_SIGNALING = "isSimpleSignaling";
    private static final String ATTR_PAGE_NUM = "pageNum";

    public ShutdownWizardServlet() {
        super();
        this.setHelpPageURL("/contexthelp?index.html#context/PCSS/Shutdown_InitialSetup");
    }

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp, Hashtable<String, String[]> parameters, LocaleData localeData)
            throws ServletException, IOException {

        boolean requestForwardedToPage = false;
        // Unlike the other models, the outlet system is read from the servlet context attribute
        // "outletSystem" rather than from DataModelRegistry.
        IOutletSystem outletSystem = (IOutletSystem) getServletContext().getAttribute("outletSystem");
        assert(outletSystem != null);
        IUPSStatus ups = (IUPSStatus) DataModelRegistry.getDataModel(IUPSStatus.class);
        assert(ups != null);
        IUPSCapabilities capabilities = (IUPSCapabilities) DataModelRegistry.getDataModel(IUPSCapabilities.class);
        assert(capabilities != null);
        // Set before the communication check, so the error page also receives the flag.
        req.setAttribute(ATTR_IS_SIMPLE_SIGNALING, capabilities.isSimpleSignalling());

        if (!ups.isCommunicationEstablished())  {
            req.setAttribute("commslost", true);
            req.getRequestDispatcher("/error").forward(req, resp);
        } else {
            String[] page = parameters.get(PARAM_PAGE);
            if (page != null) {
                // Only the first value is used when the page parameter is repeated.
                String pageNumber=page[0];
                /*For a Back-UPS, or when outlet setup is not supported, skip the outlet setup page;
                 * for a Back-UPS also skip the outlet configuration and scheduled shutdown pages*/
                if (pageNumber.equals(PARAM_VALUE_OUTLET_SETUP) && (capabilities.isBackUPS() || !outletSystem.isOutletSetupSupported())) {
                    // Example: page=1 on a Back-UPS, or on a unit without outlet setup support, is
                    // routed to page 2.
                    pageNumber = PARAM_VALUE_SHUTDOWN_SETTINGS;
                }
                else if (capabilities.isBackUPS() && (pageNumber.equals(PARAM_VALUE_OUTLET_CFG) || pageNumber.equals(PARAM_VALUE_SCHEDULED_SHUTDOWN))){
                    // Pages 3 and 4 are redirected only for Back-UPS units; other units reach them
                    // even when outlet setup is unsupported.
                    pageNumber = PARAM_VALUE_SHUTDOWN_SETTINGS;
                }

                // The remapped number, not the requested one, is what gets reported and stored in
                // the request attributes.
                this.handleCountlyGET(req, "/config#" + pageNumber);
                req.setAttribute(ATTR_PAGE_NUM, pageNumber);
                req.setAttribute("pageId", req.getServletPath() + "?page=" + pageNumber);
                switch(pageNumber) {
                    case PARAM_VALUE_PREFERENCES:
                        requestForwardedToPage = true;
                        req.getRequestDispatcher("/preferences" + PARAM_WIZARD).forward(req, resp);
                        break;
                    case PARAM_VALUE_OUTLET_SETUP:
                        requestForwardedToPage = true;
                        req.getRequestDispatcher("/outletsetup" + PARAM_WIZARD).forward(req, resp);
                        break;
                    case PARAM_VALUE_SHUTDOWN_SETTINGS:
                        requestForwardedToPage = true;
                        req.getRequestDispatcher("/shutdownsettings" + PARAM_WIZARD).forward(req, resp);
                        break;
                    case PARAM_VALUE_OUTLET_CFG:
                        requestForwardedToPage = true;
                        req.getRequestDispatcher("/outletcfg" + PARAM_WIZARD).forward(req, resp);
                        break;
                    case PARAM_VALUE_SCHEDULED_SHUTDOWN:
                        requestForwardedToPage = true;
                        req.getRequestDispatcher("/scheduledshutdown" + PARAM_WIZARD).forward(req, resp);
                        break;
                }
            }
            // Reached when there is no page parameter or when its value matches none of the five
            // cases.
            if (!requestForwardedToPage) {
                FormPage myPage = new FormPage(localeData, "ShutdownWizard.TitleOfPage", FORM_NAME, FORM_NAME, "/config", "ShutdownWizard.Header");
                myPage.setBanner(getBanner(req, localeData));
                this.handleCountlyGET(req, "/config");
                req.setAttribute("localeData", localeData);
                req.setAttribute("page", myPage);
                req.setAttribute("wizard", true);
                req.setAttribute("pageAfterWizard", getPageAfterWizard());
                req.setAttribute("pageId", req.getServletPath());
                req.getRequestDispatcher("/jsp/shutdownwizard.jsp").forward(req, resp);
            }
        }
    }

    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse resp, Hashtable<String, String[]> parameters, LocaleData localeData)
            throws ServletException, IOException {

        // POST ignores every submitted parameter and always restarts the wizard at the preferences
        // step.
        resp.sendRedirect(resp.encodeRedirectURL(getRedirectContextPath() + "/config?page=" + PARAM_VALUE_PREFERENCES));
    }
}
