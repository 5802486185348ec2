/*
 * Tracks the visible Swing windows of one client agent as an ordered list, where the last entry
 * counts as the window in focus. The show, hide, to-front and to-back calls reorder that list.
 * Show and hide also emulate the focus change, and they end a pending agent wait operation when
 * the set end condition matches. Each of these calls flags a browser update when no request is
 * active. Static helpers decide how file choosers are rendered and whether a class is custom. The
 * manager also installs the AjaxSwing look and feel once and rescans file choosers before
 * rendering.
 */
package com.syveza.ajaxswing.gui;

import com.syveza.ajaxswing.core.ClientAgent;
import com.syveza.ajaxswing.core.NameUtils;
import com.syveza.ajaxswing.v4.utils.ComponentUtils;
import com.syveza.core.TraceMgr;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.NativeEmulator;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.UIManager;
import javax.swing.plaf.FileChooserUI;
import javax.swing.plaf.basic.BasicFileChooserUI;

/**
 * Maintains a list of currently rendered Swing windows.
 *
 */

public class AjaxSwingUIManager {

	/**
	 * The agent supplies properties, wait-operation state, window size limits and the browser
	 * update flag.
	 */
	ClientAgent agent;
	
	public AjaxSwingUIManager(ClientAgent agent_) throws Exception {
		super();
		TraceMgr.trace(this,"constructor");
		agent = agent_;
		 
        // Each manager builds its own internal frame listener bound to the same agent.
        internalFrameListener = new AjaxSwingInternalFrameListener(agent);
	}

	public void init() throws Exception {
		// The look and feel is installed once in the agent's AppContext unless agent.allowLFChange
		// is true.
		if (!agent.getProps().getBooleanProperty("agent.allowLFChange", false) && !LFInstalled) {
			installLFTrap();
		}
	}

	/**
	 * The list's last entry is the window in focus. An empty list gives null.
	 */
	public Window getWindowInFocus() throws Exception {
		if (windows.size() == 0) return null;
		return (Window)windows.get (windows.size()-1);
	}
	
	/**
	 * Walks from the top window down, inserting each at index 0 so the result keeps list order.
	 * The walk stops after the first frame maximized in both directions. For example, [A,
	 * B(maximized), C] gives [B, C].
	 */
	public List getTopWindows() throws Exception {
		if (windows.size() == 0) return new ArrayList();
		List topWindows = new ArrayList (windows.size());
		for (int i = windows.size() - 1; i >= 0; i--) {
			Window window = (Window)windows.get(i);
			topWindows.add (0, window);
			if ((window instanceof Frame) && (((Frame)window).getExtendedState() & Frame.MAXIMIZED_BOTH) == Frame.MAXIMIZED_BOTH) break;
		}
		return topWindows;
	}

/**
 * Returns the live list, not a copy, so changes a caller makes alter the manager's window order.
 */
public List getWindows() {
	return windows;
}

/**
 * Resizes all maximized windows
 */
public void resizeWindows() throws Exception {
	List windows = getWindows();
	for (int i = 0; i < windows.size(); i++) {
		Window window = (Window)windows.get(i);
		if (window instanceof Frame) {
			Frame frame = (Frame)window;
			if ((frame.getExtendedState() & Frame.MAXIMIZED_BOTH) != 0) {
				maximizeFrame (frame);
			}
		}
	}
}

/**
 * Performs operation of maximizing the frame
 * @param frame
 */
public void maximizeFrame(Frame frame) {
	// Only a JFrame has a root pane to hold the saved bounds. A plain Frame keeps none. The bounds
	// saved before the first maximizing stay.
	if (frame instanceof JFrame && ((JFrame)frame).getRootPane().getClientProperty("ajaxswingNormalBounds") == null) {
		// backup the normal state bounds
		((JFrame)frame).getRootPane().putClientProperty("ajaxswingNormalBounds", frame.getBounds());
	}
	// Starting from the current bounds keeps position and size on any axis that is not maximized.
	// For example, with only MAXIMIZED_HORIZ set, bounds of (50,40,300,200) and a maximum of
	// 1024x768, the result is (0,40,1024,200).
	Rectangle bounds = frame.getBounds();
	Dimension maxSize = agent.getMaximumWindowSize (frame);	
	if ((frame.getExtendedState() & Frame.MAXIMIZED_HORIZ) != 0) {
		bounds.x = 0;
		bounds.width = maxSize.width;
	}
	if ((frame.getExtendedState() & Frame.MAXIMIZED_VERT) != 0) {
		bounds.y = 0;
		bounds.height = maxSize.height;
	}
	// The trace string is built only when the cutoff is above 5.
	if (TraceMgr.getCutoffLevel() > 5) TraceMgr.trace (this,"Maximizing the frame to "+bounds);
	frame.setBounds (bounds);
}

