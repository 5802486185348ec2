package com.syveza.ajaxswing.gui.peer;

import java.awt.Component;
import java.awt.Label;
import java.awt.peer.LabelPeer;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * 
 * AjaxSwing's LabelPeer implementation. This class maps java.awt.Label
 * components and calls to Swing's default JLabel component
 * 
 */
public class AjaxSwingLabelPeer extends AjaxSwingComponentPeer implements LabelPeer
{
	protected JLabel label;

	/**
	 * setText relies on createDelegate having run during super(target), since label is only
	 * assigned there.
	 */
	public AjaxSwingLabelPeer( Component target )
	{
		super( target );
		if( target instanceof Label )
		{
			setText( ( (Label) target ).getText() );
		}
	}

	/**
	 * Creates the JComponent
	 * 
	 * @return the JComponent that holds the drawn text
	 */
	public JComponent createDelegate()
	{
		this.label = new JLabel();
		return label;
	}

	public void setText( String text )
	{
		label.setText( text );
	}

	public void setAlignment( int alignment )
	{
		// Values other than LEFT, CENTER and RIGHT leave the current alignment unchanged.
		if( alignment == Label.LEFT )
		{
			label.setHorizontalAlignment( SwingConstants.LEFT );
		}
		else if( alignment == Label.CENTER )
		{
			label.setHorizontalAlignment( SwingConstants.CENTER );
		}
		else if( alignment == Label.RIGHT )
		{
			label.setHorizontalAlignment( SwingConstants.RIGHT );
		}
	}
	
	/**
	 * Overrides superclass to make it focusable
	 */
	public boolean isFocusable() {
		return true;
	}

}
