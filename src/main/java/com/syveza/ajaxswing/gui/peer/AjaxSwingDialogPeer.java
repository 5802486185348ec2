package com.syveza.ajaxswing.gui.peer;

import com.syveza.ajaxswing.core.AjaxSwingException;
import com.syveza.ajaxswing.core.AjaxSwingThread;
import com.syveza.ajaxswing.core.ClientAgent;
import com.syveza.ajaxswing.core.ThreadManager;
import com.syveza.ajaxswing.gui.AjaxSwingUIManager;
import com.syveza.ajaxswing.gui.SchedulingEventQueue;
import com.syveza.core.TraceMgr;

import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.AwtEventHelper;
import java.awt.event.InvocationEvent;
import java.awt.peer.DialogPeer;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

/**
 * AjaxSwing Dialog Peer implementation
 */

public class AjaxSwingDialogPeer extends AjaxSwingWindowPeer implements DialogPeer {

    public AjaxSwingDialogPeer(Dialog target) {
        super(target);
    }

    @Override
    public void setTitle(String title) {
    }

    @Override
    public void setResizable(boolean resizeable) {
    }

    /**
     *  Modal dialogs need to be treated differently.
     *  Otherwise, an endless loop happens waiting for the paint events for the dialog.
     *  The simplest way is to temporarily turn off the scheduling event queue.
     * @inheritDoc
     */
    @Override
    public void show() {
        TraceMgr.trace(this, "show, t = "+Thread.currentThread());
        super.show();
        if (((Dialog)target).isModal()) {
            final ClientAgent clientAgent = ClientAgent.getCurrentInstance();
            // Two endOperation calls in a row close the open operations before the modal loop
            // starts; removing one leaves the agent waiting and the request never finishes.
            clientAgent.endOperation();
            clientAgent.endOperation();
            
            // if asynchronous monitoring is enabled, we need to turn on sending stuff to the browser
            int duration = clientAgent.getProps().getIntProperty("agent.monitorAsynchronousUpdates.duration",0);
            if (duration > 0) {
                clientAgent.setUpdateBrowser(true);
            }
            
            // Falls back to the prime thread of the agent's thread group and records it so hide
            // can unblock the same thread.
            AjaxSwingThread myThread = getMyThread();
            if (myThread == null) {
                myThread = clientAgent.getAjaxSwingThreadGroup().getPrimeThread();
                
                ThreadManager.setMyThread(this, myThread);
            }
    
            final SchedulingEventQueue eventQueue= ClientAgent.getCurrentInstance().getSchedulingEventQueue();

            // A save file chooser keeps the event queue unblocked unless server-side browsing is
            // enabled for this dialog.
            boolean isSaveFileChooser = this.isSaveFileChooser(((Dialog)target)) && 
                !AjaxSwingUIManager.isServerSideBrowsingEnabled(clientAgent, (Dialog)target);
            
            if (eventQueue != null && !isSaveFileChooser) {
                eventQueue.setBlocked(true);
            }
            if (myThread != null) {
                myThread.setBlocked(true);
            }
            
            // Runs after the blocking so a rendering wait already in progress is released rather
            // than left waiting on the dialog.
            preventDeadlockOnRendering(clientAgent);
        }
    }

    public static boolean isSaveFileChooser(Dialog target) {
        if (target instanceof JDialog) {
            JDialog dialog = (JDialog)target;
            if (dialog.getContentPane().getComponentCount() > 0 &&
                    dialog.getContentPane().getComponent(0) instanceof JFileChooser ) {
                JFileChooser fileChooser = (JFileChooser)dialog.getContentPane().getComponent(0);
                if (fileChooser.getDialogType() == JFileChooser.SAVE_DIALOG) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Hack to prevent deadlocks: </br>
     * When the app shows a dialog during the rendering phase, we will get a
     * livelock since ajaxSwingEventQueue has a trapped invocation event for a component image </br>
     * that can never be rendered now that the dialog is running.
     * To solve: look for any trapped invocation event listener and notify it.
     * </br>
     * 
     * The app is generally badly written if it tries to show a modal dialog 
     * during the rendering phase.
     *
     */
    protected void preventDeadlockOnRendering(ClientAgent clientAgent) { 
        InvocationEvent event = clientAgent.getEventQueue().getTrappedInvocationEvent();
        // While the session marks the main invoke, the trapped event is left untouched so its
        // waiter is not woken early.
        if (Boolean.TRUE.equals(clientAgent.getSession().get("clientAgent.mainInvoke"))) return; // don't do interrupts when we are in invokeAndWait 
        if (event != null && AwtEventHelper.getInvocationEventNotifier(event) != null ) {
            
            Object notifier = AwtEventHelper.getInvocationEventNotifier(event);
            if (notifier != null) {
                TraceMgr.trace(this, "WARNING: Illegal state: application can NOT display modal dialogs during rendering phase", 2);
                Thread.dumpStack();
                
                // The exception is recorded before waking the waiter so that it sees the error
                // once it resumes.
                clientAgent.setException(new AjaxSwingException("Illegal state: application can NOT display modal dialogs during rendering phase"));
                
                // notifyAll needs the notifier's monitor, which is held only for this call.
                synchronized(notifier) {
                    notifier.notifyAll(); 
                }
            }
        }
    }
    
    
    /**
     * Modal dialog issue: need to restart event queue as soon as
     * the dialog is closed.
     * @inheritDoc
     */
    @Override
    public void hide() {
        TraceMgr.trace(this, "hide, t = "+Thread.currentThread());
        // The thread is read before super.hide so it comes from the same lookup that show used.
        final AjaxSwingThread thread = getMyThread();
        super.hide();
        if (((Dialog)target).isModal()) 
        {
            if (thread != null) {
                // Releases the thread blocked in show so the dialog's caller can continue.
                thread.setBlocked(false);
            }
            final SchedulingEventQueue eventQueue= ClientAgent.getCurrentInstance().getSchedulingEventQueue();
            
            // The same check as in show, so the queue that show blocked is the one restarted.
            boolean isSaveFileChooser = isSaveFileChooser(((Dialog)target)) &&
                !AjaxSwingUIManager.isServerSideBrowsingEnabled(ClientAgent.getCurrentInstance(), (Dialog)target);
            if (eventQueue != null && !isSaveFileChooser) {
                // The queue is unblocked later on the event dispatch thread, not at once, so
                // events already queued behind the dialog close run first.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        eventQueue.setBlocked(false);
                    }
                });
            }
        }
        TraceMgr.trace(this, "hide() return...");
    }

    @Override
    public void blockWindows(List<Window> windows) {
        // we don't do blocking here: we let the model/browser do it for us
    }
}
