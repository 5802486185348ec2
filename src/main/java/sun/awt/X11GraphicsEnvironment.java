/*
 * Returns null for every XLFD name, so no font file is resolved.
 */
package sun.awt;

import sun.java2d.SunGraphicsEnvironment;

public abstract class X11GraphicsEnvironment extends SunGraphicsEnvironment {
   public String getFileNameFromXLFD(String fontName) {
      return null;
   }
}
