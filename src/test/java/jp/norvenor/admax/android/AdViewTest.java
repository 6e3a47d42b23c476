/*
 * Runs AdView end to end against a local AdServer, whose domain is passed through the
 * admax.sdk.test.domain property. A recording listener checks the order of events, the query each
 * request sends, retries after errors and while offline, click handling, pausing while hidden,
 * closing on detach, and location and advertising-id tracking. Requests and beacons run off the
 * main thread and report back through the main looper. For that reason await sleeps and idles the
 * looper in a loop until the expected events arrive.
 */
package jp.norvenor.admax.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import adserver.AdServer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdViewTest {
    private AdServer server;
    private Activity activity;
    /**
     * JUnit makes a new test instance for each test, so the recorded names start empty every time.
     */
    private final Events events = new Events();

    /** Records the listener's calls by name, and the last failure. */
    static class Events implements AdListener {
        final List<String> names = new ArrayList<>();
        /**
         * Each onAdFailedRequest overwrites this, so only the latest failure is kept.
         */
        Exception failure;

        public void willStartAdRequest() { names.add("willStartAdRequest"); }
        public void onReceivedAd() { names.add("onReceivedAd"); }
        public void onShowDummyAd() { names.add("onShowDummyAd"); }
        public void onAdFailedRequest(Exception e) { names.add("onAdFailedRequest"); failure = e; }
        public void onClosedAd() { names.add("onClosedAd"); }

        /**
         * Counts every call with this name, so awaiting a count of n includes calls made earlier
         * in the same test.
         */
        int count(String name) {
            int count = 0;
            for (String each : names) if (each.equals(name)) count++;
            return count;
        }
    }

    @Before
    public void setUp() throws Exception {
        // LocationTracker is one per process: start each test with a new one.
        Field instance = LocationTracker.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // code-1 is the code the server answers with an ad; code-unknown gets a 404 in
        // failuresReachTheListener.
        server = AdServer.start(1, "code-1");
        System.setProperty("admax.sdk.test.domain", server.domain());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Detaching stops the test's ad views, so none of them asks the next test's server.
        activity.setContentView(new FrameLayout(activity));
        server.stop();
        System.clearProperty("admax.sdk.test.domain");
    }

    private AdView attach(AdView adView) {
        FrameLayout root = new FrameLayout(activity);
        // The ad view is 50 dp tall, which is why the first request sends height 50.
        root.addView(adView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, AdUtils.dpToPx(activity, 50)));
        activity.setContentView(root);
        // The listener is set after attaching, yet willStartAdRequest is still recorded first, so
        // the request starts later, when the looper runs.
        adView.setAdListener(events);
        return adView;
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            // Sleeping lets background HTTP work progress, and idling runs the callbacks it posted
            // to the main thread.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void awaitEvents(String name, int count) throws InterruptedException {
        await(() -> events.count(name) >= count);
    }

    private AdWebView webView(AdView adView) {
        // The ad's web view is found by tag 1 inside the AdView's first child.
        return (AdWebView) ((ViewGroup) adView.getChildAt(0)).findViewWithTag(1);
    }

    private Map<String, String> lastRequest() {
        // The server records each request's query parameters in arrival order, so the last entry
        // is the newest request.
        return server.requests().get(server.requests().size() - 1);
    }

    @Test
    public void showsTheAdAndRefreshesIt() throws Exception {
        AdView adView = attach(new AdView(activity, "code-1", false, true));
        awaitEvents("onReceivedAd", 1);
        // The dummy ad is shown before the real ad is received.
        assertEquals("[willStartAdRequest, onShowDummyAd, onReceivedAd]", events.names.toString());
        // The width sent is the content width in dp, truncated the way LayoutListener divides
        // pixels by density. For example, 720 pixels at density 2.0 give 360.
        int widthDp = (int) (activity.findViewById(android.R.id.content).getWidth()
                / activity.getResources().getDisplayMetrics().density);
        assertEquals(String.valueOf(widthDp), lastRequest().get("width"));
        assertEquals("50", lastRequest().get("height"));
        assertTrue(shadowOf(webView(adView)).getLastLoadDataWithBaseURL().data.contains("ad code-1"));

        // A second ad arrives with no further action. Its refresh request is the server's second
        // and carries times=1, while a request with no times set sends none.
        awaitEvents("onReceivedAd", 2);
        assertEquals(2, server.requests().size());
        assertEquals("1", lastRequest().get("times"));
    }

    @Test
    public void inflatedFromXmlAttributes() throws Exception {
        attach((AdView) LayoutInflater.from(activity).inflate(jp.garrevo.fuwapukacalc.R.layout.admax_banner, null));
        awaitEvents("onReceivedAd", 1);
        // The XML attributes give a view that shows no dummy ad and sends no tracking parameter.
        assertFalse(events.names.contains("onShowDummyAd"));
        assertFalse(lastRequest().containsKey("tracking"));
    }

    @Test
    public void failuresReachTheListener() throws Exception {
        // A null ad code fails inside the constructor, before any attach or request.
        new AdView(activity, null, true, false, events);
        assertEquals("Don't set adCode..", events.failure.getMessage());

        attach(new AdView(activity, "code-unknown", false, false));
        // The count of 2 includes the null-code failure above, so this waits for the first 404
        // reply, whose message carries the status.
        awaitEvents("onAdFailedRequest", 2);
        assertTrue(events.failure.getMessage().contains("code : 404"));
        // An error reply is asked again after the retry delay.
        awaitEvents("onAdFailedRequest", 3);
        // The third failure is the retried request: two requests in all, both for code-unknown,
        // since the null-code view never sent one.
        assertEquals(2, server.requests().size());

        // Port 1 on localhost refuses the connection, so the failure is an IOException.
        System.setProperty("admax.sdk.test.domain", "localhost:1");
        attach(new AdView(activity, "code-1", false, false));
        awaitEvents("onAdFailedRequest", 4);
        assertTrue(events.failure instanceof java.io.IOException);
        // So is an unreachable server, which shows the ad once it answers.
        System.setProperty("admax.sdk.test.domain", server.domain());
        awaitEvents("onReceivedAd", 1);
    }

    @Test
    public void offlineRequestIsRetriedOnceTheNetworkIsBack() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network the view fails at once with the offline message.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        attach(new AdView(activity, "code-1", false, false));
        awaitEvents("onAdFailedRequest", 1);
        assertEquals("Do not network connecting...", events.failure.getMessage());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        awaitEvents("onReceivedAd", 1);
        // Only one request reached the server, the one made after the network came back.
        assertEquals(1, server.requests().size());
    }

    @Test
    public void followedLinkSendsTheClickBeaconAndOpensTheBrowser() throws Exception {
        AdView adView = attach(new AdView(activity, "code-1", false, false));
        awaitEvents("onReceivedAd", 1);
        AdWebView webView = webView(adView);
        String link = "https://" + server.domain() + "/landing/code-1";
        // Calls the web view's client directly; true means the link is not loaded inside the web
        // view.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link));

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(link, intent.getDataString());
        // The click beacon goes out on a background task, so the test waits until the server
        // counts it.
        await(() -> server.clicks() == 1);
    }

    @Test
    public void hidingStopsRequestsShowingResumesAndDetachingCloses() throws Exception {
        AdView adView = attach(new AdView(activity, "code-1", false, false));
        awaitEvents("onReceivedAd", 1);
        adView.dispatchWindowVisibilityChanged(View.GONE);
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        // After hiding, 1.5 s pass and the looper runs, yet the server has still seen only one
        // request.
        assertEquals(1, server.requests().size());

        adView.dispatchWindowVisibilityChanged(View.VISIBLE);
        awaitEvents("onReceivedAd", 2);

        ((ViewGroup) adView.getParent()).removeView(adView);
        // Removing the view from its parent empties it and reports onClosedAd once.
        assertEquals(0, adView.getChildCount());
        assertEquals(1, events.count("onClosedAd"));
    }

    @Test
    public void trackingSendsLocationAndGoesOnWithoutAdvertisingId() throws Exception {
        attach(new AdView(activity, "code-1"));
        awaitEvents("onReceivedAd", 1);
        // The two-argument constructor sends tracking=1.
        assertEquals("1", lastRequest().get("tracking"));
        // No Google Play services here: the lookup fails and the request goes without aid.
        assertFalse(lastRequest().containsKey("aid"));
        // The failed lookup is logged at error level under the library's tag.
        assertTrue(ShadowLog.getLogsForTag("jp.norvenor.admax.android").stream().anyMatch(log -> log.type == android.util.Log.ERROR));

        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(35.5);
        location.setLongitude(139.25);
        location.setTime(1234L);
        // The simulated fix reaches the next request as lat, lng and geotime, taken from its
        // latitude, longitude and time.
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        awaitEvents("onReceivedAd", 2);
        assertEquals("35.5", lastRequest().get("lat"));
        assertEquals("139.25", lastRequest().get("lng"));
        assertEquals("1234", lastRequest().get("geotime"));
    }

    @Test
    public void manifestMetaDataTurnsLocationAndAdvertisingIdOff() throws Exception {
        Bundle metaData = new Bundle();
        // These meta-data keys turn off location and the advertising-id lookup, while tracking is
        // still sent as 1.
        metaData.putBoolean("jp.norvenor.admax.android.use-location", false);
        metaData.putBoolean("jp.norvenor.admax.android.use-advertising-id", false);
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData = metaData;
        attach(new AdView(activity, "code-1"));
        awaitEvents("onReceivedAd", 1);
        assertEquals("1", lastRequest().get("tracking"));
        assertFalse(lastRequest().containsKey("location"));
        // No lookup ran, so none failed.
        assertFalse(ShadowLog.getLogsForTag("jp.norvenor.admax.android").stream().anyMatch(log -> log.type == android.util.Log.ERROR));
    }

    @Test
    public void requestParametersFollowTrackingAndTestMode() {
        AdRequest request = new AdRequest("code-1", "ja_JP", true, true, "jp.example", "Example");
        request.setWidth(320);
        request.setHeight(50);
        request.setAdvertisingId("id-1");
        Uri uri = Uri.parse(request.buildRequestUrl());
        // The URL path is /as/ followed by the ad code.
        assertEquals("https://" + server.domain() + "/as/code-1", uri.buildUpon().clearQuery().toString());
        assertEquals("1", uri.getQueryParameter("test"));
        assertEquals("id-1", uri.getQueryParameter("aid"));
        // With no location, lat is present but empty, and times is absent until setTimes is
        // called.
        assertEquals("", uri.getQueryParameter("lat"));
        assertNull(uri.getQueryParameter("times"));

        request.setAdIdEnabled(false);
        request.setTimes(3);
        uri = Uri.parse(request.buildRequestUrl());
        // Turning the advertising id off drops aid even though one is set, and times 3 now
        // appears.
        assertNull(uri.getQueryParameter("aid"));
        assertEquals("3", uri.getQueryParameter("times"));

        request.setTracking(false);
        request.setTestMode(false);
        uri = Uri.parse(request.buildRequestUrl());
        // Without tracking, neither tracking nor location is sent, and test is sent only in test
        // mode.
        assertNull(uri.getQueryParameter("tracking"));
        assertNull(uri.getQueryParameter("location"));
        assertNull(uri.getQueryParameter("test"));

        // The controller's setters change the request it owns, so the request's URL follows them.
        AdViewController controller = new AdViewController(new AdView(activity, "code-1"), activity, false, "code-1", true, false);
        controller.setTestMode(true);
        controller.setTracking(false);
        uri = Uri.parse(controller.request.buildRequestUrl());
        assertEquals("1", uri.getQueryParameter("test"));
        assertNull(uri.getQueryParameter("tracking"));
    }

    @Test
    public void badRequestBodyIsReadAsAnErrorResponse() throws Exception {
        List<String> bodies = new ArrayList<>();
        new HttpGetTask("agent", new ResponseCallback() {
            public void onRequestStarted() { }
            public void onRequestError(Exception e) { }
            public void onResponse(String data) { bodies.add(data); }
            public void onCancelled() { }
        }).execute(new AdRequest("code-1", "ja_JP", false, false, "jp.example", "Example").buildRequestUrl());
        await(() -> !bodies.isEmpty());
        AdResponse response = new AdResponse(bodies.get(0));
        // A 400 reply that has a body still reaches onResponse, and AdResponse reads that body as
        // an error whose describe gives the status and message.
        assertTrue(response.isError());
        assertTrue(response.describe().startsWith("code : 400 / message = "));

        // A bad request without a body is an error.
        HttpServer empty = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Length -1 sends the 400 status with no body.
        empty.createContext("/", exchange -> { exchange.sendResponseHeaders(400, -1); exchange.close(); });
        empty.start();
        List<Exception> errors = new ArrayList<>();
        new HttpGetTask("agent", new ResponseCallback() {
            public void onRequestStarted() { }
            public void onRequestError(Exception e) { errors.add(e); }
            public void onResponse(String data) { }
            public void onCancelled() { }
        }).execute("http://localhost:" + empty.getAddress().getPort() + "/");
        await(() -> !errors.isEmpty());
        empty.stop(0);
        // Without a body, the status goes to onRequestError instead, with this message.
        assertEquals("connection response code = 400", errors.get(0).getMessage());
    }
}
