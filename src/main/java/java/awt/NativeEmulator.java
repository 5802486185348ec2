/*
 * Drives the emulated Swing UI from outside its event thread. Mouse clicks, drags, wheel turns,
 * key presses and text entry are built as AWT events and handed to the current client agent's
 * SchedulingEventQueue, while focus changes go through the KeyboardFocusManager. The mouse methods
 * first resolve the component under the point with getEventTarget and convert the point into that
 * component's coordinates. The mouse and key methods link their events with scheduleEvent, post
 * only the first one, put a WaitEvent at the tail, and then block in waitEventProcessed until the
 * queue empties or reports itself blocked. A left click on a window that is not focused goes
 * through emulateFocus before its mouse events are queued.
 */
package java.awt;

import com.syveza.ajaxswing.core.ClientAgent;
import com.syveza.ajaxswing.gui.SchedulingEventQueue;
import com.syveza.ajaxswing.v4.utils.ComponentUtils;
import com.syveza.core.TraceMgr;

import java.awt.dnd.AjaxSwingDndSupport;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AjaxSwingDragEvent;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLayeredPane;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRootPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingHelper;
import javax.swing.SwingUtilities;
import javax.swing.text.Caret;
import javax.swing.text.JTextComponent;

public class NativeEmulator {
	
	/**
	 * Right click with no extra modifier keys.
	 */
	public static void mouseRightClick(Component source, Point startPoint) {
		mouseRightClick(source, startPoint, 0);
	}
	
