/*
 * Adds a caching header step to every request passing through this filter. init reads a
 * millisecond expiry once, and doFilter wraps each response in ExpiresHeaderResponseWrapper with
 * that value before passing it down the chain.
 */
package ir.elvavo.framework.web.filter;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

public class CacheFilter implements Filter {

	private long expiryTime;
	
	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
		// The init parameter is required; if it is absent or not a whole number, Long.valueOf
		// throws NumberFormatException and the filter fails to start.
		expiryTime = Long.valueOf(filterConfig.getInitParameter("expiryTimeInMillis"));
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		// The cast assumes an HTTP response. A plain ServletResponse would throw
		// ClassCastException.
		ExpiresHeaderResponseWrapper expiresHeader = new ExpiresHeaderResponseWrapper((HttpServletResponse)response);
		expiresHeader.setTimeInMillis(expiryTime);
		chain.doFilter(request, expiresHeader);
	}
	
	@Override
	public void destroy() {
		
	}

}
