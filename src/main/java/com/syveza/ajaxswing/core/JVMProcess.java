package com.syveza.ajaxswing.core;

import com.syveza.core.TraceMgr;

import java.rmi.registry.LocateRegistry;
import java.rmi.server.UnicastRemoteObject;
import java.util.HashMap;
import java.util.Map;

/** An agent JVM, started by bin/clientAgent.sh &lt;appName&gt; &lt;registryPort&gt; &lt;id&gt;: it registers
 * with the router's JVMFactory and hosts the client agents the router asks for, each exported for RMI.
 */
public class JVMProcess implements JVMProcessRemote{

    /** The stubs of the agents of this JVM that are not shut down, to their agents */
    protected Map agents = new HashMap();

    public static void main(String[] args) throws Exception{
        TraceMgr.trace(JVMProcess.class, "Agent JVM " + args[2] + " for application " + args[0], 3);
        try{
            // args[0] is the application, args[1] the router's registry port on localhost, and
            // args[2] an id used only in the trace.
            JVMFactoryRemote factory = (JVMFactoryRemote)LocateRegistry.getRegistry("localhost", Integer.parseInt(args[1]))
                    .lookup("syveza/ajaxswing/JVMFactory");
            // Port 0 lets RMI choose any free port.
            factory.registerJVM(args[0], (JVMProcessRemote)UnicastRemoteObject.exportObject(new JVMProcess(), 0));
        }catch(Exception x){
            // without the router nothing else would end this JVM
            TraceMgr.trace(JVMProcess.class, "Failed to register with the router", x);
            System.exit(1);
        }
    }

    public synchronized ClientAgentRemote createClientAgent(String appName) throws Exception{
        // The agent is named after its application.
        ClientAgentImpl agent = new ClientAgentImpl(appName, appName);
        ClientAgentRemote stub = (ClientAgentRemote)UnicastRemoteObject.exportObject(agent, 0);
        // Keyed by stub because the router passes the stub back to shutdownClientAgent. An unknown
        // stub, or a second call, does nothing.
        agents.put(stub, agent);
        return stub;
    }

    public synchronized void shutdownClientAgent(ClientAgentRemote agent) throws Exception{
        ClientAgentImpl clientAgent = (ClientAgentImpl)agents.remove(agent);
        if (clientAgent != null){
            clientAgent.shutdown();
            // true unexports even while calls are still running on the agent.
            UnicastRemoteObject.unexportObject(clientAgent, true);
        }
    }

    /** Ends this JVM with its agents, when it retires or the router stops */
    public void shutdown() throws Exception{
        TraceMgr.trace(this, "Agent JVM shutting down", 3);
        // The exit trap would take this RMI thread, whose thread group holds the agents' groups,
        // for an agent's and veto the exit
        AjaxSwingSecurityManager.setCheckExit(false);
        System.exit(0);
    }
}
