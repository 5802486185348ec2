package sun.awt;

import java.awt.AWTError;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;

/**
 * Takes the place of the JDK's own class of this name, which java.awt asks for the graphics
 * environment and the toolkit: it builds the classes that java.awt.graphicsenv and awt.toolkit
 * name, so AjaxSwing's own are used and no X display is opened.
 */
public class PlatformGraphicsInfo {

   public static GraphicsEnvironment createGE() {
      useFontconfig();
      // Throws AWTError if java.awt.graphicsenv is unset or its class cannot be built.
      return (GraphicsEnvironment)newInstance("java.awt.graphicsenv");
   }

   public static Toolkit createToolkit() {
      useFontconfig();
      return (Toolkit)newInstance("awt.toolkit");
   }

   /**
    * No display is needed, so the JVM is headless only when java.awt.headless says so.
    */
   public static boolean getDefaultHeadlessProperty() {
      return false;
   }

   public static String getDefaultHeadlessMessage() {
      return "\nThis operation needs a window, but the JVM runs with java.awt.headless=true.";
   }

   /**
    * libawt, loaded when java.awt.Toolkit initializes, names the X11 font manager, which needs a
    * display. The fontconfig font manager is named once that has happened.
    */
   private static void useFontconfig() {
      try {
         // Initializing Toolkit through the boot loader makes libawt load before the property is
         // written below, so its choice cannot replace FcFontManager.
         Class.forName("java.awt.Toolkit", true, null);
      } catch (ClassNotFoundException x) {
         throw new AWTError(x.toString());
      }
      // Both create methods call this, and writing the same value twice does no harm.
      System.setProperty("sun.font.fontmanager", "sun.awt.FcFontManager");
   }

   private static Object newInstance(String property) {
      String className = System.getProperty(property);
      if (className == null) {
         throw new AWTError("System property " + property + " is not set");
      }
      try {
         // The system class loader loads the class, not the caller's loader. A missing class or
         // constructor, or a constructor that throws, becomes an AWTError.
         return Class.forName(className, true, ClassLoader.getSystemClassLoader()).getDeclaredConstructor().newInstance();
      } catch (ReflectiveOperationException x) {
         throw new AWTError("Failed to create " + className + ": " + x);
      }
   }
}
