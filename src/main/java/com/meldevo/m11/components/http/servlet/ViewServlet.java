/*
 * Renders the web UI's views directly as HTML, choosing by the servlet path the request arrived
 * on. The form and wizard views read the FormPage stored in the "page" request attribute, plus the
 * form token and the after-wizard link; without a page they fall back to the error view. The
 * log-on views print a j_username/j_password form and, on the invalid path, a lockout or invalid
 * message. Every other path prints an error text taken from request attributes, parameters or the
 * container's error attributes.
 */
package com.meldevo.m11.components.http.servlet;

import com.meldevo.m11.components.MicroLinkPowerSource.DataModels.M11UserInformation;
import com.meldevo.m11.components.http.ServerConfig;
import com.meldevo.m11.components.http.servlet.helper.Button;
import com.meldevo.m11.components.http.servlet.helper.CheckBoxValue;
import com.meldevo.m11.components.http.servlet.helper.Dialog;
import com.meldevo.m11.components.http.servlet.helper.FormPage;
import com.meldevo.m11.components.http.servlet.helper.InputValue;
import com.meldevo.m11.components.http.servlet.helper.LabelValuePair;
import com.meldevo.m11.components.http.servlet.helper.SelectOption;
import com.meldevo.m11.components.http.servlet.helper.SelectValue;
import com.meldevo.m11.components.http.servlet.helper.StringValue;
import com.meldevo.m11.components.http.servlet.helper.Value;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;
import java.util.Map;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The views the servlets and the login forward to, written as HTML: the form page (/jsp/formpage.jsp), the
 * shutdown wizard page (/jsp/shutdownwizard.jsp), the log-on form (/logon, /accessdenied) and the error page (/error).
 */
public class ViewServlet extends HttpServlet
{
    /**
     * These are compared against the servlet path in service. Both views need a FormPage in the
     * "page" request attribute.
     */
    public static final String kFormPageView = "/jsp/formpage.jsp";
    public static final String kShutdownWizardView = "/jsp/shutdownwizard.jsp";

    @Override
    protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
    {
        String view = request.getServletPath();
        // Both FormPage views dereference page, so a request that reaches them without one is
        // shown as the error page instead.
        if (request.getAttribute("page") == null && (kFormPageView.equals(view) || kShutdownWizardView.equals(view)))
        {
            view = ServerConfig.kErrorPath;
        }
        // A LocaleData left on the request is reused; otherwise one is built from the request's
        // locale.
        LocaleData localeData = (LocaleData) request.getAttribute("localeData");
        if (localeData == null)
        {
            localeData = new LocaleData(request.getLocale());
        }
        response.setContentType("text/html;charset=UTF-8");
        // no-store keeps pages that carry form tokens and settings out of browser caches.
        response.setHeader("Cache-Control", "no-store");
        PrintWriter out = response.getWriter();

        if (kFormPageView.equals(view))
        {
            FormPage page = (FormPage) request.getAttribute("page");
            head(out, page.getTitle(), page.getScriptSource());
            top(out, page);
            // The token attribute is null unless setFormToken ran on this request; formPage then
            // leaves the field out.
            formPage(out, page, (String) request.getAttribute(PCBEServlet.ATTR_FORM_TOKEN));
        }
        else if (kShutdownWizardView.equals(view))
        {
            FormPage page = (FormPage) request.getAttribute("page");
            head(out, page.getTitle(), page.getScriptSource());
            top(out, page);
            out.println("<p>" + esc(localeData.getText("ShutdownWizard.Text")) + "</p>");
            // Next submits the form to the page's action, while Skip is a plain link to
            // pageAfterWizard. If that attribute is absent, esc gives an empty href.
            out.println("<form name=\"" + esc(page.getFormName()) + "\" id=\"" + esc(page.getFormId()) + "\" method=\"post\" action=\""
                    + esc(page.getAction()) + "\">");
            out.println("<button type=\"submit\" id=\"next\">" + esc(localeData.getText("ButtonNext")) + "</button>");
            out.println("<a href=\"" + esc((String) request.getAttribute("pageAfterWizard")) + "\">"
                    + esc(localeData.getText("ButtonSkip")) + "</a>");
            out.println("</form>");
        }
        else if (ServerConfig.kLoginPath.equals(view) || ServerConfig.kLoginInvalidPath.equals(view))
        {
            head(out, localeData.getText("Logon.Title"), null);
            out.println("<h1>" + esc(localeData.getText("Logon.Title")) + "</h1>");
            if (ServerConfig.kLoginInvalidPath.equals(view))
            {
                // Lockout is looked up by the client's remote address, so the message reflects
                // that address's state, not the name typed.
                boolean lockedOut = M11UserInformation.isLockedOut(M11UserInformation.getRemoteAddress(request));
                out.println("<p class=\"error\">" + esc(localeData.getText(lockedOut ? "Logon.LockedOut" : "Logon.Invalid")) + "</p>");
            }
            // substring(1) drops the path's first character, so "/a" becomes the relative "a",
            // resolved against the log-on page's URL.
            out.println("<form method=\"post\" action=\"" + ServerConfig.kSecurityPath.substring(1) + "\">");
            // j_username and j_password are the field names that servlet form-based login reads.
            out.println("<label>" + esc(localeData.getText("Logon.Username"))
                    + " <input type=\"text\" name=\"j_username\" autocomplete=\"username\"></label><br>");
            out.println("<label>" + esc(localeData.getText("Logon.Password"))
                    + " <input type=\"password\" name=\"j_password\" autocomplete=\"current-password\"></label><br>");
            out.println("<button type=\"submit\">" + esc(localeData.getText("Logon.Button")) + "</button>");
            out.println("</form>");
        }
        else
        {
            errorPage(out, request, localeData);
        }
        out.println("</body></html>");
    }

