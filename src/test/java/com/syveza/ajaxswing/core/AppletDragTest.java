/*
 * Runs the applet, drag and fields programs of the test home, each in a new session.
 */
package com.syveza.ajaxswing.core;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * An applet, a drag between two labels and a key in one of two fields, configured in
 * src/test/home/conf.
 */
class AppletDragTest extends AgentTestBase {

    @BeforeAll
    static void home() {
        useTestHome();
    }

    @Test
    void appletRunsInItsFrameAndIsUsedLikeAProgram() throws Exception {
        AgentSession s = new AgentSession("applet");
        assertTrue(s.page().contains("Test applet<span class=\"close\""), s.page());
        s.act(s.click("click", "Press"));
        assertTrue(s.page().contains("alt=\"pressed\""), s.page());
    }

    @Test
    void dragFromOneLabelToTheOtherDrops() throws Exception {
        AgentSession s = new AgentSession("drag");
        // The click actions only supply window-relative points, such as "/click/c1/12/30#0".
        String from = s.click("click", "drag me");
        String to = s.click("click", "drop here");
        // /drag/<window>/<x1>/<y1>/<x2>/<y2>
        s.act(from.replace("/click/", "/drag/").replace("#0", "") + to.substring(to.indexOf('/', 7)));
        assertTrue(s.page().contains("alt=\"dropped\""), s.page());
    }

    @Test
    void keyGoesToTheFieldItNames() throws Exception {
        AgentSession s = new AgentSession("fields");
        String b = s.id("B");
        // The key action names field B and sends its new text with it.
        s.act("/key/" + b + "/10#0", b, "two");
        assertTrue(s.page().contains("alt=\"fired: B=two\""), s.page());
    }

    @Test
    void enterFiresTheFieldsActionAlsoOnceTheFieldNoLongerTakesIt() throws Exception {
        AgentSession s = new AgentSession("fields");
        s.act("/key/" + s.id("A") + "/10#0");
        // A second Enter on A must still fire its action, hence two entries.
        s.act("/key/" + s.id("A") + "/10#0");
        assertTrue(s.page().contains("alt=\"fired: A=A A=A\""), s.page());
    }
}
