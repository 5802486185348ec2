/*
 * Backs an AWT TextArea with a JTextArea. Inserts and range replacements go straight to it, and
 * text, selection and caret come from the text component parent. The size queries set rows and
 * columns on the delegate before measuring it.
 */
package com.syveza.ajaxswing.gui.peer;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.peer.TextAreaPeer;

import javax.swing.JComponent;
import javax.swing.JTextArea;

/**
 * 
 * AjaxSwing's TextAreaPeer implementation.
 */
public class AjaxSwingTextAreaPeer extends AjaxSwingTextComponentPeer implements TextAreaPeer
{
	/**
	 * Initialized after the parent constructor, including its text copy, has finished. It is the
	 * same delegate the parent holds as textComponent.
	 */
	protected JTextArea textArea = (JTextArea) getDelegateComponent();

	public AjaxSwingTextAreaPeer( Component target )
	{
		super( target );
	}

	public JComponent createDelegate()
	{
		return new JTextArea();
	}

	public void insert( String text, int pos )
	{
		textArea.insert( text, pos );
	}

	public void replaceRange( String text, int start, int end )
	{
		// Offsets are start-inclusive and end-exclusive: replaceRange("x", 2, 5) replaces the
		// characters at 2, 3 and 4. JTextArea throws IllegalArgumentException if end < start or
		// either offset is outside the document.
		textArea.replaceRange( text, start, end );
	}

	/**
	 * Older alias of insert(String, int)
	 * @param txt
	 * @param pos
	 */
	public void insertText( String txt, int pos )
	{
		this.insert( txt, pos );
	}

	/**
	 * Older alias of replaceRange(String, int, int)
	 * @param txt
	 * @param start
	 * @param end
	 */
	public void replaceText( String txt, int start, int end )
	{
		this.replaceRange( txt, start, end );
	}

	public Dimension preferredSize( int rows, int cols )
	{
		return getPreferredSize( rows, cols );
	}

	public Dimension minimumSize( int rows, int cols )
	{
		return getMinimumSize( rows, cols );
	}

	public Dimension getPreferredSize( int rows, int columns )
	{
		// Rows and columns stay set on the delegate after the call, so each size query also
		// changes the delegate's later layout.
		textArea.setRows( rows );
		textArea.setColumns( columns );
		return textArea.getPreferredSize();
	}

	public Dimension getMinimumSize( int rows, int columns )
	{
		textArea.setRows( rows );
		textArea.setColumns( columns );
		return textArea.getMinimumSize();
	}

}
