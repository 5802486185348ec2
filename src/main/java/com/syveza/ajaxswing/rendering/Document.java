package com.syveza.ajaxswing.rendering;

/**
 * Hooks called around producing a page.
 */
public interface Document {

	/**
	 * This is called just before rendering the page.
	 */
	public abstract void beforeRender();

	/**
	 * This is called right after the page has been rendered.
	 */
	public abstract void afterRender();

}
