/*
 * Panel peer that adds nothing to the container peer; it only passes the Panel on.
 */
package com.syveza.ajaxswing.gui.peer;

import java.awt.Panel;
import java.awt.peer.PanelPeer;

/**
 * 
 * AjaxSwing's PanelPeer implementation.
 */
public class AjaxSwingPanelPeer extends AjaxSwingContainerPeer implements PanelPeer
{
	public AjaxSwingPanelPeer( Panel target )
	{
		super( target );
	}

}
