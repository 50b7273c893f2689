/*
 * Covers Plugin's entry checks. A new user gets a wallet and the order stored before PayMain
 * opens. A request whose CallingPid is not this process is refused before any request is sent. An
 * unknown merchant id ends with the failure result. setUp gets the server from PayFlow.server,
 * which also resets the paid flag.
 */
package com.zenbevio.secure.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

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
        // The stored order keeps money_order as sent in the request, "300.00".
        assertEquals("300.00", order.get("money_order"));
        assertNotNull(server.store().find("paywallet", "user_id", "10004"));
    }

    @Test
    public void otherCallerIsRefused() {
        int before = server.store().rows("payrequest").size();
        Plugin plugin = Robolectric.buildActivity(Plugin.class,
                PayFlow.pluginIntent(PayFlow.payRequest("10004", "T1002")).putExtra("CallingPid", -1)).setup().get();

        assertTrue(plugin.isFinishing());
        assertEquals("非法调用，支付已终止", ShadowToast.getTextOfLatestToast());
        // The payrequest row count is unchanged, so the refusal comes before any request reaches
        // the server.
        assertEquals(before, server.store().rows("payrequest").size());
    }

    @Test
    public void unknownMerchantEndsWithFailureHandedBack() {
        Plugin plugin = Robolectric.buildActivity(Plugin.class,
                PayFlow.pluginIntent(PayFlow.payRequest("10004", "T1003").replace("201400000000001", "1"))).setup().get();
        Scanning scanning = PayFlow.next(plugin, Scanning.class);
        // These are the steps of PayFlow.enter without its final wait for a screen, because here
        // Plugin finishes instead of opening one. The 3-second idle lets the Scanning screen
        // finish.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        PayFlow.returnTo(plugin, scanning);
        PayFlow.idleUntil(plugin::isFinishing);

        assertEquals(16909584, shadowOf(plugin).getResultCode());
        assertFalse(shadowOf(plugin).getResultIntent().getBooleanExtra("PAY_RESULT", true));
    }
}
