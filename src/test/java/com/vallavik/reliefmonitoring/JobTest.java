/*
 * Base for the screen tests. Before each test it starts a MockWebServer, points Constant.HomeUrl
 * at it, and resets the static state that would otherwise carry over between tests: PrefsManager,
 * the store's barcode list and the geocoder flag. Helpers queue replies, read back what was
 * posted, and pump the main looper until a condition holds or 10 s pass. The looper has to be
 * pumped because Volley replies are delivered on the main thread.
 */
package com.vallavik.reliefmonitoring;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.vallavik.reliefmonitoring.Activities.Store.StoreMainActivity;
import com.vallavik.reliefmonitoring.Pref.PrefsManager;
import com.vallavik.reliefmonitoring.Utils.Constant;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app's screens against a local server that answers with the replies a test queues, on a
 * screen tall enough for every row of a list to be laid out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp", shadows = JobTest.GeocoderWithAnAddress.class)
public abstract class JobTest {

    /** Robolectric's Geocoder finds no address; this one finds one for any position, unless a test sets none. */
    @Implements(Geocoder.class)
    public static class GeocoderWithAnAddress {
        /**
         * A static flag, so it must be reset in startServer to keep one test's setting out of the
         * next.
         */
        static boolean none;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            if (none) {
                return Collections.emptyList();
            }
            Address address = new Address(Locale.US);
            address.setAddressLine(0, "Mall Road, Lahore");
            address.setLocality("Lahore");
            address.setCountryName("Pakistan");
            return Collections.singletonList(address);
        }
    }

    protected MockWebServer server;

    @Before
    public void startServer() throws Exception {
        server = new MockWebServer();
        server.start();
        // The URL ends in "/", so the app's paths are appended to the server's root.
        Constant.HomeUrl = server.url("/").toString();
        PrefsManager.clear();
        // barCodeList is static and would otherwise keep items scanned in an earlier test.
        StoreMainActivity.barCodeList.clear();
        GeocoderWithAnAddress.none = false;
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    /** Signs a user of the given type in, as LoginActivity leaves PrefsManager. */
    protected static void signIn(String userType) {
        PrefsManager.write("UserName", "Asad");
        PrefsManager.write("UserId", "7");
        PrefsManager.write("UserToken", "token-7");
        PrefsManager.write("UserNumber", "03001234567");
        PrefsManager.write("UserType", userType);
    }

    /** The location permission granted, GPS on or off, and a last known position. */
    protected static void givenLocation(boolean gpsOn) {
        Application application = RuntimeEnvironment.getApplication();
        // Grants the permission directly, so the screens skip the runtime request dialog.
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) application.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, gpsOn);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(31.5);
        location.setLongitude(74.25);
        // A GPS fix is stored, so GPSTracker reads it without falling back to the network
        // provider.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /**
     * Builds the JSON body the app reads: rescode, message and, when data is not null, a data
     * field holding a string, an object or an array.
     */
    protected void reply(String rescode, String message, Object data) throws Exception {
        JSONObject body = new JSONObject().put("rescode", rescode).put("message", message);
        if (data != null) {
            body.put("data", data);
        }
        // Replies are served first in, first out, one per request, so they must be queued in the
        // order the requests are sent.
        server.enqueue(new MockResponse().setBody(body.toString()));
    }

    /** The next request's form fields, or its multipart body as text under "body". */
    protected Map<String, String> takeForm() throws Exception {
        // Returns null after 10 s with no request, which the next line turns into a failure.
        RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
        assertNotNull("no request reached the server", request);
        Map<String, String> form = new HashMap<>();
        String body = request.getBody().readUtf8();
        // getHeader returns null when the header is absent, so the token key is always present but
        // may be null.
        form.put("x-access-token", request.getHeader("x-access-token"));
        form.put("body", body);
        // String.valueOf turns a missing Content-Type into "null", so such a body is parsed as
        // form fields.
        if (!String.valueOf(request.getHeader("Content-Type")).startsWith("multipart/")) {
            for (String pair : body.split("&")) {
                // The limit of 2 keeps '=' inside a value; for example, "a=b=c" gives key a and
                // value "b=c".
                String[] keyValue = pair.split("=", 2);
                // Pieces with no '=' are skipped; an empty body splits to a single "" and adds no
                // fields.
                if (keyValue.length == 2) {
                    form.put(decode(keyValue[0]), decode(keyValue[1]));
                }
            }
        }
        return form;
    }

    private static String decode(String text) throws UnsupportedEncodingException {
        return URLDecoder.decode(text, "UTF-8");
    }

    /** Runs the main looper, a little at a time, until the condition holds (10 s at most). */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("condition not met in time", System.currentTimeMillis() < end);
            // idleFor moves the looper's clock forward 10 ms and runs what is due; the short sleep
            // gives Volley's background threads time to deliver.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(5);
        }
    }

    /** The next screen that activity starts (skipping permission requests), once it has. */
    protected static Intent waitForScreen(final Activity activity) throws Exception {
        final Intent[] started = new Intent[1];
        waitUntil(() -> {
            // Drains every started intent; intents with no component, such as permission requests,
            // are passed over.
            for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
                if (intent.getComponent() != null) {
                    started[0] = intent;
                    return true;
                }
            }
            return false;
        });
        return started[0];
    }

    protected static String screenName(Intent intent) {
        return intent.getComponent().getClassName();
    }

    protected static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    /** Opens the screen that an intent names, as the system does. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T open(Intent intent) throws Exception {
        // The class is loaded from the intent's component name, and the intent itself is given to
        // the activity as its starting intent.
        return Robolectric.buildActivity((Class<T>) Class.forName(screenName(intent)), intent).setup().get();
    }

    /** The message of the dialog shown last (error_dialog's messageTV), null for a progress dialog. */
    protected static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog shown", dialog);
        // Only error_dialog has messageTV, so other dialogs give null here.
        TextView message = dialog.findViewById(R.id.messageTV);
        return message == null ? null : message.getText().toString();
    }

    /** Takes the device's network away, or gives it back. */
    protected static void online(boolean on) {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network when on; null when off, which IsInternetAvailable reads as
        // offline.
        shadowOf(connectivity).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** Binds the view of a list's child row to another position, as scrolling reuses it; returns that view. */
    @SuppressWarnings("unchecked")
    protected static View reuse(RecyclerView rows, int child, int position) {
        View view = rows.getChildAt(child);
        // Binds the existing holder to the other position without any scrolling, as happens when a
        // view is reused.
        rows.getAdapter().bindViewHolder(rows.getChildViewHolder(view), position);
        return view;
    }

    /** Volley's network threads now alive. */
    protected static long volleyThreads() {
        // Matches Volley's dispatcher threads by their class name, counting only threads alive at
        // the moment of the call.
        return Thread.getAllStackTraces().keySet().stream()
                .filter(thread -> thread.getClass().getName().equals("com.android.volley.NetworkDispatcher")).count();
    }

    /** Types text one character at a time, as a keyboard does. */
    protected static void type(EditText field, String text) {
        for (char c : text.toCharArray()) {
            // Each append is a separate edit, so a TextWatcher fires once per character, as with a
            // keyboard.
            field.append(String.valueOf(c));
        }
    }
}
