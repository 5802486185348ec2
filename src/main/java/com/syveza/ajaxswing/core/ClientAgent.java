/*
 * Runs a desktop Swing application for one browser client inside a shared JVM and turns its
 * windows into documents for rendering. The constructor checks the boot class path and loads the
 * properties. It installs the replacement AWT toolkit once per JVM and gives the agent its own
 * thread group and AppContext. init then stores the browser data and creates the renderer and
 * document, and runApp starts the application's main (or applet) through doRun on an agent thread,
 * optionally waiting for a first window. Threads find their agent through getCurrentInstance.
 * Requests coordinate through a counter guarded by operationLock and a list of blocked threads,
 * and doShutdown tears this down on its own thread.
 */
package com.syveza.ajaxswing.core;

import com.syveza.ajaxswing.gui.AjaxSwingAppletFrame;
import com.syveza.ajaxswing.gui.AjaxSwingAppletStub;
import com.syveza.ajaxswing.gui.AjaxSwingEventQueue;
import com.syveza.ajaxswing.gui.AjaxSwingGraphicsEnvironment;
import com.syveza.ajaxswing.gui.AjaxSwingHeadlessGraphicsEnvironment;
import com.syveza.ajaxswing.gui.AjaxSwingRepaintManager;
import com.syveza.ajaxswing.gui.AjaxSwingToolkit;
import com.syveza.ajaxswing.gui.AjaxSwingUIManager;
import com.syveza.ajaxswing.gui.SchedulingEventQueue;
import com.syveza.ajaxswing.gui.VersionHelper;
import com.syveza.ajaxswing.gui.WindowUpdater;
import com.syveza.ajaxswing.rendering.AbstractDocument;
import com.syveza.ajaxswing.rendering.AbstractDocumentRenderer;
import com.syveza.ajaxswing.rendering.DocumentRendererFactory;
import com.syveza.core.AppProperties;
import com.syveza.core.StringUtilities;
import com.syveza.core.TraceMgr;
import com.syveza.core.Utilities;

import java.applet.Applet;
import java.awt.AWTHelper;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.rmi.RemoteException;
import java.security.AccessControlException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JComponent;
import javax.swing.JRootPane;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import jdk.internal.misc.VM;

import sun.awt.AppContext;
import sun.awt.SunAwtHelper;
import sun.awt.SunToolkit;

public abstract class ClientAgent implements ClientAgentRemote
{
  /**
   * Empty types whose instances serve only as monitors for the request, operation and one-time
   * startup locks below.
   */
  public static class RequestLock {}
  public static class OperationLock {}
  public static class InitLock {}
  
  /**
   * Read from agent.appStartClass; initProperties throws when it is missing.
   */
  protected String startClassName;
  /**
   * Arguments passed to the application's main, parsed by getCmdLineParams from agent.appParams,
   * or from the string given to initClient.
   */
  protected String[] cmdArgs;
  /**
   * Milliseconds: agent.requestTimeout is read in seconds and multiplied by 1000, so the default
   * 60 becomes 60000.
   */
  protected int requestTimeout;
  /**
   * Set by the first initClient call; every later call only resets the page instead of starting
   * the application again.
   */
  protected boolean running;
  protected boolean allowExit;
    
  protected AjaxSwingUIManager uiManager;
  protected SchedulingEventQueue schedulingEventQueue;
  protected AjaxSwingRepaintManager repaintManager;
  protected AjaxSwingThreadGroup threadGroup;

  /**
   * Guarded by its own monitor in addBlockedThread and removeBlockedThread; doShutdown shuts down
   * each thread still listed.
   */
  protected List blockedThreads = new ArrayList();
  /**
   * Thread count of the agent's group taken just before main is invoked, compared later by
   * checkAndMonitorAsynchronousUpdates.
   */
  protected int markedThreadCount;
  
  protected AbstractDocumentRenderer pageRenderer;
  protected WindowUpdater windowUpdater;
  protected Throwable exception;
  protected AjaxSwingProperties props;
  protected AgentInitData initData;
  protected HttpRequestData requestData;
  protected HttpResponseData responseData;
  protected AbstractDocument page;
  protected long requestId;
  /**
   * Neither lock is used in the constructor; operationLock guards operationCounter, and
   * endOperation notifies on it when the count falls to zero.
   */
  protected Object requestLock = new RequestLock();
  protected Object operationLock = new OperationLock();
  /**
   * Nesting depth of beginOperation calls; endOperation never lets it drop below zero.
   */
  protected int operationCounter;
  protected boolean requestActive;
  protected Applet applet;
  protected String appName;
  protected AppContext appContext;
  protected AjaxSwingEventQueue eventQueue;
  protected ClassLoader classLoader;
  
  /**
   * Set by every exit call, including one that is refused.
   */
  protected boolean exited;
  protected boolean isNewWindowShown;
  protected boolean updateBrowser;
  protected int updateBrowserInterval;
  /**
   * Interval in force before monitorAsynchronousUpdates replaced it; saved only while no update
   * checks are pending.
   */
  protected int savedUpdateBrowserInterval;
  /**
   * Remaining asynchronous update checks; zero means no monitoring is scheduled.
   */
  protected int updateBrowserChecks;
  /**
   * Per-agent key/value store. Keys of the form "download.<name>" mark allowed downloads, and
   * "clientAgent.mainInvoke" is TRUE while main runs.
   */
  protected HashMap session = new HashMap();
  /**
   * Paths of files written by this agent; cleanupTempFiles deletes them during shutdown, subject
   * to shouldDeleteTempFile.
   */
  protected List tempFiles = new ArrayList();
  /**
   * Each agent gets its own clipboard, so copy and paste in one client's application does not
   * reach another client's.
   */
  protected Clipboard clipboard = new Clipboard("System");
  protected boolean endOperationOnModalDialog = false;
  /**
   * Both tables map a key to an ArrayList of handlers. They are created only by the public
   * constructor, so they stay null after the protected no-argument one.
   */
  protected Hashtable paramsHandlers = null;
  protected Hashtable fastSubmitHandlers = null;
  protected List<KeepAliveEventHandler> keepAliveEventHandlers = null;
  /**Page to be loaded in the browser when session is terminated */
  protected String exitPage = null;
  
  public static boolean shuttingDown;
  /**
   * JVM-wide flag, set once by installToolkit after the toolkit and graphics environment
   * properties are in place.
   */
  protected static boolean toolkitInstalled;
  private Locale currentLocale = null;
  private String browserLocale = null;
  /**Keeps info on threads that fail to find the owning agent for the thread - in such case
   * debug info is only shown for any failed thread once*/
  protected static HashMap failedThreads = new HashMap();

  /**
   * Static and nulled by the first doRun that takes it, so only application starts that read it
   * before then run serialized under it.
   */
  protected static Object initLock = new InitLock();
  
  /**
   * Shared by all agents whose properties name a common.classPath; created once, from the first
   * such agent's URLs.
   */
  public static ClassLoader commonClassLoader;
  
  /**
   * Always present; a delegate named by agent.requestFilterClass may be attached in
   * initProperties.
   */
  protected AjaxSwingAgentRequestFilter requestFilter = new AjaxSwingAgentRequestFilter();
  /**Script to be appended to response*/
  protected String scriptToAppend = null;
  /**Ajax session timeout*/
  protected long sessionTimeout = -1;
  /**Last keep alive event received*/
  protected KeepAliveEvent lastKeepAliveEvent = null;
  /**Allow or disallow focus changes*/
  private boolean focusChangeAllowed = true;
  
  /**
   * Order matters here: the boot path check comes first, properties must be loaded before the
   * toolkit install reads them, and the thread group must exist before the AppContext built on it.
   */
  public ClientAgent(String agentName, String appName) throws Exception
  {
    if( System.getProperty("os.name").indexOf("indows") == -1 )
    {
      
    }
    TraceMgr.trace(this, "constructor, agent name = " + agentName + ", appName = " + appName);
    // getSavedProperty returns the property as given at JVM start; String.valueOf turns a missing
    // value into "null", so an absent property also fails this check.
    if( String.valueOf(VM.getSavedProperty("jdk.boot.class.path.append")).toLowerCase().indexOf("asboot.jar") == -1 )
    {
      throw new AjaxSwingException("Initialization error, AjaxSwing classes are not found in boot class path. Use -bootclasspath parameter when running java");
    }
    // The root directory must be set before initProperties asks the properties manager for the
    // application's settings.
    Utilities.setRootDir(System.getProperty("ajaxswing.home"));
    initProperties(appName);
    ClientAgentManager.setMyAgent(Thread.currentThread(), this);
    // the flag is static, so agents made at the same time check and set it under the class lock
    synchronized( ClientAgent.class )
    {
    // The first agent installs the toolkit, which also creates its repaint manager; each later
    // agent only needs a repaint manager of its own.
    if( !ClientAgent.isToolkitInstalled() )
    {
      installToolkit();
    }
    else
    {
      repaintManager = new AjaxSwingRepaintManager(this);
    }
    }
    this.appName = appName;
    uiManager = new AjaxSwingUIManager(this);
    threadGroup = new AjaxSwingThreadGroup(this);
    // Swing keeps a program's state (repaint manager, timers, look and feel, focus) per AppContext,
    // so the agent's threads get their own. The JVM's main one is made first: it is made by itself
    // only while no other exists, and threads of no agent need it.
    AppContext.getAppContext();
    appContext = SunAwtHelper.createAppContext(threadGroup);
    windowUpdater = new WindowUpdater();
    // Custom updaters receive this agent, so they are initialized only after the UI manager and
    // AppContext exist.
    windowUpdater.initCustomUpdatersAndEmulators(this);
    ClientAgentManager.clearMyAgent(Thread.currentThread());
    TraceMgr.trace(this, "Construction finished, waiting to be initialized");
    paramsHandlers = new Hashtable();
    fastSubmitHandlers = new Hashtable();
  }

