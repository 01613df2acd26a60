/*
 * Drives the app from its launch intent to the screen the splash opens, using AppJobsTest to open
 * activities and to wait on started intents and replies. A pending permission request is answered
 * first. The six promo slots of New_startactivity are then polled until each has a drawable, and
 * each is reported in turn.
 */
package com.gardevo.clappphonefinder.fake;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

import java.util.stream.IntStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app with Robolectric as its host, the way the README's start command runs it: not a
 * test, and the default test run leaves it out. It opens the launcher activity, grants the
 * permissions the splash asks for, opens each screen the app starts and prints what is up.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity splash = AppJobsTest.open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        System.out.println("Screen up: " + splash.getClass().getSimpleName());
        PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        if (request != null) {
            System.out.println("Permission request " + request.requestCode + ": granted");
            shadowOf(app).grantPermissions(request.requestedPermissions);
            // The queue is emptied before the result is delivered, so the intent awaited next was
            // started after the grant rather than earlier.
            shadowOf(app).clearNextStartedActivities();
            // A new int array is all zeros, and 0 is PackageManager.PERMISSION_GRANTED, so every
            // requested permission reads as granted; two permissions give {0, 0}.
            splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[request.requestedPermissions.length]);
        }
        Intent next = AppJobsTest.awaitStarted();
        New_startactivity screen = (New_startactivity) AppJobsTest.open(next);
        System.out.println("Splash finished: " + splash.isFinishing() + "; screen up: " + screen.getClass().getSimpleName());
        // The condition holds only once all six slots have a drawable, whether it came from the
        // server or is rp_logo.
        AppJobsTest.awaitReply(screen, () -> IntStream.rangeClosed(1, 6).allMatch(slot -> AppJobsTest.icon(screen, slot).getDrawable() != null));
        System.out.println("Promo list " + (screen.promoListFailed ? "failed: rp_logo in every slot" : "arrived"));
        // Indexed by slot minus one, so slot 1 reads addurl1 at index 0.
        String[] links = {screen.addurl1, screen.addurl2, screen.addurl3, screen.addurl4, screen.addurl5, screen.addurl6};
        for (int slot = 1; slot <= 6; slot++) {
            Drawable icon = AppJobsTest.icon(screen, slot).getDrawable();
            // A drawable made from the rp_logo resource is recognised by its source resource id;
            // any other drawable is reported as loaded from the server.
            System.out.println("Slot " + slot + ": link " + links[slot - 1] + ", icon " + (icon == null ? "not loaded"
                    : shadowOf(icon).getCreatedFromResId() == R.drawable.rp_logo ? "rp_logo" : "loaded from the server"));
        }
    }
}
