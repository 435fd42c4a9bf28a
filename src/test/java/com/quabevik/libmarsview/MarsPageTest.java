/*
 * Tests the Mars page under Robolectric: opening it from the module, the URL history kept by
 * LoadUrlUtils, closing, JavaScript calls answered through alert, and reloads driven by sticky
 * LoginEvent posts. LoadUrlUtils, MarsConfig and the default EventBus are process-wide, so setUp
 * empties the history and the sticky events, and tearDown drops the finish callback and
 * unregisters every opened page. No page content runs, so the tests stand in for the page: they
 * call the client's shouldOverrideUrlLoading for a link click, and onPageFinished or
 * onReceivedTitle for page events.
 */
package com.quabevik.libmarsview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.webkit.JsResult;
import android.widget.TextView;

import com.cynelio.marsmodule.MyAppDelegate;
import com.cynelio.marsmodule.marsModule;
import com.quabevik.libmarsview.base.BaseWebViewFragment;
import com.quabevik.libmarsview.callback.IFinishCallback;
import com.quabevik.libmarsview.event.LoginEvent;
import com.quabevik.libmarsview.utils.LoadUrlUtils;
import com.quabevik.libmarsview.utils.event.EventManger;
import com.quabevik.libmarsview.webview.MarsWebView;
import com.uzmap.pkg.uzcore.UZAppActivity;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.AppInfo;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MarsPageTest {

    private static final String FIRST = "http://localhost/first.html";
    private static final String SECOND = "http://localhost/second.html";

    /** A page whose URL carries the user, to see what handleUrl is given. */
    public static class UserPage extends MarsActivity {
        @Override
        public String handleUrl(String originUrl, String userId, String userName, String sign, String token) {
            // Only the user id is added, so the loaded URL shows which login the page was built
            // for.
            return originUrl + "?user=" + userId;
        }
    }

    /** The same for a fragment. */
    public static class UserFragment extends MarsFragment {
        @Override
        public String handleUrl(String originUrl, String userId, String userName, String sign, String token) {
            return originUrl + "?user=" + userId;
        }
    }

    private Application app;
    /** Pages left open by a test: they would take the next test's sticky login. */
    private final List<Object> subscribers = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The hook runs again for each test, so MarsConfig holds this test's application; the
        // first test checks this with assertSame.
        new MyAppDelegate().onApplicationCreate(app, new AppInfo());
        // The history singleton outlives each test and is emptied before each one.
        LoadUrlUtils.getInstance().cleanUrl();
        // A sticky login left over from an earlier test would be delivered to the next page as
        // soon as it registers.
        EventBus.getDefault().removeAllStickyEvents();
    }

    @After
    public void tearDown() {
        // The finish callback is global; left in place, it would count pages closed in later
        // tests.
        MarsConfig.getInstance().setCallBack(null);
        for (Object subscriber : subscribers) {
            EventManger.getInstance().unRegisterEvent(subscriber);
        }
    }

    private <T extends MarsActivity> ActivityController<T> open(Class<T> page, String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), page).putExtra("url", url);
        // setup takes the activity through create, start and resume, so the page has loaded its
        // url and registered for events before the caller gets it.
        ActivityController<T> controller = Robolectric.buildActivity(page, intent).setup();
        // Kept so that tearDown can unregister it from EventManger.
        subscribers.add(controller.get());
        return controller;
    }

    private static android.webkit.WebView web(MarsActivity activity) {
        MarsView marsView = activity.findViewById(R.id.mars_content);
        return (android.webkit.WebView) marsView.getMarsCore().getView();
    }

    /** The page opens a link, as a click in it would. */
    private static void follow(android.webkit.WebView web, String url) {
        // Calls the client directly, so the link takes the same path as one followed inside a
        // page, history entry included.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
    }

    @Test
    public void openMarsSdkOpensThePageOnTheUrlWithItsTitleAndStatusBarColour() throws Exception {
        assertSame(app, MarsConfig.getInstance().getApplication());
        MarsConfig.getInstance().setColor(0xFF3366CC);
        UZAppActivity engine = Robolectric.buildActivity(UZAppActivity.class).setup().get();
        // The callback is null because this test checks only the started activity, not what the
        // module reports back.
        new marsModule(new UZWebView(engine)).jsmethod_openMarsSDK(new UZModuleContext("{\"url\":\"" + FIRST + "\"}", null));

        Intent started = shadowOf(engine).getNextStartedActivity();
        assertEquals(MarsActivity.class.getName(), started.getComponent().getClassName());
        // The recorded intent is replayed, so the page receives the url extra that the module put
        // in it.
        MarsActivity page = Robolectric.buildActivity(MarsActivity.class, started).setup().get();
        subscribers.add(page);
        android.webkit.WebView web = web(page);
        assertEquals(FIRST, shadowOf(web).getLastLoadedUrl());
        // The colour set on MarsConfig before the page opened is applied to the window's status
        // bar.
        assertEquals(0xFF3366CC, page.getWindow().getStatusBarColor());

        // The chrome client passes the received title on to the title bar view.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "Loan");
        assertEquals("Loan", ((TextView) page.findViewById(R.id.tv_title_bar_title)).getText().toString());
    }

    @Test
    public void backWalksThePageHistoryThenCloses() {
        MarsActivity page = open(MarsActivity.class, FIRST).get();
        android.webkit.WebView web = web(page);
        // list carries a query, so adding sdkInfo to it changes only that parameter; spaced holds
        // an escaped space.
        String list = "http://localhost/list.html?a=1", spaced = "http://localhost/second%20page.html";
        follow(web, list);
        // The same page with sdkInfo added to its query takes the old entry's place.
        follow(web, list + "&sdkInfo=x");
        // A page with an escaped character, opened twice, is kept once.
        follow(web, spaced);
        follow(web, spaced);
        assertEquals(spaced, shadowOf(web).getLastLoadedUrl());

        // Each click pops one entry. The history is FIRST, then the sdkInfo URL (which took the
        // plain list's place), then spaced once, so the first click lands on the sdkInfo URL.
        page.findViewById(R.id.tv_title_bar_back).performClick();
        assertEquals(list + "&sdkInfo=x", shadowOf(web).getLastLoadedUrl());
        page.findViewById(R.id.tv_title_bar_back).performClick();
        assertEquals(FIRST, shadowOf(web).getLastLoadedUrl());
        // Reaching the first page does not close the activity; the back key below does that.
        assertFalse(page.isFinishing());

        // A down and an up event are both sent, as for a real key press. With nothing left to go
        // back to, the page finishes.
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(page.isFinishing());

        // removeUrl takes a page out of the history, and leaves an unknown one out.
        LoadUrlUtils history = LoadUrlUtils.getInstance();
        // The history is the shared singleton, so it can still be checked after the page has
        // finished.
        history.addUrl(spaced);
        history.removeUrl("http://localhost/none.html");
        history.removeUrl(spaced);
        assertFalse(history.canGoBack());
    }

    @Test
    public void closeFinishesThePageAndTellsTheFinishCallback() {
        final List<String> closed = new ArrayList<>();
        // Each onMasClose adds one entry, so the size of closed counts how often a close was
        // reported.
        MarsConfig.getInstance().setCallBack(new IFinishCallback() {
            @Override
            public void onMasClose() {
                closed.add("closed");
            }
        });
        ActivityController<MarsActivity> controller = open(MarsActivity.class, FIRST);
        // Following SECOND gives the history an entry to go back to, so the check that closing
        // empties it means something.
        follow(web(controller.get()), SECOND);
        controller.get().findViewById(R.id.tv_title_bar_close).performClick();
        assertTrue(controller.get().isFinishing());

        // The callback is checked only after the lifecycle has reached destroy, and it must have
        // been called exactly once.
        controller.pause().stop().destroy();
        assertEquals(1, closed.size());
        assertFalse(LoadUrlUtils.getInstance().canGoBack());
    }

    @Test
    public void callFunctionRunsTheEscapedCallAndHandsTheAlertToTheCallback() {
        MarsActivity page = open(MarsActivity.class, FIRST).get();
        android.webkit.WebView web = web(page);
        final List<String> messages = new ArrayList<>();
        // The argument holds a double quote, and the expected URL has it escaped with a backslash
        // inside the quoted argument. The call is wrapped in alert, so its return value comes back
        // as the alert message.
        page.callFunction("f", "a\"b", (webView, message) -> messages.add(message));
        assertEquals("javascript:alert(f(\"a\\\"b\"))", shadowOf(web).getLastLoadedUrl());

        // The result's completion hook does nothing; the test only needs a JsResult to pass in.
        JsResult result = new JsResult(done -> { });
        // onJsAlert returns true, which means the alert was consumed, and its message 42 goes to
        // the callback given to callFunction.
        assertTrue(shadowOf(web).getWebChromeClient().onJsAlert(web, FIRST, "42", result));
        assertEquals("42", messages.get(0));
    }

    @Test
    public void stickyLoginReloadsForTheNewUserAndClearsHistory() {
        // A login posted before the page opens reaches it once it is set up.
        new LoginEvent("u1", "Li", "s", "t").eventPostSticky();
        ActivityController<UserPage> controller = open(UserPage.class, FIRST);
        android.webkit.WebView web = web(controller.get());
        ShadowWebView shadow = shadowOf(web);
        // The login posted before opening is applied during set-up, so handleUrl builds the first
        // load with u1.
        assertEquals(FIRST + "?user=u1", shadow.getLastLoadedUrl());
        follow(web, SECOND);
        assertTrue(LoadUrlUtils.getInstance().canGoBack());

        // A login with null fields reloads the current page, SECOND, and does not rebuild FIRST.
        // The sticky event is removed once it has been used.
        new LoginEvent(null, null, null, null).eventPostSticky();
        assertEquals(SECOND, shadow.getLastLoadedUrl());
        assertNull(EventBus.getDefault().getStickyEvent(LoginEvent.class));

        // A new user rebuilds FIRST through handleUrl with u2 and marks the history to be cleared.
        new LoginEvent("u2", "Wang", "s", "t").eventPostSticky();
        assertEquals(FIRST + "?user=u2", shadow.getLastLoadedUrl());
        MarsWebView marsWebView = ((MarsView) controller.get().findViewById(R.id.mars_content)).getMarsCore();
        // The history is cleared only in onPageFinished, which the test calls itself. It clears
        // the web view's history and leaves LoadUrlUtils holding the finished URL alone, so there
        // is nothing to go back to.
        marsWebView.getWebClient().onPageFinished(marsWebView, FIRST + "?user=u2");
        assertTrue(shadow.wasClearHistoryCalled());
        assertFalse(LoadUrlUtils.getInstance().canGoBack());
        assertNull(EventBus.getDefault().getStickyEvent(LoginEvent.class));
    }

    @Test
    public void fragmentLoadsItsUrlInTheHostActivityForTheUserOfAnEarlierStickyLogin() {
        // Posted before the fragment exists, so the fragment gets it as a sticky event when it
        // registers.
        new LoginEvent("u2", "Wang", "s", "t").eventPostSticky();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        UserFragment fragment = BaseWebViewFragment.getInstance(FIRST, new UserFragment());
        // commitNow attaches the fragment synchronously, and idling the main looper then runs work
        // still queued on the main thread.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        subscribers.add(fragment);
        shadowOf(Looper.getMainLooper()).idle();

        MarsWebView marsWebView = ((MarsView) fragment.getView().findViewById(R.id.mars_content)).getMarsCore();
        android.webkit.WebView web = (android.webkit.WebView) marsWebView.getView();
        assertEquals(FIRST + "?user=u2", shadowOf(web).getLastLoadedUrl());
        // After the page finishes, the history holds only the loaded URL, so the fragment's view
        // cannot go back either.
        marsWebView.getWebClient().onPageFinished(marsWebView, FIRST + "?user=u2");
        assertFalse(marsWebView.canGoBack());
        assertNull(EventBus.getDefault().getStickyEvent(LoginEvent.class));
    }
}
