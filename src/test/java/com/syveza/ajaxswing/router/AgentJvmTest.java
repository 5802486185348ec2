/*
 * Runs the shared router with the demo application set to run its agents outside the router's JVM.
 * It checks that a page and a click work through such an agent, and that the agent's JVM exits
 * once its single session ends. It also checks that a bin/ process writing more output than a pipe
 * buffer holds still runs to its end. The properties are set after the server starts but before
 * any request, because they are read when the first request creates the application's AppDesc.
 */
package com.syveza.ajaxswing.router;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syveza.ajaxswing.core.AjaxSwingPropertiesManager;
import com.syveza.ajaxswing.core.AjaxSwingProperties;
import com.syveza.ajaxswing.core.AjaxSwingRegistryManager;
import com.syveza.ajaxswing.core.JVMProcess;
import com.syveza.ajaxswing.servlet.AppDesc;
import com.syveza.core.Utilities;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The demo application with router.inProcess=false: its agents run in JVMs of bin/clientAgent.sh;
 * and a process of bin/ that the registry manager starts.
 */
class AgentJvmTest {

    @BeforeAll
    static void start() throws Exception {
        RouterTest.start();
        // read when the application's first request creates its AppDesc, and by each agent's start and end
        AjaxSwingProperties demo = AjaxSwingPropertiesManager.getInstance().getAppProperties("demo");
        demo.setProperty("router.inProcess", "false");
        // With a limit of one client, the agent JVM retires as soon as its one session ends.
        demo.setProperty("router.retireJVMAfterClients", "1");
    }

    @AfterAll
    static void stop() throws Exception {
        RouterTest.stop();
    }

    @Test
    void pageAndClickWorkInAnAgentJvmThatRetiresWhenTheSessionEnds() throws Exception {
        new RouterTest().pageShowsTheProgramAndAClickWithTypedTextChangesTheLabel();
        // The agent JVM is found as the child process whose command line names JVMProcess; get()
        // fails the test if there is none.
        ProcessHandle jvm = ProcessHandle.current().children()
                .filter(p -> p.info().commandLine().orElse("").contains(JVMProcess.class.getName())).findFirst().get();
        AppDesc demo = RouterTest.router.servlet.getAppDesc("demo");
        // An agent in another JVM reaches the AppDesc as a dynamic proxy, not as an in-process
        // agent object.
        assertTrue(Proxy.isProxyClass(demo.getAgents().next().getClass()));

        // Ends the only session directly, then waits up to 30 seconds for the JVM to exit; get
        // throws TimeoutException if it does not.
        demo.sessionExpired(demo.agents.keySet().iterator().next());
        jvm.onExit().get(30, TimeUnit.SECONDS);
    }

    @Test
    void aProcessStartedFromBinThatWritesMoreThanAPipeHoldsRunsToItsEnd(@TempDir Path home) throws Exception {
        Path script = home.resolve("bin/talk.sh");
        Path marker = home.resolve("done");
        Files.createDirectories(script.getParent());
        // printf with a width of 70000 writes 70000 spaces, more than a typical pipe buffer holds,
        // and the marker is touched only after that write completes.
        Files.writeString(script, "#!/bin/sh\nprintf '%70000s'\ntouch '" + marker + "'\n");
        script.toFile().setExecutable(true);
        String root = Utilities.getRootDir();
        // execProcess finds the process under the root directory's bin, so the root points at the
        // temporary home for that call and is restored in finally for the tests that follow.
        Utilities.setRootDir(home.toString());
        try {
            AjaxSwingRegistryManager.execProcess("talk", null);
        } finally {
            Utilities.setRootDir(root);
        }
        // Polls up to 100 times at 100 ms, about 10 seconds, since the process runs on its own
        // after execProcess returns.
        for (int i = 0; i < 100 && !Files.exists(marker); i++) Thread.sleep(100);
        assertTrue(Files.exists(marker));
    }
}
