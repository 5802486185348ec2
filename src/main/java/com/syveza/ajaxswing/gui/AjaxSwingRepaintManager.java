package com.syveza.ajaxswing.gui;

import com.syveza.ajaxswing.core.ClientAgent;
import com.syveza.ajaxswing.core.ClientAgentManager;
import com.syveza.ajaxswing.core.NameUtils;
import com.syveza.core.TraceMgr;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.RepaintManager;

/**
 * An instance of this class gets called by the system
 * so that AJAX update is done after the screen changes
 * have been done.
 * <p>
 * Whenever the Swing flags the components for revalidation, the agent
 * will be notified.
 */
public class AjaxSwingRepaintManager extends RepaintManager {

	/**
	 * Set to null by shutdown(). addInvalidComponent checks for this.
	 */
	protected ClientAgent agent;

        /**
         * The list of invalidated components returned by getInvalidatedComponents().
         */
        protected List<JComponent> invalidatedComponenets = null;
        
        public AjaxSwingRepaintManager(ClientAgent agent) {
		super();
		TraceMgr.trace(this, "constructor");
		this.agent = agent;
                invalidatedComponenets = new ArrayList<JComponent>(50);
	}
	
	/**
	 * @return ClientAgent
	 */
	public ClientAgent getAgent() {
		return agent;
	}

	/**
	 * Releases the agent reference.
	 */
	public void shutdown() {
		this.agent = null;
	}

	/**
	 * This one instance is returned for every component, so no region is ever dirty. Callers share
	 * it.
	 */
	private Rectangle emptyRectangle = new Rectangle(0, 0, 0, 0);

	/** do nothing, not interested in dirty here */
	public void addDirtyRegion(javax.swing.JComponent c, int x, int y, int w,
			int h) {
	}

        /** Provides the list of invalidated components and clears it
         * @return JComponent[], never null
         */
        public synchronized JComponent[] getInvalidatedComponents() {
            // Copying and clearing happen under one lock, so each entry goes to only one caller.
            // The result is an empty array, never null, when nothing is queued.
            JComponent[] array = invalidatedComponenets.toArray(new JComponent[0]);
            invalidatedComponenets.clear();
            return array;
        }

	/**
	 * Notifies the client agent that something has changed.
	 */
	public synchronized void addInvalidComponent(JComponent invalidComponent) {
            // After shutdown, or before the agent has properties, the call is traced and ignored.
            if (getAgent() == null || getAgent().getProps() == null) {
                    TraceMgr.trace(this,"WARN: null agent in repaint manager, "+getAgent(),4);
                    return;
            }
            // The level check avoids building the component name unless level-9 tracing is on.
            if (TraceMgr.getCutoffLevel() >= 9) {
                    TraceMgr.trace(this, "addInvalidComponent " + NameUtils.getComponentName(invalidComponent), 9);
            }
            // only update when no request is active
            boolean updateOnRepaint = getAgent().getProps().getBooleanProperty("agent.monitorAsynchronousUpdates.updateOnRepaint", true);
            // The component is not queued. Only the agent's update flag is set, and only when the
            // property is not false (default true).
            if (updateOnRepaint && !getAgent().isRequestActive())
                    getAgent().setUpdateBrowser(true);
	}
	
	public java.awt.Rectangle getDirtyRegion(javax.swing.JComponent component) {
		return emptyRectangle;
	}

	public boolean isCompletelyDirty(javax.swing.JComponent component) {
		return false;
	}

	public boolean isDoubleBufferingEnabled() {
		return super.isDoubleBufferingEnabled();
	}

	public void markCompletelyClean(javax.swing.JComponent component) {
		TraceMgr.trace(this, "markCompletelyClean", 10);
	}

	public void markCompletelyDirty(javax.swing.JComponent component) {
		TraceMgr.trace(this, "markCompletelyDirty", 10);
	}

	public void paintDirtyRegions() {
		// No painting is done. The calling thread is bound to this manager's agent.
		ClientAgentManager.setMyAgent(Thread.currentThread(), agent);
	}

	public synchronized void removeInvalidComponent(
			javax.swing.JComponent component) {
		TraceMgr.trace(this, "removeInvalidComponent", 9);
	}

	/**
	 * Components are not validated here. The call is only traced.
	 */
	public void validateInvalidComponents() {
		TraceMgr.trace(this, "validateInvalidComponents", 9);
	}
}
