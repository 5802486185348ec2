package com.syveza.ajaxswing.core;

import java.util.List;

/**
 * Filter for the AjaxSwing engine process. It provides methods to hook into
 * the stages of the client request processing:
 * <ol><li><code>preProcessRequest</code></li>
 * <li><code>preEmulateAction</code></li>
 * <li><code>postEmulateAction</code></li>
 * <li><code>preRenderWindows()</code></li>
 * <li><code>postRenderWindows</code></li>
 * <li><code>postProcessRequest</code></li></ol>
 */
public interface AgentRequestFilter {
	/**
	 * Method is called when a new request is received from the client and gives the implementer
	 * a chance to replace the processing of some requests.
	 * 
	 * @return a response data if it replaces other processing of that request, <code>null</code> otherwise
	 */
	public HttpResponseData preProcessRequest(ClientAgent agent);


	/**
	 * Method is called right before the framework processes a client action. This gives you a chance to 
	 * examine or change data for the current action.
	 * 
	 * @return if <code>false</code> the action emulation is not performed otherwise action is emulated
	 */
	public boolean preEmulateAction(ClientAgent agent, ActionData actionData);

	/**
	 * Method is called right after the framework processes a client action. This gives you a chance to 
	 * examine data for the current action.
	 */
	public void postEmulateAction(ClientAgent agent, ActionData actionData);

	/**
	 * Method is called before the windows are rendered. 
	 * This gives you a chance to examine the list of windows.
	 */
	public void preRenderWindows(ClientAgent agent, List windowList);
	
	/**
	 * Method is called when preparing the final HTML page returned by the Ajax Swing engine. 
	 * This gives you a chance to modify the HTML content.
	 * 
	 * @return the HTML content
	 */
	public String postRenderWindows(ClientAgent agent, List windowList, String htmlContent);
	
	/**
	 * Method is called when the processing of the client's request is about to finish.
	 */
	public void postProcessRequest(ClientAgent agent, HttpResponseData responseData);
}
