/*
 * Exposes to scripts a set of custom text fields, kept by string id, that all type through one
 * shared on-screen keyboard view. Adding a field creates the keyboard when first needed, places
 * the field in the current window or a named frame, hides the system soft keyboard and registers
 * the field with the keyboard. Removal takes a field off screen and out of the map. setText
 * validates the id, length and characters and reports a numeric code, while the _sync methods
 * return values directly to the caller.
 */
package com.yp.ypedittext;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.ModuleResult;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class YPEditTextModule extends UZModule
{
    private static final String TAG = "YPEditTextModule";

    /**
     * Created once by initKeyboard and shared by every field; it stays null until setKeyboard or
     * the first addEditText runs.
     */
    private YPKeyboardView m_YPKeyboardView;
    /**
     * Fields by script-given id; an id holds only one field, and a second add with the same id is
     * ignored.
     */
    public Map<String, MyEditText> m_mapEditText = new HashMap<>();

    public YPEditTextModule(UZWebView webView)
    {
        super(webView);
    }

    /**
     * Can be called before or after fields exist: the first call creates the keyboard, and later
     * calls only re-apply its options.
     */
    public void jsmethod_setKeyboard(UZModuleContext moduleContext)
    {
        initKeyboard(moduleContext);
    }

    public void jsmethod_addEditText(final UZModuleContext moduleContext)
    {
        String sID = moduleContext.optString("id", null);       // 字符串 添加Edit的ID
        int nX = moduleContext.optInt("x", 0);       // 数字 相对于父控件window或frame的横坐标
        int nY = moduleContext.optInt("y", 0);       // 数字 相对于父控件window或frame的纵坐标
        int nW = moduleContext.optInt("w", 0);       // 数字 插入的控件的宽度，0表示填满父控件
        int nH = moduleContext.optInt("h", 0);       // 数字 插入的控件的高度，0表示填满父控件
        String sFrameName = moduleContext.optString("frameName", null);    // 字符串 视图插入到的frame名称
        boolean bFixed = moduleContext.optBoolean("fixed", false);    // 布尔值 控件是否固定
        final boolean bFocus = moduleContext.optBoolean("focus", false);    // 布尔值 控件是否获取焦点

        // A missing, empty or duplicate id only logs; no callback is sent to the script in these
        // cases.
        if(TextUtils.isEmpty(sID))
        {
            Log.d(TAG, "jsmethod_addEditText id is invalid.");
        }
        else if(m_mapEditText.get(sID)!=null)
        {
            Log.d(TAG, "jsmethod_addEditText:id is already exist.");
        }
        else
        {
            // A width or height of 0 means fill the parent and is mapped to MATCH_PARENT.
            if (nW == 0)
            {
                nW = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            if (nH == 0)
            {
                nH = ViewGroup.LayoutParams.MATCH_PARENT;
            }

            // Without an earlier setKeyboard call, the keyboard is built from an empty parameter
            // context.
            if(m_YPKeyboardView==null)
            {
                initKeyboard(new UZModuleContext());
            }

            final MyEditText editText = new MyEditText(mContext);
            // Styling and filters read the same parameters as the position, so options such as
            // maxLength and textColorN belong in the addEditText call.
            editText.setViewUI(moduleContext);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(nW, nH);
            lp.leftMargin = nX;
            lp.topMargin = nY;

            insertViewToCurWindow(editText, lp, sFrameName, bFixed);
            // The field is stored only after insertion, and the system keyboard is then hidden for
            // the whole window so that the registered custom keyboard handles input.
            m_mapEditText.put(sID, editText);

            // 隐藏系统键盘
            mContext.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            // 由自定义键盘接管该输入框
            m_YPKeyboardView.registerEditText(editText);

            // Focus is posted with a 200 ms delay through the view instead of being requested
            // right after insertion.
            if(bFocus)
            {
                editText.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        editText.requestFocus();
                    }
                }, 200);
            }
        }
    }

    public void jsmethod_removeEditText(UZModuleContext moduleContext)
    {
        String sID = moduleContext.optString("id", null);       // 字符串 Edit的ID

        if(TextUtils.isEmpty(sID))
        {
            Log.d(TAG, "jsmethod_removeEditText id is invalid.");
        }
        else
        {
            MyEditText editText = m_mapEditText.get(sID);
            if(editText==null)
            {
                Log.d(TAG, "jsmethod_removeEditText id not found.");
            }
            else
            {
                // Both the view and its map entry are removed, so the same id can be added again
                // afterwards.
                removeViewFromCurWindow(editText);
                m_mapEditText.remove(sID);
            }
        }
    }

    /**
     * Reports through success with code 0 on success, -1 for an empty id, -2 for an unknown id, -3
     * for text longer than maxLength, and -4 for text containing anything other than letters and
     * digits.
     */
    public void jsmethod_setText(UZModuleContext moduleContext)
    {
        String sID = moduleContext.optString("id", null);
        String sText = moduleContext.optString("text", null);

        if(TextUtils.isEmpty(sID))
        {
            Log.d(TAG, "jsmethod_setText id is invalid.");
            try {
                JSONObject ret = new JSONObject();
                ret.put("code", -1);
                ret.put("msg", "id is invalid.");
                moduleContext.success(ret, true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else
        {
            MyEditText editText = m_mapEditText.get(sID);
            if(editText==null)
            {
                Log.d(TAG, "jsmethod_setText id not found.");
                try {
                    JSONObject ret = new JSONObject();
                    ret.put("code", -2);
                    ret.put("msg", "id not found.");
                    moduleContext.success(ret, true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            else
            {
                // Length is checked before characters, so with maxLength 5 the text "ab-cdef" gets
                // -3, not -4.
                if(sText != null && editText.m_nMaxLength!=-1 && sText.length()>editText.m_nMaxLength)
                {
                    try {
                        JSONObject ret = new JSONObject();
                        ret.put("code", -3);
                        ret.put("msg", "text length > maxLength.");
                        moduleContext.success(ret, true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                else
                {
                    if(sText != null && sText.length()>0 && !Utils.isAlphaNum(sText))
                    {
                        try {
                            JSONObject ret = new JSONObject();
                            ret.put("code", -4);
                            ret.put("msg", "text is not AlphaNum.");
                            moduleContext.success(ret, true);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    else
                    {
                        // Valid text is upper-cased before setText, so "ab12" becomes "AB12"; a
                        // null or empty text clears the field instead.
                        if(sText != null && sText.length()>0)
                        {
                            editText.setText(sText.toUpperCase(Locale.US));
                        }
                        else
                        {
                            editText.getText().clear();
                        }
                        try {
                            JSONObject ret = new JSONObject();
                            ret.put("code", 0);
                            ret.put("msg", "setText ok.");
                            moduleContext.success(ret, true);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the field's current text directly. An empty or unknown id yields "", which the
     * caller cannot tell apart from an empty field.
     */
    public ModuleResult jsmethod_getText_sync(UZModuleContext moduleContext)
    {
        String sID = moduleContext.optString("id", null);       // 字符串 Edit的ID

        if(TextUtils.isEmpty(sID))
        {
            Log.d(TAG, "jsmethod_getText_sync id is invalid.");
            return new ModuleResult("");
        }
        else
        {
            EditText editText = m_mapEditText.get(sID);
            if(editText==null)
            {
                return new ModuleResult("");
            }
            else
            {
                return new ModuleResult(editText.getText().toString());
            }
        }
    }

    /**
     * Returns false while no keyboard has been created.
     */
    public ModuleResult jsmethod_isKeyboardVisible_sync(UZModuleContext moduleContext)
    {
        if(m_YPKeyboardView != null)
        {
            return new ModuleResult(m_YPKeyboardView.isVisible());
        }
        else
        {
            return new ModuleResult(false);
        }
    }

    /**
     * Does nothing before the keyboard exists.
     */
    public void jsmethod_hideKeyboard(UZModuleContext moduleContext)
    {
        if(m_YPKeyboardView != null)
        {
            m_YPKeyboardView.hide();
        }
    }

    private void initKeyboard(UZModuleContext moduleContext)
    {
        // Creates and inserts the keyboard only once, full width with wrapped height and aligned
        // to the parent's bottom, and starts it hidden. Every call, including the first, then
        // passes the options to its setViewUI.
        if(m_YPKeyboardView == null)
        {
            m_YPKeyboardView = new YPKeyboardView(mContext);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.alignWithParent = true;
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            insertViewToCurWindow(m_YPKeyboardView, layoutParams);
            m_YPKeyboardView.setVisibility(View.GONE);
        }
        m_YPKeyboardView.setViewUI(moduleContext);
    }
}
