/*
 * Lives in package java.awt so it can reach non-public AWT members, such as BorderLayout's region
 * fields, Component's colour and font fields and EventQueue's dispatch thread. It exposes them
 * through static methods for the AjaxSwing code. The static instance holds the most recently
 * constructed helper. setPrimeThread calls that helper's assertEventQueueInitialized hook before
 * it reads the queue's dispatch thread; the base hook does nothing.
 */
package java.awt;

import com.syveza.ajaxswing.core.AjaxSwingThread;
import com.syveza.ajaxswing.core.AjaxSwingThreadGroup;

import java.awt.event.MouseListener;

public class AWTHelper 
{
  protected static AWTHelper instance=null; // the most recently constructed helper
  
  public AWTHelper()
  {
    instance = this;
  }
  
  /**
   * Reads the shared static field, so any helper returns the latest one constructed.
   */
  public AWTHelper getInstance()
  {
    return instance;
  }
  
  public void assertEventQueueInitialized(EventQueue queue)
  {
    
  }
  
  public static Component getBorderLayoutComponent(BorderLayout layout, String dir)
  {
    // Matches the BorderLayout.NORTH-style names; any other string gives null, and a null dir
    // throws NullPointerException.
    if (dir.equals("North")) return layout.north;
    if (dir.equals("South")) return layout.south;
    if (dir.equals("Center")) return layout.center;
    if (dir.equals("West")) return layout.west;
    if (dir.equals("East")) return layout.east;
    return null;
  }
  
  public static Dimension getGridBagLayoutSize(GridBagLayout layout, Container parent)
  {
    // Uses the preferred-size layout pass, so the result is the grid's preferred width and height.
    GridBagLayoutInfo info = layout.GetLayoutInfo(parent,GridBagLayout.PREFERREDSIZE);
    return new Dimension(info.width, info.height);
  }
  
  public static EventDispatchThread getDispatchThread(EventQueue queue)
  {
    return queue.getDispatchThread();
  }

  public static boolean isDispatchThread(Thread thread)
  {
    return thread instanceof EventDispatchThread;
  }
  
  
  public static void stopDispatching(EventQueue queue)
  {
    // Interrupts only a live dispatch thread not already interrupted; a queue with no thread is
    // left alone.
    if (queue.getDispatchThread() != null &&
        queue.getDispatchThread().isAlive() && 
        !queue.getDispatchThread().isInterrupted())
      queue.getDispatchThread().interrupt();    
  }
  
  public static int getItemListenersCount(Checkbox comp)
  {
    // AWT chains several listeners into one multicaster, so 1 means at least one listener, not
    // exactly one.
    return (comp.itemListener == null)? 0:1;
  }
  public static int getItemListenersCount(Choice comp)
  {
    return (comp.itemListener == null)? 0:1;
  }
  public static int getItemListenersCount(List comp)
  {
    return (comp.itemListener == null)? 0:1;
  }

  public static void invalidateTree(Container cont)
  {
    cont.invalidateTree();
  }
  public static void validateTree(Container cont)
  {
    cont.validateTree();
  }
  
  public static MouseListener getMouseListener(Component comp)
  {
    return comp.mouseListener;
  }
  
  public static void setPrimeThread(EventQueue queue, AjaxSwingThread thread)
  {
    // The hook may create the dispatch thread first, so the null check below can pass.
    if (instance != null) instance.assertEventQueueInitialized(queue);
    if (queue.getDispatchThread() != null) {      
      ThreadGroup group = queue.getDispatchThread().getThreadGroup();
      ((AjaxSwingThreadGroup)group).setPrimeThread(thread);
    }
  }
  
  public static EventQueue getEventQueue(Thread thread)
  {
    if (thread instanceof EventDispatchThread) {
      EventDispatchThread dispThread = (EventDispatchThread)thread;
      return dispThread.getEventQueue();
    }
    return null;
  }
  
  public static void initDispatchThread(EventQueue queue) 
  {
    queue.initDispatchThread();
  }
  
  public static boolean isRecursivelyVisible(Component component) 
  {
    return component.isRecursivelyVisible();
  }

  public static Color getForeground (Component component) 
  {
    // Reads the raw field, so null is returned where getForeground() would fall back to the
    // parent's colour.
    return component.foreground;
  }
  public static Color getBackground (Component component) 
  {
    return component.background;
  }
  public static Font getFont (Component component) 
  {
    return component.font;
  }
  
  public static void setGlobalFocusOwner(Component component)
  {    
    KeyboardFocusManager.getCurrentKeyboardFocusManager().setGlobalFocusOwner(component);    
  }
}
