/*
 * Checks that the help page opens from PayMain, the new-card screen shown to user 10004, loads
 * /secure/index.html from the test server, and is finished by its back button.
 */
package com.zenbevio.secure.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.zenbevio.secure.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PayIntroTest {

    @Test
    public void helpOpensFromNewCardScreenAndBackCloses() throws Exception {
        StubServer server = PayFlow.server();
        Plugin plugin = Robolectric.buildActivity(Plugin.class, PayFlow.pluginIntent(PayFlow.payRequest("10004", "T9001"))).setup().get();
        PayMain main = PayFlow.enter(plugin, PayMain.class);
        main.findViewById(R.id.ll_stand_intro_btn).performClick();
        PayIntro intro = PayFlow.next(main, PayIntro.class);

        WebView web = (WebView) intro.findViewById(R.id.webview);
        assertTrue(shadowOf(web).getLastLoadedUrl().equals(server.url() + "/secure/index.html"));
        intro.findViewById(R.id.ll_stand_back_btn).performClick();
        assertTrue(intro.isFinishing());
    }
}
