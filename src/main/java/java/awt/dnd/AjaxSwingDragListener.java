/*
 * Recognizes drag gestures from synthesized mouse events instead of real mouse motion, and links
 * the source and drop target peers of one simulated drag. startDrag loads a press event into the
 * recognizer's event list, maps its modifiers to a drop action, fires the gesture and empties the
 * list again. The drop target peer must be set before startDrag runs, because the source peer's
 * startDrag reads it back from this listener to pass on the transferable.
 */
package java.awt.dnd;

import java.awt.Component;
import java.awt.event.MouseEvent;

import sun.awt.dnd.SunDragSourceContextPeer;

public class AjaxSwingDragListener extends MouseDragGestureRecognizer {

	private static final long serialVersionUID = -3126155067421157924L;
	private AjaxSwingDragSourceContextPeer ajaxSwingDragSourceContextPeer;
	private AjaxSwingDropTargetContextPeer ajaxSwingDropTargetContextPeer;

	public AjaxSwingDragListener(DragSource dragSource, Component component, int srcActions, DragGestureListener dgl) {
		super(dragSource, component, srcActions, dgl);
	}

	public AjaxSwingDragListener(DragSource dragSource, Component component, int srcActions) {
		super(dragSource, component, srcActions);
	}

	public AjaxSwingDragListener(DragSource dragSource, Component component) {
		super(dragSource, component);
	}

	public AjaxSwingDragListener(DragSource dragSource) {
		super(dragSource);
	}

	protected int mapDragOperationFromModifiers(MouseEvent mouseEvent) {
		int modifiers = mouseEvent.getModifiersEx();
		// Only buttons 1 to 3 count; any other modifier bits are ignored here and passed on whole
		// to the conversion below.
		int modifierMask = modifiers & (MouseEvent.BUTTON1_DOWN_MASK | MouseEvent.BUTTON2_DOWN_MASK | MouseEvent.BUTTON3_DOWN_MASK);

		// Exactly one of the three buttons must be down: button 1 together with button 3, or no
		// button at all, gives ACTION_NONE.
		if (modifierMask != MouseEvent.BUTTON1_DOWN_MASK && modifierMask != MouseEvent.BUTTON2_DOWN_MASK
				&& modifierMask != MouseEvent.BUTTON3_DOWN_MASK)
			return DnDConstants.ACTION_NONE;

		return SunDragSourceContextPeer.convertModifiersToDropAction(modifiers, getSourceActions());
	}

	public int startDrag(MouseEvent mouseEvent) {
		// The gesture event takes its trigger event from this list, so it must hold the press
		// event while the gesture fires.
		events.clear();
		events.add(mouseEvent);
		events.add(mouseEvent);
		int operation = mapDragOperationFromModifiers(mouseEvent);
		// Fired even when the action is ACTION_NONE.
		fireDragGestureRecognized(operation, mouseEvent.getPoint());
		// Emptied so no event stays behind for the next simulated drag.
		events.clear();
		return operation;
	}

	public void setSourcePeer(AjaxSwingDragSourceContextPeer ajaxSwingDragSourceContextPeer) {
		this.ajaxSwingDragSourceContextPeer = ajaxSwingDragSourceContextPeer;
	}

	public AjaxSwingDragSourceContextPeer getAjaxSwingDragSourceContextPeer() {
		return ajaxSwingDragSourceContextPeer;
	}

	public AjaxSwingDropTargetContextPeer getAjaxSwingDropTargetContextPeer() {
		return ajaxSwingDropTargetContextPeer;
	}

	public void setAjaxSwingDropTargetContextPeer(AjaxSwingDropTargetContextPeer ajaxSwingDropTargetContextPeer) {
		this.ajaxSwingDropTargetContextPeer = ajaxSwingDropTargetContextPeer;
	}
}
