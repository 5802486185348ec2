package javax.swing;

import com.syveza.ajaxswing.gui.VersionHelper;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Window;
import java.lang.reflect.Field;

import javax.swing.event.EventListenerList;

public class SwingHelper {

	private SwingHelper() {
		// no code, forbid instantiation
	}

	/**
	 * Grants access to the default package-private field 'group' that holds who
	 * belongs to what radio button group.
	 * 
	 * @return The button group, or null if the model is not a DefaultButtonModel
	 */
	public static ButtonGroup getButtonGroup(AbstractButton button) {
		if (button.getModel() instanceof DefaultButtonModel) {
			// group is package-private in DefaultButtonModel; this class is in javax.swing so it
			// can read it.
			return ((DefaultButtonModel) button.getModel()).group;
		} else {
			return null;
		}
	}

	/**
	 * Determines the axis of the container's box layout by comparing the
	 * computed minimum width with the layout's minimum width.
	 * Replicates the same code in BoxLayout.java. It may need to be changed if
	 * BoxLayout.java code changes.
	 * 
	 * @param cont jComponent where the layout has been set.
	 * @param layout instance of the layout bound to the JComponent {@code cont}.
	 * */
	public static int getBoxLayoutAxis(Container cont, BoxLayout layout) {

		Dimension size = getBoxLayoutDim(cont);
		Insets insets = cont.getInsets();
		// Insets are added in long and clamped, so a width of Integer.MAX_VALUE - 5 plus 10 px of
		// insets gives Integer.MAX_VALUE instead of overflowing to a negative value.
		size.width = (int) Math.min((long) size.width + (long) insets.left +
				(long) insets.right, Integer.MAX_VALUE);
		size.height = (int) Math.min((long) size.height + (long) insets.top +
				(long) insets.bottom, Integer.MAX_VALUE);

		// Only widths are compared. getBoxLayoutDim gives the tiled (x-axis) minimum width, so a
		// match means X_AXIS. Widths that coincide for both axes, as can happen with one child,
		// also report X_AXIS.
		if (size.width == layout.minimumLayoutSize(cont).width) {
			return BoxLayout.X_AXIS;
		}
		return BoxLayout.Y_AXIS;
	}

	/**
	 * Replicates code in BoxLayout.java. It may need to be changed if
	 * BoxLayout.java code changes.
	 * 
	 * @return dimension of the container's layout, works either with X_AXIS
	 *         BoxLayout or Y_AXIS BoxLayout.
	 */
	public static Dimension getBoxLayoutDim(Container target) {
		Dimension targetMin = target.getMinimumSize();

		// This may change the minimum sizes of target and its descendants before they are
		// measured, and it updates targetMin in place.
		ensureSizeValidity(target, targetMin);

		Dimension d = new Dimension();
		int n = target.getComponentCount();
		// An empty container gives zero-length arrays and a 0 x 0 result.
		SizeRequirements[] xChildren = new SizeRequirements[n];
		SizeRequirements[] yChildren = new SizeRequirements[n];

		for (int i = 0; i < n; i++) {
			Component c = target.getComponent(i);
			Dimension min = c.getMinimumSize();
			Dimension typ = c.getPreferredSize();
			Dimension max = c.getMaximumSize();
			xChildren[i] = new SizeRequirements(min.width, typ.width, max.width, c.getAlignmentX());
			yChildren[i] = new SizeRequirements(min.height, typ.height, max.height, c.getAlignmentY());
		}
		d.width = SizeRequirements.getTiledSizeRequirements(xChildren).minimum;
		d.height = SizeRequirements.getAlignedSizeRequirements(yChildren).minimum;

		return d;

	}

	/**
	 * Ensures size validity. Used by {@code SwingHelper.getBoxLayoutDim(...)}
	 * */
	public static void ensureSizeValidity(Component comp, Dimension min) {

		// Children are only visited when this component's own minimum was adjusted. Examples: 0x0
		// becomes 4x2, 5x5 becomes 7x5, and 0x4 becomes 4x4 and then 6x4. Only a JComponent gets
		// the new size set on it; min is changed in place either way.
		if (min.width == 0 || min.height == 0 || min.width == min.height) {
			/*
			 * A zero minimum size gets a default of 4px width and 2px height;
			 * equal width and height are made unequal by widening by 2px.
			 */
			if (comp instanceof JComponent) {
				if (min.width == 0) {
					min.width = 4;
				}
				if (min.height == 0) {
					min.height = 2;
				}
				if (min.width == min.height) {
					min.width += 2;
				}
				((JComponent) comp).setMinimumSize(new Dimension(min.width, min.height));
				// required, otherwise setMinimumSize does not take any effect.
				((JComponent) comp).invalidate();
			}
			if (comp instanceof Container) {
				Container cont = (Container) comp;
				for (int i = 0; i < cont.getComponentCount(); i++) {
					Component c = cont.getComponent(i);
					// min now refers to the child's size, so the caller's Dimension reflects only
					// the top component.
					min = c.getMinimumSize();
					ensureSizeValidity(c, min);
				}
			}
		}

	}

