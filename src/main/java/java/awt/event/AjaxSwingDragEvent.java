package java.awt.event;

import java.awt.Component;
import java.awt.Point;

/**
 * Mouse event of an emulated drag. It lives in java.awt.event so its coordinates can be moved
 * through the package-private fields of MouseEvent, and it carries the screen point the drag
 * step starts from.
 */
public class AjaxSwingDragEvent extends MouseEvent {

	private Point startLocation;

	public AjaxSwingDragEvent(Component source, int id, long when, int modifiers, int x, int y,
			int clickCount, boolean popupTrigger, int button) {
		super(source, id, when, modifiers, x, y, clickCount, popupTrigger, button);
	}

	/**
	 * Writes MouseEvent's package-private x, which only code in java.awt.event can reach. The
	 * screen coordinates are left unchanged.
	 */
	public void setX(int x) {
		this.x = x;
	}

	public void setY(int y) {
		this.y = y;
	}

	/**
	 * Null until set; the constructor does not set it.
	 */
	public void setStartLocation(Point startLocation) {
		this.startLocation = startLocation;
	}

	public Point getStartLocation() {
		return startLocation;
	}
}
