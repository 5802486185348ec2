/*
 * Creating a session only installs the engine's toolkit; the tests then build AWT components and a
 * focus peer directly in the test thread.
 */
package com.syveza.ajaxswing.gui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.syveza.ajaxswing.core.AgentSession;
import com.syveza.ajaxswing.core.AgentTestBase;

import java.awt.Button;
import java.awt.Frame;
import java.awt.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import sun.awt.AjaxSwingKeyboardFocusManagerPeerImpl;

/**
 * The engine's peers of AWT components, in the toolkit an agent installs.
 */
class PeerTest extends AgentTestBase {

    @BeforeAll
    static void toolkit() throws Exception {
        // The session is dropped; only the toolkit it installs is needed.
        new AgentSession("demo");
    }

    @Test
    void programSelectsSeveralItemsOfAMultipleSelectionList() {
        List list = new List(3, true);
        list.add("a");
        list.add("b");
        list.add("c");
        // addNotify creates the peer, so the selections go through the engine's list peer.
        list.addNotify();
        list.select(0);
        list.select(2);
        // A multiple-selection list keeps both selections instead of replacing the first.
        assertArrayEquals(new int[] {0, 2}, list.getSelectedIndexes());
    }

    @Test
    void clearingTheGlobalFocusOwnerKeepsTheFocusedWindow() {
        AjaxSwingKeyboardFocusManagerPeerImpl peer = new AjaxSwingKeyboardFocusManagerPeerImpl();
        Frame window = new Frame();
        peer.setCurrentFocusedWindow(window);
        peer.setCurrentFocusOwner(new Button());
        // Clearing the owner of the focused window must leave that window focused.
        peer.clearGlobalFocusOwner(window);
        assertNull(peer.getCurrentFocusOwner());
        assertSame(window, peer.getCurrentFocusedWindow());
    }
}
