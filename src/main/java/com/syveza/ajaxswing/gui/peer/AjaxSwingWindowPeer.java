/*
 * Base peer for windows that routes showing, hiding and stacking through the UI manager of a
 * ClientAgent. show() binds the peer to the agent's prime thread and records the agent with
 * ClientAgentManager. hide() uses that recorded agent, or the current one if none is recorded, and
 * then clears both bindings. toFront and toBack find their agent through the thread binding, so
 * they depend on show having run. setBounds posts resize and move events to an event queue, and
 * most of the remaining window-feature methods are no-ops.
 */
package com.syveza.ajaxswing.gui.peer;

import com.syveza.ajaxswing.core.AjaxSwingThread;
import com.syveza.ajaxswing.core.ClientAgent;
import com.syveza.ajaxswing.core.ClientAgentManager;
import com.syveza.ajaxswing.core.ThreadManager;
import com.syveza.core.TraceMgr;

import java.awt.AWTHelper;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.awt.peer.WindowPeer;

import javax.swing.JDialog;
import javax.swing.JRootPane;
import javax.swing.JWindow;

/**
 * Parent of {@link AjaxSwingFramePeer}.
 * 
 * It provides showing, hiding, moving and resizing of windows, bringing the
 * window to front or back, and focus traversal handling.
 */
public class AjaxSwingWindowPeer extends AjaxSwingContainerPeer implements WindowPeer
{

	public AjaxSwingWindowPeer( Window window )
	{
		super( window );
		// Swing dialogs get FRAME decoration style unless their root pane is already set to the
		// color-chooser style, which is kept.
		if( window instanceof JDialog )
		{
			JRootPane root = ( (JDialog) window ).getRootPane();
			if( root != null )
			{
				if( root.getWindowDecorationStyle() != JRootPane.COLOR_CHOOSER_DIALOG )
				{
					root.setWindowDecorationStyle( JRootPane.FRAME );
				}
			}
		}

		if( window instanceof JWindow )
		{
			( (JWindow) window ).getRootPane();
		}
	}

	public void toFront()
	{
		TraceMgr.trace( this, "toFront", 6 );
		// Without a thread binding, for example after hide, toFront falls back to the agent
		// recorded for this peer, and only for Window targets.
		AjaxSwingThread myThread = this.getMyThread();
		if( myThread != null )
			myThread.getClientAgent().getUIManager().windowToFront( (Window) target );
		else
		{
			
			if(this.target instanceof Window)
				ClientAgentManager.getMyAgent(this).getUIManager().windowToFront( (Window) target );
		}
	}

	public void toBack()
	{
		TraceMgr.trace( this, "toBack", 6 );
		AjaxSwingThread myThread = this.getMyThread();
		// Unlike toFront, toBack has no fallback and does nothing when no thread is bound.
		if( myThread != null )
			myThread.getClientAgent().getUIManager().windowToBack( (Window) target );
	}

	public void show()
	{

		TraceMgr.trace( this, "show" );
		ClientAgent agent = ClientAgent.getCurrentInstance();

		// Binding to the prime thread comes first, so getMyThread and the trace below already see
		// it.
		ThreadManager.setMyThread( this, agent.getAjaxSwingThreadGroup().getPrimeThread() );
		TraceMgr.trace( this, "show, my thread = " + this.getMyThread() + ", agent = " + agent );
		// Only a positive duration switches on browser updates; a missing property or 0 leaves the
		// setting as it was.
		int duration = agent.getProps().getIntProperty( "agent.monitorAsynchronousUpdates.duration", 0 );

		if( duration > 0 )
		{
			agent.setUpdateBrowser(true);
		}
		// The agent is recorded before showWindow, so calls made while the window is being shown
		// can already resolve it.
		ClientAgentManager.setMyAgent(this,agent);
		agent.getUIManager().showWindow( (Window) target );
	}

	public void hide()
	{
		TraceMgr.trace( this, "hide" );
		ClientAgent agent = ClientAgentManager.getMyAgent(this);
		
		TraceMgr.trace( this, "hide, my thread = " + ThreadManager.getMyThread( this ) + ", agent = " + agent );
		// A window hidden without a recorded agent falls back to the current agent.
		if(agent == null) 
			agent = ClientAgent.getCurrentInstance();
		agent.getUIManager().hideWindow( (Window) target );
		// Bindings are cleared only after hideWindow, so the UI manager still sees this peer's
		// agent during the hide.
		ClientAgentManager.clearMyAgent(this);
		ThreadManager.setMyThread( this, null );
		
	}

