package com.syveza.ajaxswing.servlet;

import com.syveza.ajaxswing.core.ClientAgentRemote;
import com.syveza.core.TraceMgr;

import java.rmi.RemoteException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/** Manages client sessions to make sure agents and their sessions are collected once session times out */
public class SessionManager extends Thread {

	public SessionManager(long _sessionTimeout) {
		this(_sessionTimeout, null);
	}
	/**
	 * Converts seconds to milliseconds, so 300 becomes 300000. The checking thread starts inside
	 * the constructor.
	 */
	public SessionManager(long _sessionTimeout, String _name) {
		sessionTimeout = _sessionTimeout * 1000; // to milliseconds
		if (_name != null)
			TraceMgr.trace(this, "Starting [" + _name + "] session tracking thread with timeout (s) of " + _sessionTimeout);
		else
			TraceMgr.trace(this, "Starting session tracking thread with timeout (s) of " + _sessionTimeout);
		start();
	}

	public void addSession(Object session, SessionListener listener, ClientAgentRemote agent) {
		sessions.put(session, new SessionInfo(session, listener, agent));
	}

	public void removeSession(Object session) {
		sessions.remove(session);
	}

  /** mark session active. */
  public void actionPerformed(Object session) {
    SessionInfo sessionInfo = sessions.get(session);
    if (sessionInfo != null)
      sessionInfo.lastOperationTime = System.currentTimeMillis();
  }

	/** stops the checking thread */
	public void shutdown() {
		// The loop sees this flag only after its current sleep ends, which can be up to two
		// minutes later.
		keepChecking = false;
	}

	/** Returns the tracked session keys */
	public Set<Object> getSessions() {
		return sessions.keySet();
	}

	/** in milliseconds */
	public long getSessionTimeout() {
		return sessionTimeout;
	}
	/** in seconds */
	public void setSessionTimeout(long _timeout) {
		sessionTimeout = _timeout * 1000;
	}

	@Override
	public void run() {

		while(keepChecking) {
			long curTime = System.currentTimeMillis();

			// Iterates over a snapshot, so listeners can remove sessions during the pass.
			Object sessionInfos[] = sessions.values().toArray();
			TraceMgr.trace(this, "Checking sessions size = " + sessionInfos.length, 5);
			long minTimeout = sessionTimeout;
			for (int i = 0; i < sessionInfos.length; i++) {
				SessionInfo sessionInfo = (SessionInfo) sessionInfos[i];
				long agentTimeout;
				try {
					// An agent may carry its own timeout in seconds. A value of -1 or a remote
					// failure falls back to the manager's default, which is already in
					// milliseconds.
					agentTimeout = sessionInfo.agent.getSessionTimeout();
				} catch (RemoteException e) {
					agentTimeout = -1;
				}
				agentTimeout = (agentTimeout == -1) ? sessionTimeout :  agentTimeout * 1000 /* in seconds */;
        if (agentTimeout < minTimeout) minTimeout = agentTimeout;
				// Expiry is only reported here. A session the listener does not remove is reported
				// again on every pass.
				if (sessionInfo.lastOperationTime + agentTimeout < curTime) {
					sessionInfo.listener.sessionExpired(sessionInfo.session);
					Thread.yield();
				}
			}
			try {
        // A 300 s timeout is 300000 ms, over 240000, so the sleep is 120000 ms. A 60 s timeout
        // sleeps 30000 ms. With no sessions, minTimeout is the manager's own timeout.
        sleep(minTimeout > 4 * 60 * 1000 ? 2 * 60 * 1000 : minTimeout / 2);   // half of the shortest timeout, ensure at least one check per 2 minutes
			} catch (Exception x) {
				// An interrupt ends the checking thread for good.
				break;
			}
		}
	}

	public static class SessionInfo {
		public SessionInfo(Object _session, SessionListener _listener, ClientAgentRemote _agent) {
			this.session = _session;
			this.listener = _listener;
			this.agent = _agent;
		}
		public long lastOperationTime = System.currentTimeMillis();
		public Object session;
		public SessionListener listener;
		public ClientAgentRemote agent;
	}
	
	public SessionInfo getSession(int clientId) {
	    // clientId is autoboxed to Integer, so only sessions stored under an Integer key match.
	    return sessions.get(clientId);
	}

	protected Map<Object, SessionInfo> sessions = Collections.synchronizedMap(new HashMap<Object, SessionInfo>());
	protected long sessionTimeout;
	protected volatile boolean keepChecking = true;
}
