/*
 * Maps an AWT Frame onto the current ClientAgent's UI manager. The constructor stores the frame's
 * extended state in the peer. If the agent's "undecorateWindow" property matches the frame, it
 * strips the frame's decorations and maximizes it, unless another undecorated frame is already
 * among the UI manager's windows. Swing frames that keep their decorations get FRAME style on
 * their root pane. show() asks the UI manager to maximize any frame whose state includes both
 * maximized bits, then hands over to the window peer. Title, icon, menu bar and resizable calls
 * are accepted and ignored.
 */
package com.syveza.ajaxswing.gui.peer;

import com.syveza.core.TraceMgr;

import java.awt.Frame;
import java.awt.MenuBar;
import java.awt.Rectangle;
import java.awt.peer.FramePeer;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * AjaxSwing's FramePeer implementation.
 */
public class AjaxSwingFramePeer extends AjaxSwingWindowPeer implements FramePeer
{
	/**
	 * Extended-state bits from the last setState call; getState returns them, and nothing else in
	 * this class reads them.
	 */
	private int state;
	/**
	 * Set only when the constructor has undecorated and maximized the frame; show() then forces
	 * MAXIMIZED_BOTH again, and the FRAME decoration step below is skipped.
	 */
	private boolean undecorate = false;

	public AjaxSwingFramePeer( Frame frame )
	{
		super( frame );
		if( frame.getTitle() != null )
		{
			setTitle( frame.getTitle() );
		}
		setResizable( frame.isResizable() );
		setState( frame.getExtendedState() );
		java.awt.Image icon = frame.getIconImage();
		if( icon != null )
		{
			setIconImage( icon );
		}

		com.syveza.ajaxswing.core.ClientAgent agent = com.syveza.ajaxswing.core.ClientAgent.getCurrentInstance();
		if( agent != null )
		{
			Object undecorateProp = agent.getComponentProperty( frame, "undecorateWindow" );
			// Matches the frame's canonical class name or its name; the superclass canonical name
			// is tested on its own, outside the empty check. A local or anonymous class has none.
			if( ( undecorateProp != null && ( undecorateProp.toString().length() > 0 )
					&& ( ( undecorateProp.equals( frame.getClass().getCanonicalName() ) )
							|| ( frame.getName().equals( undecorateProp ) ) ) ) || ( undecorateProp != null && ( undecorateProp.equals( frame.getClass().getSuperclass().getCanonicalName() ) ) ) )
			{
				// The UI manager may return null; that is treated as an empty list, so no frame
				// blocks undecoration.
				List existingWindows = agent.getUIManager().getWindows();
				existingWindows = existingWindows == null ? new ArrayList() : existingWindows;
				// only one undecorated frame at a time
				boolean skip = false;
				for( int i = 0; i < existingWindows.size(); i++ )
				{
					if( existingWindows.get( i ) instanceof Frame && ( (Frame) existingWindows.get( i ) ).isUndecorated() )
					{
						// The frame being constructed may itself already be undecorated and
						// listed; it does not count against the limit.
						if( existingWindows.get( i ) != frame )
						{
							skip = true;
						}
					}
				}
				if( !skip )
				{
					frame.setUndecorated( true );
					// Besides the AWT flag, the Swing root pane is set to paint no title bar or
					// border of its own.
					javax.swing.JRootPane root = javax.swing.SwingUtilities.getRootPane( frame );
					if( root != null )
					{
						root.setWindowDecorationStyle( javax.swing.JRootPane.NONE );
					}
					// The frame's state and the UI manager are both told to maximize, so the frame
					// is maximized before any show call.
					frame.setExtendedState( Frame.MAXIMIZED_BOTH );
					agent.getUIManager().maximizeFrame( frame );
					undecorate = true;
				}
			}
		}
		// Swing frames left decorated get FRAME style, so the root pane paints its own title bar
		// and border.
		if( ( frame instanceof javax.swing.JFrame ) && ( !undecorate ) )
		{
			javax.swing.JRootPane root = ( (javax.swing.JFrame) frame ).getRootPane();
			if( root != null )
			{
				root.setWindowDecorationStyle( javax.swing.JRootPane.FRAME );
			}
		}
	}

	public void show()
	{
		Frame frame = (Frame) this.getTarget();
		// An undecorated frame is forced back to maximized even if the application changed its
		// state after construction.
		if( undecorate )
		{
			frame.setExtendedState( Frame.MAXIMIZED_BOTH );
		}
		// Both bits are required: MAXIMIZED_BOTH is 6 (HORIZ 2 | VERT 4), so a state of
		// MAXIMIZED_HORIZ gives 2 & 6 = 2, which is not 6, and no maximize request is made.
		if( ( frame.getExtendedState() & Frame.MAXIMIZED_BOTH ) == Frame.MAXIMIZED_BOTH )
		{
			TraceMgr.trace( this, "Maximizing frame" );
			com.syveza.ajaxswing.core.ClientAgent agent = com.syveza.ajaxswing.core.ClientAgent.getCurrentInstance();
			if( agent != null )
			{
				agent.getUIManager().maximizeFrame( frame );
			}
		}
		super.show();
	}

	public void setTitle( String title )
	{
	}

	public void setIconImage( java.awt.Image im )
	{
	}

	public void setMenuBar( MenuBar mb )
	{
	}

	public void setResizable( boolean resizeable )
	{
	}

	public void setState( int state )
	{
		this.state = state;
	}

	public int getState()
	{
		return this.state;
	}

	public void setMaximizedBounds( Rectangle r )
	{
	}

	/**
	 * There are no separate private bounds; the regular setBounds path is used, along with its
	 * resize and move events.
	 */
	public void setBoundsPrivate( int x, int y, int width, int height )
	{
		this.setBounds( x, y, width, height );
	}

	public Rectangle getBoundsPrivate()
	{
		return this.getBounds();
	}

	public void emulateActivation( boolean activate )
	{
	}
}
