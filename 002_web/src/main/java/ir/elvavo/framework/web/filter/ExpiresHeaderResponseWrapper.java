/*
 * Wraps a servlet response so that a caller can set its Expires date header as an offset from now
 * instead of as an absolute time.
 */
package ir.elvavo.framework.web.filter;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

public class ExpiresHeaderResponseWrapper extends HttpServletResponseWrapper {

	public ExpiresHeaderResponseWrapper(HttpServletResponse response) {
		super(response);
	}

	/**
	 * Sets the Expires header that many milliseconds after now.
	 */
	public void setTimeInMillis(long timeInMillis) {
		setDateHeader("Expires", System.currentTimeMillis() + timeInMillis);
	}
}
