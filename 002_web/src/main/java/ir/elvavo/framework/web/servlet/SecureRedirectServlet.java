/*
 * Sends a redirect to the "to" request parameter, but only after checking that the target's host
 * matches this server. Missing, empty or off-server targets get a 404 response instead.
 */
package ir.elvavo.framework.web.servlet;

import java.io.IOException;
import java.net.URI;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet(urlPatterns="/secure-redirect")
public class SecureRedirectServlet extends HttpServlet {

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		String to = req.getParameter("to");
		// A 404 rather than an error message gives no hint about why the target was refused.
		if (to == null || "".equalsIgnoreCase(to) || !isOnThisServer(req, to)) {
			resp.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		System.out.println("Redirecting to:" + to);
		resp.sendRedirect(to);
	}

	/** Only a target on this server is followed, so the redirect can't take a user to another site. */
	private static boolean isOnThisServer(HttpServletRequest req, String to) {
		try {
			// "to" is resolved against the request URL, so a relative "/home" keeps this host and
			// passes. "//other/x" resolves to host "other" and fails, and a null host also
			// compares false.
			return req.getServerName().equalsIgnoreCase(URI.create(req.getRequestURL().toString()).resolve(to).getHost());
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

}
