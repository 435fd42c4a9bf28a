/*
 * Provides an on-screen keyboard that types digits and uppercase letters into whichever MyEditText
 * holds window focus, and reports close, search and text-change events back through that field's
 * module context. The constructor inflates the layout, tags each key view with its key string and
 * sends every key click to onClick. onClick edits the focused field's Editable at its selection.
 * registerEditText wires a field so that focus and clicks show the keyboard, touches keep the
 * system soft keyboard hidden, and text changes update the space key's counter. The silent flag is
 * shared by onClick, sound playback and SharedPreferences, and setViewUI restyles the keys from
 * module parameters.
 */
package com.yp.ypedittext;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.uzmap.pkg.uzcore.UZAppActivity;
import com.uzmap.pkg.uzcore.UZResourcesIDFinder;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The view is the click listener for every key it tags. The key list is built once in the
 * constructor, and setViewUI walks it in the same order.
 */
public class YPKeyboardView extends RelativeLayout implements android.view.View.OnClickListener {
	
	private static final String TAG 				= "YPKeyboardView";
	
	/** 资源ID前缀 */
	private static final String RESNAME_PREFIX		= "mo_ypedittext_id_key_";
	
	/**
	 * Each named key string serves two purposes: it is appended to RESNAME_PREFIX to find the
	 * key's view, and it is the tag that onClick compares against.
	 */
	private static final String KEY_CLOSE			= "close";
	private static final String KEY_VOICE			= "voice";
	private static final String KEY_DELETE			= "delete";
	private static final String KEY_CLEAR			= "clear";
	private static final String KEY_SPACE			= "space";
	private static final String KEY_SEARCH			= "search";
	
