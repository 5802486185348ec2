/*
 * A marker RMI remote interface implemented by ClientAgentManager; it declares no methods.
 */
package com.syveza.ajaxswing.core;

import java.rmi.Remote;

public interface ClientAgentManagerRemote extends Remote {

}
