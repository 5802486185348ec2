/*
 * Answers an applet's questions about its environment from the current client agent. The document
 * base and code base come from the applet.documentBase and applet.codeBase properties, read once
 * when the stub is built, with the theme docs URL and the server URL as fallbacks. Parameters come
 * from applet.param.<name> properties first and from the current request's parameters second. The
 * stub always reports itself active, ignores resize requests and hands out the shared
 * AjaxSwingAppletContext.
 */
package com.syveza.ajaxswing.gui;

import com.syveza.ajaxswing.core.ClientAgent;
import com.syveza.core.TraceMgr;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.net.URL;

/**
 * Applet Stub
 */
public class AjaxSwingAppletStub implements AppletStub
{
  String docBase;
  String codeBase;

  public AjaxSwingAppletStub()
  {
    super();
    // Both values are read only here, so a null means the matching getter falls back to the agent
    // current at call time.
    docBase = ClientAgent.getCurrentInstance().getProps().getProperty("applet.documentBase");
    codeBase = ClientAgent.getCurrentInstance().getProps().getProperty("applet.codeBase");
    TraceMgr.trace(this, "Initialized AppletStub with docBase = "+docBase+", codeBase = "+codeBase,6);
  }

  public boolean isActive()
  {
    return true;
  }

  public java.net.URL getDocumentBase()
  {
    TraceMgr.trace(this,"getDocumentBase");
    try
    {
      // use themeDocsURL if applet.documentBase is not specified in the properties
      if(docBase != null)
        return new URL(docBase);
      else
        return new URL(ClientAgent.getCurrentInstance().getHTMLPage().getThemeDocsURL());
    }
    catch(Exception x)
    {
      TraceMgr.trace(this,"Internal error in getDocumentBase()", x);
      // A malformed URL, or any other failure such as a missing fallback, is logged and the applet
      // receives null instead of an exception.
      return null;
    }
  }

  public java.net.URL getCodeBase()
  {
    TraceMgr.trace(this,"getCodeBase");
    try
    {
      if(codeBase !=null)
        return new URL(codeBase);
      else
        return new URL(ClientAgent.getCurrentInstance().getInitData().serverURL);
    }
    catch(Exception x)
    {
      TraceMgr.trace(this,"Internal error in getCodeBase()", x);
      return null;
    }
  }

  public java.lang.String getParameter(String str)
  {
    ClientAgent clientAgent=ClientAgent.getCurrentInstance();
    String value = clientAgent.getProps().getProperty("applet.param."+str);
    // Configured properties win over request parameters: with applet.param.color=red set,
    // getParameter("color") returns red whatever the request carries.
    if(value == null) 
    {
      if(clientAgent.getRequestData()==null) 
      {
        // Request data is absent when the applet reads a parameter that is not configured before
        // any request exists, for instance during preloaded initialisation.
        throw new IllegalStateException("The request data is not available at this time. If your applet is accessing dynamic parameters either turn off preloading or do not access parameters during initialization");
      }
      value = (String)clientAgent.getRequestData().getParams().get(str);
    }
    TraceMgr.trace(this,"getParameter "+str+", returning "+value);
    return value;
  }

  public AppletContext getAppletContext()
  {
    return AjaxSwingAppletContext.getInstance();
  }

  public void appletResize(int i, int j)
  {
    // Do nothing!
  }

  public static AjaxSwingAppletStub getInstance()
  {
    // The first call builds the stub, so its document and code bases come from the agent current
    // at that moment.
    if (instance == null)
      instance = new AjaxSwingAppletStub();
    return instance;
  }

  protected static AjaxSwingAppletStub instance=null;

}
