/*
 * Drives the demo program through clicks, typed fields, keys, closing and exiting, checking each
 * effect in the rendered page or the response status.
 */
package com.syveza.ajaxswing.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * Browser actions on the example program, as the router hands them to its agent.
 */
class RequestTest extends AgentTestBase {

    @Test
    void clicksTypedTextKeysAndWindowCloseReachTheProgram() throws Exception {
        AgentSession s = new AgentSession("demo");
        String name = s.id("JTextField");
        s.act(s.click("click", "Greet"), name, "Ann");
        assertTrue(s.page().contains("alt=\"Hello, Ann\""), s.page());
        s.act(s.click("click", "Polite"));
        // A point 25 pixels down in the list, below its first row.
        s.act(s.click("click", "JList", 5, 25));
        // Enter in the field, with "Bob" sent as its new text.
        s.act("/key/" + name + "/10#0", name, "Bob");
        assertTrue(s.page().contains("alt=\"Good day, Bob in Green\""), s.page());
        // the frame exits on close
        s.act("/close/" + s.id("JFrame") + "/");
        // Closing the frame makes the program exit, reported as STATUS_EXIT.
        assertEquals(HttpResponseData.STATUS_EXIT, s.response.getStatus());
    }

    @Test
    void modalDialogBlocksItsOwnerUntilAnswered() throws Exception {
        AgentSession s = new AgentSession("demo");
        s.act(s.click("click", "Clear..."), s.id("JTextField"), "Ann");
        assertTrue(s.page().contains("alt=\"Clear the name?\""), s.page());
        // The owner is covered by a blocked element while the dialog is open.
        assertTrue(s.page().contains("<div class=\"blocked\"></div>"));
        s.act(s.click("click", "Greet"));
        // A click on the blocked owner must not greet.
        assertFalse(s.page().contains("alt=\"Hello, Ann\""));
        s.act(s.click("click", "Yes"));
        assertTrue(s.page().contains("alt=\"Cleared\""), s.page());
        assertFalse(s.page().contains("class=\"blocked\""));
    }

    @Test
    void exitEndsOnlyItsOwnSession() throws Exception {
        AgentSession s = new AgentSession("demo");
        AgentSession other = new AgentSession("demo");
        s.act(s.click("click", "File"));
        s.act(s.click("click", "Exit"));
        assertEquals(HttpResponseData.STATUS_EXIT, s.response.getStatus());
        // The exited agent refuses a ping, yet the other session in the same JVM still answers
        // below.
        assertThrows(AjaxSwingException.class, s.agent::ping);
        other.act(other.click("click", "Greet"), other.id("JTextField"), "Cy");
        assertTrue(other.page().contains("alt=\"Hello, Cy\""));
    }
}