	/**
	 * Removing the window first makes re-showing a listed window move it to the top instead of
	 * duplicating it.
	 */
	public void showWindow(Window window) {
        TraceMgr.trace(this, "showWindow, class = " + window.getClass() + ", total = " + windows.size());
		if (windows.contains(window)) {
			windows.remove(window);
		}
		try {
            // Runs before add, so getWindowInFocus still returns the previous top window that is
            // losing focus. Failures are ignored.
            NativeEmulator.emulateWindowFocus(window, getWindowInFocus());
		} catch (Exception x) {
		}
		windows.add(window);
		// if a wait operation is active - continue if relevant
		try {
            // NEXT_WINDOW and NEW_WINDOW end the wait on any shown window. TITLED_WINDOW ends it
            // only when the key form of the title contains endOperationWindowTitle.
            if (agent.isOperationActive()) {
            	if (endOperationEventCode == END_OPERATION_NEXT_WINDOW || endOperationEventCode == END_OPERATION_NEW_WINDOW) {
            		agent.endOperation();
            	}
            	else if (endOperationEventCode == END_OPERATION_TITLED_WINDOW) {
            		String windowTitle = ComponentUtils.getWindowTitle (window);
           			windowTitle = NameUtils.titleToKey (windowTitle);
    				TraceMgr.trace (this,"Shown window title is "+windowTitle,6);
            		if (windowTitle.indexOf (endOperationWindowTitle) != -1) {
        				agent.endOperation();
            		}
            	}
            }
		}
		catch (Throwable x) {
			TraceMgr.trace (this,"Failed to end operation", x);
		}
		// Centering happens after the list update. The browser flag is set only when no request is
		// already active.
		centerWindowIfNeeded (window);
        if (!agent.isRequestActive()) {
            agent.setUpdateBrowser(true);
        }
	}

	/**
	 * Acts only on JDialogs when agent.centerWindows is true. A modal dialog is first centered on
	 * screen. Then any window that overflows the client area, or the screen size when there is no
	 * init data, is pulled back with a 4-pixel margin. For example, with an 800-wide client, a
	 * 300-wide dialog at x=700 moves to x=496.
	 */
	public void centerWindowIfNeeded(Container window) {
		if ((window instanceof JDialog) && agent.getProps().getBooleanProperty("agent.centerWindows", false)) {
			if (((JDialog)window).isModal()) {
				((JDialog)window).setLocationRelativeTo(null);
			}
			Rectangle bounds = window.getBounds();
			int width = 800;
			int height = 600;
			if (agent.getInitData() == null) {
				Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
				width = dim.width;
				height = dim.height;
			}
			else {
				width = agent.getInitData().clientWidth;
				height = agent.getInitData().clientHeight;
			}
			int x = bounds.x;
			int y = bounds.y;
			x = x < 0 ? 0: x;
			y = y < 0 ? 0: y;
			// The pull-back applies only when the coordinate is positive. Negative coordinates are
			// clamped to 0 instead.
			if ((bounds.y > 0) && ((bounds.y + bounds.height) > height)) {
				y = height - bounds.height - 4;
			}
			if ((bounds.x > 0) && ((bounds.x + bounds.width) > width)) {
				x = width - bounds.width - 4;
			}
			x = x < 0 ? 0: x;
			y = y < 0 ? 0: y;
			// A window at exactly (0,0) is not moved.
			if (bounds.x != 0 || bounds.y != 0) window.setLocation (x,y);
		}
	}
	
	/**
	 * Hiding an unregistered window is only traced. The focus emulation still runs, with the new
	 * top window gaining focus from the hidden one.
	 */
	public void hideWindow(Window window) {
        TraceMgr.trace(this, "hideWindow, class = " + window.getClass() + ", total = " + windows.size());
		if (!windows.contains(window)) {
			TraceMgr.trace (this,"hideWindow internal error, passed window is not registered with the UIManager",5);
		}
		else {
			windows.remove(window);
		}
		try {
            NativeEmulator.emulateWindowFocus(getWindowInFocus(), window);
		} catch (Exception x) {
		}
		// if a wait operation is active - continue if relevant
		try {
            // Only NEXT_WINDOW ends a wait on hide. This check uses the current ClientAgent
            // instance rather than the agent field.
            if (ClientAgent.getCurrentInstance().isOperationActive() && endOperationEventCode == END_OPERATION_NEXT_WINDOW) {
            	ClientAgent.getCurrentInstance().endOperation();
            }
		}
		catch (Throwable x) {
			TraceMgr.trace (this,"Failed to end operation", x);
		}
        if (!agent.isRequestActive()) {
            agent.setUpdateBrowser(true);
        }
	}