    private void errorPage(PrintWriter out, HttpServletRequest request, LocaleData localeData)
    {
        head(out, localeData.getText("Error.Title"), null);
        out.println("<h1>" + esc(localeData.getText("Error.Title")) + "</h1>");
        String text;
        // The cases are checked in this order: the comms-lost attribute, the two date parameters,
        // then a generic status text. The first that applies wins.
        if (request.getAttribute("commslost") != null)
        {
            text = localeData.getText("CommunicationLost");
        }
        else if (request.getParameter("endDateStartDateException") != null)
        {
            text = localeData.getText("Error.EndDateBeforeStartDate");
        }
        else if (request.getParameter("sytemPcbeInstallDateException") != null)
        {
            text = localeData.getText("Error.InstallDate");
        }
        else
        {
            // Attributes set directly on the request take precedence over the container's
            // error-dispatch attributes. For example, code 404 with no message and uri "/x" gives
            // "404  (/x)", with two spaces.
            Object code = first(request.getAttribute("code"), request.getAttribute(RequestDispatcher.ERROR_STATUS_CODE));
            Object message = first(request.getAttribute("message"), request.getAttribute(RequestDispatcher.ERROR_MESSAGE));
            Object uri = first(request.getAttribute("uri"), request.getAttribute(RequestDispatcher.ERROR_REQUEST_URI));
            text = code + " " + (message == null ? "" : message) + (uri == null ? "" : " (" + uri + ")");
        }
        out.println("<p class=\"error\">" + esc(text) + "</p>");
        out.println("<p><a href=\"" + ServerConfig.kDefaultPath + "\">" + esc(localeData.getText("Error.Home")) + "</a></p>");
    }

    private static Object first(Object a, Object b)
    {
        return (a != null) ? a : b;
    }

    private void head(PrintWriter out, String title, List<String> scripts)
    {
        out.println("<!DOCTYPE html>");
        // The title is escaped, and a null title becomes empty.
        out.println("<html><head><meta charset=\"UTF-8\"><title>" + esc(title) + "</title>");
        out.println("<link rel=\"stylesheet\" href=\"/css/pcbe.css\">");
        if (scripts != null)
        {
            for (String script : scripts)
            {
                // Script sources come from the page and are written in list order.
                out.println("<script src=\"" + esc(script) + "\"></script>");
            }
        }
        out.println("</head><body>");
    }

    private void top(PrintWriter out, FormPage page)
    {
        // The banner and menu are optional. The header h1 is always written, and is empty if the
        // header is null.
        if (page.getBanner() != null)
        {
            out.println("<div class=\"banner\">" + esc(page.getBanner()) + "</div>");
        }
        if (page.getMenus() != null && !page.getMenus().isEmpty())
        {
            // Links appear in the map's iteration order; the key is the visible text and the value
            // is the href.
            out.print("<nav>");
            for (Map.Entry<String, String> menu : page.getMenus().entrySet())
            {
                out.print("<a href=\"" + esc(menu.getValue()) + "\">" + esc(menu.getKey()) + "</a> ");
            }
            out.println("</nav>");
        }
        out.println("<h1>" + esc(page.getHeader()) + "</h1>");
    }

