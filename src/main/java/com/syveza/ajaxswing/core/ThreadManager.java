/*
 * Holds a static weak-keyed map from arbitrary keys to AjaxSwingThread, plus an eagerly created
 * singleton whose constructor only traces.
 */
package com.syveza.ajaxswing.core;

import com.syveza.core.TraceMgr;

import java.util.WeakHashMap;

public class ThreadManager
{
  public ThreadManager()
  {
    TraceMgr.trace(this, "constructor");
  }

  /*
  * Returns AjaxSwingThread or null if it does not exist
  */
  public static AjaxSwingThread getMyThread(Object obj)
  {
    // Returns null if the key was never set or has since been collected.
    return (AjaxSwingThread)threadsMap.get(obj);
  }

  public static void setMyThread(Object obj, AjaxSwingThread thread)
  {
    threadsMap.put(obj, thread);
  }

  public static ThreadManager getInstance()
  {
    return instance;
  }

  /**
   * Keys are held weakly, so an entry disappears once its key is no longer referenced elsewhere.
   */
  private static WeakHashMap threadsMap = new WeakHashMap();
  private static ThreadManager instance = new ThreadManager();

}
