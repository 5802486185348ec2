/*
 * Runs the demo program in an agent without a display and without a browser session, then drives
 * it after an idle pause, and checks the JDK version gate.
 */
package com.syveza.ajaxswing.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syveza.ajaxswing.gui.VersionHelper;

import java.awt.Toolkit;
import java.util.List;

import javax.swing.JFrame;

import org.junit.jupiter.api.Test;

/**
 * The engine on JDK 17 with no display: the example program of conf/demo.properties runs in an
 * agent.
 */
class AgentTest extends AgentTestBase {

    @Test
    void runsTheProgramsMainAndKeepsItsWindowWithNoDisplay() throws Exception {
        // With no DISPLAY set, a showing frame proves that no X display is used.
        assertNull(System.getenv("DISPLAY"));
        ClientAgentImpl agent = new ClientAgentImpl("test", "demo");
        // runApp is called here without init; no session or page is involved.
        agent.runApp(true);
        List windows = agent.getUIManager().getTopWindows();
        assertEquals(1, windows.size());
        JFrame frame = (JFrame)windows.get(0);
        assertEquals("AjaxSwing Demo", frame.getTitle());
        assertTrue(frame.isShowing());
        // The default toolkit is the engine's class, the one awt.toolkit names.
        assertEquals("com.syveza.ajaxswing.gui.AjaxSwingToolkit15", Toolkit.getDefaultToolkit().getClass().getName());
    }

    @Test
    void answersItsNextRequestAfterSecondsIdle() throws Exception {
        AgentSession s = new AgentSession("demo");
        // longer than AWT waits before it stops idle event threads: the agent's own goes on
        Thread.sleep(3000);
        // The typed name travels in the same request as the click, keyed by the field's id.
        s.act(s.click("click", "Greet"), s.id("JTextField"), "Ann");
        assertTrue(s.page().contains("alt=\"Hello, Ann\""), s.page());
    }

    @Test
    void acceptsJdk17Only() {
        String version = System.getProperty("java.version");
        try {
            // The fake version is restored in finally, so the last call and later tests see the
            // real one.
            System.setProperty("java.version", "11.0.21");
            assertThrows(RuntimeException.class, VersionHelper::checkJdkVersion);
        } finally {
            System.setProperty("java.version", version);
        }
        // Passes only when the test JVM is itself JDK 17.
        VersionHelper.checkJdkVersion();
    }
}