  /**
   * Chooses the class loader for the application. With neither agent.classPath nor
   * common.classPath, the agent's own loader is used. With only common.classPath set, classLoader
   * becomes the shared commonClassLoader. With both set, a new AjaxSwingClassLoader is created
   * whose parent is commonClassLoader.
   */
  protected void initClassLoader() throws Exception
  {
    URL[] agentURLs = AjaxSwingClassLoader.getClassPathURLs(props.getProperty("agent.classPath"));
    URL[] commonURLs = AjaxSwingClassLoader.getClassPathURLs(props.getProperty("common.classPath"));
    if( agentURLs == null && commonURLs == null )
    {
      // getClassLoader returns null for classes loaded by the bootstrap loader, as these are when
      // they sit on the boot class path; the system loader then takes its place.
      classLoader = this.getClass().getClassLoader();
      if( classLoader == null )
      {
        classLoader = ClassLoader.getSystemClassLoader();
      }
    }
    else
    {
      // The context loader of the calling thread is preferred as parent, and the agent class's
      // loader is used when it is null.
      ClassLoader parent = Thread.currentThread().getContextClassLoader();
      if( parent == null )
      {
        parent = this.getClass().getClassLoader();
      }
      if( commonURLs != null )
      {
        // Only the first agent's common URLs take effect; the common.classPath of a later agent is
        // ignored once the shared loader exists.
        synchronized(ClientAgent.class)
        {
          if( commonClassLoader == null )
          {
            commonClassLoader = new URLClassLoader(commonURLs, parent);
          }
        }
        parent = commonClassLoader;
        classLoader = parent;
      }
      if( agentURLs != null )
      {
        classLoader = new AjaxSwingClassLoader(agentURLs, parent);
      }
    }
  }

  protected ClientAgent()
  {
  }
  
  /**
   * Must run before any method that reads initData, such as getBrowserID or getClientId, which
   * otherwise throw Error or NullPointerException.
   */
  public void init(AgentInitData data, HttpRequestData requestData) throws RemoteException, Exception
  {
    if( TraceMgr.getCutoffLevel() >= 6 )
    {
      TraceMgr.trace(this, "Initializing browser specific props...", 6);
      TraceMgr.trace(this, "Browser detected as " + AgentInitData.getBrowserName(data.browserID) + ", version = " + data.browserVersion);
    }
    // Registers the calling thread so the renderer and document created below can resolve this
    // agent.
    ClientAgentManager.setMyAgent(Thread.currentThread(), this);        
    initData = data;
    setRequestData(requestData);
    
    // The check uses greater-or-equal, so reaching exactly the limit already rejects this client;
    // the false argument is passed on to AjaxSwingException.
    if( data.agentsCount >= AjaxSwingSecurityManager.CONNECTIONS_LIMIT )
    {
      throw new AjaxSwingException(
        "The maximum allowed number of concurrent clients has been reached. " +
        "Please contact Example Software at <A HREF=\"http://software.example\">http://software.example</A> to upgrade your edition of AjaxSwing", 
        false);
    }
    
    // Created after initData is stored, since the factory receives this agent and may query
    // browser details.
    pageRenderer = (AbstractDocumentRenderer)DocumentRendererFactory.getInstance().createDocumentRenderer(this);
    setHTMLPage((AbstractDocument)pageRenderer.createDocument());
    if( initData != null )
    {
      if( initData.getErrorMessage() != null )
      {
        // A pending error message is copied into the new page's render context and then cleared on
        // initData, so it is shown only once.
        page.getRenderContext().errorMessage = initData.getErrorMessage();
        page.getRenderContext().errorMessageTitle = initData.getErrorMessageTitle();
        page.getRenderContext().errorMessageAutoRefreshText = initData.getErrorMessageAutoRefreshText();
        page.getRenderContext().errorRefreshTime = initData.getErrorRefreshTime();
        initData.setErrorMessage(null);
      }
      // The browser's client area sizes the windows; resizeWindows below applies it to the
      // application's open windows.
      setClientSize(initData.clientWidth, initData.clientHeight);
      if( TraceMgr.getCutoffLevel() > 9 )
      {
        TraceMgr.trace(this, "Deflated size = "+initData.clientWidth+": "+initData.clientHeight);
      }
    }
    this.getUIManager().resizeWindows();
    TraceMgr.trace(this, "Initialization browser complete", 6);
  }

  /**
   * Puts the browser's values into the components and emulates the request's action. Runs on an
   * AjaxSwingThread of the agent.
   */
  public abstract void emulateRequest(AbstractDocument page, HttpRequestData requestData) throws Exception;

  /**
   * initData must be non-null; the values are written into it so getMaximumWindowSize sees them.
   */
  public void setClientSize(int width, int height)
  {
    initData.clientWidth = width;
    initData.clientHeight = height;
  }
  
  /**
   * Initializes application properties
   */
  public void initProperties( String appName ) throws RemoteException, Exception
  {
    // Properties are shared per application name, so the marker key stored in them makes the dump
    // below happen once per properties object rather than once per agent.
    AjaxSwingPropertiesManager bcm = AjaxSwingPropertiesManager.getInstance();
    props = bcm.getAppProperties(appName);
    String loggedKey = "__properties_logged__";
    if (TraceMgr.getCutoffLevel() >= 6 && props.getProperty(loggedKey) == null)
    {
      TraceMgr.trace("APPLICATION PROPERTIES for " + appName + ":", 6);
      props.put(loggedKey, "true");
      for (Enumeration i = props.keys(); i.hasMoreElements();)
      {
        String key = (String)i.nextElement();
        TraceMgr.trace(key + " = " + props.getProperty(key));
      }
    }

    startClassName = props.getProperty("agent.appStartClass");
    if (startClassName == null)
    {
      throw new AjaxSwingException("Failed to initialize client agent - application start class is not speicfied");
    }
    String appParams = props.getProperty("agent.appParams");
    // Placeholders in agent.appParams are filled from JVM system properties before the string is
    // split into arguments.
    appParams = StringUtilities.replaceParameters(appParams, System.getProperties());
    cmdArgs = getCmdLineParams(appParams);
    requestTimeout = props.getIntProperty("agent.requestTimeout", 60) * 1000;
    
    // Must follow the property reads above, because initClassLoader reads agent.classPath and
    // common.classPath from props.
    initClassLoader();
    
    String requestFilterClass = props.getProperty("agent.requestFilterClass");
    if( requestFilterClass != null )
    {
      TraceMgr.trace(this, "Loading request filter class " + requestFilterClass);
      // Loaded through the agent's loader, so the filter may live on the application's class path;
      // newInstance needs a public no-argument constructor.
      Class cls = this.getClassLoader().loadClass(requestFilterClass);
      Object requestFilter = cls.newInstance();
      if( requestFilter instanceof AgentRequestFilter )
      {
        // Only a class implementing AgentRequestFilter is attached; any other class is traced and
        // ignored, so requests go unfiltered.
        this.requestFilter.setDelegate((AgentRequestFilter)requestFilter);
      }
      else
      {
        TraceMgr.trace(this, "ERROR: agent request filter class " + requestFilterClass + " does not implement interface AgentRequestFilter");
      }
    }
    // router.updateInterval defaults to 0, which setUpdateBrowserInterval replaces with the
    // session ping interval when that is non-zero.
    int updateInterval = getProps().getIntProperty("router.updateInterval", 0);
    setUpdateBrowserInterval(updateInterval);
  }

  public void shutdown()
  {
    TraceMgr.trace(this, "Shutdown request received", 6);
    // Returns at once; the teardown runs on a new thread so the caller is not held while the event
    // queue drains and threads stop.
    new Thread(new Runnable()
    {
      public void run()
      {
        doShutdown();
      }
    }).start();
    TraceMgr.trace(this, "Shutdown request processed", 6);
  }

