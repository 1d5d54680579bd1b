/*
 * Robolectric tests of the launch path. The main screen starts one of two splash screens, chosen
 * by the online flag chuanshanjia. The plain splash shows a tip taken in turn from splash_tips,
 * asks only for the phone and location permissions not yet held, and closes about a second later.
 * SplashActivityCSJ hands over to the main screen exactly once. Each test writes its online values
 * to a properties file and refreshes OnlineConfig before any activity reads them, and every delay
 * is passed by advancing the main looper clock in idleFor.
 */
package com.gallarex.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.time.Duration;

import common.config.OnlineConfig;
import common.data.local.PrefsUtil;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * The phone permission is listed before location, and the request asserted near the end of the
     * file expects that same order.
     */
    private static final String PHONE = Manifest.permission.READ_PHONE_STATE;
    private static final String LOCATION = Manifest.permission.ACCESS_FINE_LOCATION;
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the flag is stored before any activity in the test reads
        // the User preferences.
        app.getSharedPreferences("User", 0).edit().putBoolean("isGuide1.0", true).commit();
    }

    private void online(String properties) throws IOException {
        // The file is rewritten in full on each call. The writer is closed by the try block before
        // the refresh, so the whole text is on disk when OnlineConfig reads it.
        try (FileWriter writer = new FileWriter(new File(app.getFilesDir(), "online_config.properties"))) {
            writer.write(properties);
        }
        OnlineConfig.getInstance(app).refresh(app);
    }

    /** Launches the main screen and returns the splash it starts. */
    private Intent splashFromMain(Class<?> expected) {
        // Only create() runs, so any activity started by the main screen is started from its
        // onCreate; the assertion fails if it chose the other splash class.
        HeartRateActivity main = Robolectric.buildActivity(HeartRateActivity.class).create().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    private static void idleFor(long ms) {
        // Runs every main-thread task that falls due within ms of fake time, in the order due,
        // including delayed posts made while it runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private SplashActivity launchSplash() {
        // setup() runs create, start, postCreate, resume and visible, so the tip and any
        // permission request are already in place when this returns.
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    private static String tip(Activity splash) {
        return ((TextView) splash.findViewById(R.id.splash_tip)).getText().toString();
    }

    @Test
    public void mainScreenStartsSplashWhichShowsTipAndFinishesWithoutAd() throws IOException {
        online("chuanshanjia=false\nsplash_tips=A;B;C\n");
        Intent intent = splashFromMain(SplashActivity.class);
        // Both permissions are granted before the splash is built, which is why no request is
        // expected two lines below.
        shadowOf(app).grantPermissions(PHONE, LOCATION);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        // With no saved tip index, the first of the three tips is shown.
        assertEquals("A", tip(splash));
        assertNull(shadowOf(splash).getLastRequestedPermission());
        // 1100 ms is past the one-second minimum that the permission test below pins between 500
        // and 1100 ms.
        idleFor(1100);
        assertTrue(splash.isFinishing());
        // splashShowing is static, so it outlives the activity and is checked after the finish.
        assertFalse(SplashActivity.splashShowing);
    }

    @Test
    public void mainScreenStartsCsjSplashWhichGoesToMainOnceEvenAfterTheThreeSecondTimeout() throws IOException {
        online("chuanshanjia=true\n");
        Intent intent = splashFromMain(SplashActivityCSJ.class);
        SplashActivityCSJ splash = Robolectric.buildActivity(SplashActivityCSJ.class, intent).setup().get();
        // A zero-length idle runs only the tasks already due; after that the CSJ splash has
        // started the main screen and is finishing.
        idleFor(0);
        Intent toMain = shadowOf(splash).getNextStartedActivity();
        assertEquals(HeartRateActivity.class.getName(), toMain.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // Waiting past the 3 s timeout must not start the main screen a second time.
        idleFor(3500);
        assertNull(shadowOf(splash).getNextStartedActivity());

        // The 3 s timeout comes before the SDK's answer: still one start of the main screen.
        splash = Robolectric.buildActivity(SplashActivityCSJ.class, intent).create().get();
        // The activity is only created, and message 1 is dispatched straight to timeoutHandler as
        // if the timeout had fired before any answer from the SDK.
        splash.timeoutHandler.dispatchMessage(splash.timeoutHandler.obtainMessage(1));
        idleFor(0);
        assertEquals(HeartRateActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(splash).getNextStartedActivity());
        // A load that brings no ad leaves too.
        splash = Robolectric.buildActivity(SplashActivityCSJ.class, intent).create().get();
        // A load callback with a null ad must also finish the splash and go to the main screen.
        new SplashAdLoadListener(splash).onSplashAdLoad(null);
        assertTrue(splash.isFinishing());
        assertEquals(HeartRateActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tipsRotateOnEachLaunchAndFallBackWithoutOnlineValue() throws IOException {
        shadowOf(app).grantPermissions(PHONE, LOCATION);
        // No online file has been written yet, so the built-in tip is used, and it must not be
        // empty.
        String fallback = tip(launchSplash());
        assertFalse(fallback.isEmpty());
        online("splash_tips=A;B;C\n");
        // With index 5 and three tips, the shown tip is 5 mod 3 = 2, which is C; later launches
        // show 6 mod 3 = 0 (A) and then 7 mod 3 = 1 (B).
        PrefsUtil.putInt(app, "splash_tips_idx", 5);
        assertEquals("C", tip(launchSplash()));
        assertEquals("A", tip(launchSplash()));
        assertEquals("B", tip(launchSplash()));
    }

    @Test
    public void asksOnlyForMissingPermissionsDenialOpensAppSettingsGrantLoadsAdForAtLeastOneSecond() {
        // Phone is held and location is not, so only location should appear in the request.
        shadowOf(app).grantPermissions(PHONE);
        shadowOf(app).denyPermissions(LOCATION);
        SplashActivity splash = launchSplash();
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertEquals(1024, request.requestCode);
        assertArrayEquals(new String[] {LOCATION}, request.requestedPermissions);

        // A denial under request code 1024 opens this app's details page in the system settings
        // and finishes the splash.
        splash.onRequestPermissionsResult(1024, new String[] {LOCATION}, new int[] {PackageManager.PERMISSION_DENIED});
        Intent settings = shadowOf(splash).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        assertTrue(splash.isFinishing());

        // With both permissions missing, the request lists both in the order given by the
        // constants.
        shadowOf(app).denyPermissions(PHONE);
        splash = launchSplash();
        assertArrayEquals(new String[] {PHONE, LOCATION}, shadowOf(splash).getLastRequestedPermission().requestedPermissions);
        // A full back press while the request is pending is ignored, so the splash stays open.
        splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(splash.isFinishing());
        splash.onRequestPermissionsResult(1024, new String[] {PHONE, LOCATION},
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // After the grant the splash stays at least one second: still open at 500 ms, finished by
        // 1100 ms.
        idleFor(500);
        assertFalse(splash.isFinishing());
        idleFor(600);
        assertTrue(splash.isFinishing());
        // The next screen after a grant is never the settings page.
        assertFalse(Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(shadowOf(splash).getNextStartedActivity().getAction()));
    }
}
