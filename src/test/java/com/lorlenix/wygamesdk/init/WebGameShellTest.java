package com.lorlenix.wygamesdk.init;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.lorlenix.wygamesdk.config.AppConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class WebGameShellTest extends StubServerTest {

    /** Starts the program at InitActivity and opens the WebGameActivity it starts. */
    WebGameActivity startGame() throws Exception {
        final InitActivity init = Robolectric.buildActivity(InitActivity.class).setup().get();
        waitFor(() -> shadowOf(init).peekNextStartedActivity() != null);
        Intent next = shadowOf(init).getNextStartedActivity();
        assertEquals(WebGameActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(WebGameActivity.class, next).setup().get();
    }

    String lastUrl() {
        return shadowOf(WebGameActivity.webView).getLastLoadedUrl();
    }

    @Test
    public void startOpensTheGameUrl() throws Exception {
        startGame();
        assertEquals(AppConfig.defaultWebGameUrl, lastUrl());
    }
}
