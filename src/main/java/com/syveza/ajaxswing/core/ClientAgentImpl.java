package com.syveza.ajaxswing.core;

import com.syveza.ajaxswing.rendering.AbstractDocument;
import com.syveza.ajaxswing.v4.render.ComponentUpdater;
import com.syveza.core.TraceMgr;
import com.syveza.core.Utilities;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.NativeEmulator;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * The client agent that answers a browser's requests: it puts the browser's values into the
 * components, emulates the user's action on one of its threads, waits for the program to finish
 * reacting, and renders the windows into the page. It runs in the router's process or, exported
 * over RMI, in an agent JVM.
 */
public class ClientAgentImpl extends ClientAgent
{
  /**
   * Set before super.shutdown so that ping fails from that moment on.
   */
  protected boolean shutDown;
  /**
   * The file the current request allowed to download, named in its response.
   */
  protected String downloadFileName;

  public ClientAgentImpl(String agentName, String appName) throws Exception
  {
    super(agentName, appName);
  }

  public void init(AgentInitData data, HttpRequestData requestData) throws RemoteException, Exception
  {
    super.init(data, requestData);
    applyLocale(requestData);
  }

  public void allowDownload(String downloadFileName)
  {
    super.allowDownload(downloadFileName);
    // Kept for one response only: render hands it out and then clears it.
    this.downloadFileName = downloadFileName;
  }

  public void shutdown()
  {
    shutDown = true;
    super.shutdown();
  }

  /**
   * Cheap check that the agent still serves its session.
   */
  public void ping() throws Exception, RemoteException
  {
    if( shutDown || exited )
    {
      throw new AjaxSwingException("Client agent for application " + appName + " has ended");
    }
  }

  public HttpResponseData processHttpRequest(HttpRequestData request) throws Exception, RemoteException
  {
    // One request per agent at a time. The agent is bound to the serving thread so that
    // ClientAgent.getCurrentInstance finds it there, and the finally block unbinds it even when
    // the request throws.
    synchronized (requestLock)
    {
      ClientAgentManager.setMyAgent(Thread.currentThread(), this);
      setRequestData(request);
      requestId = request.getRequestId();
      requestActive = true;
      try
      {
        HttpResponseData response = requestFilter.preProcessRequest(this);
        // A response from the filter ends the request before locale, handlers, emulation and
        // rendering.
        if( response != null )
        {
          return response;
        }
        applyLocale(request);
        if( request.isActionPing() )
        {
          // Keep-alives neither emulate nor render.
          return keepAlive(request);
        }
        if( request.isActionResize() )
        {
          // resize/<width>/<height>
          String[] size = request.getAction().split("/");
          // For example "resize/1024/768" gives 1024 by 768. A malformed size throws out of the
          // request.
          setClientSize(Integer.parseInt(size[1]), Integer.parseInt(size[2]));
          getUIManager().resizeWindows();
        }
        if( request.isFastSubmit() )
        {
          callHandlers(fastSubmitHandlers, request);
        }
        callHandlers(paramsHandlers, request);
        emulate(request);
        checkAndMonitorAsynchronousUpdates();
        // Exit is checked only after emulation, because the user's action may be what ended the
        // program.
        if( exited || AjaxSwingSecurityManager.isExitException(getException()) )
        {
          response = new HttpResponseData(HttpResponseData.STATUS_EXIT);
          response.setRedirectURL(getExitPage() != null ? getExitPage() : getProps().getProperty("html.exitPageURL"));
        }
        else if( getHTMLPage().getRedirectURL() != null )
        {
          response = new HttpResponseData(HttpResponseData.STATUS_OK);
          response.setRedirectURL(getHTMLPage().getRedirectURL());
          // Cleared so that the redirect is answered once and later requests render again.
          getHTMLPage().setRedirectURL(null);
        }
        else
        {
          response = render(request);
        }
        requestFilter.postProcessRequest(this, response);
        return response;
      }
      finally
      {
        requestActive = false;
        ClientAgentManager.clearMyAgent(Thread.currentThread());
      }
    }
  }

