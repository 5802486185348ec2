package com.syveza.ajaxswing.gui;

import com.syveza.ajaxswing.core.ClientAgent;
import com.syveza.ajaxswing.gui.peer.AjaxSwingButtonPeer;
import com.syveza.ajaxswing.gui.peer.AjaxSwingCheckboxPeer;
import com.syveza.ajaxswing.gui.peer.AjaxSwingDialogPeer;
import com.syveza.ajaxswing.gui.peer.AjaxSwingFramePeer;
import com.syveza.ajaxswing.gui.peer.AjaxSwingGenericPeer;
import com.syveza.ajaxswing.gui.peer.AjaxSwingLabelPeer;
import com.syveza.ajaxswing.gui.peer.AjaxSwingListPeer;
import com.syveza.ajaxswing.gui.peer.AjaxSwingPanelPeer;
import com.syveza.ajaxswing.gui.peer.AjaxSwingTextAreaPeer;
import com.syveza.ajaxswing.gui.peer.AjaxSwingTextFieldPeer;
import com.syveza.ajaxswing.gui.peer.AjaxSwingWindowPeer;
import com.syveza.ajaxswing.gui.peer.SaveDialogPeer;
import com.syveza.core.TraceMgr;

import java.awt.Button;
import java.awt.Canvas;
import java.awt.Checkbox;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Label;
import java.awt.Panel;
import java.awt.PrintJob;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.dnd.AjaxSwingDragListener;
import java.awt.dnd.AjaxSwingDragSourceContextPeer;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragGestureRecognizer;
import java.awt.dnd.DragSource;
import java.awt.dnd.MouseDragGestureRecognizer;
import java.awt.dnd.peer.DragSourceContextPeer;
import java.awt.image.BufferedImage;
import java.awt.image.ImageProducer;
import java.awt.peer.ButtonPeer;
import java.awt.peer.CanvasPeer;
import java.awt.peer.CheckboxPeer;
import java.awt.peer.DialogPeer;
import java.awt.peer.FramePeer;
import java.awt.peer.LabelPeer;
import java.awt.peer.ListPeer;
import java.awt.peer.PanelPeer;
import java.awt.peer.TextAreaPeer;
import java.awt.peer.TextFieldPeer;
import java.awt.peer.WindowPeer;
import java.net.URL;
import java.util.Map;
import java.util.Properties;
import java.util.WeakHashMap;

import sun.awt.LightweightFrame;
import sun.awt.SunToolkit;
import sun.awt.image.ByteArrayImageSource;
import sun.awt.image.FileImageSource;
import sun.awt.image.URLImageSource;

/**
 * Base of the AjaxSwing toolkits: its peers draw nothing and its images remember where they were
 * loaded from. Each client agent gets its own event queue from it.
 */
public abstract class AjaxSwingToolkit extends SunToolkit {

	/**
	 * Image (or the buffered image taken from it) to the URL or file name it was loaded from.
	 */
	protected static Map imageUrls = new WeakHashMap();
	/**
	 * Weak keys let images that are no longer used drop out. WeakHashMap is not thread-safe, so
	 * each map is locked on itself.
	 */
	protected static Map imageFileNames = new WeakHashMap();

	protected static String delegateToolkitClassName;

	/**
	 * Toolkit-wide clipboard, used only by threads that belong to no client agent.
	 */
	protected Clipboard clipboard = new Clipboard("System");

	public AjaxSwingToolkit() {
		super();
		TraceMgr.trace(this, "constructor");
	}

	public static void setDelegateToolkitClassName(String className) {
		delegateToolkitClassName = className;
	}

	public static String getImageUrl(Image image) {
		synchronized (imageUrls) {
			return (String) imageUrls.get(image);
		}
	}

	public static String getImageFileName(Image image) {
		synchronized (imageFileNames) {
			return (String) imageFileNames.get(image);
		}
	}

	/**
	 * Records the source of a buffered image taken from an AjaxSwingImage under the same key its
	 * original has.
	 */
	public static void registerImage(BufferedImage image, String source) {
		synchronized (imageUrls) {
			// Recorded in imageUrls whatever the source is, file name or URL.
			imageUrls.put(image, source);
		}
	}

	/**
	 * The agent of the calling thread, or null when the thread belongs to none.
	 */
	protected static ClientAgent getAgent() {
		try {
			return ClientAgent.getCurrentInstance();
		} catch (Error x) {
			return null;
		}
	}

	/**
	 * The calling agent's private event queue once it exists, so every agent dispatches its own
	 * events on its own thread.
	 */
	protected EventQueue getSystemEventQueueImpl() {
		ClientAgent agent = getAgent();
		if (agent != null && agent.getEventQueue() != null) {
			return agent.getEventQueue();
		}
		// Threads with no agent, and agents whose queue does not exist yet, share the default
		// queue.
		return super.getSystemEventQueueImpl();
	}

