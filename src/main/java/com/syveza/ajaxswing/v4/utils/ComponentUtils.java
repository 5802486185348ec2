/*
 * Stateless helpers for turning AWT and Swing components into HTML output. They find the focused
 * window, or the selected internal frame inside it. They build a space-separated CSS class string
 * from a component's type and state, and they read a component's visible text or its window title.
 * Per-component data (a FileOpener and an HTML attribute map) is kept in JComponent client
 * properties, and the fixed property keys link each setter to its getter.
 */
package com.syveza.ajaxswing.v4.utils;

import com.syveza.ajaxswing.core.ClientAgent;
import com.syveza.ajaxswing.support.FileOpener;
import com.syveza.core.TraceMgr;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Label;
import java.awt.TextComponent;
import java.awt.Window;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JScrollBar;
import javax.swing.JSlider;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicComboPopup;
import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.text.JTextComponent;

/**
 * Utilities to parse Swing UI/Components
 *
 */
public class ComponentUtils {
	
    /**
     * The search is depth-first and pre-order: each child is tested before its subtree, so the
     * first match in component order wins at any depth. The container passed in is never tested
     * itself, and null means there is no match.
     */
    static public Component findChildOfClass(Container _win, Class _class) {

        Component children[] = _win.getComponents();
		for (int i = 0; i < children.length; ++i) {
			if (_class.isInstance(children[i])) {
			    return children[i];
			}
			if (children[i] instanceof Container) {
			    Component result = findChildOfClass((Container)children[i], _class);
			    if (result != null)
			        return result;
			}
		}
		return null;
    }

    /**
     * Finds component that should hold the active/focus.
     */
    static public Container getActiveWindow() {
        try {
            Container activeWin = ClientAgent.getCurrentInstance().getUIManager().getWindowInFocus();
            // if the window contains a desktop pane, prefer its selected internal frame
            if (activeWin != null) {
                // The cast holds because findChildOfClass only returns instances of the class it
                // is given.
                JDesktopPane desktopPane = (JDesktopPane) findChildOfClass(activeWin, JDesktopPane.class);
                if (desktopPane != null && desktopPane.getSelectedFrame() != null) {
                    return desktopPane.getSelectedFrame();
                }
            }
            // Without a desktop pane or a selected frame, the focused window itself is returned;
            // that is null when no window has focus.
            return activeWin;
        } catch (Exception ex) {
            // Any failure during the lookup is traced and reported as null, so callers must handle
            // null.
            TraceMgr.trace("WARN: Failed to get active window", ex);
            return null;
        }
    }

    /**
     * The first token is the class name without its package, with '$' replaced. For example, an
     * enabled subclass MyButton of JButton in package com.app gives "MyButton enabled JButton".
     */
    static public String getCssClasses(Component _comp) {
        String compName = null;
        // The +1 skips the dot after the package name. When getPackage() returns null, the full
        // class name is used.
        if (_comp.getClass().getPackage() != null)
		    compName = _comp.getClass().getName().substring(_comp.getClass().getPackage().getName().length() + 1);
		else
		    compName = _comp.getClass().getName();
		    
		compName = compName.replace('$', '_'); // otherwise, CSS has a problem
		                                       // with dollar characters in class names
		StringBuilder compNameBuf = new StringBuilder(compName);
		// Both windows and internal frames get "window"; a modal Dialog also gets "modal".
		if (ComponentUtils.isWindow(_comp)) {
		    compNameBuf.append(" window");
		    if (_comp instanceof Dialog && ((Dialog)_comp).isModal()) {
		        compNameBuf.append(" modal");
		    }
		}
		
		if (ComponentUtils.isTitledPane(_comp))
		    compNameBuf.append(" titlePane");
		
		// A divider gets an orientation class only when it is enabled and has a BasicSplitPaneUI;
		// a disabled divider gets neither class.
		if (_comp instanceof BasicSplitPaneDivider) {
		    BasicSplitPaneDivider splitPaneDivider = (BasicSplitPaneDivider) _comp;
		    
		    // a vertical split stacks components vertically, so the divider is horizontal
		    if (splitPaneDivider.isEnabled() && splitPaneDivider.getBasicSplitPaneUI() != null
		            && splitPaneDivider.getBasicSplitPaneUI().getOrientation() == JSplitPane.VERTICAL_SPLIT)
		        compNameBuf.append(" JDividerEnabledHorizontal");

            // A horizontal split places components side by side, so the divider is vertical.
            if (splitPaneDivider.isEnabled() && splitPaneDivider.getBasicSplitPaneUI() != null
                    && splitPaneDivider.getBasicSplitPaneUI().getOrientation() == JSplitPane.HORIZONTAL_SPLIT)
                compNameBuf.append(" JDividerEnabledVertical");
		}
		
		// Disabled buttons and menu items get no "enabled" class.
		if ( (_comp instanceof AbstractButton || 
		      _comp instanceof JMenuItem ||
		      _comp instanceof JMenu) && _comp.isEnabled()) {
		    compNameBuf.append(" enabled");
		}

		// Add the base Swing class name for subclasses
		if (_comp instanceof JButton) {
		    // The base name is added only when the simple class name differs, so a plain JButton
		    // carries "JButton" just once.
		    String hack = "JButton";
		    if (!hack.equals(compName)) {
		        compNameBuf.append(" " + hack);
		    }
		}
		
        // A JMenu is also a JMenuItem. A plain JMenu therefore skips this block but gains "
        // JMenuItem" below, which gives "JMenu enabled JMenuItem" when it is enabled.
        if (_comp instanceof JMenu) {
            String hack = "JMenu";
            if (!hack.equals(compName)) {
                compNameBuf.append(" " + hack);
            }
        }
        
        // A plain JMenuItem matches its own name here and gets no extra class.
        if (_comp instanceof JMenuItem) {
            String hack = "JMenuItem";
            if (!hack.equals(compName)) {
                compNameBuf.append(" " + hack);
            }
        }
        
        if (_comp instanceof BasicComboPopup) {
            String hack = "BasicComboPopup";
            if (!hack.equals(compName)) {
                compNameBuf.append(" " + hack);
            }
        }

        // Mark enabled sliders with their orientation
        if (_comp instanceof JSlider) {
            // A disabled slider gets neither orientation class.
            JSlider slider = (JSlider) _comp;
            if (slider.isEnabled() && slider.getOrientation() == JSlider.HORIZONTAL)
                compNameBuf.append(" JSliderEnabledHorizontal");
            if (slider.isEnabled() && slider.getOrientation() == JSlider.VERTICAL)
                compNameBuf.append(" JSliderEnabledVertical");
        }
        
        if (_comp instanceof JTextComponent) {
            compNameBuf.append(" JTextComponent");
        }
        
        if (_comp instanceof JScrollBar) {
            JScrollBar scrollBar = (JScrollBar) _comp;
            // Disabled scroll bars get no orientation class.
            if (scrollBar.isEnabled()) {
                if (scrollBar.getOrientation() == JScrollBar.HORIZONTAL)
                    compNameBuf.append(" JScrollBarEnabledHorizontal");
                if (scrollBar.getOrientation() == JScrollBar.VERTICAL)
                    compNameBuf.append(" JScrollBarEnabledVertical");
            }
        }
        
        return compNameBuf.toString();
    }

