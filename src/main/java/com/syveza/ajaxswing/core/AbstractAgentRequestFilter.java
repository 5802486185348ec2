package com.syveza.ajaxswing.core;

import java.util.List;

/**
 * Default no-op implementation of the AgentRequestFilter interface. Extend it if you don't
 * need to implement every method of the AgentRequestFilter contract.
 */
public abstract class AbstractAgentRequestFilter implements AgentRequestFilter {

	/**
	 * @see com.syveza.ajaxswing.core.AgentRequestFilter#preProcessRequest(ClientAgent)
	 */
	public HttpResponseData preProcessRequest(ClientAgent agent) {
		// Returning null lets the normal processing of the request go on; any non-null response
		// would replace it.
		return null;
	}

	/**
	 * @see com.syveza.ajaxswing.core.AgentRequestFilter#preEmulateAction(ClientAgent, ActionData)
	 */
	public boolean preEmulateAction(ClientAgent agent, ActionData action) {
		// Returning true lets every action be emulated; false here would skip all of them.
		return true;
	}

	/**
	 * @see com.syveza.ajaxswing.core.AgentRequestFilter#postEmulateAction(ClientAgent, ActionData)
	 */
	public void postEmulateAction(ClientAgent agent, ActionData action) {
	}

	/**
	 * @see com.syveza.ajaxswing.core.AgentRequestFilter#preRenderWindows(ClientAgent, List)
	 */
	public void preRenderWindows(ClientAgent clientAgent, List windows) {
	}

	/**
	 * @see com.syveza.ajaxswing.core.AgentRequestFilter#postRenderWindows(ClientAgent, List, String)
	 */
	public String postRenderWindows(ClientAgent clientAgent, List windows, String javaScriptContent) {
		// The content is handed back unchanged, so the rendered page is left as it was.
		return javaScriptContent;
	}

	/**
	 * @see com.syveza.ajaxswing.core.AgentRequestFilter#postProcessRequest(ClientAgent, HttpResponseData)
	 */
	public void postProcessRequest(ClientAgent agent, HttpResponseData responseData) {
	}
}
