package com.syveza.ajaxswing.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syveza.ajaxswing.test.HooksApp;

import java.util.Arrays;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A program that changes its UI from its own thread and a Swing timer and registers handlers,
 * with a request filter, configured in src/test/home/conf/hooks.properties.
 */
class HooksTest extends AgentTestBase {

    @BeforeAll
    static void home() {
        useTestHome();
    }

    /** Pings as the page does until the agent answers that its UI changed, for 5 s at most. */
    static void pingUntilUpdate(AgentSession s) throws Exception {
        String answer = "";
        // 50 rounds of 100 ms make the 5 s limit.
        for (int i = 0; i < 50 && !answer.equals("update"); i++) {
            Thread.sleep(100);
            answer = s.act("ping");
        }
        assertEquals("update", answer);
    }

    @Test
    void pingKeepsTheSessionAliveAndAsksForThePageTheProgramChanged() throws Exception {
        AgentSession s = new AgentSession("hooks");
        // window.*.session.keepAlive: a ping 30 s before the 40 s session timeout
        assertTrue(s.page().contains(",U=10,"));
        pingUntilUpdate(s);
        assertTrue(HooksApp.calls.contains("keepAlive"));
        // the program's thread runs on: the page is updated every 2 s while it is monitored
        assertTrue(s.act("refresh").contains(",U=2,"));
    }

    @Test
    void handlersAndFilterAreCalledAtTheirStages() throws Exception {
        AgentSession s = new AgentSession("hooks");
        String click = s.click("click", "JLabel");
        // Cleared after the click is built, so only the next request's calls are listed.
        HooksApp.calls.clear();
        String page = s.act(click, "lang", "fr", "__FastSubmit", "c9", "query", "abc");
        // The calls must match in order, not only in content.
        assertEquals(Arrays.asList("preProcessRequest", "fastSubmit c9", "lang=fr", "preEmulateAction click", "postEmulateAction",
                "preRenderWindows 1", "postRenderWindows", "postProcessRequest"), HooksApp.calls);
        assertTrue(page.endsWith("<!-- filtered -->"));
    }

    @Test
    void eachOfTwoAgentsSeesItsOwnThreadsAndTimersChangeItsUi() throws Exception {
        // Ticks of earlier tests stay in the list, so each new session is expected to add one
        // counter, making this test's agents n and n + 1.
        int n = HooksApp.ticks.size();
        AgentSession[] sessions = {new AgentSession("hooks"), new AgentSession("hooks")};
        for (AgentSession s : sessions) {
            for (int round = 0; round < 2; round++) {
                pingUntilUpdate(s);
                s.act("refresh");
            }
            // After two update rounds, neither the thread's counter nor the timer's is still at 0.
            assertFalse(s.page().contains("alt=\"tick 0\"") || s.page().contains("alt=\"timer 0\""), s.page());
        }
        sessions[0].agent.shutdown();
        // Gives the shut-down agent's thread and timer time to stop before the counters are
        // sampled.
        Thread.sleep(3000);
        int first = HooksApp.ticks.get(n).get(), second = HooksApp.ticks.get(n + 1).get();
        Thread.sleep(1000);
        // The stopped agent's counter stands still, while the other agent's keeps growing.
        assertEquals(first, HooksApp.ticks.get(n).get());
        assertTrue(HooksApp.ticks.get(n + 1).get() > second);
    }
}