	/**
	 * The result is null for components that are not JComponents, or when no opener was stored
	 * with setFileOpener.
	 */
	static public FileOpener getFileOpener(Component _component) {
		if (_component instanceof JComponent)
			return (FileOpener)((JComponent)_component).getClientProperty("ajaxswing.fileOpener");
		else
			return null;
	}

    public static Map<String, String> getHtmlAttributes(JComponent _component) {
        // On first use the map is created and stored, so later calls return the same mutable map
        // and changes made by any caller persist.
        Map<String, String> attributeMap = (Map<String, String>)_component.getClientProperty("ajaxswing.html.attributes");
        if (attributeMap == null) {
            attributeMap = new HashMap<String, String>();
            _component.putClientProperty("ajaxswing.html.attributes", attributeMap);
        }
        return attributeMap;
    }

    /**
     * Returns the text a component shows: a label's or button's text, a text component's content,
     * a window's title, or "" for any other component.
     */
    public static String getText(Component _comp) {
        String text = null;
        // Swing types are tested before the AWT ones. Other windows, such as a JWindow, fall
        // through to "".
        if (_comp instanceof JLabel) text = ((JLabel)_comp).getText();
        else if (_comp instanceof AbstractButton) text = ((AbstractButton)_comp).getText();
        else if (_comp instanceof JTextComponent) text = ((JTextComponent)_comp).getText();
        else if (_comp instanceof Label) text = ((Label)_comp).getText();
        else if (_comp instanceof Button) text = ((Button)_comp).getLabel();
        else if (_comp instanceof Checkbox) text = ((Checkbox)_comp).getLabel();
        else if (_comp instanceof TextComponent) text = ((TextComponent)_comp).getText();
        else if (_comp instanceof Frame || _comp instanceof Dialog) text = getWindowTitle(_comp);
        // A null text from any component is turned into "".
        return text == null ? "" : text;
    }

    /**
     * Returns title of the Frame or Dialog that is or contains the component.
     */
    public static String getWindowTitle(Component _compWin) {
       Window window = null;
        if (_compWin instanceof Window) {
            window = (Window)_compWin;
        } else {
            // The result is null when the component has no Window ancestor, which leads to the
            // fallback string.
            window = (Window) SwingUtilities.getAncestorOfClass(Window.class, _compWin);
        }          
        if (window instanceof Frame) {
            return ((Frame)window).getTitle();
        } else if (window instanceof Dialog) {
            return ((Dialog)window).getTitle();
        } else {
            // The fallback names the class of the argument, not of any window.
            return "UKNOWN TITLE, class = " + _compWin.getClass().getName();
        }
    }

	/**
	 * The match is on the simple class name only, so a class with either name in any package
	 * counts; null gives false.
	 */
	static public boolean isTitledPane(Object _comp) {
		
		if (_comp == null)
			return false;
		
		String compName = _comp.getClass().getSimpleName();			
		
		if ("MetalInternalFrameTitlePane".equals(compName))
			return true;
		
		if ("MetalTitlePane".equals(compName))
			return true;
			
		return false;
	}

    static public boolean isWindow(Component _comp) {
        
        if (_comp instanceof Window)
            return true;
        // A JInternalFrame is not a Window but is treated as one, so it also gets the "window" CSS
        // class.
        if (_comp instanceof JInternalFrame)
            return true;
        return false;
    }
		
    /**
     * This uses the same key that getFileOpener reads; passing null removes the property, as
     * putClientProperty does.
     */
    static public void setFileOpener(JComponent _component, FileOpener _fileOpener) {
        _component.putClientProperty("ajaxswing.fileOpener", _fileOpener);
    }
    
}
