/*
 * Starts the app from its launcher intent under AppRunner and checks the first screens:
 * MainActivity below with IntroActivity on top, the web view on the web_host page, and the app
 * suffix of the user agent. Printing the stack, the URL and the agent lets a plain test run show
 * what came up.
 */
package com.altevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.altevik.core.util.FBUtil;
import com.altevik.view.IntroActivity;
import com.altevik.view.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The launcher start, as Android does it: FBApplication, then MainActivity with IntroActivity
 * over it, the app-API replacement answering. Also the README's start command: it prints what
 * came up.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherStartTest {

    private final AppRunner runner = new AppRunner();

    @After
    public void tearDown() {
        runner.close();
    }

    @Test
    public void launcherStartShowsMainWithIntroOverIt() throws Exception {
        // Version 1.0.3 matches the current one, so no update dialog interrupts the start.
        runner.startServer("1.0.3", "N").launch(null);
        MainActivity main = runner.find(MainActivity.class);

        System.out.println("Resumed: " + runner.stack.stream().map(c -> c.get().getClass().getSimpleName()).toList());
        String url = shadowOf(main.getWebView()).getLastLoadedUrl();
        String agent = main.getWebView().getSettings().getUserAgentString();
        System.out.println("Web view URL: " + url);
        System.out.println("User agent: " + agent);

        assertTrue(runner.top() instanceof IntroActivity);
        assertEquals(main.getString(R.string.web_host), url);
        // The agent ends with the user_agent_app name, the device UUID and the version 1.0.3, each
        // preceded by a double slash.
        assertTrue(agent.endsWith("//" + main.getString(R.string.user_agent_app) + "//" + FBUtil.getDeviceUUID() + "//1.0.3"));
    }
}