  /**
   * Teardown order: stop the applet, shut down the UI and repaint managers, drain events, dispose
   * the AppContext, stop dispatching, release blocked threads and the thread group, then delete
   * temp files and reset the page. When initData is null, init never ran, so only temp files and
   * the page are handled.
   */
  protected void doShutdown()
  {
    TraceMgr.trace(this, "Shutdown started...", 4);
    // Registers the shutdown thread so applet and UI code called below resolves this agent.
    ClientAgentManager.setMyAgent(Thread.currentThread(), this);        
    if (isApplet())
    {
      applet.stop();
      applet.destroy();
    }
    if (initData != null)
    {
      getUIManager().shutdown();
      repaintManager.shutdown();
      try
      {
        // The sleep and drain give queued events up to about 5 seconds to run before the
        // AppContext goes away; any exception is swallowed so the rest of the teardown still runs.
        Thread.currentThread().sleep(100);
        waitTillEventQueueIsEmpty();
        // Swing's state of the program goes with its AppContext, whose threads are interrupted
        // and, if they do not end, stopped
        appContext.dispose();
      }
      catch (Exception x)
      {
      }
      TraceMgr.trace(this, "Shutdown UIManager");
      // Same monitor that doRun uses to create the event queue, so shutdown cannot interleave with
      // its creation.
      synchronized (this)
      {
        if( eventQueue != null ) eventQueue.shutdown();
        TraceMgr.trace(this, "Stopped dispatching");
        // The dispatch thread was registered in doRun and must be unregistered here, or lookups
        // from it would still find this agent.
        if( eventQueue != null ) ClientAgentManager.clearMyAgent(SafeAWTHelper.getDispatchThread(eventQueue));
      }
      ClientAgentManager.clearMyAgent(Thread.currentThread());        
      // Detaches the agent from the thread group, so group-based lookups in getCurrentInstance
      // stop returning it.
      if( Thread.currentThread().getThreadGroup() instanceof AjaxSwingThreadGroup )
      {
        ((AjaxSwingThreadGroup)Thread.currentThread().getThreadGroup()).setClientAgent(null);
      }
      if( blockedThreads.size() > 0 )
      {
        TraceMgr.trace(this, "Shutting down blocked threads...", 6);  
      }
      for( int i=0; i<blockedThreads.size(); i++ )
      {
        AjaxSwingThread thread = (AjaxSwingThread)blockedThreads.get(i);
        thread.shutdown();
      }
      TraceMgr.trace(this, "Shutting down thread group...", 6);
      threadGroup.shutdown();
    }
    cleanupTempFiles();
    ClientAgentManager.setMyAgent(Thread.currentThread(), null);        
    if (getHTMLPage() != null)
    {
      // reset(true) is the shutdown form; initClient uses reset(false) between requests.
      getHTMLPage().reset(true);
    }
    blockedThreads.clear();
    TraceMgr.trace(this, "Shutdown complete", 4);
  }

  public boolean allowExit()
  {
    return allowExit;
  }

  /**
   * The exited flag is set first, so it records the attempt even when the AccessControlException
   * for exitVM below refuses it.
   */
  public void exit()
  {
    exited = true;
    if (allowExit() == false)
    {
      TraceMgr.trace(this, "Exit attempt intercepted", 6);
      throw new AccessControlException("", new RuntimePermission("exitVM"));
    }
  }

  public void setAllowExit(boolean allow)
  {
    allowExit = allow;
  }

  /**
   * @return an application private event queue associated with this client agent
   */
  public AjaxSwingEventQueue getEventQueue()
  {
    // doRun and doShutdown change eventQueue under the same monitor, so a caller sees either null
    // or the fully pushed queue.
    synchronized (this)
    {
      return eventQueue;
    }
  }

  /**
   * Returns the browser ID
   */
  public int getBrowserID()
  {
    if (initData == null)
    {
      throw new Error("Client has not been properly initialized (init method has not been called)");
    }
    return initData.browserID;
  }

  /**
   * @return true if the browser is Microsoft Internet Explorer
   */
  public boolean isBrowserIE()
  {
    return getBrowserID() == AgentInitData.BROWSER_IE;
  }

  /**
   * @return detected browser version
   */
  public float getBrowserVersion()
  {
    if (initData == null)
    {
      throw new Error("Client has not been properly initialized (init method has not been called)");
    }
    return initData.browserVersion;
  }
  
  /**
   * Waits till the event queue is empty or number of retries reaches some limit
   */
  protected void waitTillEventQueueIsEmpty() throws InterruptedException
  {
    int retries = 0;
    // The scheduling queue is preferred once doRun has created it; before that the agent queue is
    // used. Calling this before either exists throws NullPointerException.
    EventQueue eventQueue = schedulingEventQueue != null ? schedulingEventQueue : getEventQueue();
    // The body runs at most 50 times at 100 ms each, so the wait ends after about 5 seconds even
    // if events keep arriving.
    while( eventQueue.peekEvent() != null && retries++ < 50)
    {
      Thread.currentThread().sleep(100);
    }
    Thread.currentThread().yield();
  }

  /**
   * Walks the top windows from last to first. After a modal dialog is seen, every later-visited
   * window that the dialog does not own, directly or through owned windows, is removed and its
   * hash stored as blocked. Example: [frame, modalDialog, toolWindow owned by modalDialog] keeps
   * toolWindow and modalDialog and blocks frame. The blocked map is cleared on each call.
   */
  public List getWindowsForRendering() throws Exception
  {
    List windows = getUIManager().getTopWindows();
    getHTMLPage().getRenderContext().blockedWindows.clear();
    if (getHTMLPage().isPartialUpdateAllowed())
    {
      boolean modalDialogOpen = false;
      // filter out blocked windows
      Dialog modalDialog = null;
      for (int i = windows.size() - 1; i >= 0; i--)
      {
        Window window = (Window)windows.get(i);
        if (modalDialogOpen && !ownsWindow(modalDialog, window))
        {
          Integer hash = new Integer(window.hashCode());
          getHTMLPage().getRenderContext().blockedWindows.put(hash, hash);
          windows.remove(i);
        }
        else
        {
          // Only a window that is not itself blocked can become the modal dialog, so a nested
          // modal dialog owned by the current one takes its place.
          if (window instanceof Dialog)
          {
            if (((Dialog)window).isModal())
            {
              modalDialog = (Dialog)window;
              modalDialogOpen = true;
            }
          }
        }
      }
    }   
    return windows;
  }
  
  /**
   * Depth-first search of owned windows, so grandchildren count as owned; null on either side
   * gives false.
   */
  private boolean ownsWindow(Window parent, Window child)
  {
    if (parent == null || child == null)
    {
      return false;
    }
    Window[] owned = parent.getOwnedWindows();
    if (owned != null)
    {
      for (int i = 0; i < owned.length; i++)
      {
        if (owned[i] == child)
        {
          return true;
        }
        else
        {
          if (ownsWindow(owned[i], child))
          {
            return true;
          }
        }
      }
    }
    return false;
  }
  
  /**
   * AjaxSwingException and ThreadDeath pass through unchanged; any other failure is wrapped so
   * callers see only AjaxSwingException or RemoteException.
   */
  public void runApp(boolean wait) throws AjaxSwingException, RemoteException
  {
    try
    {
      initClient(wait, null);
    }
    catch (AjaxSwingException x)
    {
      throw x;
    }
    catch (ThreadDeath x)
    {
      TraceMgr.trace(this, "***Thread death***", 1);
      throw x;
    }
    catch (Throwable x)
    {
      throw new AjaxSwingException("Failed to run application", x);
    }
  }

