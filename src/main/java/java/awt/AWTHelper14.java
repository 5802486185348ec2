/*
 * Helper whose hook starts the queue's dispatch thread when none exists yet.
 */
package java.awt;

public class AWTHelper14 extends AWTHelper 
{
  public AWTHelper14()
  {
    instance = this;
  }

  public void assertEventQueueInitialized(EventQueue queue)
  {
    if (queue.getDispatchThread() == null) queue.initDispatchThread();
  }  
}
