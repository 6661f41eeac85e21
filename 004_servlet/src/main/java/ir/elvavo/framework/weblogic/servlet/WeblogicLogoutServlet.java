/*
 * Handles GET on /logout by ending the caller's WebLogic login when a session exists, then
 * redirecting the browser to a logout address read from injected web properties, forwarding an
 * optional redirect_uri.
 */
package ir.elvavo.framework.weblogic.servlet;

import ir.elvavo.framework.cdi.util.WebProperties;
import ir.elvavo.framework.core.util.Bundle;

import java.io.IOException;
import java.net.URLEncoder;

import javax.inject.Inject;
import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import weblogic.servlet.security.ServletAuthentication;

/**
 * <h1>Description</h1>
 * <p>
 * Servlet implementation class WeblogicLogoutServlet
 * </p>
 */
@WebServlet(name = "WeblogicLogoutServlet", urlPatterns = "/logout")
public class WeblogicLogoutServlet extends HttpServlet {
    /**
     * Supplies the "url.sso.logout" address used in both redirect branches.
     */
    @Inject
    @WebProperties
    private Bundle bundle;

    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        // Passing false avoids creating a session only to invalidate it.
        HttpSession session = req.getSession(false);
        if (session != null) {
            ServletAuthentication.invalidateAll(req);
        }
        String redirectUri = req.getParameter("redirect_uri");
        // A blank redirect_uri counts as absent; "/home" becomes the logout address plus
        // "?redirect_uri=%2Fhome".
        if (redirectUri != null && !"".equals(redirectUri.trim())) {
            redirectUri = bundle.getProperty("url.sso.logout") + "?redirect_uri=" + URLEncoder.encode(redirectUri, "UTF-8");
        } else {
            redirectUri = bundle.getProperty("url.sso.logout");
        }
        resp.sendRedirect(redirectUri);
    }

}
