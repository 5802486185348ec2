/*
 * Builds the agent's whole page as one string. renderDocument moves the work onto the Swing event
 * thread when called from elsewhere. renderPage writes the head, form and script and picks the
 * windows to show. renderComponent then recurses through each visible component tree, registering
 * each component in the HtmlDocument by id before its renderer runs, so ids sent back by the page
 * find the components of that page. The finished text is only stored in the document with setHtml.
 */
package com.syveza.ajaxswing.rendering.html;

import com.syveza.ajaxswing.core.ClientAgent;
import com.syveza.ajaxswing.core.NameUtils;
import com.syveza.ajaxswing.gui.AjaxSwingEventQueue;
import com.syveza.ajaxswing.rendering.AbstractDocumentRenderer;
import com.syveza.ajaxswing.rendering.Document;
import com.syveza.ajaxswing.rendering.RenderContext;
import com.syveza.ajaxswing.v4.ComponentGraphics;
import com.syveza.ajaxswing.v4.render.ComponentRenderer;
import com.syveza.ajaxswing.v4.render.DefaultComponentProcessor;
import com.syveza.ajaxswing.v4.utils.ComponentUtils;
import com.syveza.core.StringUtilities;
import com.syveza.core.TraceMgr;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.JComponent;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;

/**
 * Renders an agent's windows as one HTML page: each window at its bounds, each visible component
 * in it as an element named by its id and positioned over its parent, holding the image and the
 * page fragment its component renderer made. Windows a modal dialog blocks are shown covered. A
 * small inline script turns the user's clicks, keys, wheel and drags into a submit of the form
 * with an action string /&lt;event&gt;/&lt;componentId&gt;/&lt;params&gt;#&lt;modifiers&gt;, pings
 * the agent for updates and reports the browser's size. Mouse actions name the window (or internal
 * frame) and a point in it; NativeEmulator finds the component there.
 */
public class HtmlDocumentRenderer extends AbstractDocumentRenderer {

	/**
	 * Keeps the renderer registered for java.awt.Component as the default renderer, then sets up
	 * the html template renderers for ClientAgent.getCurrentInstance().
	 */
	public HtmlDocumentRenderer() throws Exception {
		super();
		defaultComponentRenderer = getComponentRenderer("java.awt.Component");
		initTemplateRenderers("html", ClientAgent.getCurrentInstance());
	}

	/**
	 * Each fresh document goes through the base class's initializeDocument before it is returned.
	 */
	public Document createDocument() throws Exception {
		HtmlDocument doc = new HtmlDocument();
		initializeDocument(doc);
		return doc;
	}

	/**
	 * Swing is painted on the agent's event thread. While the page renders there, the agent's
	 * queue traps the rendering event, so a modal dialog the program opens meanwhile releases it.
	 */
	public Document renderDocument(final ClientAgent agent, final List<Window> rootWindows) throws Exception {
		// The page is written into the document the agent already holds, not a new one, so its id
		// index carries over from render to render.
		final HtmlDocument doc = (HtmlDocument)agent.getHTMLPage();
		AjaxSwingEventQueue queue = agent.getEventQueue();
		// With no agent queue, or when already on the event thread, rendering runs in place;
		// EventQueue.invokeAndWait called from the event thread would throw an Error.
		if (queue == null || EventQueue.isDispatchThread()) {
			renderPage(agent, doc, rootWindows);
			return doc;
		}
		// Checked exceptions cannot leave run(), so the one renderPage throws is kept here and
		// rethrown after the wait.
		final Exception[] failure = new Exception[1];
		// Trapping is switched on just before the hand-off and switched off in finally, even when
		// the wait fails or is interrupted.
		queue.setTrapInvocationEvent(true);
		try {
			EventQueue.invokeAndWait(new Runnable() {
				public void run() {
					try {
						renderPage(agent, doc, rootWindows);
					} catch (Exception x) {
						failure[0] = x;
					}
				}
			});
		} catch (InvocationTargetException x) {
			// Only unchecked exceptions and errors arrive here, since checked ones were caught
			// inside run; they come back wrapped in a RuntimeException.
			throw new RuntimeException(x.getTargetException());
		} finally {
			queue.setTrapInvocationEvent(false);
		}
		if (failure[0] != null) throw failure[0];
		return doc;
	}

