package com.syveza.ajaxswing.core;

import com.syveza.core.TraceMgr;
import com.syveza.core.Utilities;

import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** The class creates and keeps references on JVM running Client Agents.
 * There can be many JVMs and each JVM can host different number of agents for
 * different applications. At some point some JVMs are shut down as obsolete or not needed anymore.
 */
public class JVMFactory extends UnicastRemoteObject implements JVMFactoryRemote{

    /** The map of application names to lists of JVMs */
    protected Map appToJVMListMap = new HashMap();
    /** Timeout in milliseconds to wait for a new JVM creation */
    protected int jvmWaitTimeout;

    /** A reference to the RMI registry. */
    protected Registry registry;
    /** The actual RMI registry port may differ from preferable */
    protected int registryPort;

    /** Create JVM factory and RMI registry in one go */
    public JVMFactory() throws Exception {
        // Reads the wait timeout and registry port settings from the "default" application
        // properties, not from a per-application file.
        TraceMgr.trace(this, "Creating JVM factory");
        AjaxSwingProperties defProps = AjaxSwingPropertiesManager.getInstance().getAppProperties("default");
        // The property is in seconds. The default 60 gives 60000 ms. The int product overflows
        // above 2147483 seconds.
        this.jvmWaitTimeout = defProps.getIntProperty("router.agentWaitTimeout", 60) * 1000;
        int registryPort = defProps.getIntProperty("router.registryPort", 8045);
        int rangePort = defProps.getIntProperty("router.registryPortRange", 10);
        this.initRegistry(registryPort, rangePort);
    }

    /* The active port is passed in the command line to create a client agent */
    public void initRegistry(int port, int rangePort) throws Exception{
        // getActivePort is read only after getRegistry, because the bound port may differ from the
        // requested one. That port is what agents receive on their command line to find the
        // factory under its well-known name.
        registry = AjaxSwingRegistryManager.getRegistry(port, rangePort);
        registryPort = AjaxSwingRegistryManager.getActivePort();

        // Use well-known name
        registry.rebind("syveza/ajaxswing/JVMFactory", this);
    }

    /**
     * Gets any existing JVM or creates a new one. Depending on configuration parameters
     * creates a new JVM when it finds that existing JVM already hosts maximum number of clients.
     * @param appName name of the application
     * @return the client context if the agent can be created
     */
    public synchronized JVMProcessContext getAvailableJVM(String appName, String locale) throws Exception{
        // Serializes find-then-launch, so concurrent requests do not each start a JVM. The lock is
        // held for up to jvmWaitTimeout while waiting. registerJVM locks only the list, not this
        // factory, so it can still add and notify during that wait.
        JVMProcessContext jvmContext = this.findFreeJVM(appName, locale);
        if (jvmContext == null){
            jvmContext = this.launchJVM(appName, locale);
            // registerJVM has usually added this context already, and the contains check prevents
            // a duplicate entry.
            List appJVMs = this.getAppJvms(appName);
            if ( ! appJVMs.contains(jvmContext)){
                appJVMs.add(jvmContext);
            }
        }
        // Runs for both found and new JVMs. A JVM with a null locale becomes bound to the first
        // locale that uses it.
        jvmContext.locale = locale; // If new
        return jvmContext;
    }

    /**
     * Finds a JVM that matches the locale and can host one more client agent.
     * @return a JVM context that can host a new client agent or null.
     */
    public JVMProcessContext findFreeJVM(String appName, String locale) throws Exception{
        JVMProcessContext jvmContext = null;

        AjaxSwingProperties appProps = AjaxSwingPropertiesManager.getInstance().getAppProperties(appName);
        
        // 0 means no per-JVM client limit.
        int maxClientsPerJVM = appProps.getIntProperty("router.clientsPerJVM", 10);
        int maxExecutionsPerJVM = appProps.getIntProperty("router.retireJVMAfterClients", 100);

        List jvmList = this.getAppJvms(appName);
        for(int i = 0; i < jvmList.size(); i++){
            JVMProcessContext candidate = (JVMProcessContext)jvmList.get(i);
            // A JVM with no locale accepts any request. A null request locale only matches JVMs
            // with no locale.
            if ( ! ((candidate.locale == null) || candidate.locale.equals(locale))){
                continue; // Try other, wrong locale
            }
            // A JVM at or past the retirement count is skipped but not removed here.
            if (candidate.clientsExecuted >=  maxExecutionsPerJVM){
                continue; // Try other
            }

            // Skip the ones that are being initialized
            if (candidate.clientInitializing){
                continue; // Try other
            }

            // If 0, then no limit is set, go one
            if ((maxClientsPerJVM == 0) || (candidate.clientsCount < maxClientsPerJVM)){
                jvmContext = candidate;
                break;
            }
        }
        return jvmContext;
    }

