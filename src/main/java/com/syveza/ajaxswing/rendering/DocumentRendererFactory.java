/*
 * Singleton that builds a new document renderer on each call from the class named in the agent's
 * document.renderer property, loaded through the agent's class loader. getInstance creates the
 * instance lazily; init is synchronized and rechecks for null so concurrent first calls keep a
 * single instance.
 */
package com.syveza.ajaxswing.rendering;

import com.syveza.ajaxswing.core.AjaxSwingException;
import com.syveza.ajaxswing.core.ClientAgent;
import com.syveza.core.TraceMgr;

public class DocumentRendererFactory {
	
	protected static DocumentRendererFactory instance;
	public static DocumentRendererFactory getInstance() {
		if (instance == null) init();
		return instance;
	}
	protected synchronized static void init() { if (instance == null) instance = new DocumentRendererFactory(); }
	
	public DocumentRenderer createDocumentRenderer(ClientAgent agent) throws Exception {
		
		String rendererClassName = agent.getProps().getProperty("document.renderer");

		TraceMgr.trace(this, "Loading document renderer "+rendererClassName);		
		
		Class rendererClass = agent.getClassLoader().loadClass(rendererClassName);
		// newInstance needs an accessible no-argument constructor; a class not implementing
		// DocumentRenderer fails with AjaxSwingException.
		Object renderer = rendererClass.newInstance();
		if (!(renderer instanceof DocumentRenderer)) {
			throw new AjaxSwingException("Error: document renderer "+rendererClassName+" needs to implement DocumentRenderer interface");
		}
		return (DocumentRenderer)renderer; 	
	}

}