	private UZAppActivity m_HostActivity;
	/**
	 * Holds 42 key strings: ten digits, then 26 lowercase letters, then the six named keys.
	 */
	private List<String> m_arrKey 					= new ArrayList<String>();
	private View m_bgView;
	/**
	 * When true, key sounds are muted. The flag is read from and written to the private
	 * preferences file "ypedittext" under the key "isSilent".
	 */
	private boolean m_bSilent;
	/**
	 * At most one player is kept at a time. playVoice releases the previous player before it
	 * creates the next one.
	 */
	private MediaPlayer m_MediaPlayer;
	
	
	/**
	 * 构造方法
	 * @param hostActivity
	 * 		The activity the view is running in, through which it can
     *      access the current theme, resources, etc.
	 */
	public YPKeyboardView(UZAppActivity hostActivity) {
		super(hostActivity);
		m_HostActivity = hostActivity;
		// The layout is inflated without a parent and added as this view's child, so findViewById
		// on this view can reach every key.
		int nLayoutId = UZResourcesIDFinder.getResLayoutID("mo_ypedittext_keyboardview");
		m_bgView = LayoutInflater.from(m_HostActivity).inflate(nLayoutId, null);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.leftMargin = 0;
		params.topMargin = 0;
		m_bgView.setLayoutParams(params);
		addView(m_bgView);
		// Swallow clicks on the keyboard background
		setOnClickListener(new android.view.View.OnClickListener() {	
			@Override
			public void onClick(View view) {
				// do nothing
			}
		});
		// Character codes 0x30 to 0x39 are '0' to '9', and 0x61 to 0x7a are 'a' to 'z'. The list
		// therefore starts "0" to "9", followed by "a" to "z".
		for (char iCh=0x30; iCh<=0x39; iCh++) { // 数字
			m_arrKey.add(String.valueOf(iCh));
		}
		for (char iCh=0x61; iCh<=0x7a; iCh++) { // 小写字母
			m_arrKey.add(String.valueOf(iCh));
		}
		String[] arrOtherKey = {KEY_CLOSE, KEY_VOICE, KEY_DELETE, KEY_CLEAR, KEY_SPACE, KEY_SEARCH}; // 其它
		for (int iIndex=0; iIndex<arrOtherKey.length; iIndex++) {
			m_arrKey.add(arrOtherKey[iIndex]);
		}
		// For example, key "a" looks up mo_ypedittext_id_key_a and gets the tag "a". A key whose
		// view is not found in the layout keeps no tag and no listener.
		for (int iIndex=0; iIndex<m_arrKey.size(); iIndex++) {
			String strKey = m_arrKey.get(iIndex);
			String resIdStr = RESNAME_PREFIX + strKey; 
			int resId = UZResourcesIDFinder.getResIdID(resIdStr);
			View view = this.findViewById(resId);
			if (view != null) {
				view.setTag(strKey);
				view.setOnClickListener(this);
			}
		}
		// Load silent setting
		m_bSilent = this.getContext().getSharedPreferences("ypedittext", Context.MODE_PRIVATE).getBoolean("isSilent", false);
		// This must run after the key views exist. The voice key is marked selected when sound is
		// on.
		setVoiceKeyIcon(m_bSilent);
	}
	
	
	/**
	 * The Android framework will call this just before this view is detached from window.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// MediaPlayer窗口关闭时，要stop，release
		try {
			// The player is released when the view leaves the window. Any exception from a player
			// in an unexpected state is only printed.
			if (m_MediaPlayer != null) {
				if (m_MediaPlayer.isPlaying()) m_MediaPlayer.stop();
				m_MediaPlayer.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Called when a view has been clicked.
	 * @param view
	 * 		The view that was clicked.
	 */
	@Override
	public void onClick(View view) {
		// Keys act on whichever view holds window focus rather than on a stored field, so any
		// registered MyEditText can receive input. Each check below that fails shows a toast and
		// ignores the click.
		View curFocusView = m_HostActivity.getWindow().getCurrentFocus();
		if (curFocusView == null) {
			Log.d(TAG, "curFocusView is null.");
			Toast.makeText(this.getContext(), "curFocusView is null.", Toast.LENGTH_LONG).show();
			return;
		}
		// The class must match exactly, so a subclass of MyEditText is rejected as well.
		if (curFocusView.getClass() != MyEditText.class) {
			Log.d(TAG, "curFocusView is not EditText.");
			Toast.makeText(this.getContext(), "curFocusView is not EditText.", Toast.LENGTH_LONG).show(); 
			return;
		}
		MyEditText editText = (MyEditText) curFocusView;
		Editable editable = editText.getText();
		// When nothing is selected, start equals end and marks the cursor position.
		int nStartPos = editText.getSelectionStart();
		int nEndPos = editText.getSelectionEnd();
		Object obj = view.getTag();
		if (obj == null) {
			Log.d(TAG, "obj is null.");
			Toast.makeText(this.getContext(), "obj is null.", Toast.LENGTH_LONG).show();
			return;
		}
		if (obj.getClass() != String.class) {
			Log.d(TAG, "obj is not String.");
			Toast.makeText(this.getContext(), "obj is not String", Toast.LENGTH_LONG).show();
			return;
		}
		String strKey = (String) obj;
		// A single character from '0' to '9' or 'a' to 'z' counts as a character key. It is typed
		// in uppercase using Locale.US, so the result does not depend on the device locale.
		if (strKey.length() == 1 &&
			((strKey.charAt(0) >= 0x30 && strKey.charAt(0) <= 0x39) || // 数字
			 (strKey.charAt(0) >= 0x61 && strKey.charAt(0) <= 0x7a)) ) { // 小写字母
			if (editable != null) { // 输出数字 或 大写字母
				// The length limit applies only to plain insertion, and -1 means no limit. For
				// example, with a limit of 6 and six characters already typed, the key is ignored
				// but its sound still plays.
				if (nStartPos == nEndPos) {
					if (editText.m_nMaxLength == -1 || editText.getText().length() < editText.m_nMaxLength) {
						editable.insert(nStartPos, strKey.toUpperCase(Locale.US)); // insert at the cursor
					}
				} else {
					// Replacing a selection skips the length check. The cursor then moves to just
					// after the single new character.
					editable.replace(nStartPos, nEndPos, strKey.toUpperCase(Locale.US));
					editText.setSelection(nStartPos + 1); // 将光标放在替换字符的后面
				}
			}
			if (!m_bSilent) {
				// The sound resource is named after the lowercase key, so key "b" plays the raw
				// resource mo_ypedittext_raw_b.
				String resName = "mo_ypedittext_raw_" + strKey.charAt(0);
				int resId = UZResourcesIDFinder.getResRawID(resName);
				playVoice(resId);
			}
		} else if (strKey.equals(KEY_CLOSE)) { // 关闭
			// The keyboard is hidden first, and then the field's current text is sent with
			// eventType onClick_CloseBtn.
			hide();
			try {
				JSONObject ret = new JSONObject();
				ret.put("eventType", "onClick_CloseBtn");
				ret.put("text", editText.getText().toString());
				editText.m_ModuleContext.success(ret, false);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (strKey.equals(KEY_VOICE)) { // 静音开关
			// The toggled flag updates the icon right away and is committed at once, so a keyboard
			// constructed later reads the new value.
			m_bSilent = !m_bSilent;
			setVoiceKeyIcon(m_bSilent);
			// Save silent setting
			SharedPreferences sharedPreferences = this.getContext().getSharedPreferences("ypedittext", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
		    editor.putBoolean("isSilent", m_bSilent);
		    editor.commit();
		} else if (strKey.equals(KEY_DELETE)) { // 退格
			if (editable != null) {
				// Backspace removes the character before the cursor, does nothing at position 0,
				// and removes the whole selection when there is one.
				if (nStartPos == nEndPos) {
					if (nStartPos > 0) editable.delete(nStartPos-1, nStartPos);
				} else {
					editable.delete(nStartPos, nEndPos);
				}
			}
		} else if (strKey.equals(KEY_CLEAR)) { // 清空
			if (editable != null) {
				editable.clear();
			}
		} else if (strKey.equals(KEY_SPACE)) { // 空格 (计数器)
			// do nothing
		} else if (strKey.equals(KEY_SEARCH)) { // 完成(搜索)
			// Search does not hide the keyboard. It only reports the current text with eventType
			// onClick_SearchBtn.
			try {
				JSONObject ret = new JSONObject();
				ret.put("eventType", "onClick_SearchBtn");
				ret.put("text", editText.getText().toString());
				editText.m_ModuleContext.success(ret, false);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * 设置背景颜色
	 * @param view
	 * 		要设置背景颜色的View
	 * @param fCornerRadius
	 * 		圆角半径
	 * @param sBgColorN
	 * 		背景颜色(Normal)
	 * @param sBgColorP
	 * 		背景颜色(Pressed)
	 * @param sDefBgColorN
	 * 		默认背景颜色(Normal)
	 * @param sDefBgColorP
	 * 		默认背景颜色(Pressed)
	 */
	private void setKeyBgColor(View view, float fCornerRadius, String sBgColorN, String sBgColorP, String sDefBgColorN, String sDefBgColorP) {
		// Builds a two-state background. The pressed entry is added first because
		// StateListDrawable uses the first entry that matches, and the empty state set added
		// second matches any state.
		StateListDrawable bg = new StateListDrawable();
		boolean bAdd = false;
		// 按下
		GradientDrawable drawable = new GradientDrawable();
		if (drawable != null) {
			drawable.setCornerRadius(fCornerRadius);
			// A missing or invalid colour falls back to the given default. The default must itself
			// be parseable, or parseColor throws.
			if (Utils.isHexStrColorValid(sBgColorP)) {
				drawable.setColor(Color.parseColor(sBgColorP));
			} else {
				drawable.setColor(Color.parseColor(sDefBgColorP));
			}
			// add
			bg.addState(new int[] {android.R.attr.state_pressed}, drawable);
			bAdd = true;
		}
		
		// 正常
		drawable = new GradientDrawable();
		if (drawable != null) {
			drawable.setCornerRadius(fCornerRadius);
			if (Utils.isHexStrColorValid(sBgColorN)) {
				drawable.setColor(Color.parseColor(sBgColorN));
			} else {
				drawable.setColor(Color.parseColor(sDefBgColorN));
			}
			// add
			bg.addState(new int[] {}, drawable);
			bAdd = true;
		}
		
		if (bAdd) view.setBackgroundDrawable(bg);
	}
	
	
	/**
	 * 设置文本颜色 
	 * @param view
	 * 		要设置文本颜色的View
	 * @param sTextColorN
	 * 		文本颜色(Normal)
	 * @param sTextColorP
	 * 		文本颜色(Pressed)
	 * @param sDefTextColorN
	 * 		默认文本颜色(Normal)
	 */
	private void setKeyTextColor(TextView view, String sTextColorN, String sTextColorP, String sDefTextColorN) {
		// The normal colour falls back to the default. The pressed colour falls back to the
		// already resolved normal colour, so text with no pressed colour set keeps its normal look
		// when pressed.
		if (!Utils.isHexStrColorValid(sTextColorN)) {
			sTextColorN = sDefTextColorN;
		}
		if (!Utils.isHexStrColorValid(sTextColorP)) {
			sTextColorP = sTextColorN;
		}
		int[] colors = new int[] {Color.parseColor(sTextColorP), Color.parseColor(sTextColorN)};
		// The order matters here as it does in setKeyBgColor: the pressed entry must come before
		// the empty catch-all state set.
		int[][] states = new int[][] {new int[] {android.R.attr.state_pressed}, new int[] {}};
		ColorStateList colorList = new ColorStateList(states, colors);
		view.setTextColor(colorList);
	}
	
	
	/**
	 * 设置界面样式
	 * @param moduleContext
	 * 		模块上下文的实例
	 */
	public void setViewUI(UZModuleContext moduleContext) {
		// Each option is read as null when absent. Null colours then fall back to the per-key
		// defaults passed in below.
		String kbBgColor = moduleContext.optString("kbBgColor", null);
		String keyBgColorN = moduleContext.optString("keyBgColorN", null);
		String keyBgColorP = moduleContext.optString("keyBgColorP", null);
		String closeKeyBgColorN = moduleContext.optString("closeKeyBgColorN", null);
		String closeKeyBgColorP = moduleContext.optString("closeKeyBgColorP", null);
		String voiceKeyBgColorN = moduleContext.optString("voiceKeyBgColorN", null);
		String voiceKeyBgColorP = moduleContext.optString("voiceKeyBgColorP", null);
		String delKeyBgColorN = moduleContext.optString("delKeyBgColorN", null);
		String delKeyBgColorP = moduleContext.optString("delKeyBgColorP", null);
		String clearKeyBgColorN = moduleContext.optString("clearKeyBgColorN", null);
		String clearKeyBgColorP = moduleContext.optString("clearKeyBgColorP", null);
		String spaceKeyBgColorN = moduleContext.optString("spaceKeyBgColorN", null);
		String spaceKeyBgColorP = moduleContext.optString("spaceKeyBgColorP", null);
		String searchKeyBgColorN = moduleContext.optString("searchKeyBgColorN", null);
		String searchKeyBgColorP = moduleContext.optString("searchKeyBgColorP", null);
		String keyTextColorN = moduleContext.optString("keyTextColorN", null);
		String keyTextColorP = moduleContext.optString("keyTextColorP", null);
		String closeKeyTextColorN = moduleContext.optString("closeKeyTextColorN", null);
		String closeKeyTextColorP = moduleContext.optString("closeKeyTextColorP", null);
		String clearKeyTextColorN = moduleContext.optString("clearKeyTextColorN", null);
		String clearKeyTextColorP = moduleContext.optString("clearKeyTextColorP", null);
		String spaceKeyTextColorN = moduleContext.optString("spaceKeyTextColorN", null);
		String spaceKeyTextColorP = moduleContext.optString("spaceKeyTextColorP", null);
		String searchKeyTextColorN = moduleContext.optString("searchKeyTextColorN", null);
		String searchKeyTextColorP = moduleContext.optString("searchKeyTextColorP", null);
		// Text size defaults to 17 and corner radius to 5. The corner radius is converted from dp
		// to pixels before it is used.
		float keyTextSize = (float) moduleContext.optDouble("keyTextSize", 17);
		float keyCornerRadius = (float) moduleContext.optDouble("keyCornerRadius", 5);
		keyCornerRadius = DensityUtil.dip2px(m_HostActivity, keyCornerRadius);
		if (Utils.isHexStrColorValid(kbBgColor)) {
			m_bgView.setBackgroundColor(Color.parseColor(kbBgColor));
		} else {
			m_bgView.setBackgroundColor(Color.parseColor("#d2d6da"));
		}
		// The character keys and most named keys share the same defaults, but search defaults to a
		// different fill and white text. The voice and delete keys get only a background, so they
		// are never cast to TextView.
		for (int iIndex=0; iIndex<m_arrKey.size(); iIndex++) {
			String strKey = m_arrKey.get(iIndex);
			String resIdStr = RESNAME_PREFIX + strKey; 
			int resId = UZResourcesIDFinder.getResIdID(resIdStr);
			View view = this.findViewById(resId);
			if (view != null) {
				if (strKey.length() == 1 &&
					((strKey.charAt(0) >= 0x30 && strKey.charAt(0) <= 0x39) || // 数字
					(strKey.charAt(0) >= 0x61 && strKey.charAt(0) <= 0x7a)) ) { // 小写字母
					setKeyBgColor(view, keyCornerRadius, keyBgColorN, keyBgColorP, "#ffffff", "#999999");
					setKeyTextColor((TextView) view, keyTextColorN, keyTextColorP, "#000000");
					((TextView) view).setTextSize(keyTextSize);
				} else if (strKey.equals(KEY_CLOSE)) { // 关闭
					setKeyBgColor(view, keyCornerRadius, closeKeyBgColorN, closeKeyBgColorP, "#ffffff", "#999999");
					setKeyTextColor((TextView) view, closeKeyTextColorN, closeKeyTextColorP, "#000000");
					((TextView) view).setTextSize(keyTextSize);
				} else if (strKey.equals(KEY_VOICE)) { // 语音
					setKeyBgColor(view, keyCornerRadius, voiceKeyBgColorN, voiceKeyBgColorP, "#ffffff", "#999999");
				} else if (strKey.equals(KEY_DELETE)) { // 退格
					setKeyBgColor(view, keyCornerRadius, delKeyBgColorN, delKeyBgColorP, "#ffffff", "#999999");
				} else if (strKey.equals(KEY_CLEAR)) { // 清空
					setKeyBgColor(view, keyCornerRadius, clearKeyBgColorN, clearKeyBgColorP, "#ffffff", "#999999");
					setKeyTextColor((TextView) view, clearKeyTextColorN, clearKeyTextColorP, "#000000");
					((TextView) view).setTextSize(keyTextSize);
				} else if (strKey.equals(KEY_SPACE)) { // 空格 (计数器)
					setKeyBgColor(view, keyCornerRadius, spaceKeyBgColorN, spaceKeyBgColorP, "#ffffff", "#999999");
					setKeyTextColor((TextView) view, spaceKeyTextColorN, spaceKeyTextColorP, "#000000");
					((TextView) view).setTextSize(keyTextSize);
				} else if (strKey.equals(KEY_SEARCH)) { // 完成(搜索)
					setKeyBgColor(view, keyCornerRadius, searchKeyBgColorN, searchKeyBgColorP, "#0b62e0", "#999999");
					setKeyTextColor((TextView) view, searchKeyTextColorN, searchKeyTextColorP, "#ffffff");
					((TextView) view).setTextSize(keyTextSize);
				}
			}
		}
	}
	
	
	/**
	 * 设置语音键图标
	 * @param bSilent
	 * 		true：禁用语音
	 * 		false：启用语音
	 */
	private void setVoiceKeyIcon(boolean bSilent) {
		// The voice key shows sound on as selected and silent as unselected.
		String resName = RESNAME_PREFIX + KEY_VOICE;
		int resId = UZResourcesIDFinder.getResIdID(resName);
		View view = this.findViewById(resId);
		if (view != null) {
			view.setSelected(!bSilent);
		}
	}
	
	
	/**
	 * 设置空格键的文本
	 * @param nLength
	 * 		当前输入框文本的字符个数
	 */
	private void setSpaceKeyText(int nLength) {
		// This runs on every text change of a registered field. For example, a length of 3 shows
		// "3" followed by a fixed suffix.
		String resName = RESNAME_PREFIX + KEY_SPACE;
		int resId = UZResourcesIDFinder.getResIdID(resName);
		TextView view = this.findViewById(resId);
		if (view != null) {
			view.setText(String.valueOf(nLength) + "位");
		}
	}
	
	
	/**
	 * 播放指定ID的声音
	 * @param resId
	 * 		资源ID
	 */
	public void playVoice(int resId) {
		try {
			// The previous player is stopped and released first, so a quick second key press cuts
			// off the earlier sound.
			if (m_MediaPlayer != null) {
				if (m_MediaPlayer.isPlaying()) m_MediaPlayer.stop();
				m_MediaPlayer.release();
			}
			// Any failure while creating or starting playback is caught below and only printed.
			m_MediaPlayer = MediaPlayer.create(this.getContext(), resId);
			m_MediaPlayer.setVolume(1, 1);
			m_MediaPlayer.start();
			// When playback completes, the player releases itself and clears the field, so later
			// calls find no player to stop.
			m_MediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					m_MediaPlayer.stop();
					m_MediaPlayer.release();
					m_MediaPlayer = null;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 自定义键盘是否显示
	 * @return
	 * 		true：显示
	 * 		false：隐藏
	 */
	public boolean isVisible() {
		// Reports visibility only. show sets it to VISIBLE and hide sets it to GONE.
		return this.getVisibility() == View.VISIBLE;
	}
	
	
	/**
	 * 显示自定义键盘
	 * @param v
	 * 		获得焦点的输入框
	 */
	public void show(View v) {
		// The enabled state follows visibility in both show and hide.
		this.setVisibility(View.VISIBLE);
		this.setEnabled(true);
		// Hiding the system keyboard needs the field's window token, so a null view skips that
		// step.
		if (v != null) { // 隐藏原生软键盘
			InputMethodManager imm = (InputMethodManager) this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}
	
	
	/**
	 * 隐藏自定义键盘
	 */
	public void hide() {
		this.setVisibility(View.GONE);
		this.setEnabled(false);
	}
	
	
	/**
	 * 注册EditText
	 * @param editText 
	 */
	public void registerEditText(final MyEditText editText) {	
		// 设置光标状态改变监听器
		editText.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Moving focus from one registered field to another hides the keyboard and then
				// shows it again.
				if (hasFocus) {
					show(v);
				} else {
					hide();
				}
			}
		});
		// 设置点击监听器
		editText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A click shows the keyboard again after close has hidden it while the field still
				// has focus.
				show(v);
			}
		});
		// 禁止系统键盘的弹出
		editText.setOnTouchListener(new OnTouchListener() {	
			@Override
			@SuppressWarnings({ "rawtypes", "unchecked" })
			@SuppressLint("NewApi")
			public boolean onTouch(View v, MotionEvent event) {
				// This handler returns true and so consumes the touch. The field's own handler is
				// therefore called by hand below, so the cursor still moves and the field still
				// takes focus.
				EditText edittext = (EditText) v;
				int inType = edittext.getInputType();
				InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				boolean isOpen = imm.isActive();
				if (isOpen) imm.hideSoftInputFromWindow(edittext.getWindowToken(), 0);
				// API 16
				int currentVersion = Build.VERSION.SDK_INT;
				String methodName = null;
				// From API 16 the method is named setShowSoftInputOnFocus, and on API 14 and 15 it
				// is setSoftInputShownOnFocus. It is invoked by reflection with false. Older
				// versions fall back to the TYPE_NULL input type.
				if (currentVersion >= Build.VERSION_CODES.JELLY_BEAN) {
					methodName = "setShowSoftInputOnFocus";
				} else if (currentVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					methodName = "setSoftInputShownOnFocus";
				}
				if (methodName == null) {
					edittext.setInputType(InputType.TYPE_NULL);
				} else {
					Class cls = EditText.class;
					Method setShowSoftInputOnFocus;
					try {
						setShowSoftInputOnFocus = cls.getMethod(methodName, boolean.class);
						setShowSoftInputOnFocus.setAccessible(true);
						setShowSoftInputOnFocus.invoke(edittext, false);
					} catch (NoSuchMethodException e) {
						edittext.setInputType(InputType.TYPE_NULL);
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					}
				}
				// inType was saved before the possible switch to TYPE_NULL, and it is restored
				// after the native handler has run.
				edittext.onTouchEvent(event); // Call native handler
				edittext.setInputType(inType); // Restore input type
				return true; // Consume touch event
			}
		});
		// 设置文本内容改变监听器
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// 调整空格键计数器的值
				setSpaceKeyText(editText.getText().length());
				// 监听输入框文本的改变
				if (editText.m_bTextChangedNotify) {
					// Only when the field's notify flag is set is each change sent, with eventType
					// onTextChanged and the full new text.
					try {
						JSONObject ret = new JSONObject();
						ret.put("eventType", "onTextChanged");
						ret.put("text", s);
						editText.m_ModuleContext.success(ret, false);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// do nothing
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// do nothing
			}
		});
		// 禁止键盘的自动预测
		editText.setInputType(editText.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
	}
	
	
}