  /**
   * The first call starts the application on an agent thread; each later call only resets the page
   * and clears allowed downloads. The appParams argument, when not null, replaces the arguments
   * parsed from properties.
   */
  protected void initClient(boolean waitForApp, String appParams) throws Throwable
  {
    if (running == false)
    {
      running = true;
      TraceMgr.trace(this, "Initializing the client, wait = " + waitForApp, 6);
      setException(null);
      AjaxSwingThread thread = getAjaxSwingThreadGroup().allocateThread();
      if (appParams != null)
      {
        cmdArgs = ClientAgent.getCmdLineParams(appParams);
      }
      // The JVM-wide default locale is changed only when the agent is not in-process; it affects
      // every agent sharing the JVM.
      if( getProps().getBooleanProperty("agent.forceJvmLocale", Boolean.FALSE) && !initData.inProcess )
      {
        Locale.setDefault(this.getUserLocale());
        JComponent.setDefaultLocale(this.getUserLocale());
      }
      // Sets the agent's repaint manager for Swing before main runs; loadAndRun sets it again on
      // the agent thread.
      RepaintManager.setCurrentManager(getRepaintManager());
      if (waitForApp)
      {
        String preloadWaitForComponent = getProps().getProperty("router.preloadWaitForComponent", "");
        // runMethod is called while this thread holds the flag's monitor. Any notify on the flag
        // from the started thread can therefore only happen once this thread waits on it.
        synchronized (thread.getFlag())
        {
          thread.runMethod(this, this, "doRun");
          if (preloadWaitForComponent.length() != 0)
          {
            // Resolved through Class.forName from this class's loader, not the agent's class
            // loader.
            Class preloadWaitForComponentType = Class.forName(preloadWaitForComponent);
            // wait for the component to appear in the focused window
            int tryCount;
            // At most 20 waits of 5 seconds each, about 100 seconds. Each wait is followed by a
            // depth-first search of the focused window for a component of the configured type.
            for (tryCount = 20; tryCount > 0; tryCount--)
            {
              thread.getFlag().wait(5000);
              try
              {
                Window w = uiManager.getWindowInFocus();
                Component comp = getComponentFromTree(w, preloadWaitForComponentType);
                if (comp != null)
                {
                  break;
                }
              }
              catch(AjaxSwingException ex)
              {
                //Ignore 
              }
            }
            // tryCount reaches 0 only when the loop ran out without a break, meaning the component
            // never appeared.
            if (tryCount == 0)
            {
              throw new AjaxSwingException("Critical error, initialization timed out after 100 seconds waiting for " + preloadWaitForComponent + ". " + "Check your application code for deadlocks and race conditions " + "or switch to stand alone emulation mode.");
            }
          }
          else
          {
            // A first 5 s wait, then 10 s steps while the thread runs, no top window exists and
            // the elapsed total is below twice requestTimeout. With the default 60000 ms the steps
            // stop once 125000 is reached.
            int waitingCount = 5000;
            int waitStep=10000;
            thread.getFlag().wait(waitingCount);
            boolean windowPresent = !getUIManager().getTopWindows().isEmpty();
            while(thread.isRunning() && !windowPresent && (waitingCount < requestTimeout*2) )
            {
              TraceMgr.trace(this,"Waiting for window... [" + waitingCount/1000+ "] sec.", 6);
              thread.getFlag().wait(waitStep);
              waitingCount +=waitStep;
              windowPresent = !getUIManager().getTopWindows().isEmpty();
            }
            // A thread that has ended or is blocked, such as in a modal dialog, does not count as
            // a timeout even without a window.
            if (!windowPresent && thread.isRunning() && !thread.isBlocked())
            {
              throw new AjaxSwingException("Critical error, initialization timed out after " + (requestTimeout * 2) / 1000 + " seconds. " + "Check your application code for deadlocks and race conditions " + "or switch to stand alone emulation mode.");
            }
          }
        }
      }
      else
      {
        thread.runMethod(this, this, "doRun");
      }
      // doRun stores its failure through setException, so a failure in startup or main surfaces
      // here.
      if (exception != null)
      {
        throw exception;
      }
      // One wait of up to requestTimeout for operations begun during startup; endOperation
      // notifies this lock when the count reaches zero.
      synchronized (this.getOperationLock())
      {
        if (this.isOperationActive())
        {
          TraceMgr.trace(this, "Waiting for client operation...", 6);
          this.getOperationLock().wait(this.requestTimeout);
          if (this.isOperationActive())
          {
            throw new AjaxSwingException("Critical error, operation timed out after " + (requestTimeout * 2) / 1000 + " seconds. " + "Check your application code for deadlocks and race conditions " + "or switch to stand alone emulation mode.");
          }
        }
      }
      if (exception != null)
      {
        throw exception;
      }
      TraceMgr.trace(this, "Initialization of client complete", 6);      
    }
    else
    {
      if( getHTMLPage() == null )
      {
        TraceMgr.trace(this, "WARNING: HTMLPage object not initialized", 6);
        // A single 1 s pause for a page not yet set by init; if it is still null, the reset is
        // skipped.
        Thread.sleep(1000);
      }
      if (getHTMLPage() != null)
      {
        getHTMLPage().reset(false);
      }
      clearAllowedDownloads();
    }
  }

  /**
   * Pre-order, depth-first search returning the first component that is an instance of the given
   * type, or null when none matches.
   */
  private Component getComponentFromTree(Container c, Class type)
  {
    for (int i = 0; i < c.getComponentCount(); i++)
    {
      Component comp = c.getComponent(i);
      if (type.isInstance(comp))
      {
        return comp;
      }
      if (comp instanceof Container)
      {
        Component comp2 = getComponentFromTree((Container) comp, type);
        if (comp2 != null)
        {
          return comp2;
        }
      }
    }
    return null;
  }

  /**
   * @return repaint manager instance
   */
  public AjaxSwingRepaintManager getRepaintManager()
  {
    return repaintManager;
  }
  
  /**
   * Runs on the agent thread started by initClient. It installs the exit trap, creates the agent's
   * queues once, resolves the start class and UI manager, runs the application, then drains
   * events. Any Throwable is traced and stored for initClient instead of being thrown.
   */
  public void doRun()
  {
    try
    {
      TraceMgr.trace(this, "doRun", 6);
      installExitTrap();
      synchronized (this)
      {
        // Created once per agent; its dispatch thread is initialized before the queue is pushed,
        // so events posted to the agent's AppContext have a thread to run on.
        if (eventQueue == null)
        {
          eventQueue = new AjaxSwingEventQueue(this);
          AWTHelper.initDispatchThread(eventQueue);
          // what is posted to the agent's AppContext (SunToolkit.postEvent) reaches its queue
          SunToolkit.getSystemEventQueueImplPP(appContext).push(eventQueue);
        }
        if( schedulingEventQueue == null )
        {
          schedulingEventQueue = new SchedulingEventQueue();
          // Pushed onto the system event queue as returned for this thread, on top of the queue
          // pushed above.
          Toolkit.getDefaultToolkit().getSystemEventQueue().push(schedulingEventQueue);
        }
      }
      // Both links need getEventQueue to be set, which the synchronized block above guarantees.
      SafeAWTHelper.setPrimeThread(getEventQueue(), this.getAjaxSwingThreadGroup().getPrimeThread());
      ClientAgentManager.setMyAgent(SafeAWTHelper.getDispatchThread(eventQueue), this);        
      TraceMgr.trace(this, "Loading start class " + startClassName);
      Class startupClass = null;
      // initClassLoader always sets a loader, so the Class.forName fallback applies only to agents
      // built without it.
      if( this.getClassLoader() != null )
      {
        startupClass = getClassLoader().loadClass(startClassName);
      }
      else
      {
        startupClass = Class.forName(startClassName);
      }
      // the look and feel goes into the agent's own AppContext
      this.getUIManager().init();
      // The look-and-feel trap is installed only when changes are disallowed and no look and feel
      // is installed yet.
      if (this.getProps().getBooleanProperty("agent.allowLFChange", true) == false && getUIManager().LFInstalled == false)
      {
        this.getUIManager().installLFTrap();
      }
      // The static lock is read once into a local. The first doRun that enters nulls it and runs
      // the application while holding it. Starts that read it earlier wait for that run to finish,
      // and later starts run without it.
      Object lock = initLock;
      if( lock != null )
      {
        synchronized(lock)
        {
          initLock = null;
          loadAndRun(startupClass);
        }
      }
      else
      {
        loadAndRun(startupClass);        
      }
      waitTillEventQueueIsEmpty();
    }
    catch (Throwable x)
    {
      TraceMgr.trace(this, TraceMgr.getExceptionText("Failed to load and run class " + startClassName, x), 1);
      this.setException(x);
    }
  }

  /**
   * Thread count is marked before main, so threads the application starts can later be detected by
   * checkAndMonitorAsynchronousUpdates.
   */
  protected void loadAndRun(Class startupClass) throws Exception
  {
    try
    {
      boolean emulate = true;
      if (emulate)
      {
        markThreadCount();
        Class[] paramTypes = new Class[1];
        paramTypes[0] = cmdArgs.getClass();
        // Looked up before the applet check, so a class lacking a public main(String[]) always
        // ends in the NoSuchMethodException branch, even with agent.runAsApplet set.
        Method main = startupClass.getMethod("main", paramTypes);
        RepaintManager.setCurrentManager(this.getRepaintManager());
        boolean runAsApplet = this.getProps().getBooleanProperty("agent.runAsApplet", false);
        if (runAsApplet && Applet.class.isAssignableFrom(startupClass))
        {
          doRunApplet(startupClass);
        }
        else
        {
          UIManager.put("swing.boldMetal", Boolean.FALSE);
          TraceMgr.trace(this, "Invoking main function with parameters...");
          getSession().put("clientAgent.mainInvoke", Boolean.TRUE);
          // main is static, hence the null target; an exception thrown by main arrives wrapped in
          // InvocationTargetException, which setException unwraps.
          main.invoke(null, new Object[]{cmdArgs});
          getSession().put("clientAgent.mainInvoke", Boolean.FALSE);
          TraceMgr.trace(this, "Main finished");
        }
      }
    }
    catch (IllegalAccessException x1)
    {
      throw new AjaxSwingException("Application error, class " + startupClass.getName() + " is not accessible (make sure it is declared public)", x1);
    }
    catch (NoSuchMethodException x1)
    {
      if (!Applet.class.isAssignableFrom(startupClass))
      {
        throw new AjaxSwingException("Invalid startup class " + startClassName + ", it should either have a main function or be an applet", x1);
      }
      // A class without main but extending Applet is still run as an applet; any other class is
      // rejected.
      doRunApplet(startupClass);
    }
    
  }
  