    /**
     * Returns existing list of JVMs for the application or creates one when it is called first time.
     * @param appName name of the AjaxSwing application.
     */
    public List getAppJvms(String appName){
        List jvmList = (List)appToJVMListMap.get(appName);
        if (jvmList == null){
            jvmList = new ArrayList();
            appToJVMListMap.put(appName, jvmList);
        }
        return jvmList;
    }

    /**
     * Launches a new JVM and waits until it gets registered
     * @return context for a newly created JVM
     */
    public JVMProcessContext launchJVM(String appName, String locale) throws Exception{
        this.execJVMProcess(appName);
        return this.waitForJVM(appName, locale);
    }

    /** Starts a client agent JVM process */
    public void execJVMProcess(String appName) throws Exception{
        String clientAgentFullPath = null;
        String[] commandLineParams = new String[4];

        // Matching "indows" catches "Windows" without depending on the leading capital.
        if (System.getProperty("os.name").indexOf("indows") != -1){
            clientAgentFullPath = Utilities.getFullPath("bin\\clientAgent.bat");
            commandLineParams[0] = clientAgentFullPath;
            // The quoted form is only for the traced command line. exec receives the array, which
            // passes each argument as-is without shell splitting.
            clientAgentFullPath = "\"" + clientAgentFullPath + "\"";
        }else{
            clientAgentFullPath = Utilities.getFullPath("bin/clientAgent.sh");
            commandLineParams[0] = clientAgentFullPath;
        }

        clientAgentFullPath += " " + appName;
        commandLineParams[1] = appName;
        clientAgentFullPath += " " + registryPort;
        commandLineParams[2] = String.valueOf(registryPort);
        // add ID
        String id = String.valueOf(System.currentTimeMillis());
        int suffLen = Math.min(8, id.length());
        id = id.substring(id.length() - suffLen);
        clientAgentFullPath += " " + id;
        commandLineParams[3] = id;

        TraceMgr.trace(this, "cmdLine = " + clientAgentFullPath);

        Process p = Runtime.getRuntime().exec(commandLineParams);

        // Check if it crashed in 1ms
        Thread.currentThread().sleep(1);
        // See of the process has exited already, it may have not
        try{
            int exitVal = p.exitValue();
            TraceMgr.trace(this, "Process exit value = " + exitVal, 6);
            if (exitVal != 0){
                throw new AjaxSwingException(
                        "Failed to start client agent process using command line <br>" +
                        clientAgentFullPath +
                        "<br>(process exited with value " + exitVal + ")<p>" +
                        "Check the installation and persmissions on files and make sure AJAXSWING_HOME is set." +
                        "<br>You can also turn on the tracing and examine the log file for details.");
            }
        }catch(java.lang.IllegalThreadStateException x){
            // ok, it is still running
        }
    }

