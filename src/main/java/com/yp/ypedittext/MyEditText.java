/*
 * Builds a single-line text field whose look and input rules come from script parameters. The
 * constructor fixes plain single-line text input. setViewUI then styles the background, border and
 * text colors for the focused and unfocused states, sets the size, initial text and hint, and
 * installs filters that keep only letters and digits, upper-cased, with an optional length cap.
 * The module reads m_nMaxLength back before it sets text.
 */
package com.yp.ypedittext;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.widget.EditText;

import com.uzmap.pkg.uzcore.UZAppActivity;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MyEditText extends EditText
{
    public UZModuleContext m_ModuleContext;
    public boolean m_bTextChangedNotify;
    /**
     * Maximum length, or -1 when none was given; the module compares text against it before
     * setText.
     */
    public int m_nMaxLength;

    private UZAppActivity m_HostActivity;

    public MyEditText(UZAppActivity activity)
    {
        super(activity);
        m_HostActivity = activity;

        setInputType(InputType.TYPE_CLASS_TEXT);
        setSingleLine(true);
    }

    public void setViewUI(UZModuleContext moduleContext)
    {
        m_ModuleContext = moduleContext;

        moduleContext.optString("bgPicN", null);     // 未选中状态背景图片（读取但未使用）
        moduleContext.optString("bgPicF", null);     // 选中状态背景图片（读取但未使用）
        String sBgColorN = moduleContext.optString("bgColorN", null);   // 未选中状态背景颜色
        String sBgColorF = moduleContext.optString("bgColorF", null);   // 选中状态背景颜色
        String sBorderColorN = moduleContext.optString("borderColorN", null); // 未选中状态边框颜色
        String sBorderColorF = moduleContext.optString("borderColorF", null); // 选中状态边框颜色
        String sTextColorN = moduleContext.optString("textColorN", null);  // 未选中状态字体颜色
        String sTextColorF = moduleContext.optString("textColorF", null);  // 选中状态字体颜色
        int nBorderWidth = moduleContext.optInt("borderWidth", 0);      // 边框宽度
        float fCornerRadius = (float)moduleContext.optDouble("cornerRadius", 5);   // 边框圆角半径
        float fTextSize = (float)moduleContext.optDouble("textSize", 13);      // 字体大小
        String sVIN = moduleContext.optString("vin", null);     // 字符串 输入框要显示的内容
        String sHint = moduleContext.optString("hint", null);    // 字符串 输入框为空时的默认内容
        String sHintColor = moduleContext.optString("hintTextColor", null);  // 字符串 默认内容字体颜色
        int nMaxLength = moduleContext.optInt("maxLength", -1);   // 数字 字符串最大长度
        boolean bTextChangedNotify = moduleContext.optBoolean("textChangedNotify", false);   // 是否需要输入状态回调

        // Only the corner radius goes through DensityUtil.dip2px; the border width goes to
        // setStroke and the text size to setTextSize as given.
        fCornerRadius = DensityUtil.dip2px(m_HostActivity, fCornerRadius);

        m_nMaxLength = nMaxLength;
        m_bTextChangedNotify = bTextChangedNotify;

        setEditBgColor(fCornerRadius, sBgColorN, sBgColorF, nBorderWidth, sBorderColorN, sBorderColorF);

        setEditTextColor(sTextColorN, sTextColorF);

        // 字体大小
        setTextSize(fTextSize);

        // 输入框默认内容
        if(sVIN!=null)
        {
            // The initial vin text is set before the filters below are installed, so it is not
            // upper-cased, not checked for letters and digits, and not cut to maxLength.
            setText(sVIN);
        }

        // 输入框为空时的默认内容hint
        if (sHint != null)
        {
            setHint(sHint);
        }

        // 提示文字颜色
        if(Utils.isHexStrColorValid(sHintColor))
        {
            setHintTextColor(Color.parseColor(sHintColor));
        }

        // 只接受字母和数字，并转为大写
        InputFilter alphaNumFilter = new InputFilter()
        {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
            {
                // Each inserted chunk is all-or-nothing: typing "a" becomes "A", but pasting
                // "ab-1" is dropped entirely because the dash fails the pattern. A deletion passes
                // an empty source, which also fails and returns the same empty string, so deleting
                // still works.
                Pattern p = Pattern.compile("^[0-9A-Za-z]+$");
                Matcher m = p.matcher(source.toString());
                return (m.matches()) ? source.toString().toUpperCase(Locale.US) : "";
            }
        };
        if(nMaxLength != -1)
        {
            // The length filter runs first and the character filter sees its output: with
            // maxLength 4 and "abc" already present, pasting "de" is cut to "d" and then becomes
            // "D".
            setFilters(new InputFilter[]{new InputFilter.LengthFilter(nMaxLength), alphaNumFilter});
        }
        else
        {
            setFilters(new InputFilter[]{alphaNumFilter});
        }
    }

    /**
     * Builds a two-entry state drawable of rounded rectangles, one for focused and one for every
     * other state. A missing or invalid unfocused background falls back to white, and the focused
     * one falls back to the unfocused color.
     */
    private void setEditBgColor(float fCornerRadius, String sBgColorN, String sBgColorF, int nBorderWidth, String sBorderColorN, String sBorderColorF)
    {
        StateListDrawable bg = new StateListDrawable();

        boolean bAdd = false;

        if(!Utils.isHexStrColorValid(sBgColorN))
        {
            sBgColorN = "#ffffff";
        }
        if(!Utils.isHexStrColorValid(sBgColorF))
        {
            sBgColorF = sBgColorN;
        }

        GradientDrawable drawable = new GradientDrawable();			//shape default rectangle
        if(drawable != null)
        {
            drawable.setCornerRadius(fCornerRadius);
            drawable.setColor(Color.parseColor(sBgColorF));
            // A border is drawn only when the width is positive and the unfocused border color is
            // valid. The focused border then uses its own color if valid, otherwise the unfocused
            // one.
            if (nBorderWidth > 0 && Utils.isHexStrColorValid(sBorderColorN))
            {
                if(Utils.isHexStrColorValid(sBorderColorF))
                {
                    drawable.setStroke(nBorderWidth, Color.parseColor(sBorderColorF));
                }
                else
                {
                    drawable.setStroke(nBorderWidth, Color.parseColor(sBorderColorN));
                }
            }

            // The focused entry must be added before the catch-all, because a StateListDrawable
            // picks the first entry whose states match and the empty state set matches anything.
            bg.addState(new int[]{android.R.attr.state_focused}, drawable);
            bAdd = true;
        }

        drawable = new GradientDrawable();
        if(drawable != null)
        {
            drawable.setCornerRadius(fCornerRadius);
            drawable.setColor(Color.parseColor(sBgColorN));
            if (nBorderWidth > 0 && Utils.isHexStrColorValid(sBorderColorN))
            {
                drawable.setStroke(nBorderWidth, Color.parseColor(sBorderColorN));
            }

            bg.addState(new int[]{}, drawable);
            bAdd = true;
        }

        if(bAdd)
        {
            setBackgroundDrawable(bg);
        }
    }

    private void setEditTextColor(String sTextColorN, String sTextColorF)
    {
        if(!Utils.isHexStrColorValid(sTextColorN))
        {
            sTextColorN = "#000000";
        }
        if(!Utils.isHexStrColorValid(sTextColorF))
        {
            sTextColorF = sTextColorN;
        }
        // Text defaults to black when unfocused, and the focused color falls back to it. Colors
        // follow the state order below, focused first, because ColorStateList also takes the first
        // matching entry.
        int[] colors = new int[] {Color.parseColor(sTextColorF), Color.parseColor(sTextColorN) };
        int[][] states = new int[][] {
                new int[] {android.R.attr.state_focused}, // 拿到选中时的颜色值
                new int[] { }                            // 没选中时的颜色

        };
        ColorStateList colorStateList = new ColorStateList(states, colors);          // 创建一个 ColorStateList 对象，关联颜色状态集和颜色值
        setTextColor(colorStateList);
    }

}
