/*
 * Forwards AWT TextComponent calls to a JTextComponent delegate. The constructor copies the
 * target's text when the target is a TextComponent. The geometry and event-filter queries return
 * fixed values instead of measuring: no filtered events, a 1×1 rectangle, index 0 and no
 * input-method requests.
 */
package com.syveza.ajaxswing.gui.peer;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.TextComponent;
import java.awt.peer.TextComponentPeer;

import javax.swing.text.JTextComponent;

/**
 * 
 * AjaxSwing's TextComponentPeer implementation.
 */
public class AjaxSwingTextComponentPeer extends AjaxSwingComponentPeer implements TextComponentPeer
{
	/**
	 * Initialized after super(target) returns but before the constructor body runs, so it is set
	 * when the text is copied below.
	 */
	JTextComponent textComponent = (JTextComponent) getDelegateComponent();

	public AjaxSwingTextComponentPeer( Component target )
	{
		super( target );
		if( target instanceof TextComponent )
		{
			textComponent.setText( ( (TextComponent) target ).getText() );
		}
	}

	public void setEditable( boolean editable )
	{
		textComponent.setEditable( editable );
	}

	public String getText()
	{
		return textComponent.getText();
	}

	public void setText( String text )
	{
		textComponent.setText( text );
	}

	public int getSelectionStart()
	{
		return textComponent.getSelectionStart();
	}

	public int getSelectionEnd()
	{
		return textComponent.getSelectionEnd();
	}

	public void select( int selStart, int selEnd )
	{
		textComponent.select( selStart, selEnd );
	}

	public void setCaretPosition( int pos )
	{
		// JTextComponent throws IllegalArgumentException for a position below 0 or past the
		// document length.
		textComponent.setCaretPosition( pos );
	}

	public int getCaretPosition()
	{
		return textComponent.getCaretPosition();
	}

	public long filterEvents( long mask )
	{
		return 0;
	}

	public Rectangle getCharacterBounds( int index )
	{
		// The same 1×1 rectangle at (0,0) is returned for every index.
		return new Rectangle(1,1);
	}

	public int getIndexAtPoint( int x, int y )
	{
		return 0;
	}
	
	public boolean isFocusable() {
		return true;
	}

    public java.awt.im.InputMethodRequests getInputMethodRequests()
    {
    	return null;
    }
}
