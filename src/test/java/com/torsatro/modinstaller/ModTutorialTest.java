/*
 * Starts ModTutorial through an explicit intent and checks that its WebView loads TUTORIAL_URL
 * with JavaScript on. It also checks that a link click is kept inside the same view.
 */
package com.torsatro.modinstaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 7: the tutorial page, started by an intent as the game does. */
@RunWith(RobolectricTestRunner.class)
public class ModTutorialTest {

    @Test
    public void showsTheTutorialAndKeepsLinksInside() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ModTutorial.class);
        ModTutorial tutorial = Robolectric.buildActivity(ModTutorial.class, intent).setup().get();
        WebView web = tutorial.findViewById(R.id.web_view);
        assertEquals(ModTutorial.TUTORIAL_URL, shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());

        // A true result means the app handled the URL itself. The last loaded URL then matching
        // the link shows it was loaded in place rather than handed to another app.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://docs.tutorial.example/next"));
        assertEquals("https://docs.tutorial.example/next", shadowOf(web).getLastLoadedUrl());
    }
}