    /**
     * Moves the window to the end of the list, making it the focus window. An unlisted window is
     * added.
     */
    public void windowToFront(Window window) {
        TraceMgr.trace(this, "windowToFront, class = " + window.getClass());
        if (windows.contains(window)) {
            windows.remove(window);
        }                                             
        windows.add(window);
        if (!agent.isRequestActive()) {
            agent.setUpdateBrowser(true);
        }
    }

    /**
     * Moves the window to index 0, the bottom. An unlisted window is added.
     */
    public void windowToBack(Window window) {
        TraceMgr.trace(this, "windowToBack, class = " + window.getClass());
        if (windows.contains(window)) {
            windows.remove(window);
        }
        windows.add(0, window);
        if (!agent.isRequestActive()) {
            agent.setUpdateBrowser(true);
        }
    }

    /**
     * Dispatches WINDOW_CLOSING directly to the window. The window list itself is not changed
     * here.
     */
    public void closeWindow(Window window) {
    	WindowEvent event = new WindowEvent (window, WindowEvent.WINDOW_CLOSING);
    	window.dispatchEvent (event);
        if (!agent.isRequestActive()) {
            agent.setUpdateBrowser(true);
        }
    }
    
    /**
     * Close all windows
     */
    public void shutdown() {
        TraceMgr.trace(this, "shutdown, total windows = " + windows.size());
        // Iterating over a snapshot array means changes to the list made while windows are
        // disposed do not disturb the loop.
        Object aWindows[] = windows.toArray();
        // cleanup in the reverse order in lifetime
        for (int i = aWindows.length - 1; i >= 0; i--) {
        	((Window)aWindows[i]).dispose();
        }
        TraceMgr.trace(this, "shutdown complete");
    }
    
    /**
     * Sets the condition that showWindow and hideWindow check to end a pending wait. Use one of
     * the END_OPERATION_* codes.
     */
    public void setEndOperationEvent (int eventCode) {
    	endOperationEventCode = eventCode;
    }

    /**
     * Compared by substring against the key form of a shown window's title when the code is
     * TITLED_WINDOW.
     */
    public void setEndOperationWindowTitle (String windowTitle) {
    	endOperationWindowTitle = windowTitle;
    }
    
	/**
	 * Install the AjaxSwing look and feel instead of the default one
	 */
	public synchronized void installLFTrap() throws Exception {
		if (!LFInstalled) {
	        TraceMgr.trace(this, "installLFTrap");
			LFInstalled = true;
	        UIManager.setLookAndFeel("com.syveza.ajaxswing.laf.AjaxSwingLookAndFeel");
		}
	}

	/**
	 * Uses a JFileChooser found inside cont, or cont itself. The property name depends on the
	 * dialog type, and cont's property is read before the chooser's. The result is true only when
	 * the value equals "false", ignoring case. No chooser or no value gives false.
	 */
	public static boolean isServerSideBrowsingEnabled (ClientAgent agent, Container cont) {
		JFileChooser fileChooser = (JFileChooser)ComponentUtils.findChildOfClass(cont, JFileChooser.class);
		if ((fileChooser == null) && (cont instanceof JFileChooser)) fileChooser = (JFileChooser)cont;
		if (fileChooser != null) {
			String dialogType = fileChooser.getDialogType() == JFileChooser.OPEN_DIALOG ? "openOnClient": "saveOnClient";
			String value = agent.getComponentProperty(cont, dialogType);
			if (value == null) value = agent.getComponentProperty (fileChooser, dialogType);
			if (value != null) {
				return ("false".equalsIgnoreCase(value));
			}
			else {
				return false;
			}
		}
		else {
			return false;
		}
	}
	
	/**
	 * Only an open-type chooser found inside cont counts. browseClient is read from cont first,
	 * then from the chooser, and defaults to true when neither sets it.
	 */
	public static boolean shouldRenderStandardFileOpenDialog (ClientAgent agent, Container cont) {
		JFileChooser fileChooser = (JFileChooser)ComponentUtils.findChildOfClass(cont, JFileChooser.class);
		boolean isOpen = false;
		if ((fileChooser != null) && fileChooser.getDialogType() == JFileChooser.OPEN_DIALOG) {
				isOpen = true;
		}
		
		if (fileChooser != null && isOpen) {
			String value = agent.getComponentProperty(cont, "browseClient");
			if (value == null) value = agent.getComponentProperty (fileChooser, "browseClient");
			if (value != null) {
				return ("true".equalsIgnoreCase(value));
			}
			return true;
		}
		else {
			return false;
		}
	}
	