  /**
   * The applet needs a public no-argument constructor. Its frame is made visible before init and
   * start, so the applet's components already sit in a shown window.
   */
  protected void doRunApplet(Class startupClass) throws Exception
  {
    TraceMgr.trace(this, "doRunApplet");
    applet = (Applet)startupClass.newInstance();
    applet.setStub(AjaxSwingAppletStub.getInstance());
    Frame frame = new AjaxSwingAppletFrame(this, applet);
    frame.setVisible(true);
    applet.init();
    applet.start();
  }

  /**
   * Returns the user page
   * @return document object
   */
  public AbstractDocument getHTMLPage()
  {
    return page;
  }
  
  /**
   * Returns the user page, waiting if necessary till it is initialized
   * @return document object
   */
  public AbstractDocument getHTMLPageWait()
  {
    // Polls up to 25 times at 200 ms, about 5 seconds; the result can still be null, and
    // interrupts are ignored.
    if( getHTMLPage() == null )
    {
      TraceMgr.trace(this, "WARNING: HTMLPage object not initialized", 6);
      for( int i=0; i<25; i++ )
      {
        try
        {
          Thread.currentThread().sleep(200);
        }
        catch( InterruptedException x )
        {
        }
        if( getHTMLPage() != null )
        {
          break;
        }
      }
    }
    return page;
  }

  /**
   * Sets the user page
   * @param page document object
   */  
  public void setHTMLPage(AbstractDocument page) throws Exception
  {
    // page must not be null; the document gets a back-reference to this agent.
    this.page = page;
    page.setClientAgent(this);
  }
  /**
   * Collects commands parsed from the command line 
   * as an array of strings.
   * Handles quotation using " character - if a parameter has to be quoted it must be
   * enclosed in between two " characters, for example:
   *   "-Dmy.obnoxious.notac=My Parm"
   * 
   * @param cmdLine command line to parse
   * @return array containing command line parameters
   */
  protected static String[] getCmdLineParams(String cmdLine)
  {
    if (cmdLine == null)
    {
      return new String[0];
    }
    List params = new ArrayList(3);
    int mode = TRIM;
    int paramBegin = 0;
    for (int i = 0; i < cmdLine.length(); i++)
    {
      if (cmdLine.charAt(i) == ' ' || cmdLine.charAt(i) == '\t')
      {
        if (mode == TRIM)
        {
          // Harmless in TRIM mode, since the next non-space character sets paramBegin again.
          paramBegin = i;
        }
        else
        {
          if (mode == PARAM)
          {
            params.add(cmdLine.substring(paramBegin, i));
            mode = TRIM;
          }
        }
      }
      else
      {
        if (cmdLine.charAt(i) == '"')
        {
          if (mode == TRIM)
          {
            mode = QUOTED_PARAM;
            paramBegin = i+1;
          }
          else
          {
            if (mode == QUOTED_PARAM)
            {
              // Checks only for a space after the closing quote; any other character keeps the
              // quote and the scan stays inside the quoted parameter.
              if( i+1==cmdLine.length() || cmdLine.charAt(i+1)==' ' )
              {
                params.add(cmdLine.substring(paramBegin, i));
                mode = TRIM; 
              }
            }
          }
        }
        else
        {
          if (mode == TRIM)
          {
            mode = PARAM;
            paramBegin = i;
          }
        }
      }
    }
    // Flushes the last parameter, quoted or not, when the string ends without a trailing space.
    if (mode != TRIM)
    {
      params.add(cmdLine.substring(paramBegin));
    }
    String[] ret = new String[params.size()];
    for (int i = 0; i < params.size(); i++)
    {
      ret[i] = (String)params.get(i);
    }
    return ret;
  }

  /**
   * Scanner states for getCmdLineParams: between parameters, inside a plain one, and inside a
   * quoted one.
   */
  protected static int TRIM = 0;
  protected static int PARAM = 1;
  protected static int QUOTED_PARAM = 2;

  /**
   * @return true if this client is currently running
   */
  public boolean isRunning()
  {
    return running;
  }

  public AjaxSwingUIManager getUIManager()
  {
    return uiManager;
  }
  
  /**
   * @return scheduling event queue
   */
  public SchedulingEventQueue getSchedulingEventQueue()
  {
    return schedulingEventQueue;
  }
  
  /**
   * @return client agent associated with the current thread
   */
  public static ClientAgent getCurrentInstance()
  {
    // Lookup order: the explicit registration for the thread, the nearest AjaxSwingThreadGroup
    // among its ancestors, the agent of its AjaxSwingEventQueue, then any AjaxSwingThreadGroup
    // among the groups LangHelper returns for its group. If all fail, it throws Error.
    Thread thread = Thread.currentThread();
    ClientAgent agent = ClientAgentManager.getMyAgent(thread);
    if( agent != null )
    {
      return agent;
    }
    ThreadGroup group;
    // Empty-bodied loop that climbs parent groups until it reaches an AjaxSwingThreadGroup or runs
    // out of groups.
    for (group = thread.getThreadGroup(); group != null && group instanceof AjaxSwingThreadGroup == false; group = group.getParent());
    if (group != null)
    {
      return ((AjaxSwingThreadGroup)group).getClientAgent();
    }
    EventQueue queue = SafeAWTHelper.getEventQueue(thread);
    if( queue instanceof AjaxSwingEventQueue )
    {
      return ((AjaxSwingEventQueue)queue).getClientAgent();
    }
    else
    {
      group = thread.getThreadGroup();
      if( group != null )
      {
        ThreadGroup[] groups = LangHelper.getThreadGroups(group);
        if( groups != null )
        {
          for( int i=0; i<groups.length; i++ )
          {
            if( groups[i] instanceof AjaxSwingThreadGroup )
            {
              return ((AjaxSwingThreadGroup)groups[i]).getClientAgent();              
            }
          }
        }
      }
    }
    Integer key = new Integer(thread.hashCode());
    // The diagnostic is printed only at trace level 10 or above, and only once for each thread
    // hash code.
    if (TraceMgr.getTraceLevel(ClientAgent.class) >= 10)
    {
      if (failedThreads.containsKey(key) == false)
      {
        failedThreads.put(key, key);
        TraceMgr.trace("Failed to find current instance of client agent, Thread = " + thread, 3);
        TraceMgr.trace("  Group =  " + thread.getThreadGroup(), 3);
        TraceMgr.trace("  Thread class = " + thread.getClass().getCanonicalName(), new RuntimeException("Stack trace:"), 3);
        Thread.dumpStack();
        Thread.dumpStack();
      }
    }
    throw new Error("WARNING: unable to find the current instance of client agent. This can be due to multithreading in the GUI application. Consider using ClientAgentManager.setMyAgent()");
  }

  /**
   * Setting isNewWindowShown on every addition marks that a thread entered a blocking window, such
   * as a modal dialog.
   */
  public void addBlockedThread(AjaxSwingThread thread)
  {
    synchronized (blockedThreads)
    {
      TraceMgr.trace(this, "Adding blocked thread " + thread + ", size = " + blockedThreads.size(), 6);
      blockedThreads.add(thread);
      isNewWindowShown = true;
    }
  }
  
  public void removeBlockedThread(AjaxSwingThread thread)
  {
    synchronized (blockedThreads)
    {
      blockedThreads.remove(thread);
      TraceMgr.trace(this, "Removed blocked thread " + thread + ", size = " + blockedThreads.size(), 6);
    }
  }

