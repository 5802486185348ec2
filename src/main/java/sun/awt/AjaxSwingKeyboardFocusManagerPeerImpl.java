/*
 * Keeps the focused window and focus owner as plain fields that the setters write and the getters
 * return, with no call into the platform. Both stay null until a setter runs.
 */
package sun.awt;

import com.syveza.core.TraceMgr;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.peer.KeyboardFocusManagerPeer;

public class AjaxSwingKeyboardFocusManagerPeerImpl implements KeyboardFocusManagerPeer {
   protected Window currentFocusedWindow;
   protected Component currentFocusOwner;
   /**
    * Null when built with the no-argument constructor; only the constructors here touch it.
    */
   protected KeyboardFocusManager manager;

   public AjaxSwingKeyboardFocusManagerPeerImpl() {
      // Delegates so the trace call in the other constructor still runs.
      this((KeyboardFocusManager)null);
   }

   public AjaxSwingKeyboardFocusManagerPeerImpl(KeyboardFocusManager focusManager) {
      this.manager = focusManager;
      TraceMgr.trace(this, "initialized");
   }

   /**
    * Only the focus owner is reset. The window argument is ignored, and the focused window keeps
    * its value.
    */
   public void clearGlobalFocusOwner(Window window) {
      this.currentFocusOwner = null;
   }

   public Window getCurrentFocusedWindow() {
      return this.currentFocusedWindow;
   }

   public void setCurrentFocusedWindow(Window window) {
      this.currentFocusedWindow = window;
   }

   public Component getCurrentFocusOwner() {
      return this.currentFocusOwner;
   }

   public void setCurrentFocusOwner(Component component) {
      this.currentFocusOwner = component;
   }
}
