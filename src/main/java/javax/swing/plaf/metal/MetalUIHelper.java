/*
 * Exposes type checks for two nested classes of MetalFileChooserUI and reads an IndentIcon's depth
 * and wrapped icon, falling back for other icons.
 */
package javax.swing.plaf.metal;

import javax.swing.Icon;

public class MetalUIHelper {
   public MetalUIHelper() {
   }

   public static boolean isIndentIcon(Icon icon) {
      return icon instanceof MetalFileChooserUI.IndentIcon;
   }

   /**
    * Any other icon, null included, gives 0, since instanceof is false for null.
    */
   public static int getIndentIconDepth(Icon icon) {
      if (isIndentIcon(icon)) {
         MetalFileChooserUI.IndentIcon indentIcon = (MetalFileChooserUI.IndentIcon)icon;
         return indentIcon.depth;
      } else {
         return 0;
      }
   }

   /**
    * Returns null for anything that is not an IndentIcon, so callers must check.
    */
   public static Icon getIndentIconIcon(Icon icon) {
      if (isIndentIcon(icon)) {
         MetalFileChooserUI.IndentIcon indentIcon = (MetalFileChooserUI.IndentIcon)icon;
         return indentIcon.icon;
      } else {
         return null;
      }
   }

   public static boolean isMetalFileChooserLabel(Object obj) {
      return obj instanceof MetalFileChooserUI.DirectoryComboBoxRenderer;
   }
}
