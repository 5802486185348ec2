/*
 * Event queue tied to one client agent. Once trapping is switched on, it records the first
 * InvocationEvent it dispatches. It also accepts only certain queues being pushed on top of it.
 */
package com.syveza.ajaxswing.gui;

import com.syveza.ajaxswing.core.ClientAgent;

import java.awt.AWTHelper;
import java.awt.EventQueue;
import java.awt.event.InvocationEvent;

public class AjaxSwingEventQueue extends EventQueue
{
  ClientAgent clientAgent;

  public AjaxSwingEventQueue(ClientAgent clientAgent)
  {
    super();
    this.clientAgent = clientAgent;
  }

  public ClientAgent getClientAgent()
  {
    return clientAgent;
  }

  public void shutdown()
  {
    // Dispatching is stopped before the agent reference is cleared, so getClientAgent returns null
    // after shutdown.
    AWTHelper.stopDispatching(this);
    clientAgent = null;
  }

  InvocationEvent trappedInvocationEvent;
  boolean trapInvocationEvent;

  public InvocationEvent getTrappedInvocationEvent()
  {
    return trappedInvocationEvent;
  }

  public void clearTrappedInvocationEvent()
  {
    trappedInvocationEvent = null;
  }

  public boolean isTrapInvocationEvent()
  {
    return trapInvocationEvent;
  }

  public void setTrapInvocationEvent(boolean trap)
  {
    trapInvocationEvent = trap;
    trappedInvocationEvent = null;
  }

  protected void dispatchEvent(java.awt.AWTEvent evt)
  {
    // Only the first InvocationEvent is kept; later ones are dispatched but not recorded until
    // clearTrappedInvocationEvent or setTrapInvocationEvent empties the slot.
    if (isTrapInvocationEvent() && evt instanceof InvocationEvent && trappedInvocationEvent == null)
    {
      trappedInvocationEvent = (InvocationEvent) evt;
    }
    super.dispatchEvent(evt);
  }

  public synchronized void push(EventQueue newEventQueue) {
  	String name=newEventQueue.getClass().getName();
    // A pushed queue is ignored when its class name contains "JcgFieldPopup" or lacks "ajaxswing",
    // so only this library's queues are stacked on top.
    if(newEventQueue!=null && !name.contains("JcgFieldPopup")) {
    	if(name.contains("ajaxswing"))
    		super.push(newEventQueue);
    }
  }

}
