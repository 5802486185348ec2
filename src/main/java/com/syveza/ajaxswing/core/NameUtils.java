package com.syveza.ajaxswing.core;

import java.awt.Component;

/**
 * Names that configuration and pages use for windows and components.
 */
public class NameUtils
{
  /**
   * Window title to the key of its window.&lt;key&gt;.&lt;property&gt; settings: "window." and the
   * title with every character but letters and digits made '_', so "Save As" gives
   * "window.Save_As". A null title counts as empty.
   */
  public static String titleToKey(String title)
  {
    return "window." + toIdentifier(title == null ? "" : title);
  }

  /**
   * The id of a component in its agent's page. A component keeps its id for its whole life. With
   * html.humanComponentNames ids are built by the ComponentRenamer from the component's name, or
   * its class name, and its parent's id; otherwise they are "c" and the page's index for it.
   */
  public static String getComponentName(Component component)
  {
    if( AjaxSwingProperties.humanComponentNames )
    {
      String name = component.getName();
      if( name == null )
      {
        name = component.getClass().getName();
        // "javax.swing.JButton" gives "JButton". A nested "Outer$Inner" keeps its '$', which
        // toIdentifier turns into "Outer_Inner".
        name = name.substring(name.lastIndexOf('.') + 1);
      }
      Component parent = component.getParent();
      // Recurses up to the top-level window, whose parent is null.
      String parentName = parent == null ? null : getComponentName(parent);
      return ComponentRenamer.getComponentRenamer().renameComponent(new StringBuilder(toIdentifier(name)), parentName, component);
    }
    return "c" + ClientAgent.getCurrentInstance().getHTMLPage().getNextComponentNameIndex(component);
  }

  protected static String toIdentifier(String text)
  {
    StringBuilder buffer = new StringBuilder(text);
    for( int i = 0; i < buffer.length(); i++ )
    {
      // Letters of any script are kept, so "Größe" stays as it is. Each half of a surrogate pair
      // becomes '_'.
      if( !Character.isLetterOrDigit(buffer.charAt(i)) )
      {
        buffer.setCharAt(i, '_');
      }
    }
    return buffer.toString();
  }
}