	public void setBounds( int x, int y, int width, int height, int operation )
	{
		// Computed before super.setBounds, so the comparison is against the old delegate bounds.
		// Example: at (0,0,200,100), setBounds(10,0,200,100,…) gives move true and resize false,
		// so only COMPONENT_MOVED is posted.
		boolean resize = getDelegate().getWidth() != width || getDelegate().getHeight() != height;
		boolean move = getDelegate().getX() != x || getDelegate().getY() != y;
		super.setBounds( x, y, width, height, operation );
		if( resize || move )
		{
			EventQueue eventQueue = null;
			ClientAgent agent = ClientAgent.getCurrentInstance();
			if( agent != null )
				eventQueue = agent.getEventQueue();
			else
			{
				// With no current agent, the event queue is looked up for the calling thread; if
				// that also yields null, no events are posted.
				eventQueue = AWTHelper.getEventQueue( Thread.currentThread() );
			}
			if( resize && eventQueue != null )
			{
				ComponentEvent ce = new ComponentEvent( this.getTarget(), ComponentEvent.COMPONENT_RESIZED );
				eventQueue.postEvent( ce );
			}
			if( move && eventQueue != null )
			{

				ComponentEvent ce = new ComponentEvent( this.getTarget(), ComponentEvent.COMPONENT_MOVED );
				eventQueue.postEvent( ce );

			}
		}
	}

	/**
	 * Move the focus to the previous/next component from within the given
	 * KeyEvent.
	 * 
	 * @param keyevent
	 *            the KeyEvent that caused the focus to be moved.
	 * @return 0 for no traversal, 1 to traverse out, 2 forward, 3 backward
	 */
	public int handleFocusTraversalEvent( KeyEvent keyevent )
	{
		TraceMgr.trace( this, "handleFocusTraversalEvent" );
		int i = 0;
		if( keyevent.getKeyCode() == KeyEvent.VK_TAB && !( keyevent.getSource() instanceof java.awt.TextArea ) )
		{
			// Any modifier besides Shift, such as Ctrl+Tab, returns 0 so the key stays with the
			// component.
			if( ( keyevent.getModifiers() & ~( KeyEvent.SHIFT_MASK ) ) > 0 )
				return 0;
			i = keyevent.getID();
			// Example: Shift+Tab pressed passes the modifier test, has ID KEY_PRESSED and Shift
			// down, so it returns 3; its KEY_RELEASED returns 1.
			if( i == KeyEvent.KEY_TYPED || i == KeyEvent.KEY_RELEASED )
				return 1;
			if( !keyevent.isShiftDown() )
				return 2;
			else
				return 3;
		}
		return 0;
	}

	public AjaxSwingThread getMyThread()
	{
		return ThreadManager.getMyThread( this );
	}

	public boolean requestWindowFocus()
	{
		// Always reports that the focus request succeeded, without changing focus.
		return true;
	}

	public void updateAlwaysOnTop()
	{

	}

	public void updateFocusableWindowState()
	{

	}

	public void setAlwaysOnTop( boolean value )
	{

	}

	public void setModalBlocked( Dialog dialog, boolean blocked )
	{

	}

	public void updateIconImages()
	{

	}

	public void updateMinimumSize()
	{

	}

	public void setOpacity( float opacity )
	{

	}

	public void setOpaque( boolean isOpaque )
	{

	}

	public void updateWindow( BufferedImage backBuffer )
	{

	}

	public void repositionSecurityWarning()
	{

	}

	@Override
	public void updateWindow()
	{

	}

	@Override
	public void updateAlwaysOnTopState()
	{
		TraceMgr.trace( this, "updateAlwaysOnTopState" );
		// setAlwaysOnTop is a no-op in this class, so this has no effect unless a subclass
		// overrides it.
		this.setAlwaysOnTop( ( (Window) target ).isAlwaysOnTop() );

	}

}
