/*
 * Handles JVM exit requests and passes every other permission check to whatever security manager
 * was installed before it. While checkExit is true, an exit is handed to the calling thread's
 * client agent. The exception is an exit check made inside JFrame.setDefaultCloseOperation, which
 * is let through. The static members hold mode flags, limits, edition codes and message texts.
 * They also include a guard that throws when a string lacks the product name, and a loader that
 * reads a properties file from the configuration directory and adds the local host name and
 * address.
 */
package com.syveza.ajaxswing.core;

import com.syveza.core.AppProperties;
import com.syveza.core.TraceMgr;
import com.syveza.core.Utilities;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.security.AccessControlException;
import java.security.Permission;

public final class AjaxSwingSecurityManager extends SecurityManager {



	/**
	 * Read in the constructor, so it is the manager that was in place before this one. When it is
	 * null, both checkPermission overloads grant everything and an exit with checkExit off is
	 * allowed.
	 */
	protected SecurityManager oldSecurityManager;
	
	
	
  public AjaxSwingSecurityManager() {
    super();
    this.oldSecurityManager = System.getSecurityManager();
  }




  /**
   * With checkExit on, setDefaultCloseOperation(EXIT_ON_CLOSE) probes exit permission, and that
   * probe is recognised by stack inspection and left alone. Any other exit asks the current client
   * agent to exit. With checkExit off, the decision goes to the earlier manager, if any.
   */
  public void checkExit(int status) {
	  TraceMgr.trace(this,"checkExit");
	  if (checkExit) {
			  if (!isSetDefaultCloseOperation()) {
				  // getCurrentInstance throws for a thread of no agent, which then exits the JVM.
				  ClientAgent agent = null;
				  try {
					  agent = ClientAgent.getCurrentInstance();
				  } catch (Error x) {
				  }
				  // A null agent means the thread belongs to no agent; the method then returns
				  // without throwing, so the exit goes ahead.
				  if (agent!=null)
					  agent.exit();
			  }
	  } else {
		  if (oldSecurityManager!=null)
		        oldSecurityManager.checkExit(status);
	  }
  }


  // Detects whether the exit check was triggered by JFrame.setDefaultCloseOperation
  public boolean isSetDefaultCloseOperation() {
      // The exception is only a way to get the current stack as text, so each exit check pays for
      // a full stack dump.
      Exception x = new RuntimeException();
      StringWriter sw1 = new StringWriter(); 
      x.printStackTrace(new PrintWriter(sw1)); 
      String st = sw1.toString();
      return st.contains("javax.swing.JFrame.setDefaultCloseOperation");
  }
  
  
  public void checkPermission(Permission perm) {
    if (oldSecurityManager!=null)
          oldSecurityManager.checkPermission(perm);
  }

  public void checkPermission(Permission perm, Object context) {
    if (oldSecurityManager!=null)
          oldSecurityManager.checkPermission(perm,context);
  }
  
  
  
  
	/**
	 * The flag is static, so it applies to every instance of this manager at once; it starts out
	 * true.
	 */
	public static void setCheckExit(boolean check) {
	  checkExit = check;
  }

	/**
	 * Returns true only for an AccessControlException whose permission name is exactly "exitVM".
	 * Any other throwable, and null, gives false.
	 */
	public static boolean isExitException(Throwable x) {
		if  (x instanceof AccessControlException) {
			AccessControlException ace = (AccessControlException)x;
			if (ace.getPermission().getName().equals("exitVM")) return true;
		}
		return false;
  }


	/**
	 * Under LIMIT_MODE, throws an Error carrying BROKEN_VERSION_TEXT when s does not contain the
	 * product name. A null s then throws NullPointerException. Otherwise nothing happens.
	 */
	public static void assertUnbrokenEdition(String s) {
		if (LIMIT_MODE) {
			int pos = s.indexOf("AjaxSwing");
			
			if (pos==-1)
  		  throw new Error(BROKEN_VERSION_TEXT);
		}
	}


	/**
	 * Any failure, whether reading the file or resolving the local host, makes this return null.
	 * warnAboutInternet only decides whether the traces are written.
	 */
	public static AppProperties initLicense(boolean warnAboutInternet) {
		AppProperties props = null;
		try {
  		props = new AppProperties(Utilities.getConfFullPath("ajaxswing.lic"),false);
  		
  		
			InetAddress localMachine = InetAddress.getLocalHost();
			props.put("localhost.name",localMachine.getHostName());
			props.put("localhost.address",localMachine.getHostAddress());
			if (warnAboutInternet)
				TraceMgr.trace("localhost.name="+props.get("localhost.name"));
			if (warnAboutInternet)
				TraceMgr.trace("localhost.address="+props.get("localhost.address"));

			if (warnAboutInternet)
				TraceMgr.trace("Determined all server properties");
			
  		return props;
  	} catch (Throwable x) {
  			if (warnAboutInternet)
  				TraceMgr.trace("Determined server properties");
  	}
  	return null;
	}
	


  
	
  private static boolean checkExit = true;
  
  
  public static boolean DUMMY_MODE = true;
  public static boolean LIMIT_MODE = true;
  public static boolean MONITOR = true;
  public static int DUMMY_LIMIT = 3;
  public static int CONNECTIONS_LIMIT = 3;

  
  
  
  /**
   * Starts equal to EDITION_STD.
   */
  public static int EDITION_TYPE = 0;
  public static int EDITION_STD = 0;
  public static int EDITION_PRO = 1;
  public static int EDITION_ENT = 3;
  public static int EDITION_UNL = 5;
  
  
  public final static String PRODUCT_NAME = "AjaxSwing";  
  public final static String EVAL_EXCEPTION_TEXT = "Evaluation version is limited to the number of requests it can process. Please register to obtain the full-featured version. Visit us at http://vendor.example to obtain more information. Thank you for using "+PRODUCT_NAME+"!";
  public static final String BROKEN_VERSION_TEXT = "Internal error in "+PRODUCT_NAME+", Please contact Brightline Software for help. http://vendor.example";
  public static final String MAX_APP_TEXT = "The maximum allowed number of applications has been reached. Please contact Brightline Software at <A HREF=\"http://vendor.example\">http://vendor.example</A> to upgrade your edition of "+PRODUCT_NAME;
  public static final String MAX_CON_TEXT = "The maximum allowed number of concurrent clients has been reached. Please contact Brightline Software at <A HREF=\"http://vendor.example\">http://vendor.example</A> to upgrade your edition of "+PRODUCT_NAME;


  
}