	protected void renderPage(ClientAgent agent, HtmlDocument doc, List<Window> rootWindows) throws Exception {
		// The capacity only avoids early regrowth; the page may grow past it.
		StringBuilder page = new StringBuilder(20000);
		// Escaped once and reused for the form's action and for the script variable S.
		String submitURL = StringUtilities.escapeHtml(agent.getInitData().submitURL);
		// The focused window's title wins; the document's title is used only when that is null.
		String title = agent.getUIManager().getWindowInFocusTitle();
		page.append("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>");
		page.append(StringUtilities.escapeHtml(title != null ? title : doc.getTitle())).append("</title>\n");
		page.append(STYLE);
		page.append("</head>\n<body>\n<form method=\"post\" action=\"").append(submitURL);
		page.append("\" enctype=\"multipart/form-data\" accept-charset=\"UTF-8\">\n");
		// The script puts the action string in __Action before submitting, and sets
		// __ClientChanges to true on any input event so the agent knows fields were edited.
		page.append("<input type=\"hidden\" name=\"__Action\" value=\"\"><input type=\"hidden\" name=\"__ClientChanges\" value=\"\">\n");
		RenderContext context = doc.getRenderContext();
		// Windows are written in the UI manager's order; with absolute positioning and no z-index,
		// a later window's div lies above an earlier one's.
		List windows = agent.getUIManager().getTopWindows();
		for (Iterator i = windows.iterator(); i.hasNext();) {
			Window window = (Window)i.next();
			// Blocked windows are looked up by hashCode. A window is shown when it is a requested
			// root window or is blocked, so a modal dialog's owner stays on the page under a
			// cover.
			boolean blocked = context.wasWindowBlocked(new Integer(window.hashCode()));
			if (rootWindows.contains(window) || blocked) {
				// the repaint manager validates nothing, so layouts the program invalidated are
				// brought up to date here
				window.validate();
				// The context is told which window is being rendered before any of its components'
				// renderers run.
				context.setWindowContainer(window);
				renderWindow(doc, window, page, blocked);
			}
		}
		// The error box is fixed near the top left by the error style and lies over the windows;
		// its title falls back to Error.
		if (context.errorMessage != null) {
			page.append("<div class=\"error\"><b>").append(context.errorMessageTitle != null ? context.errorMessageTitle : "Error");
			page.append("</b><p>").append(context.errorMessage).append("</p>");
			if (context.errorMessageAutoRefreshText != null) page.append("<p>").append(context.errorMessageAutoRefreshText).append("</p>");
			page.append("</div>\n");
		}
		// U is the agent's update interval; with U above 0 the script pings every U seconds and
		// posts refresh when the answer is update.
		page.append("</form>\n<script>\nvar S='").append(submitURL).append("',U=").append(agent.getUpdateBrowserInterval());
		// size() compares the browser's inner size with W and H on load and 500 ms after the last
		// resize event; for example, a 1280 by 800 browser against 1024 by 768 posts
		// resize/1280/800.
		page.append(",W=").append(agent.getInitData().clientWidth).append(",H=").append(agent.getInitData().clientHeight);
		// R is nonzero only while an error is shown; for example, errorRefreshTime 10 makes the
		// error page post refresh after 10 seconds.
		page.append(",R=").append(context.errorMessage != null ? context.errorRefreshTime : 0).append(";\n");
		// Clicks are delayed 300 ms so a double click cancels them and sends only dblclick. A
		// press and release more than 4 pixels apart (x plus y distance) sends drag and swallows
		// the following click. Only Enter, Escape, Backspace, Delete, paging, arrows and F1 to F12
		// are sent, as Java key codes (Enter 13 becomes 10, Delete 46 becomes 127). The modifier
		// bits are Java's shift, ctrl, meta and alt down masks.
		page.append(SCRIPT);
		// The agent's own script comes after SCRIPT, so it can call act, download or printPdf.
		if (agent.getAppendJavaScript() != null) page.append(agent.getAppendJavaScript());
		page.append("</script>\n</body></html>\n");
		// The new page replaces the previous page string whole.
		doc.setHtml(page.toString());
	}

