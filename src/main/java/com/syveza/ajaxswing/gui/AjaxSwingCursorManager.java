/*
 * Cursor handling for a screen with nothing on it: every cursor position and component location is
 * (0,0), no component is ever found under the cursor, and cursor changes are dropped.
 */
package com.syveza.ajaxswing.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Point;

import sun.awt.GlobalCursorManager;

public class AjaxSwingCursorManager extends GlobalCursorManager {

	@Override
	protected Point getLocationOnScreen(Component component) {
		return new Point(0,0);
	}

	protected Component findComponentAt(Container container, int x, int y) {
		return null;
	}

	@Override
	protected void getCursorPos(Point point) {
		point.x=0;
        point.y=0;
	}

	@Override
	protected void setCursor(Component component, Cursor cursor, boolean useCache) {

	}

	@Override
	protected Component findHeavyweightUnderCursor(boolean useCache) {
		return null;
	}

}
