/*
 * Starts a router on a free port and serves the demo application; other test classes in this
 * package reuse start, stop, browser, demo, get and post. Each HttpClient from browser keeps its
 * own cookie, so it acts as a separate browser with its own session. start must run before demo,
 * get or post, because demo reads the port from the running server's first connector. The tests
 * here check the first page, a click with typed text, and the limit on concurrent sessions per
 * application.
 */
package com.syveza.ajaxswing.router;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jetty.server.ServerConnector;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The router on a free port serving conf/demo.properties (example.SwingDemo), each HttpClient a
 * browser with its own session cookie.
 */
class RouterTest {

    /**
     * Static and shared: each start replaces it, and other test classes read its servlet to
     * inspect the AppDesc.
     */
    static Router router;

    @BeforeAll
    static void start() throws Exception {
        // Port 0 lets the server choose a free port; demo reads the actual port back from the
        // connector.
        router = new Router(0);
        router.server.start();
    }

    @AfterAll
    static void stop() throws Exception {
        router.server.stop();
    }

    static HttpClient browser() {
        // A new CookieManager per client keeps each session cookie apart, so each client is a new
        // session.
        return HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
    }

    static URI demo() {
        return URI.create("http://localhost:" + ((ServerConnector) router.server.getConnectors()[0]).getLocalPort() + "/demo");
    }

    static String get(HttpClient browser) throws Exception {
        return browser.send(HttpRequest.newBuilder(demo()).build(), HttpResponse.BodyHandlers.ofString()).body();
    }

    /** Posts the page's form: name, value, name, value... */
    static String post(HttpClient browser, String... fields) throws Exception {
        // Fields come in name and value pairs; an odd count makes fields[i + 1] throw
        // ArrayIndexOutOfBoundsException. For example, post(b, "__Action", "refresh") sends one
        // part and then the closing "--b--" delimiter.
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2)
            body.append("--b\r\nContent-Disposition: form-data; name=\"").append(fields[i]).append("\"\r\n\r\n").append(fields[i + 1]).append("\r\n");
        body.append("--b--\r\n");
        HttpRequest request = HttpRequest.newBuilder(demo()).header("Content-Type", "multipart/form-data; boundary=b")
                .POST(HttpRequest.BodyPublishers.ofString(body.toString())).build();
        return browser.send(request, HttpResponse.BodyHandlers.ofString()).body();
    }

    @Test
    void pageShowsTheProgramAndAClickWithTypedTextChangesTheLabel() throws Exception {
        HttpClient browser = browser();
        String page = get(browser);
        assertTrue(page.contains("alt=\"Type your name and press Greet\""), page);
        // Finds the Greet button's div id through the alt text of the image inside it.
        Matcher greet = Pattern.compile("<div id=\"(c\\d+)\" class=\"c JButton[^>]*><img [^>]*alt=\"Greet\"").matcher(page);
        Matcher field = Pattern.compile("<input type=\"text\" name=\"(c\\d+)\"").matcher(page);
        assertTrue(greet.find() && field.find(), page);

        // Clicks Greet at offset 5,5; __ClientChanges true sends the text field's new value "Ann"
        // with the same request, before the click is handled.
        page = post(browser, "__Action", "/click/" + greet.group(1) + "/5/5#0", "__ClientChanges", "true", field.group(1), "Ann");
        assertTrue(page.contains("alt=\"Hello, Ann\""), page);
    }

    @Test
    void sixthConcurrentSessionOfAnApplicationGetsTheLimitMessage() throws Exception {
        String page = "";
        // Each pass opens a new session. Sessions left by earlier tests on the same router count
        // toward the limit, so the message can come before the sixth request, and the loop stops
        // there.
        for (int i = 0; i < 6 && !page.contains("maximum allowed number of concurrent clients"); i++)
            page = get(browser());
        assertTrue(page.contains("maximum allowed number of concurrent clients"), page);
        // Five agents stay open for the application when the limit message is shown.
        assertEquals(5, router.servlet.getAppDesc("demo").getAgentsCount());
    }
}
