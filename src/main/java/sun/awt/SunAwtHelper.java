package sun.awt;

public class SunAwtHelper {
   public SunAwtHelper() {
   }

   /**
    * Sits in sun.awt so code in other packages can build an AppContext for a thread group. The
    * context gets its event queue, which is made on a thread of that group: an EventQueue takes
    * the AppContext (and its lock) of the thread that constructs it.
    */
   public static AppContext createAppContext(final ThreadGroup threadGroup) throws InterruptedException {
      final AppContext[] appContext = new AppContext[1];
      Thread thread = new Thread(threadGroup, new Runnable() {
         public void run() {
            appContext[0] = SunToolkit.createNewAppContext(threadGroup);
         }
      });
      thread.start();
      thread.join();
      return appContext[0];
   }
}
