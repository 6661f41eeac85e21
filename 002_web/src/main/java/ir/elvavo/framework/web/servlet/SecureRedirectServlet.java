package ir.elvavo.framework.web.servlet;

import java.io.IOException;
import java.net.URLDecoder;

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
		if (to == null || "".equalsIgnoreCase(to)) {
			resp.sendError(404);
			return;
		}
		System.out.println("Redirecting to:" + to);
		to = URLDecoder.decode(to, "UTF-8");
		resp.sendRedirect(to);
	}

}
