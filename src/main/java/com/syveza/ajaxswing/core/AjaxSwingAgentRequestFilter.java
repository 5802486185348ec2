/*
 * Traces each stage of request processing at level 4 and forwards the call to an optional delegate
 * filter. Without a delegate it gives the same neutral results as a no-op filter: a null response,
 * true to emulate the action, and unchanged HTML. Before forwarding preRenderWindows, it copies
 * request parameters whose keys start with "flt" or "srt" and end with "_hidden" into the agent's
 * session. The delegate is the only state; each call reads it again through getDelegate.
 */
package com.syveza.ajaxswing.core;

import com.syveza.core.TraceMgr;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * AgentRequestFilter implementation that traces each stage of a request processing
 * and forwards it to an optional delegate filter.
 */
public class AjaxSwingAgentRequestFilter implements AgentRequestFilter {
	
	/**
	 * Null until setDelegate is called, so every stage checks it before forwarding.
	 */
	private AgentRequestFilter delegate;

	/**
	 * Default constructor
	 */
	public AjaxSwingAgentRequestFilter(){
		super();
	}

	/**
	 * @return the delegate filter, or <code>null</code>
	 */
	public AgentRequestFilter getDelegate() {
		return delegate;
	}

	/**
	 * @param delegate the filter to forward the calls to
	 */
	public void setDelegate(AgentRequestFilter delegate) {
		this.delegate = delegate;
	}
	/**
	 * @see com.syveza.ajaxswing.core.AgentRequestFilter#postEmulateAction(ClientAgent, ActionData)
	 */
	public void postEmulateAction(ClientAgent agent, ActionData actionData) {
        TraceMgr.trace(this, "postEmulateAction", 4);
        if(getDelegate() != null)
        	getDelegate().postEmulateAction(agent, actionData);
	}
	/**
	 * @see com.syveza.ajaxswing.core.AgentRequestFilter#postProcessRequest(ClientAgent, HttpResponseData)
	 */
	public void postProcessRequest(ClientAgent agent, HttpResponseData responseData) {
        TraceMgr.trace(this, "postProcessRequest", 4);
        if(getDelegate() != null)
        	getDelegate().postProcessRequest(agent, responseData);
	}
	/**
	 * @see com.syveza.ajaxswing.core.AgentRequestFilter#postRenderWindows(ClientAgent, List, String)
	 */
	public String postRenderWindows(ClientAgent agent, List windowList, String htmlContent) {
        TraceMgr.trace(this, "postRenderWindows", 4);
        if(getDelegate() != null)
        	return getDelegate().postRenderWindows(agent, windowList, htmlContent);
        // With no delegate, the content passes through unchanged.
        return htmlContent;
	}
	/**
	 * @see com.syveza.ajaxswing.core.AgentRequestFilter#preEmulateAction(ClientAgent, ActionData)
	 */
	public boolean preEmulateAction(ClientAgent agent, ActionData actionData) {
        TraceMgr.trace(this, "preEmulateAction", 4);
        if(getDelegate() != null)
        	return getDelegate().preEmulateAction(agent, actionData);
        // With no delegate to veto it, the action is always emulated.
        return true;
	}
	/**
	 * @see com.syveza.ajaxswing.core.AgentRequestFilter#preProcessRequest(ClientAgent)
	 */
	public HttpResponseData preProcessRequest(ClientAgent agent) {
        TraceMgr.trace(this, "preProcessRequest", 4);
        if(getDelegate() != null)
        	return getDelegate().preProcessRequest(agent);
        // Null means no replacement response, so normal processing goes on.
        return null;
	}

	/**
	 * @see com.syveza.ajaxswing.core.AgentRequestFilter#preRenderWindows(ClientAgent, java.util.List)
	 */
	@SuppressWarnings("unchecked")
	public void preRenderWindows(ClientAgent agent, List windows) {
        TraceMgr.trace(this, "preRenderWindows", 4);
		// store any flt/srt "_hidden" request params in the session
		if (agent.getRequestData().getParams() != null) {
			Set params = agent.getRequestData().getParams().entrySet();
			Iterator it_params = params.iterator();
			while (it_params.hasNext()) {
				Map.Entry en = (Map.Entry) it_params.next();
				// Example: "fltName_hidden" and "srtCol_hidden" are stored, but "fltName" lacks
				// the suffix and is not. Keys are cast to String, so the map is expected to hold
				// String keys.
				if (en != null	&& en.getKey() != null
						&& (((String)en.getKey()).startsWith("flt") || ((String)en.getKey()).startsWith("srt"))
						&& ((String)en.getKey()).endsWith("_hidden")) {
					agent.getSession().put(en.getKey(), en.getValue());
				}

			}
		}
		// The delegate runs after the session is updated, so it can read the stored values.
		if(getDelegate() != null)
			getDelegate().preRenderWindows(agent, windows);
	}
}