	/**
	 * A frame or dialog whose title the look and feel does not paint gets a bar above it with
	 * its title and a close control.
	 */
	protected void renderWindow(HtmlDocument doc, Window window, StringBuilder page, boolean blocked) throws Exception {
		// Plain Windows get no bar, and neither do undecorated frames and dialogs. A decorated
		// frame or dialog gets one when it has no root pane, or when its root pane's decoration
		// style is NONE, meaning the look and feel paints no title.
		JRootPane rootPane = SwingUtilities.getRootPane(window);
		boolean undecorated = (window instanceof Frame && ((Frame)window).isUndecorated()) || (window instanceof Dialog && ((Dialog)window).isUndecorated());
		if ((window instanceof Frame || window instanceof Dialog) && !undecorated && (rootPane == null || rootPane.getWindowDecorationStyle() == JRootPane.NONE)) {
			// The bar fills the 20 pixels above the window, matching the bar style's height; a
			// window at y=100 gets a bar from 80 to 100.
			page.append("<div class=\"bar\" style=\"left:").append(window.getX()).append("px;top:").append(window.getY() - 20);
			page.append("px;width:").append(window.getWidth()).append("px\">").append(StringUtilities.escapeHtml(ComponentUtils.getWindowTitle(window)));
			// The close control posts /close/<window id>/ with no point and no modifiers.
			page.append("<span class=\"close\" onclick=\"act('/close/").append(NameUtils.getComponentName(window)).append("/')\">&#215;</span></div>\n");
		}
		// The window is the outermost component div, so its children nest inside it and a blocked
		// cover spans the whole window.
		renderComponent(doc, window, page, blocked);
		page.append('\n');
	}

