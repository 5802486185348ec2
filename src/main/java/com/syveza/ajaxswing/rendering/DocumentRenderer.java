/*
 * Contract for rendering a client agent's root windows into a Document; any failure is thrown to
 * the caller.
 */
package com.syveza.ajaxswing.rendering;

import com.syveza.ajaxswing.core.ClientAgent;

import java.awt.Window;
import java.util.List;

public interface DocumentRenderer {

	public abstract Document renderDocument(ClientAgent agent, List<Window> rootWindows)
			throws Exception;

}
