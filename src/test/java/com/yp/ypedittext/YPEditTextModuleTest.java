/*
 * Drives YPEditTextModule under Robolectric at xhdpi through its jsmethod_ entry points, as a page
 * would. ctx wraps JSON options and records each callback's JSON in events, while a
 * ShadowMediaPlayer provider records each key tone played in sounds. The module adds its fields
 * and one keyboard view to the activity window. Tests focus fields, click keys that are found by
 * reflection on R.id, and then read the text, keyboard visibility, colours and sizes back. setUp
 * builds a fresh activity and module, and voiceKeyTogglesSilenceAndTheNextKeyboardKeepsIt calls it
 * again to check that a setting survives in SharedPreferences.
 */
package com.yp.ypedittext;

import static com.dorrobex.eplm.R.raw.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrobex.eplm.R;
import com.uzmap.pkg.uzcore.UZAppActivity;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The module as a page drives it, at density 2 (xhdpi). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class YPEditTextModuleTest {
    /**
     * Used to read a key's text colour in the pressed state.
     */
    private static final int PRESSED = android.R.attr.state_pressed;
    private UZAppActivity act;
    private YPEditTextModule mod;
    private final List<String> events = new ArrayList<>();
    private final List<DataSource> sounds = new ArrayList<>();

    @Before
    public void setUp() {
        // Every data source the player loads is recorded in order, so sounds lists the key tones
        // played.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> { sounds.add(ds); return new ShadowMediaPlayer.MediaInfo(); });
        act = Robolectric.buildActivity(UZAppActivity.class).setup().get();
        mod = new YPEditTextModule(new UZWebView(act));
    }

    private UZModuleContext ctx(String json) throws Exception {
        // Each callback's return JSON is appended as a string, whatever the delete flag.
        return new UZModuleContext(json, (ret, delete) -> events.add(ret.toString()));
    }

    private MyEditText add(String id, String opts) throws Exception {
        // add("a", "maxLength:4") sends {id:'a',maxLength:4}; the map lookup gives null when the
        // module refused the id.
        mod.jsmethod_addEditText(ctx("{id:'" + id + "'" + (opts.isEmpty() ? "" : "," + opts) + "}"));
        return mod.m_mapEditText.get(id);
    }

    private ViewGroup window() {
        // The first child of the content frame is the container that holds the module's fields and
        // keyboards.
        return (ViewGroup) ((ViewGroup) act.findViewById(android.R.id.content)).getChildAt(0);
    }

    private List<YPKeyboardView> keyboards() {
        List<YPKeyboardView> list = new ArrayList<>();
        for (int i = 0; i < window().getChildCount(); i++) {
            if (window().getChildAt(i) instanceof YPKeyboardView) list.add((YPKeyboardView) window().getChildAt(i));
        }
        return list;
    }

    private View key(String k) throws Exception {
        // Keys are found by the R.id field mo_ypedittext_id_key_ plus the name, so "7" finds
        // ..._key_7; an unknown name throws.
        return act.findViewById(R.id.class.getField("mo_ypedittext_id_key_" + k).getInt(null));
    }

    private void type(String... keys) throws Exception {
        // performClick returns true only when the key has a click listener.
        for (String k : keys) assertTrue(k, key(k).performClick());
    }

    private String space() throws Exception {
        return ((TextView) key("space")).getText().toString();
    }

    private void focus(View v) {
        assertTrue(v.requestFocus());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean visible() throws Exception {
        return (Boolean) mod.jsmethod_isKeyboardVisible_sync(ctx("{}")).getValue();
    }

    private String text(String id) throws Exception {
        return (String) mod.jsmethod_getText_sync(ctx("{id:'" + id + "'}")).getValue();
    }

    private int code(String json) throws Exception {
        // events is cleared so that exactly the one setText answer is read.
        events.clear();
        mod.jsmethod_setText(ctx(json));
        assertEquals(1, events.size());
        return new JSONObject(events.get(0)).getInt("code");
    }

    private static DataSource tone(int raw) {
        // The resource URI of a raw tone, in the form ShadowMediaPlayer recorded it.
        return DataSource.toDataSource("android.resource://com.dorrobex.eplm/" + raw);
    }

    private static String ev(String type, String text) {
        return "{\"eventType\":\"" + type + "\",\"text\":\"" + text + "\"}";
    }

    private static GradientDrawable bg(View v) {
        // The background is a state list, so getCurrent gives the drawable of the view's present
        // state.
        return (GradientDrawable) v.getBackground().getCurrent();
    }

    @Test
    public void setKeyboardCreatesOneHiddenKeyboardAndStylesItsKeys() throws Exception {
        mod.jsmethod_setKeyboard(ctx("{kbBgColor:'#112233',keyBgColorN:'#80ff0000',keyTextColorN:'#00ff00',"
                + "keyTextColorP:'#0000ff',searchKeyBgColorN:'#12345',closeKeyTextColorN:'red',keyTextSize:20}"));
        // Setting the keyboard adds one keyboard to the window, hidden until a field is focused.
        assertEquals(1, keyboards().size());
        assertEquals(View.GONE, keyboards().get(0).getVisibility());
        assertFalse(visible());
        // #112233 has no alpha and becomes opaque 0xff112233, while #80ff0000 keeps its 0x80
        // alpha.
        assertEquals(0xff112233, ((ColorDrawable) keyboards().get(0).getChildAt(0).getBackground()).getColor());
        TextView seven = (TextView) key("7");
        assertEquals(0xff00ff00, seven.getTextColors().getDefaultColor());
        assertEquals(0xff0000ff, seven.getTextColors().getColorForState(new int[] {PRESSED}, 0));
        // keyTextSize 20 at density 2 is 40 px.
        assertEquals(40f, seven.getTextSize(), 0.01f);
        assertEquals(0x80ff0000, shadowOf(bg(seven)).getLastSetColor());
        assertEquals(10f, bg(seven).getCornerRadius(), 0); // default 5 dp at density 2
        // invalid colours fall back to the key's defaults
        assertEquals(0xff0b62e0, shadowOf(bg(key("search"))).getLastSetColor());
        assertEquals(0xff000000, ((TextView) key("close")).getCurrentTextColor());

        mod.jsmethod_setKeyboard(ctx("{keyTextColorN:'#ff00ff',keyCornerRadius:3}"));
        // A second setKeyboard restyles the one keyboard instead of adding another.
        assertEquals(1, keyboards().size());
        assertFalse(visible());
        assertEquals(0xffff00ff, seven.getCurrentTextColor());
        // keyCornerRadius 3 dp at density 2 is 6 px.
        assertEquals(6f, bg(seven).getCornerRadius(), 0);
        // kbBgColor is not given here, so the keyboard returns to its default colour; options are
        // not merged with the earlier call.
        assertEquals(0xffd2d6da, ((ColorDrawable) keyboards().get(0).getChildAt(0).getBackground()).getColor());
    }

    @Test
    public void addEditTextPlacesAStyledFieldRefusesBadIdsAndRemoveEditTextTakesItAway() throws Exception {
        MyEditText a = add("a", "x:10,y:20,w:300,h:40,bgColorN:'#eeeeee',bgColorF:'#ffffff',borderWidth:2,"
                + "borderColorN:'#cccccc',borderColorF:'#ff0000',textColorN:'#333333',textColorF:'#ff0000',"
                + "cornerRadius:4,textSize:15,vin:'AB1',hint:'VIN',hintTextColor:'#999999',maxLength:17,focus:true");
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) a.getLayoutParams();
        // x, y, w and h are applied as margins and size unscaled, so 10, 20, 300 and 40 stay as
        // given.
        assertArrayEquals(new int[] {10, 20, 300, 40}, new int[] {lp.leftMargin, lp.topMargin, lp.width, lp.height});
        assertEquals("AB1", a.getText().toString());
        assertEquals("VIN", a.getHint().toString());
        assertEquals(0xff999999, a.getCurrentHintTextColor());
        // textSize 15 at density 2 is 30 px; cornerRadius 4 below becomes 8 px, while borderWidth
        // 2 stays 2.
        assertEquals(30f, a.getTextSize(), 0.01f);
        assertEquals(0xffeeeeee, shadowOf(bg(a)).getLastSetColor());
        assertEquals(0xffcccccc, shadowOf(bg(a)).getStrokeColor());
        assertEquals(2, shadowOf(bg(a)).getStrokeWidth());
        assertEquals(8f, bg(a).getCornerRadius(), 0);
        assertEquals(0xff333333, a.getCurrentTextColor());
        // The first field added also creates the keyboard.
        assertEquals(1, keyboards().size());
        // focus:true takes effect only after a delay, which the 200 ms idle below lets run.
        assertFalse(a.hasFocus());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(a.hasFocus());
        assertTrue(visible());
        // Once focused, the field switches to the F background, border and text colours.
        assertEquals(0xffffffff, shadowOf(bg(a)).getLastSetColor());
        assertEquals(0xffff0000, shadowOf(bg(a)).getStrokeColor());
        assertEquals(0xffff0000, a.getCurrentTextColor());

        int views = window().getChildCount();
        // An empty id and a duplicate id are both refused and add no view; the first field keeps
        // its text.
        add("", "vin:'X'");
        add("a", "vin:'ZZ'");
        assertEquals(views, window().getChildCount());
        assertEquals(1, mod.m_mapEditText.size());
        assertEquals("AB1", text("a"));

        // no size and no styles: fills the window, white with black text, 13 sp, 5 dp corners
        MyEditText b = add("b", "bgColorN:'#fff'");
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, b.getLayoutParams().width);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, b.getLayoutParams().height);
        assertEquals(0xffffffff, shadowOf(bg(b)).getLastSetColor());
        assertEquals(0xff000000, b.getCurrentTextColor());
        assertEquals(26f, b.getTextSize(), 0.01f);
        assertEquals(10f, bg(b).getCornerRadius(), 0);

        // An empty id and an unknown id are ignored; only 'a' is removed.
        mod.jsmethod_removeEditText(ctx("{id:''}"));
        mod.jsmethod_removeEditText(ctx("{id:'x'}"));
        mod.jsmethod_removeEditText(ctx("{id:'a'}"));
        assertNull(a.getParent());
        // After removal, getText for the id gives an empty string.
        assertEquals("", text("a"));
        assertSame(window(), b.getParent());
        assertEquals(views, window().getChildCount());
    }

    @Test
    public void keysTypeIntoTheFocusedFieldAndTheKeyboardFollowsFocus() throws Exception {
        MyEditText a = add("a", "maxLength:4");
        MyEditText b = add("b", "");
        type("1");
        // With no field focused, a key only shows this toast and types nothing.
        assertEquals("curFocusView is null.", ShadowToast.getTextOfLatestToast());
        assertEquals("", text("a"));
        assertFalse(visible());

        focus(a);
        assertTrue(visible());
        type("1", "a");
        // Letters are typed upper case, and the space key's label shows the length followed by 位.
        assertEquals("1A", text("a"));
        assertEquals("2位", space());
        assertEquals(Arrays.asList(tone(mo_ypedittext_raw_1), tone(mo_ypedittext_raw_a)), sounds);
        a.setSelection(1);
        type("b");
        // A key inserts at the caret: 1|A plus b gives 1BA.
        assertEquals("1BA", text("a"));
        a.setSelection(0, 2);
        type("c");
        // A selection is replaced by the key, and the caret is then placed after it.
        assertEquals("CA", text("a"));
        assertEquals(1, a.getSelectionStart());
        type("7", "8", "9"); // 9 is past maxLength 4
        // From C|A, typing 7 and 8 gives C78A; 9 would make 5 characters and is dropped.
        assertEquals("C78A", text("a"));
        assertEquals(tone(mo_ypedittext_raw_9), sounds.get(sounds.size() - 1)); // still sounds at the limit
        assertEquals("4位", space());

        a.setSelection(0);
        type("delete");
        // Delete with the caret at 0 removes nothing.
        assertEquals("C78A", text("a"));
        a.setSelection(2);
        type("delete");
        // Delete removes the character before the caret: C7|8A becomes C8A.
        assertEquals("C8A", text("a"));
        a.setSelection(0, 2);
        type("delete");
        assertEquals("A", text("a"));
        type("space");
        // The space key types no character.
        assertEquals("A", text("a"));
        type("clear");
        assertEquals("", text("a"));
        assertEquals("0位", space());

        focus(b);
        assertTrue(visible());
        type("z");
        assertEquals("Z", text("b"));
        View page = new View(act); // the page itself taking focus
        page.setFocusableInTouchMode(true);
        act.insertView(page, new RelativeLayout.LayoutParams(10, 10));
        focus(page);
        // A non-field view taking focus hides the keyboard.
        assertFalse(visible());
    }

    @Test
    public void voiceKeyTogglesSilenceAndTheNextKeyboardKeepsIt() throws Exception {
        focus(add("a", ""));
        // Selected means tones play; clicking clears it and stores isSilent true.
        assertTrue(key("voice").isSelected());
        type("voice");
        assertFalse(key("voice").isSelected());
        assertTrue(act.getSharedPreferences("ypedittext", 0).getBoolean("isSilent", false));
        type("5");
        assertEquals("5", text("a"));
        assertTrue(sounds.isEmpty());

        // The fresh activity and module read the stored isSilent, so the new voice key starts
        // unselected and stays silent.
        setUp();
        focus(add("a", ""));
        assertFalse(key("voice").isSelected());
        type("6");
        assertTrue(sounds.isEmpty());
        type("voice", "7");
        assertTrue(key("voice").isSelected());
        // Toggling back stores isSilent false, and only the 7 typed afterwards sounds.
        assertFalse(act.getSharedPreferences("ypedittext", 0).getBoolean("isSilent", true));
        assertEquals(Arrays.asList(tone(mo_ypedittext_raw_7)), sounds);
        assertEquals("67", text("a"));
    }

    @Test
    public void closeSearchAndTextChangesReachThePage() throws Exception {
        MyEditText a = add("a", "textChangedNotify:true");
        MyEditText b = add("b", "");
        focus(a);
        type("5", "search");
        assertTrue(visible());
        type("close");
        assertFalse(visible());
        // textChangedNotify:true adds onTextChanged. Search keeps the keyboard shown, and close
        // hides it; each event carries the field's text.
        assertEquals(Arrays.asList(ev("onTextChanged", "5"), ev("onClick_SearchBtn", "5"),
                ev("onClick_CloseBtn", "5")), events);

        events.clear();
        focus(b);
        type("6", "search");
        // Without textChangedNotify, field b reports only the search click.
        assertEquals(Arrays.asList(ev("onClick_SearchBtn", "6")), events);
    }

    @Test
    public void setTextAnswersItsCodesAndTheSyncCallsReport() throws Exception {
        assertFalse(visible()); // no keyboard yet
        // Hiding before any keyboard exists does nothing and does not throw.
        mod.jsmethod_hideKeyboard(ctx("{}"));
        add("a", "maxLength:4");
        // -1 means no id, -2 an unknown id, -3 text longer than maxLength (5 > 4), and -4 a
        // character with no key, here '-'.
        assertEquals(-1, code("{text:'AB'}"));
        assertEquals(-2, code("{id:'x',text:'AB'}"));
        assertEquals(-3, code("{id:'a',text:'ab123'}"));
        assertEquals(-4, code("{id:'a',text:'ab-1'}"));
        // A refused setText leaves the field unchanged.
        assertEquals("", text("a"));
        // Accepted text is upper-cased, so ab12 becomes AB12.
        assertEquals(0, code("{id:'a',text:'ab12'}"));
        assertEquals("AB12", text("a"));
        assertEquals("", text("x"));
        assertEquals("", (String) mod.jsmethod_getText_sync(ctx("{}")).getValue());
        // setText with no text clears the field and still answers 0.
        assertEquals(0, code("{id:'a'}"));
        assertEquals("", text("a"));

        focus(mod.m_mapEditText.get("a"));
        assertTrue(visible());
        mod.jsmethod_hideKeyboard(ctx("{}"));
        assertFalse(visible());
    }
}