    private void formPage(PrintWriter out, FormPage page, String formToken)
    {
        String confirm = "";
        if (!page.getDialogs().isEmpty())
        {
            // Only the first dialog is used. Its title and message, joined by a newline, go into
            // data-confirm; the browser's confirm() shows them, and returning false cancels the
            // submit.
            Dialog dialog = page.getDialogs().get(0);
            confirm = " onsubmit=\"return confirm(this.dataset.confirm)\" data-confirm=\"" + esc(dialog.getTitle() + "\n" + dialog.getMessage())
                    + "\"";
        }
        out.println("<form name=\"" + esc(page.getFormName()) + "\" id=\"" + esc(page.getFormId()) + "\" method=\"post\" action=\""
                + esc(page.getAction()) + "\"" + confirm + ">");
        out.println("<table>");
        for (LabelValuePair pair : page.getLabelValuePairs())
        {
            // A sub header gets its own full-width row above the pair's row.
            if (pair.getSubHeader() != null)
            {
                out.println("<tr><th colspan=\"2\" class=\"subheader\">" + esc(pair.getSubHeader()) + "</th></tr>");
            }
            out.print("<tr><td class=\"label\">" + esc(pair.getLabel()) + "</td><td>");
            for (Value value : pair.getValues())
            {
                value(out, value);
            }
            out.println("</td></tr>");
        }
        out.println("</table>");
        for (Map.Entry<String, Value> hidden : page.getHiddenInputs().entrySet())
        {
            // These named hidden fields are posted with the form. For example, key "a" with value
            // "5" writes name="a" value="5".
            out.println("<input type=\"hidden\" name=\"" + esc(hidden.getKey()) + "\" value=\"" + esc(hidden.getValue().getValue()) + "\">");
        }
        for (Map.Entry<String, String> attribute : page.getAttributes().entrySet())
        {
            // Page attributes get an id but no name and are disabled, so scripts can read them but
            // the browser never submits them.
            out.println("<input type=\"hidden\" id=\"" + esc(attribute.getKey()) + "\" value=\"" + esc(attribute.getValue()) + "\" disabled>");
        }
        if (formToken != null)
        {
            out.println("<input type=\"hidden\" name=\"" + PCBEServlet.ATTR_FORM_TOKEN + "\" value=\"" + esc(formToken) + "\">");
        }
        for (Button button : page.getButtons())
        {
            // Name and value both equal the id, so the posted parameters tell the servlet which
            // button was pressed.
            out.println("<button type=\"submit\" id=\"" + esc(button.getId()) + "\" name=\"" + esc(button.getId()) + "\" value=\""
                    + esc(button.getId()) + "\">" + esc(button.getLabel()) + "</button>");
        }
        out.println("</form>");
    }

    private void value(PrintWriter out, Value value)
    {
        // getCssClass must not return null; an empty class writes no class attribute.
        String cls = value.getCssClass().isEmpty() ? "" : " class=\"" + esc(value.getCssClass()) + "\"";
        String unit = null;
        if (value instanceof CheckBoxValue)
        {
            CheckBoxValue box = (CheckBoxValue) value;
            // Browsers submit fields in document order. A checked box therefore sends its value
            // and then "false", so the first array element is the box value; an unchecked box
            // sends only "false".
            out.print("<input type=\"checkbox\" id=\"" + esc(box.getId()) + "\" name=\"" + esc(box.getName()) + "\" value=\""
                    + esc(box.getHtmlValue()) + "\"" + (box.isChecked() ? " checked" : "") + (box.isDisabled() ? " disabled" : "") + cls + ">");
            // an unchecked box sends "false"
            out.print("<input type=\"hidden\" name=\"" + esc(box.getName()) + "\" value=\"false\">");
        }
        else if (value instanceof SelectValue)
        {
            SelectValue select = (SelectValue) value;
            // Browsers do not submit a disabled select, so its parameter is absent on post.
            out.print("<select id=\"" + esc(select.getId()) + "\" name=\"" + esc(select.getName()) + "\"" + (select.isDisabled() ? " disabled" : "")
                    + cls + ">");
            List<SelectOption> options = select.getOptionList();
            for (int i = 0; i < options.size(); i++)
            {
                // Only the option whose position equals getSelectedIndex is marked. An index
                // outside the list marks none, and the browser then shows the first option.
                out.print("<option value=\"" + esc(options.get(i).getValue()) + "\"" + (i == select.getSelectedIndex() ? " selected" : "") + ">"
                        + esc(options.get(i).getLabel()) + "</option>");
            }
            out.print("</select>");
            unit = select.getUnit();
        }
        else if (value instanceof InputValue)
        {
            InputValue input = (InputValue) value;
            // Numeric inputs become type number, and the name is the id. min and max are written
            // together, keyed on min alone, and maxlength only when it is set.
            out.print("<input type=\"" + (input.isNumeric() ? "number" : "text") + "\" id=\"" + esc(input.getId()) + "\" name=\""
                    + esc(input.getId()) + "\" value=\"" + esc(input.getValue()) + "\""
                    + (input.getMin() != null ? " min=\"" + input.getMin() + "\" max=\"" + input.getMax() + "\"" : "")
                    + (input.getMaxLength() != null ? " maxlength=\"" + input.getMaxLength() + "\"" : "")
                    + (input.isReadOnly() ? " readonly" : "") + cls + ">");
            unit = input.getUnit();
        }
        else if (value instanceof StringValue)
        {
            // Plain text goes into a span, and the id attribute is omitted when the id is null.
            out.print("<span" + (value.getId() != null ? " id=\"" + esc(value.getId()) + "\"" : "") + cls + ">" + esc(value.getValue())
                    + "</span>");
            unit = ((StringValue) value).getUnit();
        }
        // Checkboxes leave unit null, so they never print one.
        if (unit != null)
        {
            out.print(" " + esc(unit) + " ");
        }
    }

    /**
     * Escapes the five characters that are special in HTML text and quoted attributes, so the
     * result fits both places, and turns null into "". For example, a"<b becomes a&quot;&lt;b.
     */
    private static String esc(String text)
    {
        if (text == null)
        {
            return "";
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (char c : text.toCharArray())
        {
            switch (c)
            {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
