/*
 * Redirects plain-HTTP requests to HTTPS when the filter is enabled. init overrides the default
 * ports and enabled flag from init parameters, and doFilter reads them on every request. HTTP
 * requests on the "http" scheme get a redirect built from the request URL; any other request goes
 * on down the chain unchanged.
 */
package ir.elvavo.framework.web.filter;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SSLFilter implements Filter {
	
	/**
	 * Defaults stay in force when the matching init parameter is missing, so the filter is off
	 * unless it is configured.
	 */
	private String httpsPort = "443";
	private String httpPort = "80";
	private boolean enabled = false;

	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
		String HTTP_PORT = "httpPort", HTTPS_PORT = "httpsPort", ENABLED = "enabled";
		
		// set httpPort
		String httpPort = filterConfig.getInitParameter(HTTP_PORT);
		if (httpPort != null) {
			this.httpPort = httpPort;
		}
		
		// set httpsPort
		String httpsPort = filterConfig.getInitParameter(HTTPS_PORT);
		if (httpsPort != null) {
			this.httpsPort = httpsPort;
		}
		
		// set enabled
		String enabled = filterConfig.getInitParameter(ENABLED);
		if (enabled != null) {
			// Boolean.parseBoolean yields true only for "true" in any letter case; any other value
			// disables the filter.
			this.enabled = Boolean.parseBoolean(enabled);
		}
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		// if it is not enabled then simply pass it on
		if (!enabled) {
			chain.doFilter(request, response);
			return;
		}

		// if it is enabled then do redirect..
		if ((request instanceof HttpServletRequest) && (response instanceof HttpServletResponse)) {
			HttpServletRequest httpServletRequest = (HttpServletRequest) request;
			if (httpServletRequest.getScheme().equals("http")) {
				String redirectURL = httpServletRequest.getRequestURL().toString();
				redirectURL = redirectURL.replaceFirst("http", "https");
				redirectURL = redirectURL.replaceFirst(":" + httpPort, ":" + httpsPort);
				((HttpServletResponse) response).sendRedirect(redirectURL);
				return;
			} else {
				chain.doFilter(request, response);
				return;
			}
		} else {
			// Non-HTTP requests cannot be redirected, so they pass through untouched.
			chain.doFilter(request, response);
		}
	}
	
	@Override
	public void destroy() {}

}