  /**
   * The browser's languages come from the accept-language header. The user's locale comes from
   * the URL parameter http.url.locale names, else from agent.defaultLocale, else from the
   * browser's first language where agent.useBrowserLocale is true, else from the JVM.
   */
  protected void applyLocale(HttpRequestData request)
  {
    if( request.getHeaders() != null && request.getHeaders().get(HttpRequestData.ACCEPT_LANGUAGE_HEADER) != null )
    {
      setBrowserLocale(request.getHeaders().get(HttpRequestData.ACCEPT_LANGUAGE_HEADER));
    }
    String localeParam = getProps().getProperty("http.url.locale");
    // A URL parameter always wins and replaces the user locale. Otherwise the user locale is
    // chosen once and then kept.
    Object locale = localeParam == null || request.getParams() == null ? null : request.getParams().get(localeParam);
    if( locale != null )
    {
      // "pt_BR" becomes the tag "pt-BR".
      setUserLocale(Locale.forLanguageTag(locale.toString().replace('_', '-')));
    }
    else if( getUserLocale() == null )
    {
      String defaultLocale = getProps().getProperty("agent.defaultLocale");
      if( defaultLocale == null && getBrowserLocale() != null && getProps().getBooleanProperty("agent.useBrowserLocale", false) )
      {
        // Takes the first entry of the header. For example "de-DE,de;q=0.9" gives "de-DE".
        defaultLocale = getBrowserLocale().split("[,;]")[0].trim();
      }
      setUserLocale(defaultLocale == null ? Locale.getDefault() : Locale.forLanguageTag(defaultLocale.replace('_', '-')));
    }
  }

  /**
   * Records the keep-alive event, hands it to every KeepAliveEventHandler and answers "update"
   * when the page should be rendered again. Ends one pending update check: the last one puts the
   * update interval back to what it was before monitoring.
   */
  protected HttpResponseData keepAlive(HttpRequestData request)
  {
    lastKeepAliveEvent = new KeepAliveEvent(new Date(), lastKeepAliveEvent, request.getParams() != null && request.getParams().get("__UserActivity") != null);
    if( keepAliveEventHandlers != null )
    {
      for( int i = 0; i < keepAliveEventHandlers.size(); i++ )
      {
        keepAliveEventHandlers.get(i).handle(this, request, lastKeepAliveEvent);
      }
    }
    // Counts down only while checks are pending. With 3 pending, the third keep-alive restores the
    // saved interval.
    if( updateBrowserChecks > 0 && --updateBrowserChecks == 0 )
    {
      setUpdateBrowserInterval(savedUpdateBrowserInterval);
    }
    HttpResponseData response = new HttpResponseData(HttpResponseData.STATUS_OK);
    // An empty page tells the browser there is nothing new.
    response.setHtmlPage(shouldUpdateBrowser() ? "update" : "");
    return response;
  }

  /**
   * Calls the handlers registered under every parameter the request carries: URL parameter
   * handlers with the parameter's value, fast submit handlers with the id of the browser
   * component the __FastSubmit parameter names.
   */
  protected void callHandlers(java.util.Hashtable handlers, HttpRequestData request)
  {
    if( request.getParams() == null )
    {
      return;
    }
    // The keys are copied so that a handler may change the registrations while this loop runs.
    // Handlers run only for parameters the request actually carries.
    for( Iterator keys = new ArrayList(handlers.keySet()).iterator(); keys.hasNext(); )
    {
      String key = (String)keys.next();
      Object value = request.getParams().get(key);
      List list = (List)handlers.get(key);
      for( int i = 0; value != null && i < list.size(); i++ )
      {
        if( handlers == fastSubmitHandlers )
        {
          ((FastSubmitHandler)list.get(i)).handle(this, request, String.valueOf(request.getParams().get("__FastSubmit")));
        }
        else
        {
          ((URLParameterHandler)list.get(i)).handle(this, request, key, value);
        }
      }
    }
  }

