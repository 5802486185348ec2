package com.syveza.ajaxswing.router;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syveza.ajaxswing.core.AgentTestBase;
import com.syveza.ajaxswing.test.HooksApp;

import org.junit.jupiter.api.Test;

/**
 * src/test/home/conf/hooks.properties has router.preloadApp=true.
 */
class PreloadTest {

    @Test
    void preloadedApplicationStartsWithTheServer() throws Exception {
        AgentTestBase.useTestHome();
        Router router = new Router(0);
        router.server.start();
        try {
            assertTrue(HooksApp.calls.contains("main"));
        } finally {
            router.server.stop();
        }
    }
}