  /**
   * The argument shadows the field. Each thread that is still running and not yet blocked gets one
   * wait of up to requestTimeout on its flag. A stored exception is rethrown after each thread,
   * which stops the loop early.
   */
  public void waitForBlockedThreads(Object[] blockedThreads) throws Throwable
  {
    TraceMgr.trace(this, "waitForBlockedThreads, size = " + blockedThreads.length, 6);
    for (int i = 0; i < blockedThreads.length; i++)
    {
      AjaxSwingThread thread = (AjaxSwingThread)blockedThreads[i];
      synchronized (thread.getFlag())
      {
        if (thread.isRunning() && thread.isBlocked() == false)
        {
          TraceMgr.trace(this, "Found running blocked thread, waiting for = " + thread);
          thread.getFlag().wait(requestTimeout);
        }
      }
      if (thread.isRunning() && thread.isBlocked() == false)
      {
        TraceMgr.trace("WARNING: Timed out while waiting for a blocked thread. If the application is not functioning as expected, increase the agent.requestTimeout value or  simplify multi-threading in the application");
      }
      if (getException() != null)
      {
        throw getException();
      }
    }
  }

  public boolean isRequestActive()
  {
    return requestActive;
  }
  
  public boolean isOperationActive()
  {
    return operationCounter > 0;
  }
  
  public boolean isApplet()
  {
    return applet != null;
  }
  
  public Object getOperationLock()
  {
    return operationLock;
  }

  /**
   * Calls nest: each beginOperation needs a matching endOperation before waiters in initClient are
   * released.
   */
  public void beginOperation()
  {
    TraceMgr.trace(this, "beginOperation", 4);
    synchronized (getOperationLock())
    {
      operationCounter++;
    }
  }

  /**
   * Also clears the modal-dialog flag. notify wakes a single waiter on the operation lock when the
   * count hits zero.
   */
  public void endOperation()
  {
    endOperationOnModalDialog = false;
    TraceMgr.trace(this, "endOperation", 4);
    synchronized (getOperationLock())
    {
      if (operationCounter > 0)
      {
        operationCounter--;
      }
      if (operationCounter == 0)
      {
        TraceMgr.trace(this, "endOperation - notifying");
        getOperationLock().notify();
      }
    }
  }

  /**
   * With true, only the flag is set and the counter is left unchanged, so the operation stays
   * active until a plain endOperation.
   */
  public void endOperation(boolean endsOnModalDialog)
  {
    if (endsOnModalDialog)
    {
      TraceMgr.trace(this, "endOperation on modal dialog", 4);
      endOperationOnModalDialog = true;
    }
    else
    {
      endOperation();
    }
  }

  public boolean getEndOperationOnModalDialog()
  {
    return endOperationOnModalDialog;
  }

  public AbstractDocumentRenderer getPageRenderer()
  {
    return pageRenderer;
  }
  
  public WindowUpdater getWindowUpdater()
  {
    return windowUpdater;
  }

  public AjaxSwingProperties getProps()
  {
    return props;
  }

  public AgentInitData getInitData()
  {
    return initData;
  }

  public List getTempFiles()
  {
    return tempFiles;
  }

  public long getRequestId()
  {
    return requestId;
  }

  /**
   * @return true if awt toolkit replacement has been installed
   */
  public static boolean isToolkitInstalled()
  {
    return toolkitInstalled;
  }
  
  /**
   * Installs AWT tool kit
   */
  public synchronized void installToolkit()
  {
    // Uses a JVM-wide guard, while the method is synchronized only on this agent; the constructor
    // adds the class lock. The system properties must be set before anything first calls
    // Toolkit.getDefaultToolkit, which reads awt.toolkit once.
    if( toolkitInstalled == false )
    {
      TraceMgr.trace("Installing toolkit...", 5);
      // The platform toolkit to delegate to, with the Motif toolkit as the fallback when
      // awt.toolkit is unset.
      String defaultToolkit = System.getProperty("awt.toolkit", "sun.awt.motif.MToolkit");
      TraceMgr.trace("os.name = " + System.getProperty("os.name"), 3);
      TraceMgr.trace("os.version = " + System.getProperty("os.version"), 3);
      TraceMgr.trace("java.version = " + System.getProperty("java.version"), 3);
      TraceMgr.trace("ajaxswing.version = " + VersionHelper.getAjaxSwingVersion());
      VersionHelper.init(true);
      TraceMgr.trace("ajaxswing.version.jdk = " + VersionHelper.SUPPORTED_JDK_VERSION);      
      TraceMgr.trace("java.awt.graphicsenv = " + System.getProperty("java.awt.graphicsenv"), 3);
      if( this.getProps().getBooleanProperty("agent.usePlatformGraphicsEnvironment", false) )
      {
        TraceMgr.trace(this, "Using platform graphics environment");
      }
      else
      {
        System.setProperty("java.awt.graphicsenv", AjaxSwingGraphicsEnvironment.getClassName());
      }
      // A headless JVM always gets the headless environment, overriding both choices above.
      if (GraphicsEnvironment.isHeadless())
      {
        System.setProperty("java.awt.graphicsenv",
                           AjaxSwingHeadlessGraphicsEnvironment.getClassName());
      }
      System.setProperty("awt.nativeDoubleBuffering", "true");
      System.setProperty("swing.volatileImageBufferEnabled", "false");
      TraceMgr.trace("awt.toolkit = " + defaultToolkit, 3);
      AjaxSwingToolkit.setDelegateToolkitClassName(defaultToolkit);
      AppProperties licenseProps = AjaxSwingSecurityManager.initLicense(true);
      LicenseManager.initInstance(licenseProps);
      // The toolkit class depends on the JDK detected by VersionHelper.init; without one, startup
      // cannot continue.
      String toolkitClassName = VersionHelper.getToolkitClassName();
      if( toolkitClassName == null )
      {
        throw new Error("AjaxSwing initialization error, unable to determine toolkit class");
      }
      System.setProperty("awt.toolkit", toolkitClassName);
      Field headlessField = null;
      try
      {
        // In headless mode, Window's private static beforeFirstWindowShown flag is cleared by
        // reflection; a failure is only traced.
        if( GraphicsEnvironment.isHeadless() )
        {
          // Clear the Window.beforeFirstWindowShown flag
          headlessField = Window.class.getDeclaredField("beforeFirstWindowShown");
          headlessField.setAccessible(true);
          AtomicBoolean ab = (AtomicBoolean)headlessField.get(null);
          ab.getAndSet(false);
        }
      }
      catch(Exception x)
      {
        TraceMgr.trace("Override beforeFirstWindowShown for Window failed", x, 5);
      }
      // Confirms the toolkit actually created is the one named above. Any earlier call to
      // getDefaultToolkit would have fixed a different class.
      if( Toolkit.getDefaultToolkit().getClass().getName().equals(toolkitClassName) == false )
      {
        throw new Error("AjaxSwing initialization error, toolkit class already defined as " + 
          Toolkit.getDefaultToolkit().getClass().getName() + ". Add -Dawt.toolkit=" + toolkitClassName + " command switch for java");
      }
      // Created only after the toolkit is in place; later agents create theirs in the constructor
      // instead.
      repaintManager = new AjaxSwingRepaintManager(this);
      toolkitInstalled = true;
      TraceMgr.trace("Installed toolkit", 5);
    }
  }
  
  /**
   * Static and idempotent: nothing happens once an AjaxSwingSecurityManager is installed. Any
   * failure, such as a JVM that refuses setSecurityManager, is only traced.
   */
  public static void installExitTrap()
  {
    try
    {
      if( ( System.getSecurityManager() instanceof AjaxSwingSecurityManager) == false )
      {
        // Sleep before installing the security manager
        int sleepTime = AjaxSwingPropertiesManager.getInstance().getAppProperties("default").getIntProperty("router.preloadAppSleepTime", 2);
        // router.preloadAppSleepTime is read from the "default" application in seconds, default 2,
        // and delays the install by that long.
        Thread.currentThread().sleep(sleepTime * 1000);
        SecurityManager sm = new AjaxSwingSecurityManager();
        System.setSecurityManager(sm);
      }
    }
    catch( Throwable x )
    {
      TraceMgr.trace("*** WARNING: Failed to install a security manager. Calling System.exit() froma client code may shut down JVM." +
                        " Consider using stand alone emulation mode for AjaxSwing", x);
    }
  }

  public Throwable getException()
  {
    return exception;
  }

  public HttpRequestData getRequestData()
  {
    return requestData;
  }
  
  public void setRequestData( HttpRequestData data )
  {
    this.requestData = data;
  }

  public HttpResponseData getResponseData()
  {
    return responseData;
  }
  
  public void setResponseData( HttpResponseData httpResponseData )
  {
    this.responseData = httpResponseData;
  }

  public AgentRequestFilter getRequestFilter()
  {
    return requestFilter;
  }
  
