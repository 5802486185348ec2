/*
 * Holds one application's runtime state: the properties looked up by its name, the in-process
 * flag, a map from session key to remote client agent, and a SessionManager that watches those
 * sessions for inactivity. addAgent and removeAgent update the agents map and the session manager
 * together, and this descriptor is registered as the listener that hears about expiry.
 * sessionExpired is not implemented here, so concrete subclasses supply it.
 */
package com.syveza.ajaxswing.servlet;

import com.syveza.ajaxswing.core.AjaxSwingException;
import com.syveza.ajaxswing.core.AjaxSwingPropertiesManager;
import com.syveza.ajaxswing.core.ClientAgent;
import com.syveza.ajaxswing.core.ClientAgentRemote;
import com.syveza.core.AppProperties;
import com.syveza.core.TraceMgr;
import com.syveza.core.Utilities;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Represents client's application descriptor holding the application's agents and sessions.
 */
public abstract class AppDesc extends AppDescBase implements SessionListener {

  public AppDesc(String appName) throws Exception {
		// The license setup runs once per JVM because of the static flag in AppDescBase, and it
		// always happens before any properties are read.
		initLicense();

		// fall back to initializing the properties manager from the configuration directory
		try {
			props = AjaxSwingPropertiesManager.getInstance().getAppProperties(appName);
		} catch (Exception x) {
			// This path is taken only when the first lookup throws; if the retry also throws, the
			// exception leaves the constructor.
			AjaxSwingPropertiesManager.init(Utilities.getConfDir());
			props = AjaxSwingPropertiesManager.getInstance().getAppProperties(appName);
		}
		this.appName = appName;
		inProcess = props.getBooleanProperty("router.inProcess", true);
		// The value is in seconds, with a default of 300. SessionManager converts it to
		// milliseconds and starts its checking thread at once, so each descriptor owns a running
		// thread.
		long sessionTimeout = props.getIntProperty("router.sessionTimeout", 300);
		sessionManager = new SessionManager(sessionTimeout);
	}

	public boolean isInProcess() {
		return inProcess;
	}

	public AppProperties getProps() {
		return props;
	}

	public SessionManager getSessionManager() {
		return sessionManager;
	}

	public void addAgent(Object session, ClientAgentRemote agent) throws AjaxSwingException {
		TraceMgr.trace(this, "Add agent", 6);
		// The limit is checked before the put. With a limit of 5 and 5 agents, the sixth call
		// throws and neither the map nor the manager changes, even when the session key is already
		// present.
		if (getAgentsCount() >= CONNECTIONS_LIMIT)
			throw new AjaxSwingException("The maximum allowed number of concurrent clients has been reached. " +
					"Please contact Vendor at <A HREF=\"http://vendor.example\">http://vendor.example</A> to upgrade your edition of AjaxSwing",
					false);

		// A repeated session key replaces the earlier agent in both the map and the session
		// manager.
		agents.put(session, agent);
		sessionManager.addSession(session, this, agent);
	}

	public ClientAgentRemote getAgent(Object session) {
		return (ClientAgentRemote) agents.get(session);
	}

	public Object getSession(ClientAgentRemote agent) {
		// Agents are compared by identity in a linear scan; the first matching key is returned, or
		// null when the agent is not registered.
		for (Iterator it = agents.keySet().iterator(); it.hasNext(); ) {
			Object session = it.next();
			if (getAgent(session) == agent)
				return session;
		}
		return null;
	}

	public void removeAgent(Object session) {
		TraceMgr.trace(this, "Remove agent", 6);
		// Removing an unknown session changes nothing in either structure.
		agents.remove(session);
		sessionManager.removeSession(session);
	}

	public Iterator getAgents() {
		return agents.values().iterator();
	}

	public int getAgentsCount() {
		return agents.size();
	}

	public String getAppName() {
		return appName;
	}

	public String getTempDirPath() {
		return tempDirPath;
	}

	public boolean                inProcess = true;
  public String                 tempDirPath;
  protected AppProperties props;        // application's startup properties
  public HashMap agents = new HashMap();
  protected SessionManager sessionManager; // tracks session timeouts
  protected ClientAgent     infantAgent;
  public String                 appName;
}
