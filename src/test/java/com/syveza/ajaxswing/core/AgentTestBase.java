package com.syveza.ajaxswing.core;

import org.junit.jupiter.api.AfterAll;

/**
 * Tests that run agents in their JVM.
 */
public abstract class AgentTestBase {

    /** The exit trap would stop the test JVM's own exit. */
    @AfterAll
    static void letTheJvmExit() {
        AjaxSwingSecurityManager.setCheckExit(false);
    }

    /** The test applications of src/test/home/conf instead of the project's conf/. */
    public static void useTestHome() {
        // A relative path, resolved against the test JVM's working directory.
        System.setProperty("ajaxswing.home", "src/test/home");
        System.setProperty("com.syveza.home", "src/test/home");
    }
}
