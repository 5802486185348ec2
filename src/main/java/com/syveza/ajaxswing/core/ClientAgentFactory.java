/*
 * Creates and retires client agents for applications, either in this process or in separate JVMs
 * supplied by a JVMFactory. init builds the singleton once, choosing the JVM factory class from
 * the default properties. The constructor then walks every application, preloading in-process apps
 * and putting each out-of-process app on a warmup list. A background thread keeps one ready agent
 * for each warmup app, and createNewAgent hands that agent out before asking the JVM factory for a
 * process. shutdownAgent counts the live clients in each JVM process and shuts the process down
 * once it has served enough clients and has none left.
 */
package com.syveza.ajaxswing.core;

import com.syveza.ajaxswing.servlet.AjaxSwingServlet;
import com.syveza.core.TraceMgr;

import java.rmi.ConnectException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

public class ClientAgentFactory {

	static protected ClientAgentFactory instance = null;

	static protected AjaxSwingServlet servletHelper;
	
  protected volatile boolean warmupJvm = false;
  /**
   * Maps each agent to the JVM context it runs in. The keys are weak, so an agent that is no
   * longer referenced elsewhere drops its entry.
   */
  protected Map agentToJVMMap = Collections.synchronizedMap(new WeakHashMap());
  protected String factoryIndex;
  /**
   * A null value means the app is on the warmup list but has no ready agent yet.
   */
  protected Map appToAgentMap = Collections.synchronizedMap(new HashMap());
  protected JVMFactory jvmFactory;
  
  
  
  
  
	protected ClientAgentFactory(JVMFactory jvmFactory) throws Exception {
		
		AjaxSwingPropertiesManager props = AjaxSwingPropertiesManager.getInstance();
		
		// A random number from 0 to 99 is zero-padded and wrapped in underscores; for example, 7
		// becomes "_07_".
		this.factoryIndex = "" + ((int) (Math.random() * 100));
    if (factoryIndex.length()<2) factoryIndex = "0"+factoryIndex;
    factoryIndex = "_"+factoryIndex+"_";
    
    this.jvmFactory = jvmFactory;
    
    
		AjaxSwingProperties defaultProps = AjaxSwingPropertiesManager.getInstance().getAppProperties("default");
    String thisProcessApp = null;
    for (Iterator i = props.getPropertiesMap().keySet().iterator();i.hasNext();) {
    	String appName = (String)i.next();
    	AjaxSwingProperties appProps = props.getAppProperties(appName);
    	// The entry whose properties are the default set itself is skipped; the comparison is by
    	// identity.
    	if (appProps==defaultProps) continue;
  		if (appProps.getBooleanProperty("router.inProcess",true)) {
    		if (appProps.getBooleanProperty("router.preloadApp",false)) {
    			// Only an app preloaded with preloadWaitForApp false claims the process. Apps
    			// preloaded with waiting are run, shut down again and do not claim it. Among apps
    			// that would claim it, map iteration order decides which one wins.
    			if (thisProcessApp!=null) {
    				TraceMgr.trace(this,"Ignored preloading application "+appName+" into this process because "+thisProcessApp+" is already preloaded",3);
    			} else {
    				TraceMgr.trace(this,"Preloading application "+appName+" into this process");
 	        	// servletHelper is already set at this point because init assigns it before
 	        	// constructing.
 	        	ClientAgent ca = servletHelper.createClientAgent(appName);
	        	boolean preloadWaitForApp = ca.getProps().getBooleanProperty("router.preloadWaitForApp",true);
	        	if (preloadWaitForApp) {
  	        	ca.runApp(true);
	        		shutdownAgent(ca,appName);
	        	} else {
	        		thisProcessApp = appName;
	        		ca.runApp(false);
	        	}
	        }
    		}
    	} else {
    		// Set to warmup
    		warmupJvm = true;
    		TraceMgr.trace(this,"Adding application "+appName+" to warmup JVM list");
    		appToAgentMap.put(appName,null);
    	}
    }
		
		
		
    if (warmupJvm)
      startWarmupThread();
  }

	
	public static ClientAgentFactory getInstance() {
		return instance;  	
  }
	
