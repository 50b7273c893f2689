package com.zenbevio.secure.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PluginTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = PayFlow.server();
    }

    @Test
    public void newUserGetsWalletAndNewCardScreen() {
        Plugin plugin = Robolectric.buildActivity(Plugin.class, PayFlow.pluginIntent(PayFlow.payRequest("10004", "T1001"))).setup().get();
        PayMain main = PayFlow.enter(plugin, PayMain.class);

        assertNotNull(main);
        Map<String, String> order = server.store().find("payorder", "no_order", "T1001");
        assertEquals("300.00", order.get("money_order"));
        assertNotNull(server.store().find("paywallet", "user_id", "10004"));
    }
}
