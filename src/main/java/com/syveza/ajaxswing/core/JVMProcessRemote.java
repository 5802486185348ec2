package com.syveza.ajaxswing.core;

import java.rmi.Remote;

/** Remote standalone JVM processes open a Java RMI interface to JVM Factory
 * and communicate with this interface to create client agents
 */
public interface JVMProcessRemote extends Remote{
    /**
     * Tells the process to create and run a new client agent
     * @param appName name of the application that this JVM is going to host.
     * @return reference to a remote client agent.
     */
    public ClientAgentRemote createClientAgent(String appName) throws Exception;
    /**
     * Tells the process to shutdown passed client agent
     */
    public void shutdownClientAgent(ClientAgentRemote agent) throws Exception;
    /**
     * Asks the process to shutdown itself
     */
    public void shutdown() throws Exception;
}