	/**
	 * Only the first call with a non-null servlet does anything; later calls return at once.
	 */
	public static void init(AjaxSwingServlet servletHelper) throws Exception {
		if (ClientAgentFactory.servletHelper==null) {
			TraceMgr.trace(ClientAgentFactory.class, "Initializing...", 4);
			ClientAgentFactory.servletHelper = servletHelper;
			JVMFactory jvmFactory = createJvmFactory(servletHelper);
			instance = new ClientAgentFactory(jvmFactory);
		}
	}


	/**
	 * The class loader is tried in order: the context loader, then the servlet's own loader, then
	 * the system loader. The named class needs a public no-argument constructor. An instance that
	 * is not a JVMFactory is rejected with AjaxSwingException.
	 */
	protected static JVMFactory createJvmFactory(AjaxSwingServlet servletHelper) throws Exception {
		AjaxSwingProperties defaultProps = AjaxSwingPropertiesManager.getInstance().getAppProperties("default");
		String jvmFactoryClassName = defaultProps.getProperty("router.jvmFactoryClass");
		JVMFactory jvmFactory = null;
		if (jvmFactoryClassName!=null) {
			jvmFactoryClassName = jvmFactoryClassName.trim();
			ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
			if (classLoader==null)
				classLoader = servletHelper.getClass().getClassLoader();
			if (classLoader==null)
				classLoader = ClassLoader.getSystemClassLoader();
			TraceMgr.trace(ClientAgentFactory.class, "Loading JVM factory class "+jvmFactoryClassName + " with class loader "+classLoader);
  		Class jvmFactoryClass = classLoader.loadClass(jvmFactoryClassName);
  		Object o = jvmFactoryClass.newInstance();
  		if (!(o instanceof JVMFactory)) throw new AjaxSwingException("Error: Custom JVM factory "+jvmFactoryClassName+" does not extend "+JVMFactory.class.getName());
  		jvmFactory = (JVMFactory)o;
		} else {
			jvmFactory = new JVMFactory();
		}
		return jvmFactory;
	}
	
	

	/**
	 * Every 10 seconds, for each warmup app, it creates an agent when the slot is empty and pings
	 * it otherwise. Any failure resets the slot to null, so the next pass creates a fresh agent.
	 */
	protected void startWarmupThread() {
    new Thread() {
  	  public void run() {
  	  	TraceMgr.trace(this, "Running warmup thread", 3);
  	  	while (warmupJvm) {
  	  		for (Iterator i=appToAgentMap.keySet().iterator();i.hasNext() && warmupJvm; ) {
  	  			String appName = (String)i.next();
  	  			ClientAgentRemote ca = (ClientAgentRemote)appToAgentMap.get(appName);
  	  			try {
    	  			if (ca==null) {
    	  				ca = createNewAgent(appName,null);
    	  				appToAgentMap.put(appName,ca);
    	  				TraceMgr.trace(this, "Warmed up an agent for application "+appName);
    	  			} else {
    	  				ca.ping();
    	  			}
  	  			} catch (Throwable t) {
  	  				TraceMgr.trace(this, "Exception while warming up client agent for applicaton "+appName,t);
  	  				if (ca!=null)
  	  					appToAgentMap.put(appName,null);
  	  			}
  	  		}
  	  		try {
  	  			// Clearing warmupJvm lets the thread finish within one sleep of up to 10 seconds;
  	  			// an interrupt ends it at once.
  	  			if (warmupJvm) Thread.sleep(10000L);
  	  		} catch (InterruptedException ie) {
  	  			break;
  	  		}
  	  	}
  	  	TraceMgr.trace(this, "Warmup thread finished", 3);
  	  }
    }.start();
	}