  /**
   * Runs the request's client changes and action on an AjaxSwingThread and waits until the
   * thread ends or blocks in a modal dialog, until threads it released block again or end, until
   * open operations end and until the event queue is empty.
   */
  protected void emulate(HttpRequestData request) throws Exception
  {
    // Requests with no changes and no component action, such as a bare resize, need no thread.
    if( !request.hasClientChanges() && !request.getAction().startsWith("/") )
    {
      return;
    }
    setException(null);
    AjaxSwingThread thread = getAjaxSwingThreadGroup().allocateThread();
    // Begun here and ended in emulateRequest's finally block, so the operation wait below also
    // covers the emulation thread.
    beginOperation();
    synchronized (thread.getFlag())
    {
      thread.emulateRequest(getHTMLPage(), request);
      thread.getFlag().wait(requestTimeout);
    }
    // A thread blocked in a modal dialog is not a timeout: the page must render the dialog so the
    // user can answer it. requestTimeout is in milliseconds, so 60000 reports "60 seconds".
    if( thread.isRunning() && !thread.isBlocked() )
    {
      throw new RequestTimeoutException("Request timed out after " + requestTimeout / 1000 + " seconds, the application did not finish processing " + request.getAction());
    }
    Object[] threads;
    synchronized (blockedThreads)
    {
      // A snapshot, so that threads can leave the set while this thread waits for them.
      threads = blockedThreads.toArray();
    }
    try
    {
      waitForBlockedThreads(threads);
    }
    catch( Throwable x )
    {
      throw Utilities.wrapThrowable(x);
    }
    synchronized (getOperationLock())
    {
      if( isOperationActive() )
      {
        // A single wait. If the operation is still open after it, the request fails.
        getOperationLock().wait(requestTimeout);
        if( isOperationActive() )
        {
          throw new RequestTimeoutException("Request timed out after " + requestTimeout / 1000 + " seconds waiting for the application's operation to end");
        }
      }
    }
    waitTillEventQueueIsEmpty();
    // An exit is not an error here. processHttpRequest turns it into the exit response.
    if( getException() != null && !AjaxSwingSecurityManager.isExitException(getException()) )
    {
      throw Utilities.wrapThrowable(getException());
    }
  }

  public void emulateRequest(AbstractDocument page, HttpRequestData request) throws Exception
  {
    try
    {
      if( request.hasClientChanges() )
      {
        applyClientChanges(page, request);
      }
      String action = request.getAction();
      if( !action.startsWith("/") )
      {
        return;
      }
      // "/<event>/<id>/..." splits into "", the event and the id, so the id is parts[2].
      String[] parts = action.split("[/#]");
      // An id from an older page finds nothing; the request then ends with a warning and does not
      // fail.
      Component component = parts.length > 2 ? page.getComponent(parts[2]) : null;
      if( component == null && parts.length > 2 && parts[2].length() == 0 && getUIManager().getWindowInFocus() != null )
      {
        // a key the browser sent outside any field goes where the focus is
        component = getUIManager().getWindowInFocus().getMostRecentFocusOwner();
        if( component == null ) component = getUIManager().getWindowInFocus();
      }
      if( component == null )
      {
        TraceMgr.trace(this, "WARNING: no component for action " + action + ", the page was out of date", 3);
        return;
      }
      ActionData actionData = new ActionData(action, component, this);
      if( requestFilter.preEmulateAction(this, actionData) )
      {
        emulateAction(actionData);
        requestFilter.postEmulateAction(this, actionData);
      }
    }
    finally
    {
      // Must run on every path. Otherwise emulate waits on the operation lock until the timeout.
      endOperation();
    }
  }

  /**
   * Each browser value goes to the updater registered for its component's class, else to the
   * component's renderer where that is an updater.
   */
  protected void applyClientChanges(AbstractDocument page, HttpRequestData request) throws Exception
  {
    // Keys are copied before updaters run. Parameters that name no component on the page are
    // skipped.
    for( Iterator ids = new ArrayList(request.getParams().keySet()).iterator(); ids.hasNext(); )
    {
      String id = (String)ids.next();
      Component component = page.getComponent(id);
      if( component == null )
      {
        continue;
      }
      // An updater registered for the class wins over the renderer.
      ComponentUpdater updater = getWindowUpdater().getComponentUpdater(component.getClass());
      Object renderer = getPageRenderer().getComponentRenderer(component);
      if( updater == null && renderer instanceof ComponentUpdater )
      {
        updater = (ComponentUpdater)renderer;
      }
      if( updater != null )
      {
        updater.updateComponent(new ActionData("/update/" + id + "/", component, this), request);
      }
    }
  }

