/*
 * Stands in for the native drag source peer by storing the cursor it is given and, when a drag
 * starts, passing the transferable from the drag source context straight to the drop target peer
 * held by the triggering listener.
 */
package java.awt.dnd;

import java.awt.Cursor;
import java.awt.Image;
import java.awt.Point;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.peer.DragSourceContextPeer;

public class AjaxSwingDragSourceContextPeer implements DragSourceContextPeer {

	private Cursor cursor;
	Transferable transferable;

	public Cursor getCursor() {
		return cursor;
	}

	public void setCursor(Cursor newCursor) throws InvalidDnDOperationException {
		this.cursor = newCursor;
	}

	public void startDrag(DragSourceContext dragSourceContext, Cursor dragCursor, Image dragImage, Point imageOffset)
			throws InvalidDnDOperationException {
		// Register this peer with the listener that triggered the drag
		AjaxSwingDragListener ajaxSwingDragListener = ((AjaxSwingDragListener) dragSourceContext.getTrigger()
				.getSourceAsDragGestureRecognizer());
		// The trigger's recognizer must be an AjaxSwingDragListener whose drop target peer is
		// already set, or the cast or the next call fails.
		ajaxSwingDragListener.setSourcePeer(this);

		// Hand the transferable over to the drop target peer
		ajaxSwingDragListener.getAjaxSwingDropTargetContextPeer().startDrag(dragSourceContext.getTransferable());		
	}

	public void transferablesFlavorsChanged() {
	}

}
