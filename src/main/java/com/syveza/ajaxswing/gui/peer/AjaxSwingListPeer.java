/*
 * Backs an AWT List with a JList over a DefaultListModel built in createDelegate. The constructor
 * copies the target's selection mode and items. Item edits go to the model, and selection calls go
 * to the JList. The size queries change the JList's visible row count before measuring it.
 */
package com.syveza.ajaxswing.gui.peer;

import java.awt.Dimension;
import java.awt.List;
import java.awt.peer.ListPeer;

import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JList;

/**
 * 
 * AjaxSwing's ListPeer implementation.
 */
public class AjaxSwingListPeer extends AjaxSwingComponentPeer implements ListPeer
{
	/**
	 * Field initializers run after the super constructor returns, so the delegate is read from the
	 * superclass at that point. model has no initializer, so nothing resets it afterwards.
	 */
	JList list = (JList) getDelegateComponent();
	DefaultListModel model;

	public AjaxSwingListPeer( List target )
	{
		super( target );
		setMultipleMode( target.isMultipleMode() );
		String[] items = target.getItems();
		if( items != null )
		{
			for( int i = 0; i < items.length; i++ )
			{
				// Items are appended in the target's order, so model indices match the AWT List's
				// indices.
				model.addElement( items[ i ] );
			}
		}
	}

	public JComponent createDelegate()
	{
		this.model = new DefaultListModel();
		return new JList( this.model );
	}

	public int[] getSelectedIndexes()
	{
		return list.getSelectedIndices();
	}

	public void add( String item, int index )
	{
		addItem( item, index );
	}

	public void delItems( int start, int end )
	{
		// DefaultListModel.removeRange removes both ends inclusive; for example delItems(1, 3)
		// removes the items at 1, 2 and 3. It throws if start > end or if either index is out of
		// range.
		model.removeRange( start, end );
	}

	public void removeAll()
	{
		model.clear();
	}

	public void select( int index )
	{
		// Adds the index to the selection in multiple mode; in single mode it replaces it.
		list.addSelectionInterval( index, index );
	}

	public void deselect( int index )
	{
		// Removing an index that is not selected leaves the selection unchanged.
		list.removeSelectionInterval( index, index );
	}

	public void setMultipleMode( boolean binary )
	{
		// True allows any set of rows to be selected; false allows one row, so later select calls
		// replace the selection.
		if( binary )
		{
			list.setSelectionMode( javax.swing.ListSelectionModel.MULTIPLE_INTERVAL_SELECTION );
		}
		else
		{
			list.setSelectionMode( javax.swing.ListSelectionModel.SINGLE_SELECTION );
		}
	}

	public void makeVisible( int index )
	{
	}

	public void addItem( String item, int index )
	{
		// an index of -1 appends the item
		if( index == -1 )
			model.addElement( item );
		else
			model.add( index, item );
	}

	

	/**
	 * Older alias of removeAll().
	 */
	public void clear()
	{
		this.removeAll();
	}

	/**
	 * Older alias of setMultipleMode(boolean).
	 * 
	 * @param v
	 */
	public void setMultipleSelections( boolean v )
	{
		this.setMultipleMode( v );
	}

	public Dimension preferredSize( int rows )
	{
		return getPreferredSize( rows );
	}

	public Dimension minimumSize( int rows )
	{
		return getMinimumSize( rows );
	}

	public Dimension getPreferredSize( int rows )
	{
		// The row count stays set on the shared JList after the call, so later layout uses the
		// last rows value passed to either size query.
		list.setVisibleRowCount( rows );
		return list.getPreferredSize();
	}

	public Dimension getMinimumSize( int rows )
	{
		list.setVisibleRowCount( rows );
		return list.getMinimumSize();
	}
	
	public void clearSelection()
	{
		this.list.clearSelection();
	}
	
	/**
	 * Overrides superclass to make it focusable
	 */
	public boolean isFocusable() {
		return true;
	}

}