  /**
   * Events: click, dblclick, rclick and wheel at x/y (wheel: then the rotation), key with the key
   * code, type with the text, drag from x1/y1 to x2/y2 and close; points are in the component's
   * coordinates, modifiers are extended modifier masks.
   */
  protected void emulateAction(ActionData action) throws Exception
  {
    String event = action.getEventType();
    String[] params = action.getParams();
    Component component = action.getComponent();
    // Missing modifiers mean none.
    int modifiers = action.getModifiers() == null ? 0 : Integer.parseInt(action.getModifiers());
    if( "key".equals(event) )
    {
      int keyCode = Integer.parseInt(params[0]);
      // the key goes to the component the page named, not to the last focus owner
      component.requestFocus();
      // Lets the focus change be processed before the key arrives.
      NativeEmulator.waitEventThread(component);
      if( keyCode == KeyEvent.VK_ENTER && component instanceof JTextField )
      {
        NativeEmulator.emulateEnter((JTextField)component, modifiers, keyCode);
      }
      else
      {
        NativeEmulator.keypress(component, modifiers, keyCode);
      }
    }
    else if( "type".equals(event) )
    {
      // The type event is taken to come only from text components; the current text goes along
      // with the typed text.
      NativeEmulator.typeText(component, action.getParamsStr(), ((JTextComponent)component).getText());
    }
    else if( "close".equals(event) )
    {
      getUIManager().closeWindow((Window)component);
    }
    else
    {
      Point point = new Point(Integer.parseInt(params[0]), Integer.parseInt(params[1]));
      if( "click".equals(event) || "dblclick".equals(event) )
      {
        NativeEmulator.mouseLeftClick(component, point, 1, modifiers);
        // A double click sends click count 1 and then 2, as a real mouse does.
        if( "dblclick".equals(event) )
        {
          NativeEmulator.mouseLeftClick(component, point, 2, modifiers);
        }
      }
      else if( "rclick".equals(event) )
      {
        NativeEmulator.mouseRightClick(component, point, modifiers);
      }
      else if( "wheel".equals(event) )
      {
        NativeEmulator.mouseWheel(component, point, Integer.parseInt(params[2]), modifiers);
      }
      else if( "drag".equals(event) )
      {
        Point target = new Point(Integer.parseInt(params[2]), Integer.parseInt(params[3]));
        // The drop component is the deepest one at the target point, in the source component's
        // coordinates.
        NativeEmulator.mouseDragAndDrop(component, SwingUtilities.getDeepestComponentAt(component, target.x, target.y), point, target, 0);
      }
    }
  }

  /**
   * Renders the windows after the event queue has run what was posted before, so windows a
   * program opens later on its event thread are in the page.
   */
  public HttpResponseData renderWindows(HttpRequestData request) throws Exception, RemoteException
  {
    synchronized (requestLock)
    {
      ClientAgentManager.setMyAgent(Thread.currentThread(), this);
      try
      {
        return render(request);
      }
      finally
      {
        ClientAgentManager.clearMyAgent(Thread.currentThread());
      }
    }
  }

  protected HttpResponseData render(HttpRequestData request) throws Exception
  {
    setRequestData(request);
    // An empty task that waits until every event queued before it has run. It is skipped on the
    // dispatch thread itself, where invokeAndWait throws an Error.
    if( getEventQueue() != null && !EventQueue.isDispatchThread() )
    {
      EventQueue.invokeAndWait(new Runnable()
      {
        public void run()
        {
        }
      });
    }
    AbstractDocument page = getHTMLPageWait();
    List windows = getWindowsForRendering();
    requestFilter.preRenderWindows(this, windows);
    getUIManager().preRenderWindows();
    page.beforeRender();
    getPageRenderer().renderDocument(this, windows);
    page.afterRender();
    String html = requestFilter.postRenderWindows(this, windows, page.getHtml());
    // Appended script is sent once and dropped after this render.
    clearAppendJavaScript();
    HttpResponseData response = new HttpResponseData(HttpResponseData.STATUS_OK);
    response.setHtmlPage(html);
    response.setSubmitURL(getInitData().submitURL);
    response.setDownloadFileName(downloadFileName);
    downloadFileName = null;
    response.getParams().put("updateInterval", new Integer(getUpdateBrowserInterval()));
    // Rendering answers any pending update request.
    setUpdateBrowser(false);
    return response;
  }
}
