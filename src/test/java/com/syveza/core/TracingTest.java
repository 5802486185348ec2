/*
 * Writes a TraceMgr.properties into a temporary home with level 3, console output off and a log
 * directory under that home, and points the home system property at it. It then traces one message
 * at level 3 and one at level 4 while System.out is captured. Only the level-3 message may reach
 * logs/default.log, and nothing may reach the console.
 */
package com.syveza.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TracingTest {

    @Test
    void levelConsoleAndLogDirectoryAreObeyed(@TempDir Path home) throws Exception {
        Files.createDirectories(home.resolve("conf"));
        Files.writeString(home.resolve("conf/TraceMgr.properties"), "com.syveza.core.TraceMgr.level=3\n"
                + "com.syveza.core.TraceMgr.console=false\ncom.syveza.core.TraceMgr.logdir=${com.syveza.home}/logs\n");
        Files.createDirectories(home.resolve("logs"));
        System.setProperty("com.syveza.home", home.toString());
        Utilities.setRootDir(null);
        PrintStream out = System.out;
        ByteArrayOutputStream console = new ByteArrayOutputStream();
        // System.out is swapped for a buffer so that any console output from tracing can be
        // checked, and restored in finally.
        System.setOut(new PrintStream(console));
        try {
            TraceMgr.trace("shown", 3);
            // Level 4 is above the configured level 3, so this message must not be logged.
            TraceMgr.trace("hidden", 4);
        } finally {
            System.setOut(out);
        }
        String log = Files.readString(home.resolve("logs/default.log"));
        assertTrue(log.contains("shown"));
        assertFalse(log.contains("hidden"));
        // With console=false, an empty buffer shows that neither message was printed.
        assertEquals("", console.toString());
    }
}