	/**
	 * Children are rendered in reverse order, so the first child, which Swing paints last, lies on
	 * top; they are rendered only where the component's renderer leaves them to this renderer. The
	 * renderer's page fragment lies over them.
	 */
	protected void renderComponent(HtmlDocument doc, Component comp, StringBuilder page, boolean blocked) throws Exception {
		// Invisible or zero-sized components are skipped together with their subtree, and they are
		// not registered.
		if (!comp.isVisible() || comp.getWidth() <= 0 || comp.getHeight() <= 0) return;
		ClientAgent agent = doc.getClientAgent();
		// The id serves both as the div's id and as the key the document keeps the component
		// under.
		String id = NameUtils.getComponentName(comp);
		doc.addComponent(id, comp);
		ComponentRenderer renderer = getComponentRenderer(comp);
		ComponentGraphics graphics = new ComponentGraphics();
		// The renderer fills graphics with an optional image and a page fragment before any markup
		// is written.
		renderer.renderComponent(graphics, comp);
		String cssClass = agent.getComponentProperty(comp, "cssClass");
		String cssStyle = agent.getComponentProperty(comp, "cssStyle");
		// Class c makes every component div absolutely positioned and clipped, so left and top are
		// relative to the parent's div, which is positioned too.
		page.append("<div id=\"").append(id).append("\" class=\"c ").append(ComponentUtils.getCssClasses(comp));
		if (cssClass != null) page.append(' ').append(StringUtilities.escapeHtml(cssClass));
		page.append("\" style=\"left:").append(comp.getX()).append("px;top:").append(comp.getY());
		page.append("px;width:").append(comp.getWidth()).append("px;height:").append(comp.getHeight()).append("px;");
		// The component's cssStyle comes after the computed geometry, so it can override left,
		// top, width or height.
		if (cssStyle != null) page.append(StringUtilities.escapeHtml(cssStyle));
		page.append('"');
		if (comp instanceof JComponent) {
			Map attributes = ComponentUtils.getHtmlAttributes((JComponent)comp);
			for (Iterator i = attributes.entrySet().iterator(); i.hasNext();) {
				Map.Entry attribute = (Map.Entry)i.next();
				page.append(' ').append(attribute.getKey()).append("=\"").append(StringUtilities.escapeHtml((String)attribute.getValue())).append('"');
			}
		}
		page.append('>');
		// The image is encoded as PNG and inlined as a base64 data URL, so it needs no separate
		// request; its alt text is the component's text.
		if (graphics.getImage() != null) {
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(graphics.getImage(), "png", png);
			page.append("<img src=\"data:image/png;base64,").append(Base64.getEncoder().encodeToString(png.toByteArray()));
			page.append("\" alt=\"").append(StringUtilities.escapeHtml(ComponentUtils.getText(comp))).append("\">");
		}
		// Only a DefaultComponentProcessor that reports isChildrenRendered gets its children
		// rendered here; any other renderer's fragment stands for the whole subtree.
		if (comp instanceof Container && renderer instanceof DefaultComponentProcessor && ((DefaultComponentProcessor)renderer).isChildrenRendered()) {
			Container container = (Container)comp;
			for (int i = container.getComponentCount() - 1; i >= 0; i--) {
				// Children are passed blocked as false, because the cover on the outermost div
				// already spans them.
				renderComponent(doc, container.getComponent(i), page, false);
			}
		}
		page.append(graphics.getDescription());
		// The cover is the last element in the window div, so it lies above everything in it; the
		// script ignores events whose target has class blocked.
		if (blocked) page.append("<div class=\"blocked\"></div>");
		page.append("</div>");
		// Checking the cutoff first keeps the message from being built unless level-9 tracing is
		// on.
		if (TraceMgr.getCutoffLevel() >= 9) TraceMgr.trace(this, "Rendered " + id + " with " + renderer.getClass().getName(), 9);
	}

	/**
	 * The script finds a window by walking up to an element with class window, so window divs must
	 * carry that class. Images placed by .c>img start at their component's top left corner.
	 */
	protected static final String STYLE = "<style>\n"
		+ "body{margin:0;font:12px sans-serif}\n"
		+ ".c{position:absolute;overflow:hidden}\n"
		+ ".c>img{position:absolute;left:0;top:0}\n"
		+ ".c>input,.c>textarea{position:absolute;border:0;margin:0;padding:0 1px;box-sizing:border-box;resize:none}\n"
		+ ".window{box-shadow:0 0 6px #888}\n"
		+ ".bar{position:absolute;height:20px;background:#b8cfe5;font-weight:bold;line-height:20px;text-indent:4px;overflow:hidden}\n"
		+ ".close{position:absolute;right:4px;cursor:pointer}\n"
		+ ".blocked{position:absolute;left:0;top:0;right:0;bottom:0;background:rgba(0,0,0,.2)}\n"
		+ ".error{position:fixed;left:20px;top:20px;max-width:600px;border:1px solid #c00;background:#fee;padding:8px}\n"
		+ "</style>\n";

