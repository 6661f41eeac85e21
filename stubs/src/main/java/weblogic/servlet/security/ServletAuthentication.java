/*
 * Stand-in for WebLogic's ServletAuthentication, which only the WebLogic server provides. It lets
 * the logout servlet run in another servlet container: it ends the request's login and its session.
 */
package weblogic.servlet.security;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class ServletAuthentication {

    public static void invalidateAll(HttpServletRequest request) throws ServletException {
        request.logout();
        HttpSession session = request.getSession(false);
        if (session != null) {
            session.invalidate();
        }
    }
}
