/*
 * Stands in for the native drop target peer of a simulated drop. It keeps the transferable given
 * to startDrag until dropComplete clears it, and getTransferDataFlavors needs it to be set.
 * Accepting, rejecting and setting actions do nothing, so the target actions always come from the
 * target's DropTarget defaults.
 */
package java.awt.dnd;

import java.awt.Component;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.peer.DropTargetContextPeer;

public class AjaxSwingDropTargetContextPeer implements DropTargetContextPeer {

	private final AjaxSwingDragListener ajaxSwingDragListener;
	private AjaxSwingDragSourceContextPeer sourceContext;
	private final Component source;
	private final Component target;
	private Transferable transferable;

	public AjaxSwingDropTargetContextPeer(AjaxSwingDragListener ajaxSwingDragListener, Component source, Component target) {
		this.ajaxSwingDragListener = ajaxSwingDragListener;
		this.source = source;
		// Read once here, while doDragAndDrop has not yet started the drag, so it holds the peer
		// from an earlier drag, or null.
		this.sourceContext = ajaxSwingDragListener.getAjaxSwingDragSourceContextPeer();
		this.target = target;

	}

	public void acceptDrag(int dragAction) {
	}

	public void acceptDrop(int dropAction) {
	}

	public void dropComplete(boolean success) {
		this.transferable = null;
	}

	public DropTarget getDropTarget() {
		return target.getDropTarget();
	}

	public int getTargetActions() {
		return target.getDropTarget().getDefaultActions();
	}

	public DataFlavor[] getTransferDataFlavors() {
		return transferable.getTransferDataFlavors();
	}

	public Transferable getTransferable() throws InvalidDnDOperationException {
		return transferable;
	}

	/**
	 * The transferable reaches this peer as the same object the source made, in this JVM.
	 */
	public boolean isTransferableJVMLocal() {
		return true;
	}

	public void rejectDrag() {
	}

	public void rejectDrop() {
	}

	public void setTargetActions(int actions) {
	}

	public void startDrag(Transferable transferable) {
		this.transferable = transferable;		
	}

}
