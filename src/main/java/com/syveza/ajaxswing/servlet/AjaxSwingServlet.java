package com.syveza.ajaxswing.servlet;

import com.syveza.ajaxswing.core.ClientAgent;

/**
 * Creates client agents for applications.
 */
public interface AjaxSwingServlet {

	/**
	 * Initializes new client's Agent.
	 */
	public ClientAgent createClientAgent(String appName) throws Exception;
}
