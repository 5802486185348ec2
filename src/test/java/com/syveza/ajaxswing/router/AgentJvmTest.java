package com.syveza.ajaxswing.router;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syveza.ajaxswing.core.AjaxSwingPropertiesManager;
import com.syveza.ajaxswing.core.AjaxSwingProperties;
import com.syveza.ajaxswing.core.JVMProcess;
import com.syveza.ajaxswing.servlet.AppDesc;

import java.lang.reflect.Proxy;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The demo application with router.inProcess=false: its agents run in JVMs of bin/clientAgent.sh. */
class AgentJvmTest {

    @BeforeAll
    static void start() throws Exception {
        RouterTest.start();
        // read when the application's first request creates its AppDesc, and by each agent's start and end
        AjaxSwingProperties demo = AjaxSwingPropertiesManager.getInstance().getAppProperties("demo");
        demo.setProperty("router.inProcess", "false");
        demo.setProperty("router.retireJVMAfterClients", "1");
    }

    @AfterAll
    static void stop() throws Exception {
        RouterTest.stop();
    }

    @Test
    void pageAndClickWorkInAnAgentJvmThatRetiresWhenTheSessionEnds() throws Exception {
        new RouterTest().pageShowsTheProgramAndAClickWithTypedTextChangesTheLabel();
        ProcessHandle jvm = ProcessHandle.current().children()
                .filter(p -> p.info().commandLine().orElse("").contains(JVMProcess.class.getName())).findFirst().get();
        AppDesc demo = RouterTest.router.servlet.getAppDesc("demo");
        assertTrue(Proxy.isProxyClass(demo.getAgents().next().getClass()));

        demo.sessionExpired(demo.agents.keySet().iterator().next());
        jvm.onExit().get(30, TimeUnit.SECONDS);
    }
}
