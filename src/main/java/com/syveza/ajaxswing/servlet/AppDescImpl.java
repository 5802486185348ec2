package com.syveza.ajaxswing.servlet;

import com.syveza.ajaxswing.core.ClientAgentFactory;
import com.syveza.ajaxswing.core.ClientAgentRemote;
import com.syveza.core.TraceMgr;

/**
 * The router's descriptor of one application: a session that expires or ends loses its agent,
 * which is shut down.
 */
public class AppDescImpl extends AppDesc {

	public AppDescImpl(String appName) throws Exception {
		super(appName);
	}

	public void sessionExpired(Object session) {
		ClientAgentRemote agent;
		// Reading and removing the agent under one lock means a second expiry of the same session
		// finds no agent; the shutdown runs outside the lock.
		synchronized (this) {
			agent = getAgent(session);
			removeAgent(session);
		}
		TraceMgr.trace(this, "Session of application " + appName + " ended", 4);
		if (agent != null)
			ClientAgentFactory.getInstance().shutdownAgent(agent, appName);
	}
}