	public Clipboard getSystemClipboard() {
		ClientAgent agent = getAgent();
		return agent != null ? agent.getClipboard() : clipboard;
	}

	public ButtonPeer createButton(Button target) {
		return new AjaxSwingButtonPeer(target);
	}

	public CheckboxPeer createCheckbox(Checkbox target) {
		return new AjaxSwingCheckboxPeer(target);
	}

	public LabelPeer createLabel(Label target) {
		return new AjaxSwingLabelPeer(target);
	}

	public ListPeer createList(java.awt.List target) {
		return new AjaxSwingListPeer(target);
	}

	public TextFieldPeer createTextField(TextField target) {
		return new AjaxSwingTextFieldPeer(target);
	}

	public TextAreaPeer createTextArea(TextArea target) {
		return new AjaxSwingTextAreaPeer(target);
	}

	public CanvasPeer createCanvas(Canvas target) {
		return new AjaxSwingGenericPeer(target);
	}

	public PanelPeer createPanel(Panel target) {
		return new AjaxSwingPanelPeer(target);
	}

	public WindowPeer createWindow(Window target) {
		return new AjaxSwingWindowPeer(target);
	}

	public FramePeer createFrame(Frame target) {
		return new AjaxSwingFramePeer(target);
	}

	/**
	 * A save dialog of a chooser whose files are on the user's machine gets a peer that never
	 * shows it.
	 */
	public DialogPeer createDialog(Dialog target) {
		ClientAgent agent = getAgent();
		// Threads without an agent always get the ordinary dialog peer.
		if (agent != null && AjaxSwingDialogPeer.isSaveFileChooser(target) && !AjaxSwingUIManager.isServerSideBrowsingEnabled(agent, target)) {
			return new SaveDialogPeer(target);
		}
		return new AjaxSwingDialogPeer(target);
	}

	/**
	 * Lightweight frames host foreign toolkits' content, which is not rendered.
	 */
	public FramePeer createLightweightFrame(LightweightFrame target) {
		return null;
	}

	public DragSourceContextPeer createDragSourceContextPeer(DragGestureEvent dge) {
		return new AjaxSwingDragSourceContextPeer();
	}

	/**
	 * Mouse drags get a recognizer that NativeEmulator's drag and drop can fire.
	 */
	public <T extends DragGestureRecognizer> T createDragGestureRecognizer(Class<T> recognizerClass,
			DragSource dragSource, Component component, int srcActions, DragGestureListener listener) {
		if (MouseDragGestureRecognizer.class.equals(recognizerClass)) {
			return recognizerClass.cast(new AjaxSwingDragListener(dragSource, component, srcActions, listener));
		}
		// Other recognizer classes get none, so those gestures are not recognized.
		return null;
	}

	public Image getImage(String fileName) {
		return createImage(fileName);
	}

	public Image getImage(URL url) {
		return createImage(url);
	}

	public Image createImage(String fileName) {
		// File images are looked up by name only. Images from bytes or producers record no source,
		// so both lookups give null for them.
		Image image = new AjaxSwingImage(new FileImageSource(fileName));
		synchronized (imageFileNames) {
			imageFileNames.put(image, fileName);
		}
		return image;
	}

	public Image createImage(URL url) {
		Image image = new AjaxSwingImage(new URLImageSource(url));
		synchronized (imageUrls) {
			imageUrls.put(image, url.toString());
		}
		return image;
	}

	public Image createImage(byte[] data, int offset, int length) {
		return new AjaxSwingImage(new ByteArrayImageSource(data, offset, length));
	}

	public Image createImage(ImageProducer producer) {
		return new AjaxSwingImage(producer);
	}

	/**
	 * Printing goes through the page, not a native print job.
	 */
	public PrintJob getPrintJob(Frame frame, String jobtitle, Properties props) {
		return null;
	}

	public int getScreenResolution() {
		// At 72 dots per inch a point equals a pixel, so a 12-point font is 12 pixels high.
		return 72;
	}

	/**
	 * There is no native display to flush or to beep.
	 */
	public void sync() {
	}

	public void beep() {
	}

	/**
	 * Frames can be normal or maximized; maximized frames take the browser's size.
	 */
	public boolean isFrameStateSupported(int state) {
		// NORMAL (0), MAXIMIZED_HORIZ, MAXIMIZED_VERT and MAXIMIZED_BOTH pass. ICONIFIED, or any
		// state containing it, is refused.
		return (state & ~Frame.MAXIMIZED_BOTH) == 0;
	}

	public boolean isTaskbarSupported() {
		// There is no taskbar to integrate with.
		return false;
	}
}
