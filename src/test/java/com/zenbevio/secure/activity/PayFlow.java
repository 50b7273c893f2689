package com.zenbevio.secure.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;

import com.zenbevio.secure.common.BaseActivity;

import org.junit.Assert;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Test helper: starts the plug-in as the app does and walks its screens against the stand-in server. */
public final class PayFlow {

    private PayFlow() {
    }

    static String payRequest(String userId, String noOrder) {
        return "{\"oid_partner\":\"201400000000001\",\"user_id\":\"" + userId + "\",\"no_order\":\"" + noOrder
                + "\",\"dt_order\":\"20240101120000\",\"name_goods\":\"海景大床房\",\"info_order\":\"2晚\","
                + "\"money_order\":\"300.00\",\"flag_modify\":\"0\",\"acct_name\":\"\",\"id_no\":\"\"}";
    }

    static Intent pluginIntent(String request) {
        return new Intent(org.robolectric.RuntimeEnvironment.getApplication(), Plugin.class)
                .putExtra("CallingPid", Process.myPid())
                .putExtra(BaseActivity.KEY_PAY_REQUEST, request);
    }

    /** Runs the main looper until the condition holds (server replies come on other threads). */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                Assert.fail("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Waits until from starts an activity of type cls and starts that screen with the same intent. */
    public static <T extends Activity> T next(Activity from, Class<T> cls) {
        ShadowActivity shadow = shadowOf(from);
        idleUntil(() -> shadow.peekNextStartedActivity() != null
                && cls.getName().equals(shadow.peekNextStartedActivity().getComponent().getClassName()));
        return Robolectric.buildActivity(cls, shadow.getNextStartedActivity()).setup().get();
    }

    /** Hands child's result to parent, as the system does when child finishes. */
    static void returnTo(Activity parent, Activity child) {
        Assert.assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** Starts Plugin, lets the checking screen run and answers with the screen Plugin opens. */
    public static <T extends Activity> T enter(Plugin plugin, Class<T> cls) {
        Scanning scanning = next(plugin, Scanning.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        returnTo(plugin, scanning);
        return next(plugin, cls);
    }

    static StubServer server() throws java.io.IOException {
        StubServer s = StubServer.forTests();
        stubserver.PluginStub.setPaid(false);
        return s;
    }
}
