/*
 * Backs an AWT TextField with a JTextField. The size queries set the column count before
 * measuring, and both echo-character setters are no-ops.
 */
package com.syveza.ajaxswing.gui.peer;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.peer.TextFieldPeer;

import javax.swing.JComponent;
import javax.swing.JTextField;

/**
 * 
 * AjaxSwing's TextFieldPeer implementation.
 */
public class AjaxSwingTextFieldPeer extends AjaxSwingTextComponentPeer implements TextFieldPeer
{
	/**
	 * Initialized after the parent constructor returns, from the same delegate the parent holds.
	 */
	protected JTextField textField = (JTextField) getDelegateComponent();

	public AjaxSwingTextFieldPeer( Component target )
	{
		super( target );
	}

	public JComponent createDelegate()
	{
		return new JTextField();
	}

	public void setEchoChar( char c )
	{

	}

	public void setEchoCharacter( char c )
	{
	}

	/**
	 * Older alias of getPreferredSize( int columns ).
	 */
	public Dimension preferredSize( int cols )
	{
		return getPreferredSize( cols );
	}

	/**
	 * Older alias of getMinimumSize( int columns ).
	 */
	public Dimension minimumSize( int cols )
	{
		return getMinimumSize( cols );
	}

	public Dimension getPreferredSize( int columns )
	{
		// The column count stays set after the call. JTextField throws IllegalArgumentException
		// for a negative count; 0 makes the preferred width follow the text instead of the
		// columns.
		textField.setColumns( columns );
		return textField.getPreferredSize();
	}

	public Dimension getMinimumSize( int columns )
	{
		textField.setColumns( columns );
		return textField.getMinimumSize();
	}

}
