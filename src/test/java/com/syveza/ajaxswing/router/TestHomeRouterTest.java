/*
 * Starts a router over the test home's applications and checks two things: the hooks application,
 * set to preload, has run its main by the time the server is up, and only the fourth distinct
 * application requested gets the application-limit message.
 */
package com.syveza.ajaxswing.router;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syveza.ajaxswing.core.AgentTestBase;
import com.syveza.ajaxswing.core.AjaxSwingSecurityManager;
import com.syveza.ajaxswing.test.HooksApp;

import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.eclipse.jetty.server.ServerConnector;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The router serving the applications of src/test/home/conf; hooks.properties has
 * router.preloadApp=true.
 */
class TestHomeRouterTest {

    static Router router;

    @BeforeAll
    static void start() throws Exception {
        // Must come before the Router is built, so the router reads the test home's configuration.
        AgentTestBase.useTestHome();
        router = new Router(0);
        router.server.start();
    }

    @AfterAll
    static void stop() throws Exception {
        router.server.stop();
    }

    @Test
    void preloadedApplicationStartsWithTheServer() {
        // Preloading ran HooksApp.main at startup, before any request, so "main" is already
        // recorded.
        assertTrue(HooksApp.calls.contains("main"));
    }

    @Test
    void fourthApplicationGetsTheLimitMessage() throws Exception {
        String[] apps = {"demo", "snapshot", "drag", "applet"};
        for (int i = 0; i < apps.length; i++) {
            URI uri = URI.create("http://localhost:" + ((ServerConnector) router.server.getConnectors()[0]).getLocalPort() + "/" + apps[i]);
            String page = RouterTest.browser().send(HttpRequest.newBuilder(uri).build(), HttpResponse.BodyHandlers.ofString()).body();
            // Only the fourth application, at index 3, may show MAX_APP_TEXT; the first three must
            // not, since the check requires the text to appear exactly when i is 3.
            assertTrue(page.contains(AjaxSwingSecurityManager.MAX_APP_TEXT) == (i == 3), page);
        }
    }
}
