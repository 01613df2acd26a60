/*
 * Runs the app's screens under Robolectric and checks the splash, start screen, promo list, menu
 * and buttons through what they start, show and store. serve starts a local HttpServer at the
 * host, port and path of baseUrl, so the start screen's promo POST reaches it, and stopServer
 * shuts it down after each test. Helpers open the activity an intent names, poll for the next
 * started intent and idle the main looper until a promo reply or failure is seen. The fields
 * method and bodyLength record the last promo request so tests can check how it was sent.
 */
package com.gardevo.clappphonefinder.fake;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.android.gms.ads.AdView;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {
    /**
     * The six permissions the splash must request with code 100, in this order. Tests that skip
     * the dialog grant them up front.
     */
    static final String[] PERMISSIONS = {"android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.ACCESS_WIFI_STATE", "android.permission.INTERNET",
            "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.ACCESS_NETWORK_STATE",
            "android.permission.CAMERA"};
    final Application app = RuntimeEnvironment.getApplication();
    HttpServer server;
    String method;
    /**
     * Stays -1 until a promo request arrives, then holds the number of body bytes the handler
     * read.
     */
    int bodyLength = -1;

    /** Creates and shows the activity that an intent names, as the system would. */
    static Activity open(Intent intent) throws ClassNotFoundException {
        // The intent must name a component whose class is an Activity; otherwise asSubclass throws
        // ClassCastException.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup drives create, start, postCreate, resume and visible, so the returned activity is
        // fully shown.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The next activity that the app starts, waiting up to five seconds for the splash's thread. */
    static Intent awaitStarted() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // 100 polls with a 50 ms sleep give the five-second limit; null after that means nothing
        // was started.
        for (int i = 0; i < 100; i++) {
            Intent next = shadowOf(app).getNextStartedActivity();
            Thread.sleep(50); // also gives the thread time for its finish() after startActivity
            if (next != null) {
                return next;
            }
        }
        return null;
    }

    /** Runs the main thread until the promo reply has been handled, and while ready is false. */
    static void awaitReply(New_startactivity screen, java.util.function.BooleanSupplier ready) throws InterruptedException {
        // && binds tighter than ||, so the loop runs while !ready, or while no Share Ads listing
        // log exists and promoListFailed is false, for at most 100 rounds.
        for (int i = 0; i < 100 && (!ready.getAsBoolean()
                || ShadowLog.getLogsForTag("Share Ads listing").isEmpty() && !screen.promoListFailed); i++) {
            Thread.sleep(50);
            // The sleep lets Volley's network thread work, and idling the paused main looper then
            // runs what it posted, such as the response listeners.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(250));
        }
    }

    /** Answers the promo list POST at baseUrl with status and reply; icon.png is the app's rp_logo. */
    void serve(int status, String reply) throws Exception {
        stopServer();
        URI base = URI.create(app.getString(R.string.baseUrl));
        // The path is relative, so the tests must run with the module directory as the working
        // directory.
        byte[] icon = Files.readAllBytes(Paths.get("src/main/res/drawable/rp_logo.png"));
        // baseUrl must name an explicit port, because getPort returns -1 otherwise and
        // InetSocketAddress rejects it. Backlog 0 means the system default.
        server = HttpServer.create(new InetSocketAddress(base.getHost(), base.getPort()), 0);
        // Records the request method and body size, then answers with the given status and the
        // UTF-8 bytes of reply.
        server.createContext(base.getPath(), exchange -> {
            method = exchange.getRequestMethod();
            bodyLength = exchange.getRequestBody().readAllBytes().length;
            byte[] body = reply.getBytes("UTF-8");
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        // promos points every icon URL here, so Picasso loads real image bytes.
        server.createContext("/icon.png", exchange -> {
            exchange.sendResponseHeaders(200, icon.length);
            exchange.getResponseBody().write(icon);
            exchange.close();
        });
        server.start();
    }

    /**
     * Also called at the start of serve, so each test ends up with at most one running server.
     */
    @After
    public void stopServer() {
        if (server != null) {
            // A delay of 0 stops at once, without waiting for open exchanges.
            server.stop(0);
            server = null;
        }
    }

    /**
     * resolve("/icon.png") replaces the path of baseUrl. promos(2) gives
     * [{"link":"details?id=app1","icon":<base>/icon.png},{"link":"details?id=app2",…}].
     */
    String promos(int count) {
        URI icon = URI.create(app.getString(R.string.baseUrl)).resolve("/icon.png");
        StringBuilder json = new StringBuilder("[");
        for (int i = 1; i <= count; i++) {
            json.append(i > 1 ? "," : "").append("{\"link\":\"details?id=app").append(i)
                    .append("\",\"icon\":\"").append(icon).append("\"}");
        }
        return json.append("]").toString();
    }

    New_startactivity startScreen() throws Exception {
        return (New_startactivity) open(new Intent(app, New_startactivity.class));
    }

    static ImageView icon(Activity screen, int slot) {
        // Slots 1 to 6 map to icon11 to icon16; slot 0 or 7 throws ArrayIndexOutOfBoundsException.
        return (ImageView) screen.findViewById(new int[]{R.id.icon11, R.id.icon12, R.id.icon13,
                R.id.icon14, R.id.icon15, R.id.icon16}[slot - 1]);
    }

    /** Clicks a view and returns the intent it started. */
    Intent click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        // Null when the click started nothing, as with share_btn1.
        return shadowOf(app).getNextStartedActivity();
    }

    /** Makes market:// unhandled while scheme-less store links still open. */
    void noMarketApp() {
        ComponentName web = new ComponentName(app, "Web");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(web);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(web, filter);
        // With this on, startActivity throws ActivityNotFoundException for unmatched intents,
        // which sends clicks into their catch branches.
        shadowOf(app).checkActivities(true);
    }

    @Test
    public void launcherOpensStartScreenAfterSplashWhenPermissionsGranted() throws Exception {
        shadowOf(app).grantPermissions(PERMISSIONS);
        Activity splash = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        assertTrue(splash instanceof Splash_activity);
        assertNull(shadowOf(splash).getLastRequestedPermission());
        assertNull(shadowOf(app).getNextStartedActivity());
        Intent next = awaitStarted();
        assertEquals(New_startactivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashTurnedOpensStartScreenOnceAndSplashLeftOpensNothing() throws Exception {
        shadowOf(app).grantPermissions(PERMISSIONS);
        Robolectric.buildActivity(Splash_activity.class).setup().recreate();
        assertNotNull(awaitStarted());
        ActivityController<Splash_activity> left = Robolectric.buildActivity(Splash_activity.class).setup();
        left.get().onBackPressed();
        left.pause().stop().destroy();
        Thread.sleep(2800);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void splashAsksForAllSixPermissionsAndGoesOnWhenGranted() throws Exception {
        Activity splash = open(new Intent(app, Splash_activity.class));
        PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertEquals(100, request.requestCode);
        assertArrayEquals(PERMISSIONS, request.requestedPermissions);
        shadowOf(app).clearNextStartedActivities();

        // new int[6] is six zeros, and zero equals PERMISSION_GRANTED.
        splash.onRequestPermissionsResult(100, PERMISSIONS, new int[6]);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(New_startactivity.class.getName(), awaitStarted().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void deniedPermissionToastsAndGoesOnWhileAnotherRequestCodeDoesNothing() throws Exception {
        Activity splash = open(new Intent(app, Splash_activity.class));
        shadowOf(app).clearNextStartedActivities();
        int[] denied = {PackageManager.PERMISSION_DENIED};
        // Request code 7 is not 100, so no toast may appear.
        splash.onRequestPermissionsResult(7, PERMISSIONS, denied);
        assertNull(ShadowToast.getTextOfLatestToast());

        splash.onRequestPermissionsResult(100, PERMISSIONS, denied);
        assertEquals("No Permission", ShadowToast.getTextOfLatestToast());
        assertEquals(New_startactivity.class.getName(), awaitStarted().getComponent().getClassName());
        // The extra wait shows the denied path starts the screen only once.
        Thread.sleep(300);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void startScreenLoadsBannerKeepsItInStepAndTurnsTheIcons() throws Exception {
        ActivityController<New_startactivity> controller =
                Robolectric.buildActivity(New_startactivity.class).setup();
        AdView ad = (AdView) controller.get().findViewById(R.id.adView1);
        RotateAnimation turn = (RotateAnimation) icon(controller.get(), 1).getAnimation();
        assertNotNull(turn);
        for (int slot = 2; slot <= 6; slot++) {
            assertSame(turn, icon(controller.get(), slot).getAnimation());
        }
        assertNotNull(ad.request);
        assertFalse(ad.paused);
        controller.pause();
        assertTrue(ad.paused);
        controller.resume();
        assertFalse(ad.paused);
        controller.pause().stop().destroy();
        assertTrue(ad.destroyed);
    }

    @Test
    public void promoListFillsTheSixSlotsInOrderAndLoadsTheirIcons() throws Exception {
        serve(200, promos(6));
        New_startactivity screen = startScreen();
        // Waits for the last slot's drawable, because Picasso fills the icons asynchronously.
        awaitReply(screen, () -> icon(screen, 6).getDrawable() != null);
        assertEquals("POST", method);
        // An empty body confirms that getParams returning null sends no form data.
        assertEquals(0, bodyLength);
        for (int slot = 1; slot <= 6; slot++) {
            assertNotNull(icon(screen, slot).getDrawable());
            assertEquals("market://details?id=app" + slot, click(screen, icon(screen, slot).getId()).getDataString());
        }
        assertFalse(screen.promoListFailed);
    }

    @Test
    public void emptyShortAndMalformedRepliesKeepWhatWasFilledBeforeTheFault() throws Exception {
        // Each row holds a reply, the expected addurl1 and the expected addurl2: an empty array,
        // two elements, two plus a non-object 7, and non-JSON text. All come with status 200, so
        // none counts as a failed request.
        String[][] cases = {{"[]", null, null}, {promos(2), "details?id=app1", "details?id=app2"},
                {promos(2).replace("]", ",7]"), "details?id=app1", "details?id=app2"}, {"<html>", null, null}};
        for (String[] reply : cases) {
            ShadowLog.reset();
            serve(200, reply[0]);
            New_startactivity screen = startScreen();
            // ready is always true, so the loop waits only for the log line.
            awaitReply(screen, () -> true);
            assertEquals(reply[0], reply[1], screen.addurl1);
            assertEquals(reply[0], reply[2], screen.addurl2);
            assertNull(reply[0], screen.addurl3);
            assertFalse(screen.promoListFailed);
        }
    }

    @Test
    public void failedPromoRequestShowsRpLogoInEverySlot() throws Exception {
        // Status 500 makes Volley call the error listener.
        serve(500, "down");
        New_startactivity screen = startScreen();
        awaitReply(screen, () -> true);
        assertTrue(screen.promoListFailed);
        for (int slot = 1; slot <= 6; slot++) {
            // getCreatedFromResId names the resource the drawable was loaded from.
            assertEquals(R.drawable.rp_logo, shadowOf(icon(screen, slot).getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void promoIconOpensItsLinkOrTheFallbackListingAndThePlainLinkWithoutAStore() throws Exception {
        serve(200, promos(2));
        New_startactivity screen = startScreen();
        awaitReply(screen, () -> true);
        assertEquals("market://details?id=app2", click(screen, R.id.icon12).getDataString());
        // A two-element reply leaves addurl3 null, so slot 3 opens the strUriApp01 fallback.
        assertEquals("market://dev?id=DEVELOPER_ID", click(screen, R.id.icon13).getDataString());
        noMarketApp();
        assertEquals("details?id=app2", click(screen, R.id.icon12).getDataString());
        assertEquals("dev?id=DEVELOPER_ID", click(screen, R.id.icon13).getDataString());
    }

    @Test
    public void startButtonOpensMainActivityScreenAndFinishes() throws Exception {
        New_startactivity screen = startScreen();
        // The started intent is opened so the check runs on a real MainActivity.
        Activity main = open(click(screen, R.id.start_btn1));
        assertTrue(main instanceof MainActivity);
        assertFalse(main.isFinishing());
        assertTrue(screen.isFinishing());
    }

    /** Clicks the menu button, then the popup's item at position, and returns the intent it started. */
    Intent menu(Activity screen, int position) {
        screen.findViewById(R.id.menu_btn1).performClick();
        // The popup's items live in a ListView inside the latest PopupWindow, and idling lays out
        // its children before the item click.
        ListView items = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        shadowOf(getMainLooper()).idle();
        items.performItemClick(items.getChildAt(position), position, position);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void menuOpensDeveloperPageAndThisAppsListing() throws Exception {
        New_startactivity screen = startScreen();
        assertEquals("https://play.google.com/store/apps/dev?id=DEVELOPER_ID", menu(screen, 0).getDataString());
        assertEquals("market://details?id=com.gardevo.clappphonefinder.fake", menu(screen, 1).getDataString());
        noMarketApp();
        assertEquals("details?id=com.gardevo.clappphonefinder.fake", menu(screen, 1).getDataString());
    }

    @Test
    public void closeButtonFinishesTheStartScreen() throws Exception {
        New_startactivity screen = startScreen();
        // Null because the close button starts nothing.
        assertNull(click(screen, R.id.share_btn1));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void backRestartsTheTaskWithTheStartScreenAsRoot() throws Exception {
        New_startactivity screen = startScreen();
        screen.onBackPressed();
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(New_startactivity.class.getName(), restart.getComponent().getClassName());
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // Masking checks that both flags are set while ignoring any others.
        assertEquals(flags, restart.getFlags() & flags);
    }
}
