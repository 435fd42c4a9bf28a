package com.quabevik.libmarsview.intercept;

import static android.Manifest.permission.*;
import static com.quabevik.libmarsview.utils.PermissionRequestCode.*;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.database.*;
import android.hardware.*;
import android.location.*;
import android.net.Uri;
import android.os.*;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.util.Base64;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.quabevik.libmarsview.*;
import com.quabevik.libmarsview.callback.IAuthCallback;
import com.quabevik.libmarsview.network.NetworkImpl;
import com.quabevik.libmarsview.utils.*;
import com.quabevik.libmarsview.utils.plugin.MxAuthCallBack;
import com.sun.net.httpserver.HttpServer;

import org.json.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.net.*;

import okhttp3.OkHttpClient;

/** The Mars page's requests, opened by the page as mars://quabevikRouter?name=NAME&... */
@RunWith(RobolectricTestRunner.class)
public class MarsRequestsTest {
    /**
     * REQ is the router prefix; each test appends a request name and then any &key=value
     * parameters.
     */
    static final String GPS = LocationManager.GPS_PROVIDER, REQ = "mars://quabevikRouter?name=";
    static final int GRANTED = android.content.pm.PackageManager.PERMISSION_GRANTED;
    /**
     * One gyroscope instance is kept, so events built in turn match the sensor that tests register
     * through sensors().
     */
    static final Sensor GYRO = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
    /**
     * A single contact row under the phone table; Contacts answers it with one row, as the result
     * of a picked contact.
     */
    static final Uri PICKED = Uri.withAppendedPath(Phone.CONTENT_URI, "7");
    final Application app = RuntimeEnvironment.getApplication();
    ActivityController<MarsActivity> ctl;
    MarsActivity act;
    WebView sys;
    ShadowWebView sw;

    /** The device's contacts: two phones, and the picked one. */
    public static class Contacts extends ContentProvider {
        /**
         * The cursor takes the caller's projection and fills only DISPLAY_NAME and NUMBER. PICKED
         * gives Cy/789, the phone table gives Ann/123 then Bob/456 in that order, and any other
         * URI gives an empty cursor.
         */
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(p);
            String[][] rows = u.equals(PICKED) ? new String[][]{{"Cy", "789"}}
                    : u.equals(Phone.CONTENT_URI) ? new String[][]{{"Ann", "123"}, {"Bob", "456"}} : new String[0][];
            for (String[] r : rows) {
                c.newRow().add(Phone.DISPLAY_NAME, r[0]).add(Phone.NUMBER, r[1]);
            }
            return c;
        }

