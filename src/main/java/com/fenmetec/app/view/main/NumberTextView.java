/*
 * Shows text of the form "number_unit" with the part before the underscore at 50 sp in bold and
 * the part after it at 17 sp, the underscore dropped, by building a SpannableString over the
 * joined parts.
 */
package com.fenmetec.app.view.main;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.fenmetec.corelibrary.utils.StringUtil;

public class NumberTextView extends TextView {
    public NumberTextView(Context context) {
        this(context, null);
    }

    public NumberTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NumberTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 设置文字，数字部分加大加粗
     * @param msg 1_套
     */
    public   void setNumber(String msg){
        // When StringUtil.isEmptyStr reports the input empty, the current text is left as it is.
        if(!StringUtil.isEmptyStr(msg)){
            // Plain text is set first, so input without exactly one underscore, such as "12" or
            // "1_2_3", still shows as given.
            this.setText(msg);
            String[] strS = msg.split("_");
            if (strS.length == 2) {
                // The underscore is dropped: for "1_套", s is "1套", the number range is 0 to 1 and
                // the unit range 1 to 2.
                String s = strS[0] + strS[1];

                SpannableString msp = new SpannableString(s);
                //设置字体大小 true表示单位是sp
                msp.setSpan(new AbsoluteSizeSpan(50, true), 0, strS[0].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                msp.setSpan(new StyleSpan(Typeface.BOLD),0, strS[0].length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                msp.setSpan(new AbsoluteSizeSpan(17, true), strS[0].length(), s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                this.setText(msp);
            }
        }
    }
}