  /**
   * Removes any temporary files that needed to be deleted
   */
  protected void cleanupTempFiles()
  {
    // For each recorded path that exists and passes the retention policy, the file is deleted. Its
    // parent directory is removed as well when it is named after this client's id and is left
    // empty.
    for( int i=0; i<getTempFiles().size(); i++ )
    {
      String fileName = (String)getTempFiles().get(i);
      File file = new File(fileName);
      if( file.exists() && shouldDeleteTempFile(file) )
      {
        TraceMgr.trace(this, "Removing temporay file " + fileName, 6);
        if (!file.delete())
        {
          TraceMgr.trace(this, "Failed to remove temporary file " + fileName);
        }
        if( String.valueOf(this.getClientId()).equals(file.getParentFile().getName()) )
        {
          File parent = file.getParentFile();
          if( parent.isDirectory() && parent.list().length == 0 )
          {
            parent.delete();
          }
        }
      }
    }
  }

  public AjaxSwingThreadGroup getAjaxSwingThreadGroup()
  {
    return threadGroup;
  }

  /**
   * Stores the target of an InvocationTargetException instead of the wrapper, so initClient
   * rethrows the application's own exception from main.
   */
  public void setException(Throwable x)
  {
    if (x instanceof InvocationTargetException)
    {
      InvocationTargetException invX = (InvocationTargetException)x;
      if (invX.getTargetException() != null)
      {
        x = invX.getTargetException();
      }
    }
    exception = x;
  }

  public HashMap getSession()
  {
    return this.session;
  }

  public String getAppName()
  {
    return appName;
  }

  /**
   * Requires init to have run; initData is null before that.
   */
  public int getClientId()
  {
    return initData.clientId;
  }

  /**
   * Before init, the screen size is returned. A root pane decides decoration by its style,
   * overriding Frame.isUndecorated. Example: a decorated window on a 1024×768 client gets 1020×740
   * (768−24−4).
   */
  public Dimension getMaximumWindowSize(Window window)
  {
    if( getInitData() == null )
    {
      return Toolkit.getDefaultToolkit().getScreenSize();
    }
    int width = getInitData().clientWidth;
    int height = getInitData().clientHeight;
    boolean undecorated = false;
    JRootPane pane = SwingUtilities.getRootPane(window);
    if (window instanceof Frame && ((Frame)window).isUndecorated())
    {
      undecorated = true;
    }
    if (pane != null)
    {
      if (pane.getWindowDecorationStyle() == JRootPane.NONE)
      {
        undecorated = true;
      }
      else
      {
        undecorated = false;
      }
    }
    if( !undecorated )
    {
      // Make it a bit smaller so the window title is exposed
      height -= 24;
      width -= 4;
      // Adjust for client area border
      height -= 4;
    }
    return new Dimension(width, height);
  }

  /**
   * Looks up window.*.<key> first, so a wildcard entry wins over a title-specific one. Otherwise
   * it looks up <titleKey>.<key>, with titleKey produced by NameUtils.titleToKey. Values are
   * trimmed, and a missing entry gives null.
   */
  public String getWindowProperty(String windowTitle, String key)
  {
    windowTitle = NameUtils.titleToKey(windowTitle);
    StringBuffer buffer = new StringBuffer(windowTitle.length() + 30);
    buffer.append("window.*.");
    buffer.append(key);
    String completeKey = buffer.toString();
    String property = buffer.toString();
    if( TraceMgr.getCutoffLevel() >= 9 )
    {
      TraceMgr.trace(this, "Checking configuration for property " + property, 9);
    }
    String value = (String)getProps().get(property);
    if (value != null)
    {
      value = value.trim();
    }
    else
    {
      buffer.delete(0, buffer.length());
      buffer.append(windowTitle);
      buffer.append(".");
      buffer.append(key);
      completeKey = buffer.toString();
      value = (String)getProps().get(completeKey);
      if (value != null)
      {
        value = value.trim();
      }
    }
    return value;
  }

  public int getWindowProperty(String windowTitle, String key, int defaultValue)
  {
      String value = getWindowProperty(windowTitle, key);
      // A non-numeric value makes Integer.parseInt throw NumberFormatException; only a missing
      // value gives the default.
      return value != null ? Integer.parseInt(value) : defaultValue; 
  }
      
  /**
   * @return component property
   */
  public String getComponentProperty(Object component, String property)
  {
    return getProps().getComponentProperty(component, property);
  }
  
  /**
   * @return class loader used for the agent
   */
  public ClassLoader getClassLoader()
  {
    return classLoader;
  }
  
  /**
   * @return clipboard associated with this agent instance
   */
  public Clipboard getClipboard()
  {
    return clipboard;
  }
  
  /**
   * @return true if the browser should be updated
   */
  public boolean shouldUpdateBrowser()
  {
    return updateBrowser;
  }
  
  /**
   * Sets the update browser flag
   */
  public void setUpdateBrowser(boolean updateBrowser)
  {
    TraceMgr.trace(this, "setUpdateBrowser: " + updateBrowser);
    this.updateBrowser = updateBrowser;
  }
  
  /**
   * @return the update interval
   */
  public int getUpdateBrowserInterval()
  {
    return updateBrowserInterval;      
  }
  
  /**
   * Sets the interval for automatic browser updates
   */
  public void setUpdateBrowserInterval(int newUpdateInterval)
  {
    // Example: an update interval of 0 with a 30-second session ping becomes 30; any non-zero
    // interval is kept as given.
    int sessionPingInterval = getProps().getSessionPingSeconds();
    // Without an explicit interval, fall back to the session ping interval
    if( newUpdateInterval == 0 && sessionPingInterval != 0 )
    {
      newUpdateInterval = sessionPingInterval;
    }
    updateBrowserInterval = newUpdateInterval;
    TraceMgr.trace(this, "Set update interval to "+updateBrowserInterval, 6);
  }
  
  public boolean isDownloadAllowed(String downloadFileName) throws RemoteException
  {
    // Allowed downloads live in the session under "download.<name>"; initClient clears them on
    // each later request.
    return getSession().get("download." + downloadFileName) != null;
  }

  public void allowDownload(String downloadFileName)
  {
    getSession().put("download." + downloadFileName, downloadFileName);
  }
  
  /**
   * Clears allowed downloads
   */  
  public void clearAllowedDownloads()
  {
    // Removes through the iterator, so the session map is changed while it is walked without a
    // ConcurrentModificationException.
    Iterator keys = getSession().keySet().iterator();
    while( keys.hasNext() )
    {
      String key = keys.next().toString();
      if( key.startsWith("download.") )
      {
        keys.remove();
      }
    }
  }
  
  public void openInNewTab(String url)
  {
    // Replaces any script already pending instead of appending to it.
    StringBuffer buffer = new StringBuffer(100);
    buffer.append("\nopen(\"");
    buffer.append(url);
    buffer.append("\");\n");
    scriptToAppend = buffer.toString();
  }
  
  /**
   * Prints argument as PDF
   * @param pdfFile file to print
   */
  public void print(byte[] pdfFile)
  {
    // The name is a random non-negative long. getTempDirPath() is joined directly, so it must end
    // with a separator. The file enters the temp list, is allowed to download, and the script is
    // set, only after a successful write. Errors are traced.
    SecureRandom r = new SecureRandom();
    // Masking with Long.MAX_VALUE clears the sign bit.
    String name = String.valueOf(r.nextLong() & Long.MAX_VALUE) + ".pdf";
    String fileName = getInitData().getTempDirPath() + name;
    try
    {
      FileOutputStream fos = new FileOutputStream(fileName);
      try
      {
        fos.write(pdfFile);
        fos.flush();
      }
      finally
      {
        // The stream is closed even when the write fails; the exception then skips the
        // registration steps below.
        fos.close();
      }
      getTempFiles().add(fileName);
      allowDownload(name);
      StringBuffer buffer = new StringBuffer(100);
      buffer.append("\nprintPdf(\"");
      buffer.append(name);
      buffer.append("\");\n");
      scriptToAppend = buffer.toString();
    }
    catch( Exception x )
    {
      TraceMgr.trace(this, "Failed to print " + fileName, x);
    }
  }  

  /**
   * @return JavaScript to appen to response
   */
  public String getAppendJavaScript()
  {
    return this.scriptToAppend;
  }

  public void clearAppendJavaScript()
  {
    this.scriptToAppend = null;
  }
  
  public void appendJavaScript(String javaScript)
  {
    // Joins scripts with a newline, so several calls in one request all reach the response.
    scriptToAppend = scriptToAppend == null ? javaScript : scriptToAppend + "\n" + javaScript;
  }
  
  /**
   * Sets session timeout
   * @param seconds a number of seconds this session should time out if no user activity occurs
   */
  public void setSessionTimeout(long seconds)
  {
    this.sessionTimeout = seconds;
  }

  public long getSessionTimeout()
  {
    return sessionTimeout;
  }
  
