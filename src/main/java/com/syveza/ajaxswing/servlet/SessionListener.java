package com.syveza.ajaxswing.servlet;

/**
 * Notified when a client's session expires.
 */
public interface SessionListener {

	/**
	 * Called from SessionManager's checking thread, with the same key that was given to
	 * addSession.
	 */
	public void sessionExpired(Object session);
}
