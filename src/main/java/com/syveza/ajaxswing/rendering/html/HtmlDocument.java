package com.syveza.ajaxswing.rendering.html;

import com.syveza.ajaxswing.rendering.AbstractDocument;

import java.awt.Component;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The HTML page of one agent. It keeps the index of every component it has named, so a component
 * keeps its id across requests, and the components of the last rendered page by id, so a browser
 * action finds its component again.
 */
public class HtmlDocument extends AbstractDocument {

	/**
	 * Weak keys, so this map does not keep a dropped component alive. Its index is not handed out
	 * again, because nextComponentIndex only grows.
	 */
	private Map componentIndexes = new WeakHashMap();
	private int nextComponentIndex;
	private Map components = new HashMap();
	private String html = "";

	/**
	 * Blocked windows are kept out of the window list and recorded in the render context, which
	 * the renderer reads to show them as blocked.
	 */
	public HtmlDocument() {
		setPartialUpdateAllowed(true);
	}

	/**
	 * Synchronized because this is a check followed by a put. Two threads naming the same new
	 * component would otherwise give it two indexes.
	 */
	public synchronized int getNextComponentNameIndex(Object c) {
		Integer index = (Integer)componentIndexes.get(c);
		if (index == null) {
			index = new Integer(nextComponentIndex++);
			componentIndexes.put(c, index);
		}
		return index.intValue();
	}

	public void beforeRender() {
		super.beforeRender();
		// Only components registered during this pass can be found by id afterwards. An action
		// naming a component that is no longer shown gets null.
		components.clear();
	}

	public void addComponent(String id, Component component) {
		components.put(id, component);
	}

	public Component getComponent(String id) {
		return (Component)components.get(id);
	}

	public String getHtml() {
		return html;
	}

	public void setHtml(String html) {
		this.html = html;
	}
}