	public void shutdown() {
		TraceMgr.trace(this, "shutting down..."+appToAgentMap.size(),3);
    warmupJvm =false;
    jvmFactory.shutdown();
    TraceMgr.trace(this, "Shutdown complete",3);
	}
	
	
	
	
  /**
   * Runs entirely under the jvmFactory lock, which is also the one returned by getLock. A warm
   * agent is used only when no JVM is preferred or when router.retireJVMAfterClients is 1.
   * Otherwise up to 10 attempts are made: each ConnectException unregisters that JVM and clears
   * the warm slot if it lived there, and the tenth failure throws. Any other exception propagates
   * at once.
   */
  public ClientAgentRemote createNewAgent(String appName,String preferredJVMName) throws Exception {
  	ClientAgentRemote ca = null;
  	synchronized(jvmFactory) {
  		AjaxSwingProperties props = AjaxSwingPropertiesManager.getInstance().getAppProperties(appName);
  		int retireAfterClientsCount = props.getIntProperty("router.retireJVMAfterClients",100);
	  	if (preferredJVMName==null || retireAfterClientsCount ==1) {
	      ca = (ClientAgentRemote)appToAgentMap.get(appName);
	  	}
	    if (ca!=null) {
	      TraceMgr.trace(this, "createNewAgent, using a preloaded client",3);
	      appToAgentMap.put(appName,null);
	    } else {
	  		int tryMax = 10;
	      for (int i=0;i<tryMax;i++) {
	        TraceMgr.trace(this, "createNewAgent, creating a new client attempt "+i,3);
	        JVMProcessContext jvmContext = jvmFactory.getAvailableJVM(appName,preferredJVMName);
	        try {
	          // clientInitializing is true only while the remote create call is in flight; the
	          // finally block clears it even on failure.
	          jvmContext.clientInitializing = true;
	          ca = jvmContext.jvmProcess.createClientAgent(appName);
	          // clientsCount counts live clients and clientsExecuted counts every client ever
	          // created; shutdownAgent compares the two.
	          jvmContext.clientsCount++;
	          jvmContext.clientsExecuted++;
	          agentToJVMMap.put(ca,jvmContext);
	          break;
	        }
	        catch (ConnectException cx) {
	          ClientAgentRemote ca2 = (ClientAgentRemote)appToAgentMap.get(appName);
	          if (ca2!=null&&agentToJVMMap.get(ca2)==jvmContext) {
	            appToAgentMap.put(appName,null);
	          }
	          jvmFactory.unregisterJVM(jvmContext,appName);
	          if (i<tryMax-1)
	            TraceMgr.trace(this, "Remote process has been shutdown. Retry...");
	          else
	            throw new AjaxSwingException("All remote processes have been shutdown and all reconnection attempts failed. Restart the server");
	        } finally {
	          jvmContext.clientInitializing = false;
	        }
	      }
	    }
  	}
    return ca;
  }

  /**
   * The agent is shut down through its JVM process when that is known, and directly otherwise. A
   * failure is traced only for a local ClientAgent. Then, for example with the default threshold
   * of 100, the shutdown that leaves a JVM with no clients after 100 executed also shuts that JVM
   * down.
   */
  public void shutdownAgent(ClientAgentRemote caInterface,String appName) {
  	TraceMgr.trace(this,"Shutting down client agent...",6);
    JVMProcessContext jvmContext = (JVMProcessContext)agentToJVMMap.get(caInterface);
  	synchronized(caInterface) {
    	try {
    	  // the agent's JVM shuts it down and unexports it
    	  if (jvmContext!=null)
    	    jvmContext.jvmProcess.shutdownClientAgent(caInterface);
    	  else
          caInterface.shutdown();
      } catch (Throwable t) {
      	if (caInterface instanceof ClientAgent)	
      		TraceMgr.trace(this,"Failed to shutdown client agent",t);
      }
  	}
    TraceMgr.trace(this,"Client agent shut down, checking JVM...",6);
    if (jvmContext!=null) {
    	synchronized(jvmFactory) {
	    	jvmContext.clientsCount--;
	    	try {
	    		AjaxSwingProperties props = AjaxSwingPropertiesManager.getInstance().getAppProperties(appName);
	    		int retireAfterClientsCount = props.getIntProperty("router.retireJVMAfterClients",100);
	    		if (jvmContext.clientsExecuted>=retireAfterClientsCount && jvmContext.clientsCount==0) {
	    	    // No more clients in the process
	    	    agentToJVMMap.remove(caInterface);
	      		jvmFactory.shutdownJVM(jvmContext,appName);
	    		}
	    	} catch (Exception e) {
	    		TraceMgr.trace(this,"Failed to shutdown JVM",e);
	    	}
    	}
    }
  }

	/**
	 * Callers that synchronize on this object share the lock taken by createNewAgent and
	 * shutdownAgent.
	 */
	public Object getLock() {
		return jvmFactory;
	}

}
