/*
 * Holds per-client page state shared by concrete documents: title, redirect URL, partial-update
 * flag, free-form props, the render context and the renderer taken from the client agent. Theme
 * name and docs URLs are read lazily from the agent's properties and cached, so setClientAgent
 * must run before they are first requested. beforeRender and afterRender bracket each render,
 * clearing the context's window container and its one-shot error fields.
 */
package com.syveza.ajaxswing.rendering;

import com.syveza.ajaxswing.core.ClientAgent;
import com.syveza.core.TraceMgr;

import java.awt.Component;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;

public abstract class AbstractDocument extends Observable implements Document {
	
	private String title = "";
	protected String docsURL;
	protected String themeDocsURL;
	private String themeName;
	protected RenderContext context = new RenderContext();
	private Map props = new HashMap();
	
	private ClientAgent agent;
	
	private boolean partialUpdateAllowed;
	private String redirectURL;
	
	public AbstractDocument() {}
	
	/**
	 * The complete flag is not used here; only the redirect is cleared.
	 */
	public void reset(boolean complete) {
		this.redirectURL = null;
	}

	public void setClientAgent(ClientAgent agent) {
		this.agent = agent;
		// The renderer comes from the agent, and reset(true) runs last so an overriding reset sees
		// the new agent and renderer.
		this.setDocumentRenderer(agent.getPageRenderer());
		this.reset(true);
	}
	
	public RenderContext getRenderContext() {
		return this.context;
	}
	
	public Map getProps() {
		return props;
	}
	
	public String getThemeName() {
		if (this.themeName == null) {
			// Read once and cached, so later changes to html.theme are not seen.
			themeName = this.getClientAgent().getProps().getProperty("html.theme", "AjaxSwing");
		}
		return themeName;
	}
	
	/**
	 * Get document's title
	 * @return
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * Set document's title
	 * @param title
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	public ClientAgent getClientAgent() {
		return agent;
	}

	public void beforeRender() {
		
		if (TraceMgr.getCutoffLevel() > 5) {
			TraceMgr.trace(this, "beforeRender, blocked windows size = "+getRenderContext().blockedWindows.size(), 6);
		}
		
		this.getRenderContext().reset();

	}

	/* (non-Javadoc)
	 * @see com.syveza.ajaxswing.rendering.Document#afterRender()
	 */
	public void afterRender() {
		TraceMgr.trace(this, "afterRender", 6);
		getRenderContext().errorMessage = null;
		getRenderContext().errorMessageTitle = null;
		getRenderContext().errorMessageAutoRefreshText = null;
		// Error fields are cleared after each render so a message appears on one page only.
		getRenderContext().errorRefreshTime = 0;
		
	}

	public void setPartialUpdateAllowed(boolean b) {
		if (TraceMgr.getCutoffLevel() >= 6) {
			TraceMgr.trace(this, "setPartialUpdateAllowed = "+b);
		}
		partialUpdateAllowed = b;
	}

	public boolean isPartialUpdateAllowed() {
		return partialUpdateAllowed;
	}

	public void setRedirectURL(String string) {
		
		if (TraceMgr.getCutoffLevel() >= 6) {
			TraceMgr.trace(this, "setRedirectURL to "+string);
		}

		redirectURL = string;
	}

	public String getRedirectURL() {
		return redirectURL;
	}
	
	public void setComponentDirty(Component component, boolean dirty) {
		// do nothing by default.
	}
	
	public String getDocsURL() {
		
		if (this.docsURL == null) {
			docsURL = getClientAgent().getProps().getProperty("html.docsURL");
			// Falls back to the server URL from the agent's init data when html.docsURL is absent;
			// the result is cached.
			if (docsURL == null) docsURL = this.getClientAgent().getInitData().serverURL;
		}
		
		return docsURL;
	}
	
	public String getThemeDocsURL() {
		
		if (this.themeDocsURL == null) {
			// For example, docs URL "/res" and theme "Blue" give "/res/Blue_docs".
			themeDocsURL = getDocsURL()+"/"+getThemeName()+"_docs";
		}		
		
		return themeDocsURL;
	}
	
	public abstract int getNextComponentNameIndex(Object c);

	/**
	 * @return the component the last rendered page shows under this id, or null
	 */
	public abstract Component getComponent(String id);

	/**
	 * @return the last rendered page
	 */
	public abstract String getHtml();
	
	private AbstractDocumentRenderer documentRenderer;

	public AbstractDocumentRenderer getDocumentRenderer() {
		return documentRenderer;
	}

	public void setDocumentRenderer(AbstractDocumentRenderer pageRenderer) {
		this.documentRenderer = pageRenderer;
	}

}
