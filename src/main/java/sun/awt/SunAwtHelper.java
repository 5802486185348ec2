package sun.awt;

public class SunAwtHelper {
   public SunAwtHelper() {
   }

   /**
    * Sits in sun.awt so code in other packages can build an AppContext for a thread group.
    */
   public static AppContext createAppContext(ThreadGroup threadGroup) {
      return new AppContext(threadGroup);
   }
}
