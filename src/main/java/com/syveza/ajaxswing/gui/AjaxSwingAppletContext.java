/*
 * Supplies the applet environment for applets run inside the server-side client. Images load
 * through the default AWT toolkit, and showDocument(URL) becomes a redirect of the current
 * client's HTML page; audio clips, applet lookup and status messages are not provided. Streams
 * passed to setStream are kept in one map held by the lazily created shared instance, so a stream
 * stored under a key is seen by every later getStream or getStreamKeys call on that instance.
 */
package com.syveza.ajaxswing.gui;

import com.syveza.ajaxswing.core.ClientAgent;
import com.syveza.core.TraceMgr;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AudioClip;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Applet context. Implements just a single stream system.
 */
public class AjaxSwingAppletContext implements AppletContext
{
  /**
   * Keys are stream names and values are the InputStream objects; calling setStream again with the
   * same key replaces the earlier stream.
   */
  protected HashMap streamsMap=new HashMap();

  public AudioClip getAudioClip(URL url)
  {
    return null;
  }

  public Image getImage(URL url)
  {
      return Toolkit.getDefaultToolkit().getImage(url);
  }

  public Applet getApplet(String str)
  {
    return null;
  }


  public Enumeration getApplets()
  {
    return null;
  }


  /**
   * Redirects the current HTML page to the given URL.
   */
  public void showDocument(java.net.URL url)
  {
	   TraceMgr.trace(this, "showDocument "+url);
	   // The redirect goes to the HTML page of whichever client agent getCurrentInstance returns
	   // for the calling context, as the URL's string form.
	   ClientAgent.getCurrentInstance().getHTMLPage().setRedirectURL(url.toString());
  }

  public void showDocument(java.net.URL url, java.lang.String str)
  {
    TraceMgr.trace(this,"showDocument "+url+", target = "+str);
    StringBuffer sb=new StringBuffer(100);
    sb.append("open(\"");
    sb.append(url.toString());
    sb.append("\",\"");
    sb.append(str);
    sb.append("\");\n");
  }


  public void showStatus(java.lang.String str)
  {
    TraceMgr.trace(this,"showStatus not implemented, request = "+str);
  }



  public void setStream(String key, InputStream str) throws IOException
  {
    streamsMap.put(key, str);
  }

  public InputStream getStream(String str)
  {
    return (InputStream)streamsMap.get(str);
  }

  public Iterator getStreamKeys()
  {
    return streamsMap.keySet().iterator();
  }

  public static AjaxSwingAppletContext getInstance()
  {
    // The first call creates the shared context and later calls return that same object, so every
    // stub handing it out shares one stream map.
    if (instance == null)
      instance = new AjaxSwingAppletContext();
    return instance;
  }

  protected static AjaxSwingAppletContext instance=null;

}
