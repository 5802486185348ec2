package com.syveza.ajaxswing.gui.peer;

import java.awt.Component;
import java.awt.peer.CanvasPeer;

/**
 * General-purpose component peer, also serving as the CanvasPeer
 * implementation.
 */
public class AjaxSwingGenericPeer extends AjaxSwingComponentPeer implements CanvasPeer
{
	/**
	 * Adds no behavior; all work comes from the component peer.
	 */
	public AjaxSwingGenericPeer( Component target )
	{
		super( target );
	}
}
