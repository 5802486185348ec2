/*
 * Maps a downstream id object to the ClientAgent serving it, in a static synchronized map with
 * weak keys, so an entry disappears once its id is unreferenced elsewhere. A lazily created shared
 * instance is also kept.
 */
package com.syveza.ajaxswing.core;

import com.syveza.core.TraceMgr;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public class ClientAgentManager implements ClientAgentManagerRemote {

  public ClientAgentManager() throws Exception {

    TraceMgr.trace(this,"constructor");

  }

  /**
   * If the constructor fails, this returns null and the next call tries again.
   */
  public static ClientAgentManager getInstance() {
    if (instance==null) {

      try {
        instance = new ClientAgentManager();
      } catch (Exception x) {
        TraceMgr.trace("ClientAgentManager - Failed to instantiate ClientAgentManager",x,1);
      }
    }

    return instance;
  }

  public static ClientAgent getMyAgent(Object downstreamId) {

    return (ClientAgent)agentsMap.get(downstreamId);

  }

  public static void setMyAgent(Object downstreamId, ClientAgent clientAgent) {

    agentsMap.put(downstreamId,clientAgent);

  }

  public static void clearMyAgent(Object downstreamId) {

    agentsMap.remove(downstreamId);

  }

  private static Map agentsMap = Collections.synchronizedMap(new WeakHashMap());
  private static ClientAgentManager instance = null;

}