    /**
     * Ordered from back to front. The last entry is the window in focus.
     */
    private List windows = new ArrayList();
    /**
     * Whether the look and feel is installed in this manager's agent's AppContext.
     */
    public boolean LFInstalled = false;
    /**
     * END_OPERATION_NONE means no window event ends a wait.
     */
    protected int endOperationEventCode = END_OPERATION_NONE;
    protected String endOperationWindowTitle = null;
    
    /**
     * A list of Java package names
     */
    public static String [] JAVA_PACKAGE_NAMES = {
        "java.", "javax.", "sun."
     };

    /**
     * Called before rendering so a file chooser in the focus window shows a fresh directory
     * listing.
     */
    public void preRenderWindows ( ) throws Exception {
    	checkAndRefreshFileChooser();
    }
    
    /**
     * Only Dialog and Frame titles are read. Any other window, no window or an exception gives
     * null.
     */
    public String getWindowInFocusTitle() {
    	String title = null;
    	try {
	    	Window window = getWindowInFocus();
	    	if (window instanceof Dialog) title = ((Dialog)window).getTitle();
	    	if (window instanceof Frame) title = ((Frame)window).getTitle();
    	}
    	catch (Exception x) {}
    	return title;
    }

    /**
     * Exits quietly when there is no focus window or no chooser, or when the chooser has no
     * current directory.
     */
    protected void checkAndRefreshFileChooser () throws Exception {
    	Window window = null;
    	try {
    		window = getWindowInFocus();
    	}
    	catch (Exception x) {
    		return;
    	}
    	if (window == null) return;
    	JFileChooser chooser = (JFileChooser)ComponentUtils.findChildOfClass(window, JFileChooser.class);
    	if (TraceMgr.getCutoffLevel() >= 9 && window != null) {
    		TraceMgr.trace (this,"Window "+window.getClass().getName() +" has parent file chooser "+chooser, 9);
    	}
    	if (chooser != null && chooser.getCurrentDirectory() != null) {
    		refreshFileChooser (chooser);
    	}
    }
    
    /**
     * Only for BasicFileChooserUI. After the rescan it polls every 500 ms, up to 20 times (about
     * 10 seconds), until the agent's thread group returns to its starting active count, waiting
     * for threads the rescan added.
     */
    protected void refreshFileChooser (JFileChooser chooser) throws Exception {
    	FileChooserUI chooserUI = chooser.getUI();
    	if (chooserUI instanceof BasicFileChooserUI) {
	    	int startThreadCount = agent.getAjaxSwingThreadGroup().activeCount();
	    	int waitAttempts = 20; // 10 seconds
	    	TraceMgr.trace("Before directory scan the number of threads in a group = " + startThreadCount, 9);
	    	chooser.rescanCurrentDirectory();
	    	while (agent.getAjaxSwingThreadGroup().activeCount() > startThreadCount && waitAttempts > 0) {
	    		Thread.currentThread().sleep(500);
	    		waitAttempts--;
	    	}
	    	TraceMgr.trace("After directory scan the number of threads in a group = " + agent.getAjaxSwingThreadGroup().activeCount(), 9);
    	}
	}

	/**
	 * A null array gives false. Otherwise the result is true at the first element whose class is
	 * custom.
	 */
	public static boolean hasCustomClasses(Object list[]) {
		if (list == null) return false;
		for (int i = 0; i < list.length; i++) {
			String className = list[i].getClass().getName();
			if (AjaxSwingUIManager.isCustomClass(className)) return true;
		}
    	return false;
	}
	
	/**
	 * A class counts as custom unless its name starts with java., javax. or sun. For example,
	 * "javax.swing.JButton" gives false and "org.example.MyPanel" gives true.
	 */
	public static boolean isCustomClass(String className) {
        boolean customPackage = true;
        
        // the file chooser's DirectoryComboBoxRenderer inner class is always treated as custom
        if ("javax.swing.plaf.metal.MetalFileChooserUI$DirectoryComboBoxRenderer".equals (className)) return true;
        
        for (int c = 0; c < JAVA_PACKAGE_NAMES.length; c++) {
            if (className.startsWith(JAVA_PACKAGE_NAMES[c])) {
                customPackage = false;
                break;
            }
        }
        return customPackage;
	}

	AjaxSwingInternalFrameListener internalFrameListener;
	
	public AjaxSwingInternalFrameListener getInternalFrameListener(){
		return internalFrameListener;
	}
	public void setInternalFrameListener(AjaxSwingInternalFrameListener internalFrameListener){
		this.internalFrameListener = internalFrameListener;
	}
	
	/**
	 * Codes passed to setEndOperationEvent to choose which window event ends a wait.
	 */
	public static final int END_OPERATION_NONE = 0;
	public static final int END_OPERATION_NEXT_WINDOW = 1;
	public static final int END_OPERATION_NEW_WINDOW = 2;
	public static final int END_OPERATION_TITLED_WINDOW = 3;
    
}
