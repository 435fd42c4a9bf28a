/*
 * Drives the plug-in modules under Robolectric in the engine's place. Each jsmethod_ entry point
 * gets a JSON argument wrapped by call, and key taps are simulated by clicking keyboard views
 * looked up through UZResourcesIDFinder. The main looper is idled so that queued work runs between
 * steps. The Mars module's started intent is then replayed as an activity, which gives access to
 * the loaded URL and the title bar.
 */
package com.dorrobex.eplm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.cynelio.marsmodule.MyAppDelegate;
import com.cynelio.marsmodule.marsModule;
import com.quabevik.libmarsview.MarsView;
import com.uzmap.pkg.uzcore.UZAppActivity;
import com.uzmap.pkg.uzcore.UZResourcesIDFinder;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.AppInfo;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.yp.ypedittext.YPEditTextModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

/**
 * The start: does the engine's part and no more. It starts the app, opens the engine's activity,
 * creates the modules a page asks for and calls their methods as a page script would, printing
 * every callback and sync return. Run it with
 * mvn -B test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    /**
     * Prints the call, then wraps its JSON in a module context whose callback prints each result
     * under the method's name; the delete flag is not used.
     */
    private static UZModuleContext call(final String method, String json) throws Exception {
        System.out.println("page -> " + method + "(" + json + ")");
        return new UZModuleContext(json, (ret, delete) -> System.out.println("  callback of " + method + ": " + ret));
    }

    private static void idle() {
        // Runs main-looper tasks due in the next 300 ms of virtual time, so work that the module
        // queued runs before the next step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    @Test
    public void start() throws Exception {
        // The device's audio: every key sound decodes as an 80 ms clip.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(80, 0));
        // Runs the application start-up hook first, as the engine does before any page exists.
        new MyAppDelegate().onApplicationCreate(RuntimeEnvironment.getApplication(), new AppInfo());
        UZAppActivity engine = Robolectric.buildActivity(UZAppActivity.class).setup().get();
        // The modules are bound to this page, whose activity is engine; the keys below are found
        // in engine and the started activity is read from it.
        UZWebView page = new UZWebView(engine);

        YPEditTextModule edit = new YPEditTextModule(page);
        edit.jsmethod_setKeyboard(call("setKeyboard", "{\"keyBgColorN\":\"#ffffff\",\"searchKeyBgColorN\":\"#0b62e0\"}"));
        edit.jsmethod_addEditText(call("addEditText", "{\"id\":\"vin\",\"x\":10,\"y\":20,\"w\":300,\"h\":40,"
                + "\"hint\":\"VIN\",\"maxLength\":17,\"focus\":true,\"textChangedNotify\":true}"));
        idle();
        // The _sync methods return their result directly, and getValue reads it without a
        // callback.
        System.out.println("  isKeyboardVisible_sync: " + edit.jsmethod_isKeyboardVisible_sync(call("isKeyboardVisible_sync", "{}")).getValue());
        // Each key view's id is built from the key's label, so these five taps type the characters
        // in order.
        for (String key : new String[]{"l", "s", "v", "1", "2"}) {
            System.out.println("user taps key " + key);
            engine.findViewById(UZResourcesIDFinder.getResIdID("mo_ypedittext_id_key_" + key)).performClick();
        }
        TextView space = engine.findViewById(UZResourcesIDFinder.getResIdID("mo_ypedittext_id_key_space"));
        System.out.println("space key reads: " + space.getText());
        System.out.println("  getText_sync: " + edit.jsmethod_getText_sync(call("getText_sync", "{\"id\":\"vin\"}")).getValue());
        System.out.println("user taps key search");
        engine.findViewById(UZResourcesIDFinder.getResIdID("mo_ypedittext_id_key_search")).performClick();
        // The two texts differ: the first holds a hyphen, the second only letters and digits. The
        // getText_sync after them prints what the field ended with.
        edit.jsmethod_setText(call("setText", "{\"id\":\"vin\",\"text\":\"ab-1\"}"));
        edit.jsmethod_setText(call("setText", "{\"id\":\"vin\",\"text\":\"lsvab12\"}"));
        System.out.println("  getText_sync: " + edit.jsmethod_getText_sync(call("getText_sync", "{\"id\":\"vin\"}")).getValue());
        edit.jsmethod_hideKeyboard(call("hideKeyboard", "{}"));
        System.out.println("  isKeyboardVisible_sync: " + edit.jsmethod_isKeyboardVisible_sync(call("isKeyboardVisible_sync", "{}")).getValue());
        edit.jsmethod_removeEditText(call("removeEditText", "{\"id\":\"vin\"}"));

        marsModule mars = new marsModule(page);
        mars.jsmethod_openMarsSDK(call("openMarsSDK", "{\"url\":\"https://example.com/mars/index.html\"}"));
        // Robolectric records the started intent without launching it, so the next step has to
        // build the activity itself.
        Intent started = shadowOf(engine).getNextStartedActivity();
        System.out.println("started " + started.getComponent().getClassName() + " with url " + started.getStringExtra("url"));
        // The class comes from the intent, so the activity built is the one the module chose, and
        // it receives the same intent with its url extra.
        Activity marsPage = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName())
                .asSubclass(Activity.class), started).setup().get();
        // The Mars view's core is a MarsWebView; getView gives the platform web view, whose shadow
        // records loads and holds the chrome client.
        android.webkit.WebView web = (android.webkit.WebView) ((MarsView) marsPage.findViewById(R.id.mars_content)).getMarsCore().getView();
        System.out.println("Mars page loaded: " + shadowOf(web).getLastLoadedUrl());
        // No page renders here: the web view reports the title as a loaded page would.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "Mars");
        System.out.println("title bar: " + ((TextView) marsPage.findViewById(R.id.tv_title_bar_title)).getText());
    }
}
