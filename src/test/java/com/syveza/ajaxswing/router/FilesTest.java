/*
 * Drives the example program's file chooser over HTTP, with the files coming from and going to the
 * browser's side. menu reaches a File menu item in two posted clicks. One test uploads a file as
 * multipart form data through the file input that Open... shows. The other checks that Save...
 * offers the saved file for download and refuses any other name with 403. Each test uses its own
 * client, so each has its own session on the router that RouterTest starts.
 */
package com.syveza.ajaxswing.router;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syveza.ajaxswing.core.AgentSession;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The example program's file chooser, with the files on the browser's machine.
 */
class FilesTest {

    @BeforeAll
    static void start() throws Exception {
        RouterTest.start();
    }

    @AfterAll
    static void stop() throws Exception {
        RouterTest.stop();
    }

    static String menu(HttpClient browser, String item) throws Exception {
        // Clicks File at offset 5,5 in a freshly loaded page, then clicks the item in the page
        // that click returned; the page after the item click is returned.
        String page = RouterTest.post(browser, "__Action", AgentSession.click(RouterTest.get(browser), "click", "File", 5, 5));
        return RouterTest.post(browser, "__Action", AgentSession.click(page, "click", item, 5, 5));
    }

    static HttpResponse<String> download(HttpClient browser, String name) throws Exception {
        // The client's cookie ties the download request to its session, so only that session's
        // files are offered.
        return browser.send(HttpRequest.newBuilder(URI.create(RouterTest.demo() + "?__Download=" + name)).build(), HttpResponse.BodyHandlers.ofString());
    }

    @Test
    void openUploadsTheChosenFileForTheProgramToRead() throws Exception {
        HttpClient browser = RouterTest.browser();
        // The file input's name is the component id that the upload part must carry.
        Matcher input = Pattern.compile("<input type=\"file\" name=\"(c\\d+)\"").matcher(menu(browser, "Open..."));
        assertTrue(input.find());
        // Sends the file notes.txt containing "hello" and "world" on two lines, together with
        // __ClientChanges true and a refresh action, in one multipart body with boundary "b".
        String body = "--b\r\nContent-Disposition: form-data; name=\"" + input.group(1) + "\"; filename=\"notes.txt\"\r\n\r\nhello\nworld\r\n"
                + "--b\r\nContent-Disposition: form-data; name=\"__ClientChanges\"\r\n\r\ntrue\r\n"
                + "--b\r\nContent-Disposition: form-data; name=\"__Action\"\r\n\r\nrefresh\r\n--b--\r\n";
        String page = browser.send(HttpRequest.newBuilder(RouterTest.demo()).header("Content-Type", "multipart/form-data; boundary=b")
                .POST(HttpRequest.BodyPublishers.ofString(body)).build(), HttpResponse.BodyHandlers.ofString()).body();
        // The program reads the uploaded file and shows its first line, so the label must read
        // "First line: hello".
        assertTrue(page.contains("alt=\"First line: hello\""), page);
    }

    @Test
    void saveDownloadsTheWrittenFileAndNoOther() throws Exception {
        HttpClient browser = RouterTest.browser();
        String page = menu(browser, "Save...");
        // Saving makes the page call download for greeting.txt, whose content is the label's
        // greeting text.
        assertTrue(page.contains("download(\"greeting.txt\")"), page);
        assertEquals("Type your name and press Greet", download(browser, "greeting.txt").body());
        // notes.txt was not saved by this session's program, so requesting it must fail with 403.
        assertEquals(403, download(browser, "notes.txt").statusCode());
    }
}