    /**
     * Waits until a new JVM context is available for the application. The waiting timeout is set in the
     * default properties.
     * @param appName name of a Swing application for which we're asking for a separate JVM.
     * @return a JVM context within which a new client agent shall be launched
     * @throws AjaxSwingException in case of a timeout
     */
    public JVMProcessContext waitForJVM(String appName, String locale) throws Exception{
        TraceMgr.trace(this, "waiting for JVM agent to become available for app " + appName);
        JVMProcessContext jvmContext = null;
        // without specific JVM id we just wait for someone to signal
        try{
            List jvmList = this.getAppJvms(appName);
            synchronized(jvmList){
                // Waits once. It wakes on any registerJVM for this app, on timeout, or spuriously,
                // then checks for a free JVM a single time.
                jvmList.wait(this.jvmWaitTimeout);
            }
        }catch(Exception x){
            // An interrupt is swallowed and falls through to the same check.
            TraceMgr.trace(this, "waitForJVM interrupted");
        }
        // A freshly registered JVM qualifies, with no locale, zero counts and not initializing.
        jvmContext = findFreeJVM(appName, locale);

        if (jvmContext == null){
            TraceMgr.trace(this, "Timed out while waiting for a new JVM process for application " + appName, 3);

            // The message contains HTML markup.
            throw new AjaxSwingException(
                    "Timed out while waiting for a new JVM process. Possible reasons are:"+
                    "<ul>"+
                    "<li> Application classes are not not found"+
                    "<li> JAVA_HOME environment variable is not set correctly (see " +
                    "AjaxSwing/bin/setEnv.bat)" +
                    "<li> AJAXSWING_HOME environment variable is not set correctly (see " +
                    "AjaxSwing/bin/setEnv.bat)" +
                    "<li> System configuration prevents AjaxSwing Router from launching agent process"+
                    "<li> The timeout value for router.agentWaitTimeout in default.properties is too low"+
                    "</ul>"+
                    "Check AjaxSwing log files for application errors."+
                    "<br>Double check that you have made your classes available to AjaxSwing and that "+
                    "you can run AjaxSwing/bin/clientagent[.bat] with correct parameters manually");
        }
        TraceMgr.trace(this, "found available JVM");
        return jvmContext;
    }

    /**
     * Registers the given process so that it can host client agents
     * @param appName name of the AjaxSwing application
     * @param jvmProcess remote JVM process hosted in another JVM
     */
    public void registerJVM(String appName, JVMProcessRemote jvmProcess)
    throws Exception{
        TraceMgr.trace(this, "Registering a new JVM for application " + appName);
        List jvmList = this.getAppJvms(appName);
        synchronized(jvmList){
            // The new context starts with null locale, zero counts and clientInitializing false,
            // so findFreeJVM can pick it at once.
            JVMProcessContext jvmContext = new JVMProcessContext();
            jvmContext.jvmProcess = jvmProcess;
            jvmList.add(jvmContext);
            // Wakes every waitForJVM blocked on this application's list.
            jvmList.notifyAll();
        }
    }

    /**
     * Removed before the remote call, so the JVM can no longer be chosen even if shutdown fails.
     * Failures are ignored.
     */
    public void shutdownJVM(JVMProcessContext jvmContext, String appName){
        TraceMgr.trace(this, "Shutting down JVM, agents = " + jvmContext.clientsCount);
        List jvmList = this.getAppJvms(appName);
        jvmList.remove(jvmContext);
        try{
            jvmContext.jvmProcess.shutdown();
        }catch(Exception x){
            // As we might be in a shutdown sequence where the JVM process is already gone.
        }
    }
    /**
     * Only drops the context from the list. The process itself is not contacted.
     */
    public void unregisterJVM(JVMProcessContext jvmContext, String appName){
        TraceMgr.trace(this, "Unregistering JVM for app " + appName);
        List jvmList = this.getAppJvms(appName);
        jvmList.remove(jvmContext);
    }

    /**
     * Shuts down all the JVMs by going through applications and JVMs for each application.
     */
    public void shutdown(){
        Iterator it = this.appToJVMListMap.keySet().iterator();
        while (it.hasNext()){
            String appName = (String)it.next();
            List jvmList = this.getAppJvms(appName);
            TraceMgr.trace(this, "Shutting down application " + appName);
            // Terminates only because shutdownJVM removes the context from the list on every pass.
            while (jvmList.size() > 0){
                JVMProcessContext jvmContext = (JVMProcessContext)jvmList.get(0);
                this.shutdownJVM(jvmContext, appName);
            }
        }
        TraceMgr.trace(this, "All JVMs shutdown", 3);

        // Unregister itself and shut down the registry
        try{
            registry.unbind("syveza/ajaxswing/JVMFactory");
            // force=true unexports even while calls are in progress.
            UnicastRemoteObject.unexportObject(this, true /*force*/);
        }catch(Exception x){
            TraceMgr.trace(this, "Failed to unbind JVMFactory", x);
        }
        // The registry is shut down even if unbinding failed.
        AjaxSwingRegistryManager.shutdownRegistry();
    }

    /** Does nothing, lets callers check that the factory is reachable */
    public void ping(){
    }
}
