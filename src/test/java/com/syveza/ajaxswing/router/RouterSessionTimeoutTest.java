package com.syveza.ajaxswing.router;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.syveza.ajaxswing.core.AjaxSwingPropertiesManager;
import com.syveza.ajaxswing.core.ClientAgentRemote;
import com.syveza.ajaxswing.servlet.AppDesc;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class RouterSessionTimeoutTest {

    @BeforeAll
    static void start() throws Exception {
        RouterTest.start();
    }

    @AfterAll
    static void stop() throws Exception {
        RouterTest.stop();
    }

    @Test
    void idleSessionEndsAndItsAgentShutsDown() throws Exception {
        // read when the application's first request creates its AppDesc; the first agent of the
        // JVM starts without the 2 s pause before the exit trap, so it starts within the timeout
        AjaxSwingPropertiesManager.getInstance().getAppProperties("demo").setProperty("router.sessionTimeout", "2");
        AjaxSwingPropertiesManager.getInstance().getAppProperties("default").setProperty("router.preloadAppSleepTime", "0");
        // The first request creates the AppDesc and starts one agent.
        RouterTest.get(RouterTest.browser());
        AppDesc demo = RouterTest.router.servlet.getAppDesc("demo");
        // The reference is kept so the agent can be pinged after the session drops it.
        ClientAgentRemote agent = (ClientAgentRemote) demo.getAgents().next();

        // This polls for at most 50 × 100 ms = 5 s, well past the 2 s timeout.
        for (int i = 0; i < 50 && demo.getAgentsCount() > 0; i++)
            Thread.sleep(100);
        assertEquals(0, demo.getAgentsCount());
        // Once the agent has shut down, a ping to it must fail.
        assertThrows(Exception.class, agent::ping);
    }
}