	/**
	 * Targets the deepest component under the point and queues pressed, released and clicked for
	 * button 3, each with the popup-trigger flag set and a click count of 1, then blocks until the
	 * chain has run.
	 */
	public static void mouseRightClick(Component source, Point startPoint, int modifiersEx) {
		Component deepest = null;
		if (source instanceof Container) {
			deepest = getEventTarget(source, startPoint);
		}
		if (deepest == null) deepest = source;
		if (deepest != source) {
			startPoint = SwingUtilities.convertPoint(source, startPoint, deepest);
		}
		SchedulingEventQueue eventQueue = ClientAgent.getCurrentInstance().getSchedulingEventQueue();
		// BUTTON3_MASK is always OR-ed in, so a caller's modifiers can add keys such as Shift but
		// cannot drop the button.
		modifiersEx = MouseEvent.BUTTON3_MASK | modifiersEx;
		MouseEvent pressed = new MouseEvent(deepest, MouseEvent.MOUSE_PRESSED,  System.currentTimeMillis(), modifiersEx, startPoint.x, startPoint.y, 1, true, MouseEvent.BUTTON3);
		MouseEvent released = new MouseEvent(deepest, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), modifiersEx, startPoint.x, startPoint.y, 1, true, MouseEvent.BUTTON3);
		MouseEvent clicked = new MouseEvent(deepest, MouseEvent.MOUSE_CLICKED,  System.currentTimeMillis(), modifiersEx, startPoint.x, startPoint.y, 1, true, MouseEvent.BUTTON3);
		// The scheduleEvent pairs link the events so that only pressed is posted directly; the
		// rest follow as pressed, released, clicked and then the wait event at the tail.
		WaitEvent waited = new WaitEvent(deepest); 
		eventQueue.scheduleEvent(waited, clicked);
		eventQueue.scheduleEvent(clicked, released);
		eventQueue.scheduleEvent(released, pressed);
		eventQueue.postEvent(pressed);
		waitEventProcessed(eventQueue);		
	}

    /**
     * Left click with no extra modifier keys; a clickCount of 2 gives a double click.
     */
    public static void mouseLeftClick(Component source, Point startPoint, int clickCount) {
    	mouseLeftClick(source, startPoint, clickCount, 0);
    }

    /**
     * Skips hidden windows and clicks that are not on the active modal dialog, then targets the
     * deepest component and focuses its window. It queues pressed, released and clicked for button
     * 1 with the given click count and waits for them; for a JMenu it then completes the menu
     * selection path.
     */
    public static void mouseLeftClick(Component source, Point startPoint, int clickCount, int modifiersEx) {
		Container active = ComponentUtils.getActiveWindow();
		// Don't click on invisible windows - the html is still there
		if (source instanceof Window && !source.isVisible()) { //(Hidden window)
			TraceMgr.trace("Ignore mouse" + (clickCount == 2 ? "Double" : "") + "LeftClick for["+source.getClass().getName()+"] because window is not visible", TraceMgr.DEFAULT_TRACE_LEVEL);
			return;
		}
		// Don't click on elements under a modal window
		if (active instanceof Dialog && ((Dialog)active).isModal() && source != active) {
			TraceMgr.trace("Ignore mouse" + (clickCount == 2 ? "Double" : "") + "LeftClick for["+source.getClass().getName()+"] because there is another modal dialog", TraceMgr.DEFAULT_TRACE_LEVEL);
			return;
		}

		Component deepest = null;
		if (source instanceof Container) {
			deepest = getEventTarget(source, startPoint);
		}
		if (deepest == null) deepest = source;
		if (deepest != source) {
			startPoint = SwingUtilities.convertPoint(source, startPoint, deepest);
		}
		// update the web app focus
		if (deepest instanceof JMenuItem && deepest.getParent() instanceof JMenu) {
			// menu item delay = 0 as we don't want the delay up-on delay in Emulation
			((JMenu)deepest.getParent()).setDelay(0);
		}

		Window window = null;
		// A window that is itself the target is focused directly; otherwise its ancestor window is
		// used. Heavyweight popup windows are excluded, so a click inside one leaves focus where
		// it was.
		if (ComponentUtils.isWindow(deepest)) {
			window = (Window)deepest;
		} else {
			window = SwingUtilities.getWindowAncestor(deepest);
		}
		if (window!=null && !window.isFocused() && !SwingHelper.isAPopupHeavyWeightWindow(window)) {
			emulateFocus(window);
		}

		// As in the right click, the button mask is always added to the caller's modifiers.
		modifiersEx = MouseEvent.BUTTON1_MASK | modifiersEx;
		MouseEvent pressed = new MouseEvent(deepest, MouseEvent.MOUSE_PRESSED,  System.currentTimeMillis(), modifiersEx, startPoint.x, startPoint.y, clickCount, false, MouseEvent.BUTTON1);
		MouseEvent released = new MouseEvent(deepest, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), modifiersEx, startPoint.x, startPoint.y, clickCount, false, MouseEvent.BUTTON1);
		MouseEvent clicked = new MouseEvent(deepest, MouseEvent.MOUSE_CLICKED,  System.currentTimeMillis(), modifiersEx, startPoint.x, startPoint.y, clickCount, false, MouseEvent.BUTTON1);
		// entered is posted only for submenus, below.
		MouseEvent entered = new MouseEvent(deepest, MouseEvent.MOUSE_ENTERED,  System.currentTimeMillis(), modifiersEx, startPoint.x, startPoint.y, clickCount, false, MouseEvent.BUTTON1);
		WaitEvent waited = new WaitEvent(deepest); 
		ClientAgent agent = ClientAgent.getCurrentInstance();
		SchedulingEventQueue eventQueue = agent.getSchedulingEventQueue();
		eventQueue.scheduleEvent(waited, clicked);
		eventQueue.scheduleEvent(clicked, released);
		eventQueue.scheduleEvent(released, pressed);

		// submenus get a mouse entered event before the press
		if (deepest instanceof JMenu && !((JMenu)deepest).isTopLevelMenu()) {
			// For a submenu the chain starts with entered and then runs pressed, released, clicked
			// and waited.
			eventQueue.scheduleEvent(pressed, entered);
			eventQueue.postEvent(entered);
		} else {
			eventQueue.postEvent(pressed);
		}
		
		// Waiting here means the click has been handled before the selection manager's path is
		// read below.
		waitEventProcessed(eventQueue);

		// Directly access the selection manager to open the menu's popup
		if (deepest instanceof JMenu) {
			final JMenu menu = (JMenu)deepest;
			((JMenu)deepest).setDelay(0);
			MenuSelectionManager msm = MenuSelectionManager.defaultManager();
			MenuElement[] path = msm.getSelectedPath();
			JPopupMenu popup = menu.getPopupMenu();
			// Make sure that selected path is complete
			if (popup != null && (path.length == 0 || path[path.length - 1] != popup)) {
				// The popup is appended after the path left by the click, for example [bar, menu]
				// becomes [bar, menu, popup]; a path that ends in it already stays.
				MenuElement[] newPath = new MenuElement[path.length + 1];
				System.arraycopy(path, 0, newPath, 0, path.length);
				newPath[path.length] = popup;
				msm.setSelectedPath(newPath);
			}
		}
    }

    /**
     * Polls every millisecond until the queue is empty or reports itself blocked; after 45000 ms
     * it clears the pending events and stops polling. It then sleeps in 250 ms steps while a file
     * download is in progress. Finally, if the queue is blocked, it unblocks it and pauses 100 ms.
     * An interrupted sleep is swallowed and the polling goes on.
     */
    public static void waitEventProcessed(SchedulingEventQueue eventQueue) {
		long time = System.currentTimeMillis();
		while (!eventQueue.isEmpty() && !eventQueue.isBlocked()) {
			try {
				Thread.sleep(1);
				long now = System.currentTimeMillis();
				if (now-time > 45000) {	// give up after 45s
					TraceMgr.trace("EventProcessed skip after 45s", 2);
					eventQueue.clearEvents();
					break;
				}
			} catch (InterruptedException ex) {}
		} 
		while (eventQueue.isProcessingFileDownload()) {
			try {
				Thread.sleep(250);
			} catch (Exception ex) {}
		}
		// Clearing the flag matters for the next call, whose first loop would otherwise stop at
		// once because it exits on a blocked queue.
		if(eventQueue.isBlocked()) {
			// Protect the scheduler Thread 
			eventQueue.setBlocked(false);
			try {
				Thread.sleep(100);
			} catch (InterruptedException ex) {}
		}    	
    }
    
    /**
     * Finds the component that should receive a mouse event at the given point.
     */
    private static Component getEventTarget(Component source, Point startPoint) {
		// target comes from the container's own mouse-event lookup and may be null; deepest is the
		// lowest component at the point according to SwingUtilities.
		Component target = ((Container)source).getMouseEventTarget(startPoint.x, startPoint.y, true);
		Component deepest = SwingUtilities.getDeepestComponentAt(source, startPoint.x, startPoint.y);
		// Verify target
		Container layer = SwingUtilities.getAncestorOfClass(JPopupMenu.class, deepest);
		// With no target, deepest may be swapped for an overlapping sibling, and the lookup is
		// repeated from that component with the point in its own coordinates. If that still finds
		// nothing, the sibling, or deepest itself, is used.
		if (target == null) {
			deepest = getEventTargetCheckOverlap(deepest, source, startPoint);
    		if (deepest != null) {
    			// Be sure the target is still directly under point being clicked
    			Point startPoint2 = SwingUtilities.convertPoint(source, startPoint, deepest);
    			target = ((Container)deepest).getMouseEventTarget(startPoint2.x, startPoint2.y, true);
    		}
			if (target == null) {
				target = deepest;
    		}
		}
		if (target == source && target instanceof JFrame) {
		}
		// Inside a popup menu, the popup's own lookup overrides the earlier result, so the target
		// is chosen among the popup's children; deepest is the fallback.
		if (layer != null) {
			Point startPoint2 = SwingUtilities.convertPoint(source, startPoint, layer);
			target = layer.getMouseEventTarget(startPoint2.x, startPoint2.y, true);
			if (target == null) {
				target = deepest;
			}
		}
		return target;
    }

    /**
     * If the component has no mouse listeners, returns an overlapping sibling under the point instead.
     */
    private static Component getEventTargetCheckOverlap(Component deepest, Component source, Point startPoint) {
		try {
    		// Only a component with no mouse listeners is retargeted. Siblings are tried in the
    		// parent's child order, and the first one other than deepest whose local bounds
    		// contain the point wins, even if it has no listeners either. No match returns
    		// deepest, and so does any exception, such as one from a null parent.
    		if (deepest.getMouseListeners().length == 0) {
    			Container parent = deepest.getParent();
    			Point parentPoint = SwingUtilities.convertPoint(source, startPoint, parent);
    			for (int i=0; i<parent.getComponentCount(); i++) {
    				Component retarget = parent.getComponent(i);
    				Point retargetPoint = SwingUtilities.convertPoint(parent, parentPoint, retarget);
    				if (retarget != deepest && SwingUtilities.getLocalBounds(retarget).contains(retargetPoint)) {
    					return retarget;
    				}
    			}
    			return deepest;
    		}
		} catch (Exception ex) {
		}
		return deepest;
    }

	/**
	 * Emulates a left-button drag from startPoint to targetPoint on the component under startPoint
	 * as one event chain: moves toward the start, a press, drags in steps, a validate, and the
	 * release. It then hands the drop to AjaxSwingDndSupport.
	 */
	public static void mouseDragAndDrop(Component source, Component target, Point startPoint, Point targetPoint, int middlePoints) {
		Component deepest = null;
		if (source instanceof Container) {
			deepest = getEventTarget(source, startPoint);
		}
		if (deepest == null) deepest = source;
		if (deepest instanceof JTextComponent) {
			// drag is re-mapped by browser to javascript select - AjaxSwing will do the same
		}
		// Both points are moved into deepest's coordinates, so every queued event is relative to
		// it, even when targetPoint lies outside deepest's bounds.
		if (deepest != source) {
			startPoint = SwingUtilities.convertPoint(source, startPoint, deepest);
			targetPoint = SwingUtilities.convertPoint(source, targetPoint, deepest);
		}

		// The step count is a third of the longer axis distance, clamped to 1..30. From (0,0) to
		// (90,30) the longer distance is 90, which gives 30 steps of dx 3 and dy 1; a 2-pixel move
		// gives 2/3 = 0, which is raised to 1.
		middlePoints = Math.max(Math.abs(targetPoint.y - startPoint.y),Math.abs(targetPoint.x - startPoint.x));
		middlePoints = Math.min(Math.max(1, (middlePoints / 3)), 30);
		
		float dx = ((float)(targetPoint.x - startPoint.x)/(float)middlePoints);
		float dy = ((float)(targetPoint.y - startPoint.y)/(float)middlePoints);
		// pressed and the first dragged sit at the start point; dragged2 and released sit at the
		// target.
		MouseEvent pressed = new MouseEvent(deepest, MouseEvent.MOUSE_PRESSED,   System.currentTimeMillis(), MouseEvent.BUTTON1_MASK, startPoint.x, startPoint.y, 1, false, MouseEvent.BUTTON1);
		MouseEvent dragged = new MouseEvent(deepest, MouseEvent.MOUSE_DRAGGED,  System.currentTimeMillis(), MouseEvent.BUTTON1_MASK, startPoint.x, startPoint.y, 1, false, MouseEvent.BUTTON1);
		AjaxSwingDragEvent dragged2 = new AjaxSwingDragEvent(deepest, MouseEvent.MOUSE_DRAGGED,  System.currentTimeMillis(), MouseEvent.BUTTON1_MASK, targetPoint.x, targetPoint.y, 1, false, MouseEvent.BUTTON1);
		AjaxSwingDragEvent released = new AjaxSwingDragEvent(deepest, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), MouseEvent.BUTTON1_MASK, targetPoint.x, targetPoint.y, 1, false, MouseEvent.BUTTON1);
		WaitEvent waited = new WaitEvent(deepest); 
		// The ValidateEvent's source is deepest's grandparent, or its parent when there is no
		// grandparent, or deepest itself when it has no parent.
		ValidateEvent validate = new ValidateEvent(deepest.getParent()==null ? deepest : deepest.getParent().getParent() == null ? deepest.getParent() : deepest.getParent().getParent()); 
		
		Point targetConvert = null;
		// targetConvert is the target in the coordinates of deepest's root component; an Error
		// from the conversion is traced and leaves it null.
		try {
			targetConvert = SwingUtilities.convertPoint(deepest, targetPoint.x, targetPoint.y, null);
			// there are sometimes differences in the startpoints so we need to send the startpoint as well
		} catch (Error ex) {
			TraceMgr.trace("WARN: Failed to get convertPoint in drag", ex, TraceMgr.DEFAULT_WARNING_LEVEL);
		}
		dragged2.setStartLocation(targetConvert);
		released.setStartLocation(targetConvert);
		
		ClientAgent agent = ClientAgent.getCurrentInstance();
		SchedulingEventQueue eventQueue = agent.getSchedulingEventQueue();
		// The tail of the chain is dragged2, validate, released and waited, so validation runs
		// between the last drag and the release.
		eventQueue.scheduleEvent(waited, released);
		eventQueue.scheduleEvent(released, validate);
		eventQueue.scheduleEvent(validate, dragged2);
		if (middlePoints > 0) {
			Point startLocation = null;
			try { startLocation = SwingUtilities.convertPoint(deepest, startPoint.x, startPoint.y, null); } catch (Error ex) {}
			MouseEvent previousEvent = dragged;
			// The intermediate drags run from step 1 to middlePoints-1, each scheduled after the
			// one before. Each one carries, as its start location, the root coordinates of the
			// previous position, which is the start point for the first. With 30 steps, 29 events
			// lie between dragged and dragged2, and their coordinates are truncated to int.
			for (int it=1; it<middlePoints; it++) {
				AjaxSwingDragEvent event = new AjaxSwingDragEvent(deepest, MouseEvent.MOUSE_DRAGGED,  System.currentTimeMillis(), MouseEvent.BUTTON1_MASK, (int)(startPoint.x+(it*dx)), (int)(startPoint.y+(it*dy)), 1, false, MouseEvent.BUTTON1);
				event.setStartLocation(startLocation);
				eventQueue.scheduleEvent(event, previousEvent);
				previousEvent = event;
				
				//Calculate the next startLocation
				try { startLocation = SwingUtilities.convertPoint((Component)event.getSource(), event.getX(), event.getY(), null); } catch (Error ex) {}
			}
			eventQueue.scheduleEvent(dragged2, previousEvent);
		} else {
			eventQueue.scheduleEvent(dragged2, dragged);
		}
		// The first dragged comes right after pressed and sits at the press location, before any
		// movement.
		eventQueue.scheduleEvent(dragged, pressed);
		
		// Before the press, three MOUSE_MOVED events with no button approach the start point
		// diagonally: moveBeforePoints is max(2, 4/2) = 2, so i runs 0..2 at offsets 0, -2 and -4.
		int trackBeforeLength = 4;
		int stepLength = 2;
		int moveBeforePoints = Math.max(2, trackBeforeLength / stepLength);

		MouseEvent previousEvent = pressed;
		for (int i = 0; i<=moveBeforePoints; i++) {
			MouseEvent event = new MouseEvent(deepest, MouseEvent.MOUSE_MOVED,  System.currentTimeMillis(), 0, startPoint.x-(i*stepLength), startPoint.y-(i*stepLength), 1, false, MouseEvent.NOBUTTON);
			// The arguments are the other way round than in the drag chain: each move built
			// earlier is scheduled after the one built next. The last one built, at offset -4, is
			// therefore posted, and the events run -4, -2, 0 and then pressed.
			eventQueue.scheduleEvent(previousEvent, event);
			previousEvent = event;
		}
		eventQueue.postEvent(previousEvent);
		waitEventProcessed(eventQueue);
		
		// prepare for next drag; the drop goes to the component under the target point, at that
		// point in its own coordinates
		try {
			// With no target the drop goes back to deepest; any exception from the drop is
			// ignored.
			Component dropTarget = target == null ? deepest : target;
			AjaxSwingDndSupport.doDragAndDrop(deepest, dropTarget, startPoint, SwingUtilities.convertPoint(deepest, targetPoint, dropTarget));
		} catch (Exception ex) {}
	}

	/**
	 * Queues KEY_PRESSED, then KEY_RELEASED for keyCode with no key char, followed by a wait
	 * event, and blocks until they have been handled.
	 */
	public static void keypress(Component comp, int modifiers, int keyCode) {
		SchedulingEventQueue eventQueue = ClientAgent.getCurrentInstance().getSchedulingEventQueue();
		KeyEvent pressed = new KeyEvent(comp, KeyEvent.KEY_PRESSED,  System.currentTimeMillis(), modifiers, keyCode);
		KeyEvent released = new KeyEvent(comp, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), modifiers, keyCode);
		WaitEvent waited = new WaitEvent(comp); 
		eventQueue.scheduleEvent(waited, released);
		eventQueue.scheduleEvent(released, pressed);
		eventQueue.postEvent(pressed);
		waitEventProcessed(eventQueue);
	}
	
	/**
	 * Queues pressed, typed and released in that order, each carrying keyChar, so listeners for
	 * typed keys receive the character.
	 */
	public static void keytype(Component comp, int modifiers, int keyCode, char keyChar) {
		SchedulingEventQueue eventQueue = ClientAgent.getCurrentInstance().getSchedulingEventQueue();
		KeyEvent pressed = new KeyEvent(comp, KeyEvent.KEY_PRESSED,  System.currentTimeMillis(), modifiers, keyCode, keyChar);
		KeyEvent released = new KeyEvent(comp, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), modifiers, keyCode, keyChar);
		KeyEvent typed = new KeyEvent(comp, KeyEvent.KEY_TYPED,    System.currentTimeMillis(), modifiers, keyCode, keyChar);
		WaitEvent waited = new WaitEvent(comp); 
		eventQueue.scheduleEvent(waited, released);
		eventQueue.scheduleEvent(released, typed);
		eventQueue.scheduleEvent(typed, pressed);
		eventQueue.postEvent(pressed);
		waitEventProcessed(eventQueue);
	}
	
	/**
	 * Presses the key on the field; only if no action event reached the field during that press
	 * does it call the field's action listeners directly through actionPerformed.
	 */
	public static void emulateEnter(final JTextField comp, final int modifiers, final int keyCode) {
		// check if an action was performed
		final String actionPerformedPropertyName = "actionPerformed";
		// The temporary listener records a fired action in a client property. The property is
		// reset to null first, so a flag left by an earlier call does not count.
		ActionListener actionPerformedListener = new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
					((JTextField)e.getSource()).putClientProperty(actionPerformedPropertyName, true);
				}
		};
		comp.putClientProperty(actionPerformedPropertyName, null);
		comp.addActionListener(actionPerformedListener);
		keypress(comp, modifiers, keyCode);
		// keypress has already waited on the queue, so the listener is removed only after the
		// press was handled.
		comp.removeActionListener(actionPerformedListener);
		Boolean isActionPerformed =  (Boolean) comp.getClientProperty(actionPerformedPropertyName);
		if (isActionPerformed != null && isActionPerformed) {
			// the key press already fired the action
			return;
		}
		
		actionPerformed(comp, keyCode);
	}
	
	/**
	 * The focused and active windows and the focus owners are one for the whole JVM. Those of
	 * another agent's AppContext are dropped before this agent's focus changes, or the focus
	 * manager would send them their lost-focus events and wait for that agent's event thread.
	 */
	static void dropFocusOfOtherAgents() {
		KeyboardFocusManager kfm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
		// Each line clears a global value only when it is set while the matching getter for the
		// current context returns null.
		if (kfm.getGlobalFocusOwner() != null && kfm.getFocusOwner() == null) kfm.setGlobalFocusOwner(null);
		if (kfm.getGlobalPermanentFocusOwner() != null && kfm.getPermanentFocusOwner() == null) kfm.setGlobalPermanentFocusOwner(null);
		if (kfm.getGlobalFocusedWindow() != null && kfm.getFocusedWindow() == null) kfm.setGlobalFocusedWindow(null);
		if (kfm.getGlobalActiveWindow() != null && kfm.getActiveWindow() == null) kfm.setGlobalActiveWindow(null);
	}

	/**
	 * For a window that is not a heavyweight popup, it sends WINDOW_LOST_FOCUS to lastWindow and
	 * WINDOW_GAINED_FOCUS to comp; every comp then gets FOCUS_GAINED. For a window it then takes
	 * the focus policy's default component, descends through JPanels, and moves focus there if
	 * comp itself is the global focus owner.
	 */
	public static void emulateWindowFocus(Component comp, Window lastWindow) {
		dropFocusOfOtherAgents();
		if (comp instanceof Window && !SwingHelper.isAPopupHeavyWeightWindow((Window)comp)) {
			if (lastWindow != null && comp != lastWindow) {
				WindowEvent lostEvent = new WindowEvent(lastWindow, WindowEvent.WINDOW_LOST_FOCUS);
				KeyboardFocusManager.getCurrentKeyboardFocusManager().dispatchEvent(lostEvent);
			}
			WindowEvent event = new WindowEvent((Window)comp, WindowEvent.WINDOW_GAINED_FOCUS);
			KeyboardFocusManager.getCurrentKeyboardFocusManager().dispatchEvent(event);
		}
		FocusEvent event = new FocusEvent(comp, FocusEvent.FOCUS_GAINED);
		KeyboardFocusManager.getCurrentKeyboardFocusManager().dispatchEvent(event);
		if (comp instanceof Window) {
			try {
				Component dest = null;
				// When the session value clientAgent.mainInvoke is TRUE, the descent and the focus
				// move are skipped.
				if (Boolean.TRUE.equals(ClientAgent.getCurrentInstance().getSession().get("clientAgent.mainInvoke"))) return;
				dest = ((Window)comp).getFocusTraversalPolicy().getDefaultComponent((Window)comp); {
					// drill down - last leaf
					Component start = dest;
					Component newdest = null;
					// The descent follows getComponentAfter while the result is a JPanel. It stops
					// when the policy returns the same component or returns to the start, which
					// ends cycles in the traversal order; any exception, such as from a null
					// policy, drops the focus move.
					while (dest instanceof JPanel) {
						newdest = ((Window)comp).getFocusTraversalPolicy().getComponentAfter((Container) dest, dest);
						if (newdest == dest || newdest == start) break;
						dest = newdest;
					}
				}
				if (comp == KeyboardFocusManager.getCurrentKeyboardFocusManager().getGlobalFocusOwner()) {
					event = new FocusEvent(dest, FocusEvent.FOCUS_GAINED);
					KeyboardFocusManager.getCurrentKeyboardFocusManager().dispatchEvent(event);
	
					KeyboardFocusManager.getCurrentKeyboardFocusManager().setGlobalFocusOwner(dest);
				}
			} catch (Exception ex) {
			}
		}
	}
	
	/**
	 * Focuses comp for the current client agent.
	 */
	public static void emulateFocus(Component comp) {
		emulateFocus(comp, null);
	}
	
	/**
	 * For a window, it finds the last active window, from the focus manager or else from
	 * ComponentUtils, and returns early if comp already is that window; otherwise it dispatches
	 * lost focus to the last window and gained focus to comp. Any other component has its window
	 * focused first if that window is unfocused, and then becomes the global focus owner without a
	 * FOCUS_GAINED event.
	 */
	public static void emulateFocus(Component comp, ClientAgent agent) {
		dropFocusOfOtherAgents();
		if (comp instanceof Window) {
			if (agent == null) {
				agent = ClientAgent.getCurrentInstance();
			}
			Window lastWindow = null;
			try {
				// A failure during this lookup leaves lastWindow null, so only the gained event is
				// sent.
				lastWindow = DefaultKeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
				if (lastWindow == null) {
					lastWindow = (Window)ComponentUtils.getActiveWindow();
				}
			} catch (Exception ex) {
			}
			
			if (comp == lastWindow) return;	// we are the focused
			if (lastWindow != null && comp != lastWindow) {
				WindowEvent lostEvent = new WindowEvent(lastWindow, WindowEvent.WINDOW_LOST_FOCUS);
				KeyboardFocusManager.getCurrentKeyboardFocusManager().dispatchEvent(lostEvent);
			}
			WindowEvent event = new WindowEvent((Window)comp, WindowEvent.WINDOW_GAINED_FOCUS);
			KeyboardFocusManager.getCurrentKeyboardFocusManager().dispatchEvent(event);
		} else {
			Window window = SwingUtilities.getWindowAncestor(comp);
			if (window!=null && !window.isFocused()) {
				emulateFocus(window);
			}
			KeyboardFocusManager.getCurrentKeyboardFocusManager().setGlobalFocusOwner(comp);
		}
	}
	
	public static void emulateFocusLost(Component comp) {
		FocusEvent event = new FocusEvent(comp, FocusEvent.FOCUS_LOST);
		KeyboardFocusManager.getCurrentKeyboardFocusManager().dispatchEvent(event);
	}

	/**
	 * Posts two linked wait events and blocks in waitEventProcessed, which gives callers a way to
	 * wait until the queue has run what was posted so far.
	 */
	public static void waitEventThread(Component comp) {
		SchedulingEventQueue eventQueue = ClientAgent.getCurrentInstance().getSchedulingEventQueue();
		WaitEvent waited1 = new WaitEvent(comp); 
		WaitEvent waited2 = new WaitEvent(comp); 
		eventQueue.scheduleEvent(waited1, waited2);
		eventQueue.postEvent(waited2);

		waitEventProcessed(eventQueue);
	}
	
	/**
	 * Hides the JPopupMenus in the window's layered pane and every JPopupMenu in the agent's
	 * window list; any Throwable is traced, not thrown.
	 */
	public static void emulateWindowHide(final Window window) {
		try {
			JRootPane pane = SwingUtilities.getRootPane(window);
			if (pane != null) {
				// find the popups and hide them as well
				JLayeredPane layers = pane.getLayeredPane();
				if (layers != null) {
					for (int i=0; i<layers.getComponentCount(); i++) {
						if (layers.getComponent(i) instanceof JPopupMenu) {
							// maybe html was hidden but java window still present
							layers.getComponent(i).setVisible(false);
						}
					}
				}
			}
			// close the popups
			java.util.List windows = ClientAgent.getCurrentInstance().getUIManager().getWindows();
			if (windows != null) {
				for (int i=0; i<windows.size(); i++) {
					if (windows.get(i) instanceof JPopupMenu) {
						((JPopupMenu)windows.get(i)).setVisible(false);
					}
				}
			}
		} catch (Throwable ex) {
			// ignore
			TraceMgr.trace(ex, "WANR: failed to hide popups on window hide");	
		}
	}
	
	/**
	 * Starts from the component after the internal frame in the window's traversal order and
	 * descends through JPanels using the frame's own policy. If the frame is the global focus
	 * owner, it sends FOCUS_GAINED to that component and makes it the owner. A frame with no
	 * window ancestor fails inside the try, and then nothing happens.
	 */
	public static void emulateFrameFocus(JInternalFrame comp) {
		Window window = SwingUtilities.getWindowAncestor(comp);
		try {
			Component dest = window.getFocusTraversalPolicy().getComponentAfter(comp, comp); {
				// drill down - last leaf
				Component start = dest;
				Component newdest = null;
				while (dest instanceof JPanel) {
					newdest = comp.getFocusTraversalPolicy().getComponentAfter((Container) dest, dest);
					if (newdest == dest || newdest == start) break;
					dest = newdest;
				}
			}
			if (comp == KeyboardFocusManager.getCurrentKeyboardFocusManager().getGlobalFocusOwner()) {
				FocusEvent event = new FocusEvent(dest, FocusEvent.FOCUS_GAINED);
				KeyboardFocusManager.getCurrentKeyboardFocusManager().dispatchEvent(event);

				KeyboardFocusManager.getCurrentKeyboardFocusManager().setGlobalFocusOwner(dest);
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * After dropping other contexts' focus, it dispatches FOCUS_GAINED to dest and sets dest as
	 * global focus owner through AWTHelper; a text component's caret is also hidden.
	 */
	public static void emulateFocusNative(Component dest) {
		dropFocusOfOtherAgents();
		FocusEvent event = new FocusEvent(dest, FocusEvent.FOCUS_GAINED);
		KeyboardFocusManager.getCurrentKeyboardFocusManager().dispatchEvent(event);
		AWTHelper.setGlobalFocusOwner(dest);
		if (dest instanceof JTextComponent) {
			Caret caret = ((JTextComponent)dest).getCaret();
            if (caret != null) {
            	caret.setVisible(false);	// no screenshot event necessary
            }
         }
	}

	/**
	 * Sends one MOUSE_WHEEL event to the component under the point. The scroll amount is the
	 * absolute wheel value and the rotation is its sign negated: a wheelValue of -3 gives amount 3
	 * and rotation +1, and 0 gives rotation 0.
	 */
	public static void mouseWheel(Component source, Point startPoint, int wheelValue, int modifiers) {
		Component deepest = null;
		if (source instanceof Container) {
			deepest = getEventTarget(source, startPoint);
		}
		if (deepest == null) deepest = source;
		if (deepest != source) {
			startPoint = SwingUtilities.convertPoint(source, startPoint, deepest);
		}

		SchedulingEventQueue eventQueue = ClientAgent.getCurrentInstance().getSchedulingEventQueue();

		// the wheel direction is inverted
		MouseEvent wheel = new MouseWheelEvent(deepest, MouseEvent.MOUSE_WHEEL,  System.currentTimeMillis(), modifiers, startPoint.x, startPoint.y, 0, false, MouseEvent.NOBUTTON, Math.abs(wheelValue), Integer.signum(wheelValue)*-1);
		
		WaitEvent waited = new WaitEvent(deepest); 
		eventQueue.scheduleEvent(waited, wheel);
		eventQueue.postEvent(wheel);
		waitEventProcessed(eventQueue);
	}

	/**
	 * comp must be a JTextComponent and text must be non-null, or the cast or the length call
	 * throws.
	 */
	public static void typeText(Component comp, String text, String oldText) {
		comp.requestFocus();
		Caret c = ((JTextComponent)comp).getCaret();
        if (c!=null) {
        	c.setVisible(false);	// no screenshot event necessary
        }
        // An empty new text after a non-empty old text is cleared with one Delete press per old
        // character, for example four presses for an old text of length 4; setText("") then
        // removes whatever the presses left.
        if (text.length() == 0 && oldText != null && oldText.length() > 0) {
        	// clear-text by pressing delete
        	for (int i = 0; i<oldText.length(); i++) {
				int keyCode = KeyEvent.VK_DELETE;
				int modifiers = 0;
				NativeEmulator.keypress(comp, modifiers, keyCode);
        	}
			// clear the field
			((JTextComponent)comp).setText("");
        } else {
			((JTextComponent)comp).setText("");

        	// Otherwise the field is emptied directly, and each character goes through keytype as
        	// its own pressed, typed and released chain.
        	for (int i = 0; i<text.length(); i++) {
				char keyChar = text.charAt(i);
				// A KeyStroke from a char is a typed-key stroke whose key code is VK_UNDEFINED and
				// whose modifiers are 0, so the character alone carries the input.
				KeyStroke keyStroke = KeyStroke.getKeyStroke(keyChar);
				int keyCode = keyStroke.getKeyCode();
				int modifiers = keyStroke.getModifiers();
				NativeEmulator.keytype(comp, modifiers, keyCode, keyChar);
        	} 
        }
	}

	/**
	 * Calls the text field's action listeners in array order with an ActionEvent whose command is
	 * KeyEvent.getKeyText(keyCode). A comp that is not a JTextField, or a listener that throws, is
	 * traced and ends the loop.
	 */
	public static void actionPerformed(Component comp, int keyCode) {
		// send the action directly to the text field's listeners
		try {
			JTextField tf = (JTextField)comp;
				
		    ActionListener[] list = tf.getActionListeners();
		    String keyText = KeyEvent.getKeyText(keyCode);
		    ActionEvent actionEvent = new ActionEvent(tf, ActionEvent.ACTION_PERFORMED, keyText);
		    for (int i=0; i<list.length; i++) {
		    	list[i].actionPerformed(actionEvent);
		    }
		} catch (Exception ex) {
			TraceMgr.trace(ex, "Failed to emulate action performed on textfield");
		}
	}
}
