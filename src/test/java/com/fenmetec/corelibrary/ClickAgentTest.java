package com.fenmetec.corelibrary;

import com.fenmetec.app.AppTestSupport;
import com.fenmetec.corelibrary.tools.analyse.ClickAgent;
import com.fenmetec.stubserver.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The statistics post: a click recorded through ClickAgent reaches the server's log/add. */
@RunWith(RobolectricTestRunner.class)
public class ClickAgentTest {

    @BeforeClass
    public static void startServer() {
        AppTestSupport.server();
    }

    @Test
    public void customClickIsPostedToLogAdd() {
        final StubServer server = AppTestSupport.server();
        final int before = server.count("log");
        ClickAgent.getInstance().setCustomClick("main_city_switch");
        AppTestSupport.waitUntil(() -> server.count("log") > before);
    }
}
