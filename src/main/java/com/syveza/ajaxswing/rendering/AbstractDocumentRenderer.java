/*
 * Base for page renderers: it keeps a table from class or template names to component renderers
 * and finds a component's renderer by walking its class hierarchy. The first construction runs the
 * license check, which sets LIMIT_MODE before the table is filled from the current client agent's
 * "renderer.*" properties. LIMIT_MODE then caps how many custom and template renderers register.
 * Subclasses supply createDocument and renderDocument.
 */
package com.syveza.ajaxswing.rendering;

import com.syveza.ajaxswing.core.AjaxSwingException;
import com.syveza.ajaxswing.core.ClientAgent;
import com.syveza.ajaxswing.gui.peer.ClientAgentBase;
import com.syveza.ajaxswing.gui.peer.LicenseManagerDup;
import com.syveza.ajaxswing.v4.render.ComponentRenderer;
import com.syveza.ajaxswing.v4.render.TemplateRenderer;
import com.syveza.core.AppProperties;
import com.syveza.core.TraceMgr;
import com.syveza.core.Utilities;

import java.awt.Window;
import java.io.File;
import java.io.FilenameFilter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public abstract class AbstractDocumentRenderer implements DocumentRenderer {
	
	
	/**
	 * Set by the license manager: true in the standard edition, false in the others.
	 */
	public static boolean LIMIT_MODE = true;
	private static boolean licenseVerified = false;
	
	
	public AbstractDocumentRenderer() {
		
		TraceMgr.trace(this, "constructor");
		
		// The static guard reads the license only on the first construction in this class loader;
		// it must come before initRenderers, which reads LIMIT_MODE.
		if (!licenseVerified) {
			licenseVerified = true;
			AppProperties p = ClientAgentBase.initLicense(false);
			LicenseManagerDup.initInstance(p);
		}
	
		initRenderers();
	}
	
	/**
	 * @param doc
	 * @param w
	 * @throws Exception
	 */
	protected void renderWindow(Document doc, Window w) throws Exception {}
	
	public abstract Document createDocument() throws Exception;
	
	
	protected ComponentRenderer defaultComponentRenderer;

	private static boolean dummyField1 = true;
	private static boolean dummyField2;

	/**
	 * @param doc
	 */
	public void initializeDocument(Document doc) {
		
		TraceMgr.trace(this, "Initializing the document...", 6);
		
		// The first failure is traced and rethrown wrapped, leaving later renderers uninitialized;
		// a renderer cached under several class names is initialized once per entry.
		Iterator iter = this.componentRenderersMap.values().iterator();
		while (iter.hasNext()) {
			ComponentRenderer cr = (ComponentRenderer)iter.next();
			try {
				cr.initialize();
			} catch (Throwable x) {
				TraceMgr.trace(this, "Component renderer initializeDocument() failed for " + cr.getClass().getName(), 1);				
				throw new RuntimeException(x);
			}				
		}
	}
	
	/**
	 * @param client
	 * @param rootWindows
	 * @throws Exception
	 */
	public abstract Document renderDocument(ClientAgent client, List<Window> rootWindows) throws Exception;
		
	/**
	 * @param className
	 * @return
	 */
	public ComponentRenderer getComponentRenderer(String className) {
		return (ComponentRenderer)componentRenderersMap.get(className);
	}

	////////////////////////////////////////////////////////////////////////////
	// COMPONENT RENDERERS
	////////////////////////////////////////////////////////////////////////////
	protected Hashtable componentRenderersMap = new Hashtable();
	
	public ComponentRenderer getComponentRenderer(Object component) {
		
		ComponentRenderer componentRenderer = null;
		Class oClass = component.getClass();
		// Example: a subclass of JButton with no entry of its own gets JButton's entry, or the
		// nearest registered superclass's; if the walk reaches Object, the default renderer is
		// used.
		while (oClass != Object.class) {
			componentRenderer = getComponentRenderer(oClass.getName());
			if (componentRenderer != null) break;
			oClass = oClass.getSuperclass();
		}
		if (componentRenderer==null) {
			componentRenderer = defaultComponentRenderer;
		}
		
		// Cache the renderer found for a superclass under the concrete class name
		if (oClass != component.getClass()) {
			// The chosen renderer, the default included, is stored under the concrete class name
			// so the next lookup for that class hits directly.
			componentRenderersMap.put(component.getClass().getName(), componentRenderer);
		}
		
		return componentRenderer;
	}

	private void initRenderers() {

		TraceMgr.trace(this, "Initializing custom renderers...", 6);		
		
		ClientAgent agent = ClientAgent.getCurrentInstance();
		
		// Without a current agent no property renderers are registered, and lookups fall back to
		// defaultComponentRenderer.
		if (agent==null) {
			TraceMgr.trace(this, "*** Warning: failed to determine the agent to load custom renderers", 3);
			return;
		}
		
		Enumeration e = agent.getProps().keys();
		
		int customRenderersCount = 0;
		
		// These defaults are added only when absent, so a property already set for the same key
		// takes precedence.
		if (!agent.getProps().containsKey("renderer.java.awt.Component")) {
			agent.getProps().put("renderer.java.awt.Component", "com.syveza.ajaxswing.v4.render.DefaultComponentProcessor");
		}

		if (!agent.getProps().containsKey("renderer.org.jfree.chart.ChartPanel")) {
			agent.getProps().put("renderer.org.jfree.chart.ChartPanel", "com.syveza.ajaxswing.v4.render.SnapshotRenderer");
		}

		if (!agent.getProps().containsKey("renderer.javax.swing.JFileChooser")) {
			agent.getProps().put("renderer.javax.swing.JFileChooser", "com.syveza.ajaxswing.v4.render.DefaultJFileChooserProcessor");
		}
		
		while (e.hasMoreElements()) {

			String key = (String)e.nextElement();

			// Verifying if it is a component renderer key:
			if (key.startsWith("renderer.")) {
				
				String rendererClassName = agent.getProps().getProperty(key);
				TraceMgr.trace(this, "Loading custom renderer "+rendererClassName+" for class "+key.substring(9), 6);

				rendererClassName = rendererClassName.trim();
				// Renderers outside the built-in package count as custom; in limit mode only the
				// first one met in enumeration order loads and the rest are skipped.
				if (!rendererClassName.startsWith("com.syveza.")) {
					
					customRenderersCount++;

					if (customRenderersCount>1 && LIMIT_MODE) {
						continue;
					}
					
				}

				try {

					Class rendererClass = agent.getClassLoader().loadClass(rendererClassName);
					Object renderer = rendererClass.newInstance();
					if (!(renderer instanceof ComponentRenderer)) {
						throw new AjaxSwingException("Error: Custom renderer "+rendererClassName+" does not implement interface ComponentRenderer");
					}
						
					componentRenderersMap.put(key.substring(9), renderer);
					
					TraceMgr.trace(this, "Sucessfully registered renderer", 6);

				} catch (Throwable x) {
					// A class that fails to load, instantiate or implement ComponentRenderer is
					// traced and skipped; the other renderers still load.
					TraceMgr.trace(this, "Failed to load custom renderer "+rendererClassName, x);
				}
			}
			
		}

	}
	
	/**
	 * Load templates from a subdir under the "templates" directory and initialize the component renderer from a template
	 * rather than a full blown class.
	 * Templates that have a name with a custom component name will be registered as custom component renderer.
	 * 
	 * @throws Exception
	 */
	protected void initTemplateRenderers(String templateDirName, ClientAgent agent) throws Exception {
		
		String templatesDirName = Utilities.getConfFullPath("templates"+File.separator+templateDirName);
		File templatesSubDir = new File(templatesDirName);
		
		TraceMgr.trace(this, "Loading template renderers from "+templatesSubDir.getAbsolutePath(), 4);
		
		File[] templates = templatesSubDir.listFiles(
				new FilenameFilter() {
					public boolean accept(File dir, String name) {
						return name.endsWith(".html");
					}
				});
				
		Class rendererClass = agent.getClassLoader().loadClass("com.syveza.ajaxswing.rendering.html.TemplateRendererImpl");
						
		// listFiles gives null for a missing or unreadable directory: no templates
		for (int i=0; templates != null && i<templates.length; i++) {
			if (templates[i].isFile()) {
				
				// In limit mode the loop stops at index 2 of the listing, so only the first two
				// listed entries can register; listFiles gives no set order.
				if (i>1 && LIMIT_MODE) break;
				
				TemplateRenderer tr = (TemplateRenderer)rendererClass.newInstance();
				tr.setTemplateName(templateDirName+File.separator+templates[i].getName());
				String templateName = templates[i].getName();
				if (templateName.endsWith(".html")) {
					// For example "MyWidget.html" registers under "MyWidget".
					templateName = templateName.substring(0, templateName.length()-5);
				}
				// An existing entry, such as one from a renderer property, wins over a template of
				// the same name.
				if (!componentRenderersMap.containsKey(templateName)) componentRenderersMap.put(templateName, tr);
				TraceMgr.trace(this, "Initialized template renderer for custom component "+templateName, 6);
			}
		}
	}

	public void redirectoToStandardPage(ClientAgent agent, int httpResponse, Throwable x) throws Exception {}

	protected int inflateWidth;

	protected int inflateHeight;

}