  /**
   * Adds a URL parameter hadler
   * @param handler the delegate
   * @param paramKey the  key of URL parameter to handle
   */
  public void addURLParamHandler(URLParameterHandler handler, String paramKey) 
  {
    // Duplicates are allowed, so adding the same handler twice registers it twice.
    Object handlers = paramsHandlers.get(paramKey);
    if (handlers==null) {
      handlers = new ArrayList();
    } 
    ((ArrayList)handlers).add(handler);
    paramsHandlers.put(paramKey, handlers);
  }
  
  /**
   * Removes a URL parameter handler
   * @param handler the delegate
   * @param paramKey the  key of URL parameter to handle
   */
  public void removeURLParamHandler(URLParameterHandler handler, String paramKey)
  {
    // Removes one occurrence; the list stays in the table even when empty.
    Object handlers = paramsHandlers.get(paramKey);
    if (handlers != null) {
      ((ArrayList)handlers).remove(handler);
      if (handlers==null || ((ArrayList)handlers).size()==0) {
        paramsHandlers.put(paramKey, handlers);
      } else {
        paramsHandlers.put(paramKey, handlers);
      }
    }
  }
  
  /**
   * The list is created on the first add; removing before any add does nothing.
   */
  public void addKeepAliveEventHandler(KeepAliveEventHandler handler)
  {
    if( keepAliveEventHandlers == null )
    {
      keepAliveEventHandlers = new ArrayList<KeepAliveEventHandler>();
    }
    keepAliveEventHandlers.add(handler);
  }
  
  public void removeKeepAliveEventHandler(KeepAliveEventHandler handler)
  {
    if( keepAliveEventHandlers != null )
    {
      keepAliveEventHandlers.remove(handler);
    }
  }
  
  public KeepAliveEvent getLastKeepAliveEvent()
  {
    return lastKeepAliveEvent;
  }
  
  /**
   * Add a handler to deal with fast submit events
   * @param fsh the delegate
   * @param key the key of URL parameter to handle together with fast submit
   */
  public void addFastSubmitHandler(FastSubmitHandler fsh, String key)
  {
    Object handlers = fastSubmitHandlers.get(key);
    if (handlers==null) {
      handlers = new ArrayList();
    } 
    // Unlike URL parameter handlers, an equal handler is added only once per key.
    if( ((ArrayList)handlers).contains(fsh) == false )
    {
      ((ArrayList)handlers).add(fsh);
    }
    fastSubmitHandlers.put(key, handlers);    
  }

  /**
   * Removes a fast submit handler
   * @param fsh the delegate
   * @param key the key of URL parameter to handle together with fast submit
   */  
  public void removeFastSubmitHandler(FastSubmitHandler fsh, String key)
  {  
    // Removes the handler; the list stays in the table even when empty.
    Object handlers = fastSubmitHandlers.get(key);
    if (handlers != null) {
      ((ArrayList)handlers).remove(fsh);
      if (handlers==null || ((ArrayList)handlers).size()==0) {
        fastSubmitHandlers.put(key, handlers);
      } else {
        fastSubmitHandlers.put(key, handlers);
      }
    }
  }

  protected void markThreadCount()
  {
    markedThreadCount = LangHelper.getThreadCount(threadGroup);
    if( TraceMgr.getCutoffLevel() >= 5 )
    {
      TraceMgr.trace(this, "Marked thread count = " + markedThreadCount);
    }
  }
  
  /**
   * Sets up the agent to monitor asynchronous updates on the page based on
   * application configuration
   */  
  public void monitorAsynchronousUpdates()
  {
    // Monitoring is off unless agent.monitorAsynchronousUpdates.duration is positive; the interval
    // defaults to 2 seconds.
    int duration = getProps().getIntProperty("agent.monitorAsynchronousUpdates.duration", 0);
    if( duration > 0 )
    {
      int interval = getProps().getIntProperty("agent.monitorAsynchronousUpdates.interval", 2);
      monitorAsynchronousUpdates(duration, interval);
    }
  }
  
  /**
   * Sets up the agent to monitor asynchronous updates on the page
   * 
   * @param duration duration in seconds of monitoring
   * @param interval interval in seconds between update checks
   */
  public void monitorAsynchronousUpdates(int duration, int interval)
  {
    if( TraceMgr.getCutoffLevel() >= 4 )
    {
      TraceMgr.trace(this, "Scheduling update checks for duration " + duration + " with interval " + interval, 4);
    }
    // Example: a duration of 10 and an interval of 2 give 10/2+1 = 6 checks. An interval of 0
    // throws ArithmeticException.
    int updateChecks = (duration / interval) + 1;
    // Saves the previous interval only when no checks are pending, so a repeated call does not
    // save the monitoring interval in its place.
    if( this.updateBrowserChecks == 0 )
    {
      savedUpdateBrowserInterval = updateBrowserInterval;
    }
    this.setUpdateBrowserInterval(interval);
    this.updateBrowserChecks = updateChecks;
  }  

  /**
   * Checks if updates are needed using heuristics of changes in threads
   * activity and initiates monitoring if needed
   */
  public void checkAndMonitorAsynchronousUpdates()
  {
    int currentThreadCount = LangHelper.getThreadCount(threadGroup);
    if( TraceMgr.getCutoffLevel() >= 5 )
    {
      TraceMgr.trace(this, "Marked thread count = " + markedThreadCount + ", current count = " + currentThreadCount);
    }
    // Any change in the count, up or down since main was invoked, starts monitoring.
    if( currentThreadCount != markedThreadCount )
    {
      monitorAsynchronousUpdates();
    }
  }
  
  /**
   * @return current timezone offset, takes into account possible daylight savings
   */
  public int getTimeZoneCurrentOffset()
  {
    if( initData == null )
    {
      // Without init data, this is the JVM default zone's offset at the current instant in
      // milliseconds, daylight saving included.
      return TimeZone.getDefault().getOffset(new Date().getTime());
    }
    return initData.gmtOffest;
  }

  
  /**
   * @return raw timezone offset in minutes
   */
  public int getTimeZoneRawOffset()
  {
    if( initData == null )
    {
      // Milliseconds to minutes, for example 3600000 becomes 60.
      return TimeZone.getDefault().getRawOffset() / 1000 / 60;
    }
    return initData.gmtTimeZone.getRawOffset() / 1000 / 60;
  }

  public boolean getTimeZoneUseDaylight()
  {
    if( initData == null )
    {
      return TimeZone.getDefault().useDaylightTime();
    }
    return initData.gmtHasDaylight;
  }

  public TimeZone getTimeZone()
  {
    if( initData == null )
    {
      return TimeZone.getDefault();
    }
    // A missing browser time zone falls back to the JVM default.
    return initData.gmtTimeZone == null ? TimeZone.getDefault() : initData.gmtTimeZone;    
  }

  public String getExitPage()
  {
    return this.exitPage;
  }

  public void setExitPage( String pageName )
  {
    this.exitPage = pageName;
  }
  
  public Locale getUserLocale()
  {
    return this.currentLocale;
  }

  public void setUserLocale(Locale currentLocale)
  {
    this.currentLocale = currentLocale;
  }

  public String getBrowserLocale()
  {
    return this.browserLocale;
  }

  public void setBrowserLocale(String browserLocale)
  {
    this.browserLocale = browserLocale;
  }

  /**
   * Unless agent.cleanupTempFiles is "afterTime" (default "session"), every file is deleted. With
   * afterTime, files below smallerThan KB (default 1024, that is 1 MiB) are deleted. Larger ones
   * go only when older than afterTime hours (default 24), so a 5 MB file written 3 hours ago is
   * kept.
   */
  private static boolean shouldDeleteTempFile(File file)
  {
    try {
      AjaxSwingProperties props = AjaxSwingPropertiesManager.getInstance().getAppProperties("default");
      if( !"afterTime".equals(props.getProperty("agent.cleanupTempFiles", "session")) )
      {
        return true;
      }
      long startFromSize = props.getIntProperty("agent.cleanupTempFiles.smallerThan", 1024);
      startFromSize = startFromSize * 1024;
      if( file.length() < startFromSize )
      {
        return true;
      }
      long timeToDelete = props.getIntProperty("agent.cleanupTempFiles.afterTime", 24);
      timeToDelete = timeToDelete * 1000 * 60 * 60;
      if( new Date().getTime() - file.lastModified() < timeToDelete )
      {
        return false;
      }
      return true;
    }
    catch( Exception ex )
    {
      TraceMgr.trace("Error in shouldDeleteTempFile", ex);
      // On any error the file is kept.
      return false;
    }
  }

  public void setFocusChangeAllowed(boolean allowed)
  {
    this.focusChangeAllowed = allowed;
  }
  
  /**
   * The component is ignored; one agent-wide flag decides.
   */
  public boolean isFocusChangeAllowed(Component component)
  {
    return this.focusChangeAllowed;
  }

}