        /**
         * onCreate returns true so the provider is attached; the tests here only query it.
         */
        public boolean onCreate() { return true; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void reset() {
        MarsConfig c = MarsConfig.getInstance();
        // The singleton keeps user info and the auth callback across tests, so both are cleared
        // first.
        c.setUserInfo(null, null, null, null);
        c.setCallBack(null);
        LoadUrlUtils.getInstance().cleanUrl();
        // Registering under ContactsContract.AUTHORITY makes the library's contact queries land on
        // Contacts.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
    }

    @After
    public void close() {
        // ctl is null when no page was opened, or when closingAsksNothing has already destroyed
        // it.
        if (ctl != null) ctl.destroy();
    }

    void open() {
        // initMarsView runs before the activity is built, since the activity is set up right after
        // it.
        MarsConfig.initMarsView(app, "");
        ctl = Robolectric.buildActivity(MarsActivity.class,
                new Intent(app, MarsActivity.class).putExtra("url", "http://localhost/index.html")).setup();
        view();
    }

    void view() {
        act = ctl.get();
        // This is re-read after ctl.recreate(), which makes a new activity and a new WebView.
        sys = (WebView) ((MarsView) act.findViewById(R.id.mars_content)).getMarsCore().getView();
        sw = shadowOf(sys);
    }

    void req(String url) {
        // Called directly, as the WebView would on a navigation; the idle then runs whatever the
        // handler posted.
        sw.getWebViewClient().shouldOverrideUrlLoading(sys, url);
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    String js() {
        // Idling first lets posted evaluateJavascript calls land before the last script is read.
        idle();
        return sw.getLastEvaluatedJavascript();
    }

    /** The decoded data of the last JS call, which must call fn. */
    String answer(String fn) throws Exception {
        // The script must look like javascript:fn("payload"...). The payload runs from after head
        // up to the next quote, is URL-decoded, then decoded as URL_SAFE Base64 into UTF-8. For
        // example, fn nativeGetLocation yields the location JSON.
        String js = js(), head = "javascript:" + fn + "(\"";
        assertTrue(js, js != null && js.startsWith(head));
        String arg = URLDecoder.decode(js.substring(head.length(), js.indexOf('"', head.length())), "UTF-8");
        return new String(Base64.decode(arg, Base64.URL_SAFE), UTF_8);
    }

    /** The contact picker opened since the last look. */
    ShadowActivity.IntentForResult pick() {
        // Drains the queue of activities started for a result and skips everything that is not
        // ACTION_PICK. Each call consumes what it reads, so a later pick() only sees pickers
        // opened after it.
        for (ShadowActivity.IntentForResult r; (r = shadowOf(act).getNextStartedActivityForResult()) != null; ) {
            if (Intent.ACTION_PICK.equals(r.intent.getAction())) return r;
        }
        return null;
    }

    /** The user grants the permission the page asked for last. */
    void grant(int code, String perm) {
        ShadowActivity.PermissionsRequest r = shadowOf(act).getLastRequestedPermission();
        // Checking the code and the single permission first makes a test fail if the page asked in
        // another order or combination.
        assertEquals(code, r.requestCode);
        assertArrayEquals(new String[]{perm}, r.requestedPermissions);
        // The shadow grant comes before the callback, so any permission check made inside the
        // handler already sees it.
        shadowOf(app).grantPermissions(perm);
        act.onRequestPermissionsResult(code, r.requestedPermissions, new int[]{GRANTED});
        idle();
    }

    void locate(double lat, double lng) {
        // Both location permissions are granted, and GPS gets an enabled provider and a last known
        // fix with exactly these coordinates.
        shadowOf(app).grantPermissions(ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION);
        ShadowLocationManager lm = shadowOf(app.getSystemService(LocationManager.class));
        Location l = new Location(GPS);
        l.setLatitude(lat);
        l.setLongitude(lng);
        lm.setProviderEnabled(GPS, true);
        lm.setLastKnownLocation(GPS, l);
    }

    ShadowSensorManager sensors() {
        return shadowOf(app.getSystemService(SensorManager.class));
    }

    void turn(float... xyz) {
        // The event goes to every listener registered for GYRO, with xyz as its values.
        sensors().sendSensorEventToListeners(SensorEventBuilder.newBuilder(GYRO, xyz).build());
    }

    @Test
    public void getLocation() throws Exception {
        locate(31.25, 121.5);
        open();
        req(REQ + "GET_LOCATION");
        JSONObject o = new JSONObject(answer("nativeGetLocation"));
        assertEquals(31.25, o.getDouble("latitude"), 0);
        assertEquals(121.5, o.getDouble("longitude"), 0);
    }

    /** After a grant, a long location reaches the page on one line. */
    @Test
    public void locationAfterGrant() throws Exception {
        locate(31.123456789, 121.123456789);
        open();
        LocationIntercept intercept = new LocationIntercept();
        intercept.handleProtocol(((MarsView) act.findViewById(R.id.mars_content)).getMarsCore(), REQ + "GET_LOCATION");
        // The intercept is driven directly, with no activity callback, and its answer arrives
        // through loadUrl rather than evaluateJavascript.
        intercept.onUIRequestPermissionsGrantedResult(REQUEST_CODE_FINE_LOCATION);
        String js = sw.getLastLoadedUrl(), head = "javascript:nativeGetLocation(\"";
        // Long coordinates make the JSON long enough that any line-wrapped Base64 would put a
        // newline inside the loaded script.
        assertTrue(js, js.startsWith(head) && js.endsWith("\")") && js.indexOf('\n') < 0);
        // This strips the head and the closing quote and parenthesis; unlike answer, no
        // URL-decoding is applied here.
        String arg = js.substring(head.length(), js.length() - 2);
        assertEquals(31.123456789, new JSONObject(new String(Base64.decode(arg, Base64.URL_SAFE), UTF_8)).getDouble("latitude"), 0);
    }

    @Test
    public void getEnvironmentParam() throws Exception {
        sensors().addSensor(GYRO);
        // Level 150 at scale 200 is 75 percent, which the answer reports as batteryLevel 75
        // together with isCharging true.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 150)
                .putExtra(BatteryManager.EXTRA_SCALE, 200).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        open();
        turn(9, 9, 9);
        locate(10.5, 20.25);
        // a page URL takes a new gyroscope reading and location, and loads
        req("http://localhost/next.html");
        assertEquals("http://localhost/next.html", sw.getLastLoadedUrl());
        // This second reading replaces 9,9,9, so the answer reflects the newest event the listener
        // received.
        turn(0.5f, -1.25f, 2);
        req(REQ + "GET_ENVIRONMENT_PARAM");
        // The key order and number forms must match exactly; the integer reading 2 is printed
        // without a decimal part.
        assertEquals("{\"gyroscopeX\":0.5,\"gyroscopeY\":-1.25,\"gyroscopeZ\":2,\"batteryLevel\":75,\"isCharging\":true,"
                + "\"location\":{\"longitude\":20.25,\"latitude\":10.5}}", answer("nativeGetEnvironmentParam"));
    }

    @Test
    public void getAddressBook() throws Exception {
        open();
        req(REQ + "GET_ADDRESS_BOOK");
        grant(REQUEST_CODE_CONTACT_PHONE, READ_PHONE_STATE);
        // After the phone-state grant alone nothing is evaluated; the page is answered only after
        // both grants.
        assertNull(js());
        grant(REQUEST_CODE_CONTACT_CONTACT, READ_CONTACTS);
        // The rows come from Contacts in its order, one name/phone object per row.
        assertEquals("[{\"name\":\"Ann\",\"phone\":\"123\"},{\"name\":\"Bob\",\"phone\":\"456\"}]", answer("nativeAddressBook"));
    }

    @Test
    public void getEmergencyContact() throws Exception {
        open();
        req(REQ + "GET_EMERGENCY_CONTACT");
        grant(REQUEST_CODE_EMERGENT_PHONE, READ_PHONE_STATE);
        // The picker opens only once the second, contacts permission is granted.
        assertNull(pick());
        grant(REQUEST_CODE_EMERGENT_CONTACT, READ_CONTACTS);
        ShadowActivity.IntentForResult pick = pick();
        assertEquals(Phone.CONTENT_URI, pick.intent.getData());
        // Returning PICKED makes the library query that row, so the answer is Cy/789.
        shadowOf(act).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(PICKED));
        assertEquals("{\"name\":\"Cy\",\"phone\":\"789\"}", answer("nativeGetEmergencyContact"));
    }

    @Test
    public void login() {
        open();
        req(REQ + "LOGIN&userId=u1&userName=Ann&sign=s1&token=t1");
        MarsConfig c = MarsConfig.getInstance();
        // The four query parameters are stored on MarsConfig under the matching fields.
        assertEquals("u1 Ann s1 t1", c.getUserId() + " " + c.getUserName() + " " + c.getSign() + " " + c.getToken());
        // LOGIN loads no page, so the last loaded URL stays the start page.
        assertEquals("http://localhost/index.html", sw.getLastLoadedUrl());
    }

    @Test
    public void jump() {
        open();
        req("http://localhost/detail.html?id=1");
        req("http://localhost/other.html");
        // The target is Uri-encoded so its own query stays one parameter. The back steps below
        // show the history no longer holds detail.html?id=1.
        req(REQ + "JUMP&url=" + Uri.encode("http://localhost/detail.html?id=2"));
        assertEquals("http://localhost/detail.html?id=2", sw.getLastLoadedUrl());
        // back walks other.html, then index.html: detail.html?id=1 was dropped
        act.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertEquals("http://localhost/other.html", sw.getLastLoadedUrl());
        act.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertEquals("http://localhost/index.html", sw.getLastLoadedUrl());
    }

    @Test
    public void hostRequest() throws Exception {
        // Port 0 takes a free loopback port, and /api answers with exactly the 8 bytes of
        // {"ok":1}.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api", x -> {
            x.sendResponseHeaders(200, 8);
            x.getResponseBody().write("{\"ok\":1}".getBytes(UTF_8));
            x.close();
        });
        server.start();
        Thread[] caller = new Thread[1];
        // The static client is swapped for one whose interceptor records the calling thread;
        // finally restores it.
        OkHttpClient old = NetworkImpl.mOkHttpClient;
        NetworkImpl.mOkHttpClient = new OkHttpClient.Builder().addInterceptor(ch -> {
            caller[0] = Thread.currentThread();
            return ch.proceed(ch.request());
        }).build();
        try {
            open();
            // callback=onApi makes the answer a call whose script starts with javascript:(onApi,
            // as awaitAnswer expects.
            String url = REQ + "HOST_REQUEST&callback=onApi&url=" + Uri.encode("http://127.0.0.1:" + server.getAddress().getPort() + "/api");
            req(url);
            assertEquals("{\"ok\":1}", awaitAnswer());
            // The HTTP call ran off the main looper's thread.
            assertNotSame(Looper.getMainLooper().getThread(), caller[0]);
            // a failed request hands the callback an empty body
            server.stop(0);
            // Replacing the last evaluated script keeps awaitAnswer from matching the earlier
            // answer.
            sys.evaluateJavascript("none", null);
            req(url);
            assertEquals("", awaitAnswer());
        } finally {
            server.stop(0);
            NetworkImpl.mOkHttpClient = old;
        }
    }

    String awaitAnswer() throws Exception {
        // Polls for up to 10 seconds, 20 ms apart, idling on each pass; on timeout answer's
        // assertion reports the last script.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            if (String.valueOf(js()).startsWith("javascript:(onApi")) break;
        }
        return answer("(onApi");
    }

    @Test
    public void alipayAuth() {
        // The array lets the lambda hand out the auth callback that the library passes in.
        MxAuthCallBack[] cb = new MxAuthCallBack[1];
        MarsConfig.getInstance().setCallBack((IAuthCallback) (a, info, c) -> {
            assertSame(act, a);
            assertEquals("ai", info);
            cb[0] = c;
        });
        open();
        req(REQ + "ALIPAY_AUTH&authInfo=ai");
        // Success and error each evaluate their own no-argument page function.
        cb[0].authSuccess("code", "url");
        assertEquals("javascript:nativeAlipayAuthSuccess()", js());
        cb[0].authError("4000", "failed");
        assertEquals("javascript:nativeAlipayAuthFail()", js());
        MarsConfig.getInstance().setCallBack(null);
        sys.evaluateJavascript("none", null);
        // With no callback set on MarsConfig, the request answers the fail function at once.
        req(REQ + "ALIPAY_AUTH&authInfo=ai");
        assertEquals("javascript:nativeAlipayAuthFail()", js());
    }

    /** Each granted code reaches the component that asked with it, and no other. */
    @Test
    public void permissionCodesRouting() {
        open();
        req(REQ + "GET_ADDRESS_BOOK");
        req(REQ + "GET_EMERGENCY_CONTACT");
        shadowOf(app).grantPermissions(READ_PHONE_STATE, READ_CONTACTS);
        // A code maps to a target as (code - 48048) / 2. 48048 and 48049 give 0, the picker; 48050
        // and 48051 give 1, the address book; 48052 and 48053 give 2, location. Higher codes reach
        // none of them.
        for (int code = 48048; code <= 48057; code++) {
            // Latitude is set to the code itself, so a location answer can be tied to the code
            // that produced it.
            locate(code, 0);
            // Resetting the last script makes the startsWith check see only what this code
            // produced.
            sys.evaluateJavascript("none", null);
            act.onRequestPermissionsResult(code, new String[]{READ_PHONE_STATE}, new int[]{GRANTED});
            int to = (code - 48048) / 2;
            assertEquals(code + " picker", to == 0, pick() != null);
            assertEquals(code + " contacts", to == 1, js().startsWith("javascript:nativeAddressBook"));
            Location l = LocationUtil.getLocation();
            assertEquals(code + " location", to == 2, l != null && l.getLatitude() == code);
        }
    }

    /** Only the request named by the name parameter is taken; a page whose query holds name=... loads. */
    @Test
    public void requestNameMatchedExactly() {
        open();
        req(REQ + "LOGIN&userId=u1&userName=Ann&sign=s1&token=t1");
        // A JUMP whose target query holds name=LOGIN loads that page and does not re-run LOGIN, so
        // userId stays u1.
        req(REQ + "JUMP&url=" + Uri.encode("http://localhost/shop.html?name=LOGIN"));
        assertEquals("http://localhost/shop.html?name=LOGIN", sw.getLastLoadedUrl());
        assertEquals("u1", MarsConfig.getInstance().getUserId());
        // A plain page URL with name=JUMPING is loaded as a page, not taken as the JUMP request.
        req("http://localhost/game.html?name=JUMPING");
        assertEquals("http://localhost/game.html?name=JUMPING", sw.getLastLoadedUrl());
    }

    /** A pick of another code, a cancel, or one reaching a page rebuilt meanwhile answers nothing. */
    @Test
    public void pickerResultsOutsideTheRequest() {
        shadowOf(app).grantPermissions(READ_PHONE_STATE, READ_CONTACTS);
        open();
        req(REQ + "GET_EMERGENCY_CONTACT");
        int code = pick().requestCode;
        Intent picked = new Intent().setData(PICKED);
        // Code 1 is not the picker's code, so this OK result is ignored.
        shadowOf(act).callOnActivityResult(1, Activity.RESULT_OK, picked);
        // The picker's own code, but a cancel, also answers nothing.
        shadowOf(act).callOnActivityResult(code, Activity.RESULT_CANCELED, picked);
        assertNull(js());
        ctl.recreate(); // turned while the picker is open
        view();
        // The rebuilt activity gets the result for the old request, and it still answers nothing.
        shadowOf(act).callOnActivityResult(code, Activity.RESULT_OK, picked);
        assertNull(js());
    }

    /** Closing the page neither asks for a permission nor leaves the gyroscope listening. */
    @Test
    public void closingAsksNothing() {
        sensors().addSensor(GYRO);
        open();
        turn(1, 2, 3);
        // The last permission request is recorded before closing; assertSame then proves no new
        // request object appeared.
        ShadowActivity.PermissionsRequest asked = shadowOf(act).getLastRequestedPermission();
        ctl.pause().stop().destroy();
        ctl = null;
        assertSame(asked, shadowOf(act).getLastRequestedPermission());
        // After destroy, no gyroscope listener remains registered for the activity.
        assertFalse(sensors().hasListener(act));
    }
}
