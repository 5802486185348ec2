package com.syveza.ajaxswing.gui;

import java.awt.Component;
import java.awt.event.FocusEvent;

/**
 * Ajax Swing Focus Event.
 * A focus event whose source can be changed after creation.
 */
public class AjaxSwingFocusEvent extends FocusEvent
{

  public AjaxSwingFocusEvent(Component source, int id)
  {
    super(source, id);
  }

  public AjaxSwingFocusEvent(Component source, int id, boolean temporary)
  {
    super(source, id, temporary);
  }

  public AjaxSwingFocusEvent(Component source, int id, boolean temporary, Component opposite)
  {
    super(source, id, temporary, opposite);
  }

  /**
   * Overwrites the protected EventObject.source field, so the event can be redirected to another
   * component after construction.
   */
  public void setSource(Object src)
  {
    this.source=src;
  }

}
