package com.syveza.ajaxswing.core;

import com.syveza.core.TraceMgr;
import com.syveza.core.Utilities;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;

/** Class that deals with creating (if necessary) RMI Registry for AjaxSwing agents and servers.
 * */
public class AjaxSwingRegistryManager {
    private static AjaxSwingRegistryManager instance= new AjaxSwingRegistryManager();
    private static ArrayList createdRegistries= new ArrayList();
    /**
     * Port of the last registry this class created; stays -1 if it only ever found an existing
     * one.
     */
    private static int activePort=-1;

    /** Returns the RMI registry running on the given port. If portRange is positive, a new registry
     * is created on the first free port of the range instead: one already running may be another
     * router's, which holds that router's JVMFactory under the same name.
     */
    public static Registry getRegistry(int port, int portRange) throws Exception {
        TraceMgr.trace(instance, "Trying to get the registry on port "+port);
        if (portRange>0) {
            return createRegistry(port, portRange);
        }
        Registry registry=null;
        try {
            registry=LocateRegistry.getRegistry(port);
            //it seems we gotten registry, if not, then the following call will fail
            registry.list();
        } catch (Exception x) {
        }
        return registry;
    }

    private static Registry createRegistry(int port, int portRange) throws Exception {
        Registry registry;
        Exception lastException=null;
        // Tries ports port to port+portRange-1; e.g. 1099 with range 3 tries 1099, 1100, 1101.
        for (int i=port; i<port+portRange; i++) {
            try {
                TraceMgr.trace(instance, "Trying to create a registry on port "+i);
                // listens on the loopback interface only
                registry = LocateRegistry.createRegistry(i, null, p -> new ServerSocket(p, 0, InetAddress.getLoopbackAddress()));
                registry.list();
                createdRegistries.add(registry);
                activePort=i;
                return registry;
            } catch (Exception x) {
                lastException=x;
            }
        }
        TraceMgr.trace(AjaxSwingRegistryManager.class, "Failed to create RMI registry", lastException);
        throw new Exception("Failed to create RMI registry on all specified ports. Try a different port range");
    }

    public static void execProcess(String procName, String param) throws Exception {
        String cmdLine=null;
        //depending on the operating system
        if (System.getProperty("os.name").indexOf("indows")!=-1){
            cmdLine=Utilities.getFullPath("bin"+"\\"+procName+".bat");
        }
        else {
            cmdLine=Utilities.getFullPath("bin"+"/"+procName+".sh");
        }
        if (param!=null) cmdLine+=" "+param;
        TraceMgr.trace(instance,"executing cmdLine = "+cmdLine);
        // The command is split on whitespace by exec, so paths or params containing spaces are
        // broken apart.
        Process agentProcess = Runtime.getRuntime().exec(cmdLine);
        // its output is read and its pipes closed in the background, so it never blocks on them
        Utilities.execProcessImpl(agentProcess, false);
        // Waits one second so that a start-up failure can surface as an exit code.
        Thread.currentThread().sleep(1000);
        try {
            // exitValue throws IllegalThreadStateException while the process is still running, and
            // that is treated as success.
            int exitValue=agentProcess.exitValue();
            if (exitValue!=0) throw new AjaxSwingException("Failed to start client agent process using command line <br>"+cmdLine+"<br><p>Check the installation and persmissions on files");
        }
        catch (IllegalThreadStateException x) { //OK, means process is still running
            //lets assume process started correctly now
        }

    }

    public static void shutdownRegistry() {
        for (int i=0; i<createdRegistries.size(); i++) {
            TraceMgr.trace(instance, "Shutting down RMI Registry...");
            Registry registry= (Registry)createdRegistries.get(i);
            try {
                // Forced unexport, even if calls are in progress.
                UnicastRemoteObject.unexportObject(registry, true);
            } catch (Exception x) {
                TraceMgr.trace(instance, "Failed to shutdown created registry", x);
            }
            TraceMgr.trace(instance, "RMI Registry shutdown");
        }
        createdRegistries.clear();
    }

    public static int getActivePort() {
        return activePort;
    }
}
