/*
 * Drives the app under Robolectric from its launcher entry point. launch resolves the launcher
 * intent to its activity class and builds it through setup. The two consent tests press a dialog
 * button, idle the main looper so the click's posted work runs, then launch a second time to see
 * whether the choice was kept. The third test switches crash collection and messaging auto-init
 * off first, so finding them on after setup can only come from the game's activity.
 */
package com.torsatro.coresdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 1 to 3: the launcher's consent dialog, the game's activity and its vendors. */
@RunWith(RobolectricTestRunner.class)
public class AppFlowTest {

    /** Starts the activity that the launcher intent names, as the launcher does. */
    static Activity launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The launcher intent's component names the first activity. asSubclass throws
        // ClassCastException if that class is not an Activity, so a wrong manifest entry fails
        // here instead of building the wrong type.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup moves the activity through create, start and resume, so any dialog shown during
        // those steps is already up when launch returns.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void agreeingEntersTheGameAndIsRemembered() throws Exception {
        Activity privacy = launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // A non-cancelable dialog cannot be dismissed with back or an outside tap, so the user has
        // to pick one of the two buttons.
        assertFalse(shadowOf(dialog).isCancelable());
        TextView message = dialog.findViewById(android.R.id.message);
        // Collects every link span across the whole message. links[0] throws
        // ArrayIndexOutOfBoundsException if the message carries no link at all.
        URLSpan[] links = ((Spanned) message.getText()).getSpans(0, message.length(), URLSpan.class);
        assertEquals("https://privacy-site.example/policy.html", links[0].getURL());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Without idling, the started activity and the finishing flag could still be pending in
        // the main looper's queue when the asserts run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(CoreSDKActivity.class.getName(),
                shadowOf(privacy).getNextStartedActivity().getComponent().getClassName());
        assertTrue(privacy.isFinishing());

        // Clears the record of the last dialog, so a null result after the next launch really
        // means that launch showed none.
        ShadowDialog.reset();
        Activity again = launch();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(CoreSDKActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void disagreeingFinishesAndAsksAgainNextTime() throws Exception {
        Activity privacy = launch();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(privacy.isFinishing());
        // A null next activity shows that declining starts nothing and only finishes.
        assertNull(shadowOf(privacy).getNextStartedActivity());

        ShadowDialog.reset();
        launch();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void gameActivityTurnsOnCrashReportsAndMessaging() {
        // Both switches start off, so the assertions below only pass if creating the game's
        // activity turns them back on.
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(false);
        FirebaseMessaging.getInstance().setAutoInitEnabled(false);
        Robolectric.buildActivity(CoreSDKActivity.class).setup();
        assertTrue(FirebaseCrashlytics.getInstance().isCrashlyticsCollectionEnabled());
        assertTrue(FirebaseMessaging.getInstance().isAutoInitEnabled());
    }
}
