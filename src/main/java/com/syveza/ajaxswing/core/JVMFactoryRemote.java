package com.syveza.ajaxswing.core;

import java.rmi.Remote;
import java.rmi.RemoteException;

/** Remote interface that allows the JVMs to register themselves in the JVM factory */
public interface JVMFactoryRemote extends Remote{
    /**
     * Registers a new JVM
        @param appName name of the application that the JVM wants to run
        @param jvm is the remote reference to a JVM Manager process that can support a new ClientAgent
     */
    public void registerJVM(String appName, JVMProcessRemote jvm)
    throws Exception;
    /**
     * Lets a JVM process check that the factory is reachable. JVMFactory implements it as a no-op.
     */
    public void ping() throws RemoteException;
}
