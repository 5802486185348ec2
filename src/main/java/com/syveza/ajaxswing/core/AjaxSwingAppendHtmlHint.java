package com.syveza.ajaxswing.core;

import java.awt.RenderingHints;

/**
 * Rendering hint key for appending HTML code; it accepts any value.
 */
public class AjaxSwingAppendHtmlHint extends RenderingHints.Key {
	 private static AjaxSwingAppendHtmlHint instance = new AjaxSwingAppendHtmlHint();

	 public AjaxSwingAppendHtmlHint() {
	  // RenderingHints.Key compares by identity, so hints must be looked up through getInstance().
	  super(0);
	 }

	 protected AjaxSwingAppendHtmlHint(int arg0) {
	  super(arg0);
	 }

	 /**
	  * Accepting every value means a put with this key is never rejected.
	  */
	 public boolean isCompatibleValue(Object val) {
	  return true;
	 }

	 public static AjaxSwingAppendHtmlHint getInstance() {
		  return instance;
	 }
}
