package java.awt.dnd;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

import javax.swing.SwingUtilities;

import sun.awt.dnd.SunDragSourceContextPeer;

public class AjaxSwingDndSupport {

    /**
     * Simulates a drag and drop from the source onto the nearest drop target at or
     * above the given target. The drag happens only if the source has an
     * AjaxSwingDragListener registered.
     * @param source The source component
     * @param finalTarget The destination component
     * @param startPoint The start point on the source
     * @param targetPoint The end point on the target
     * @return false if the drag and drop was scheduled, true otherwise
     */
    public static boolean doDragAndDrop(final Component source, final Component finalTarget, final Point startPoint,
            final Point targetPoint) {

        // A source is dragged only if it has an AjaxSwingDragListener among its mouse motion
        // listeners, and only the first one found is used. With a null finalTarget nothing is
        // scheduled and true is returned.
        MouseMotionListener[] mml = source.getListeners(MouseMotionListener.class);
        for (int i = 0; i < mml.length; i++) {
            if (mml[i] instanceof AjaxSwingDragListener && finalTarget != null) {
                final AjaxSwingDragListener ajaxSwingDragListener = (AjaxSwingDragListener) mml[i];
                // The drag runs later on the event dispatch thread, so a return of false means
                // scheduled, not done.
                SwingUtilities.invokeLater(new Runnable() {

                    @Override
                    public void run() {
                        Component target = finalTarget;
                        // With BUTTON1_DOWN_MASK alone, mapDragOperationFromModifiers sees exactly
                        // button 1 down and yields an action rather than ACTION_NONE.
                        MouseEvent event = new MouseEvent(source, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                                MouseEvent.BUTTON1_DOWN_MASK, startPoint.x, startPoint.y, 1, false, MouseEvent.BUTTON1);
                        // The finally clears the drag-in-progress flag even when a step below
                        // throws.
                        try {
                            // Let's find a suitable drop target.
                            while (target != null && target.getDropTarget() == null)
                                target = target.getParent();
                            // no drop target at or above the target: nothing to drop on
                            if (target == null) return;

                            // Let's create the DND context.
                            AjaxSwingDropTargetContextPeer targetPeer = 
                            	new AjaxSwingDropTargetContextPeer(ajaxSwingDragListener, source, target);
                            // This must come before startDrag, because the source peer's startDrag
                            // passes the transferable to this drop target peer through the
                            // listener.
                            ajaxSwingDragListener.setAjaxSwingDropTargetContextPeer(targetPeer);

                            // Deliver the mouse press to the source.
                            source.dispatchEvent(event);

                            // Fire the drag gesture and get the resulting DND action.
                            int action = ajaxSwingDragListener.startDrag(event);

                            // Bind the drop target context to the peer.
                            DropTargetContext dtc = new DropTargetContext(target.getDropTarget());
                            // Binding the peer makes the drop target's getTransferable calls
                            // return the transferable that startDrag stored in targetPeer.
                            dtc.setDropTargetContextPeer(targetPeer);

                            // Let's fire the Java "Drag Enter" listeners
                            DropTargetDragEvent dte = new DropTargetDragEvent(dtc, targetPoint, action,
                                    ajaxSwingDragListener.getSourceActions());
                            // The same event goes to dragEnter and dragOver at the single
                            // targetPoint.
                            target.getDropTarget().dragEnter(dte);
                            // and pretend that the user is moving the mouse over the target.
                            target.getDropTarget().dragOver(dte);

                            // Finally fire the drop.
                            DropTargetDropEvent ev2 = new DropTargetDropEvent(dtc, targetPoint, action, ajaxSwingDragListener.getSourceActions(),
                                    true);
                            // The drop is marked local, which matches isTransferableJVMLocal on
                            // the peer.
                            target.getDropTarget().drop(ev2);

                        } finally {
                            // reset the drag and drop in progress flag
                            SunDragSourceContextPeer.setDragDropInProgress(false);
                        }
                    }
                });
                return false;
            }
        }
        return true;
    }
}