	/**
	 * Paints the component's own content and border, not its children, with the colour and font
	 * JComponent.paint would set; these protected members of JComponent lie in this package's
	 * reach.
	 */
	public static void paintWithoutChildren(JComponent comp, Graphics g) {
		Graphics componentGraphics = comp.getComponentGraphics(g);
		comp.paintComponent(componentGraphics);
		comp.paintBorder(componentGraphics);
	}

	/**
	 * Clears the tree expansion state for a JTree component
	 * */
	public static void clearTreeExpansionState(JTree tree) {

		// clearToggledPaths is not public in JTree; this class is in javax.swing so it can call
		// it.
		tree.clearToggledPaths();

	}

	/**
	 * Returns the list of event listeners attached to a JComponent
	 * */
	public static EventListenerList getEventListeners(JComponent comp) {

		// Returns the component's own listener list, not a copy.
		return comp.listenerList;

	}

	/**
	 * Returns the list of event listeners attached to a
	 * DefaultListSelectionModel
	 * */
	public static EventListenerList getEventListeners(DefaultListSelectionModel model) {

		return model.listenerList;

	}

	/**
	 * Returns an invisible frame that acts as an owner of all popup windows
	 * 
	 * */
	public static Frame getSharedOwnerFrame() {

		return SwingUtilities.getSharedOwnerFrame();

	}

	/**
	 * Returns true if the JEditorPane is in the middle of loading a page,
	 * false otherwise.
	 * */
	public static boolean isJEditorPaneLoading(JEditorPane editorPane) {

		try {
			// JEditorPane declares "loading" for its subclasses too. A non-null value means a page
			// load is pending.
			Field field = JEditorPane.class.getDeclaredField("loading");
			field.setAccessible(true);
			return (field.get(editorPane) != null);
		} catch (NoSuchFieldException ex1) {
			// expected exception, no need to log
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return false;

	}

	/**
	 * Same as {@link Component#isVisible} but also checks the visibility status of all parent containers.
	 * @param component the component to be checked
	 */
	public static boolean isRecursivelyVisible(Component component) {
		Component parent = component.getParent();
		// On 1.5 and 1.6, a component whose parent is the hidden shared owner frame counts as
		// visible whatever its own visibility.
		if ((VersionHelper.SUPPORTED_JDK_VERSION == "1.5" || VersionHelper.SUPPORTED_JDK_VERSION == "1.6")
				&& (parent != null && parent.getClass().getName().equals("javax.swing.SwingUtilities$SharedOwnerFrame"))) {
			return true;
		} else {
			// Visible only if this component and every ancestor up to the root are visible.
			return component.isVisible() && (parent == null || isRecursivelyVisible(parent));
		}
	}

	/**
	 * Retrieves the location of the given popupmenu
	 * 
	 * @param menu the JPopupMenu, you should pass it from findPopupMenuInWindow().
	 */
	public static Point getPopupMenuLocation(Component menu) {

		if (menu instanceof JPopupMenu) {
			return ((JPopupMenu) menu).popup.getComponent().getLocation();
		} else if (menu instanceof JMenu) {
			return ((JMenu) menu).getPopupMenu().popup.getComponent().getLocation();
		} else {
			return null;
		}

	}

	/**
	 * Retrieves the panel of a popup menu.
	 * 
	 * @param menu the JPopupMenu, you should pass it from findPopupMenuInWindow().
	 */
	public static Component getPopupMenuPanel(Component menu) {

		if (menu instanceof JPopupMenu) {
			return ((JPopupMenu) menu).popup.getComponent();
		} else if (menu instanceof JMenu) {
			return ((JMenu) menu).getPopupMenu().popup.getComponent();
		} else {
			return null;
		}

	}

	/**
	 * This method locates the JPopupMenu within a Window.
	 * 
	 * @param comp the root for the recursive search, typically a java.awt.Window object
	 */

	public static Component findPopupMenuInWindow(Component comp) {

		Component result = null;
		// Depth-first in component order; the first JPopupMenu found is returned and is not
		// searched further.
		if (comp instanceof JPopupMenu) {
			result = comp;
		} else if (comp instanceof Container) {
			Container container = (Container) comp;
			for (int i = 0; i < container.getComponentCount(); i++) {
				result = findPopupMenuInWindow(container.getComponent(i));
				if (result != null) { return result; }
			}
		}
		return result;
	}

	/**
	 * Retrieves the FORCE_HEAVYWEIGHT_POPUP_KEY constant to avoid having this dependency on compile time. This key is
	 * used to force a component to use an heavyweight popup.
	 * 
	 * @return The key as a java.lang.Object, or a fallback string key if the field cannot be read.
	 */
	public static Object getPopupForceHeavyWeightPopupKey() {
		try {
			Class classObj = Class.forName("javax.swing.PopupFactory");
			Field field = classObj.getDeclaredField("forceHeavyWeightPopupKey");
			field.setAccessible(true);
			// The field is static, so no instance is needed.
			return field.get(null);
		} catch (Exception ex) {
			// The fallback string key only matches code that uses the same string.
			return "__force_heavy_weight_popup__";
		}
	}

	public static boolean isAPopupHeavyWeightWindow(Window window) {

		String windowClassName = window.getClass().getName();

		// Only that class name matches, ignoring case; subclasses do not match.
		return windowClassName.equalsIgnoreCase("javax.swing.Popup$HeavyWeightWindow");

	}
}
