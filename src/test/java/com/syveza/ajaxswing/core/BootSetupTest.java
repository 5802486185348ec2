/*
 * Checks that the JVM options place patched classes in JDK modules and the engine on the boot
 * class path.
 */
package com.syveza.ajaxswing.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

/**
 * The test JVM starts with conf/jvm.options, as the server does.
 */
class BootSetupTest {

    @Test
    void patchedJdkClassesAndEngineClassesComeFromTheBootSetup() throws Exception {
        assertEquals("java.desktop", Class.forName("java.awt.AWTHelper").getModule().getName());
        assertEquals("java.base", Class.forName("java.lang.LangHelper").getModule().getName());
        Class<?> agent = Class.forName("com.syveza.ajaxswing.core.ClientAgent");
        // A null class loader means the bootstrap loader.
        assertNull(agent.getClassLoader());
        assertEquals("com.syveza.ajaxswing.gui.AjaxSwingToolkit15", System.getProperty("awt.toolkit"));
    }
}