	/**
	 * Expects S (submit URL), U (update interval in seconds, 0 for none), W and H (the browser
	 * size the page was rendered for) and R (seconds before an error page refreshes itself).
	 */
	protected static final String SCRIPT =
		  "var f=document.forms[0],t,z,d,g,busy,used;\n"
		+ "function act(a){if(busy)return;busy=1;f.__Action.value=a;f.submit();}\n"
		+ "function up(e,k){while(e&&!(e.classList&&e.classList.contains(k)))e=e.parentNode;return e;}\n"
		+ "function at(c,e){var r=c.getBoundingClientRect();return Math.round(e.clientX-r.left)+'/'+Math.round(e.clientY-r.top);}\n"
		+ "function mods(e){return (e.shiftKey?64:0)|(e.ctrlKey?128:0)|(e.metaKey?256:0)|(e.altKey?512:0);}\n"
		+ "function field(e){return e.tagName=='INPUT'||e.tagName=='TEXTAREA';}\n"
		+ "function on(n,h){document.addEventListener(n,function(e){used=1;var c=up(e.target,'window');if(c&&e.target.className!='blocked')h(e,c);});}\n"
		+ "on('click',function(e,c){if(g){g=0;return;}if(field(e.target))return;clearTimeout(t);var a='/click/'+c.id+'/'+at(c,e)+'#'+mods(e);t=setTimeout(function(){act(a);},300);});\n"
		+ "on('dblclick',function(e,c){if(!field(e.target)){clearTimeout(t);act('/dblclick/'+c.id+'/'+at(c,e)+'#'+mods(e));}});\n"
		+ "on('contextmenu',function(e,c){e.preventDefault();act('/rclick/'+c.id+'/'+at(c,e)+'#'+mods(e));});\n"
		+ "on('wheel',function(e,c){act('/wheel/'+c.id+'/'+at(c,e)+'/'+(e.deltaY>0?-3:3)+'#'+mods(e));});\n"
		+ "on('mousedown',function(e,c){d=(e.button==0&&!field(e.target))?{c:c,p:at(c,e),x:e.clientX,y:e.clientY}:null;});\n"
		+ "document.addEventListener('mouseup',function(e){var s=d;d=null;if(s&&Math.abs(e.clientX-s.x)+Math.abs(e.clientY-s.y)>4){g=1;act('/drag/'+s.c.id+'/'+s.p+'/'+at(s.c,e)+'#'+mods(e));}});\n"
		+ "document.addEventListener('dragstart',function(e){e.preventDefault();});\n"
		+ "document.addEventListener('input',function(){f.__ClientChanges.value='true';});\n"
		+ "var K={13:10,27:27,8:8,46:127,33:33,34:34,35:35,36:36,37:37,38:38,39:39,40:40};\n"
		+ "document.addEventListener('keydown',function(e){used=1;var F=e.keyCode>=112&&e.keyCode<=123,k=K[e.keyCode]||(F?e.keyCode:0),n=e.target.tagName;\n"
		+ " if(!k||!F&&((n=='TEXTAREA'&&k!=27)||(n=='INPUT'&&k!=10&&k!=27&&k!=38&&k!=40)))return;\n"
		+ " var c=field(e.target)?up(e.target,'c'):null;e.preventDefault();act('/key/'+(c?c.id:'')+'/'+k+'#'+mods(e));});\n"
		+ "function file(n){return S+(S.indexOf('?')<0?'?':'&')+'__Download='+encodeURIComponent(n);}\n"
		+ "function printPdf(n){open(file(n));}\n"
		+ "function download(n){var a=document.createElement('a');a.href=file(n);a.download=n;document.body.appendChild(a);a.click();}\n"
		+ "if(U>0)setInterval(function(){var b=new FormData();b.append('__Action','ping');if(used)b.append('__UserActivity','true');used=0;\n"
		+ " fetch(S,{method:'POST',body:b}).then(function(r){return r.text();}).then(function(x){if(x.trim()=='update')act('refresh');});},U*1000);\n"
		+ "if(R>0)setTimeout(function(){act('refresh');},R*1000);\n"
		+ "function size(){if(innerWidth!=W||innerHeight!=H)act('resize/'+innerWidth+'/'+innerHeight);}\n"
		+ "addEventListener('resize',function(){clearTimeout(z);z=setTimeout(size,500);});size();\n";
}
