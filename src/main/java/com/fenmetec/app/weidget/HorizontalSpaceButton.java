/*
 * A button that shows its text with a non-breaking space between each pair of characters and
 * scales each space horizontally by (spacing + 1) / 10. With the attribute default of 0.1 that
 * gives a factor of 0.11. setText and setSpacing both rebuild the displayed text through
 * applySpacing, while getText returns the text as the caller set it.
 */
package com.fenmetec.app.weidget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatButton;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ScaleXSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.fenmetec.app.R;

public class HorizontalSpaceButton extends AppCompatButton {

    public class Spacing {
        /**
         * 正常
         */
        public static final float NORMAL = 0f;
    }

    private float spacing = Spacing.NORMAL;
    // No initializer: it would run after the super constructor and wipe the text that constructor
    // set through setText.
    private CharSequence originalText;

    public HorizontalSpaceButton(Context context) {
        this(context, null);
    }

    public HorizontalSpaceButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.HorizontalSpaceButton);
        // Reads the spacing attribute, falling back to 0.1 when it is absent, and spaces
        // the layout's text with it; the three-argument constructor skips this and keeps NORMAL
        // (0).
        setSpacing(typedArray.getFloat(R.styleable.HorizontalSpaceButton_spacing, 0.1f));
        typedArray.recycle();
    }

    public HorizontalSpaceButton(Context context, AttributeSet attrs, int defStyleAttr) {
        // Unlike the two-argument constructor, this one reads no attributes, so any text keeps the
        // 0.1 scale of NORMAL spacing.
        super(context, attrs, defStyleAttr);

    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        // The buffer type argument is ignored; applySpacing always passes SPANNABLE to the
        // superclass.
        this.originalText = text;
        applySpacing();
    }

    @Override
    public CharSequence getText() {
        // Returns the unspaced text, so reading the text back gives what was set, not the
        // displayed string.
        return originalText;
    }

    /**
     * 设置全局间隙
     */
    public void setSpacing(float spacing) {
        this.spacing = spacing;
        applySpacing();
    }

    public float getSpacing() {
        return spacing;
    }

    private void applySpacing() {
        if (originalText == null) return;
        //需要处理原始字符串。
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < originalText.length(); i++) {
            builder.append(originalText.charAt(i));
            if (i + 1 < originalText.length()) {
                builder.append("\u00A0"); //使用不间断空格
            }
        }
        SpannableString finalText = new SpannableString(builder.toString());
        if (builder.toString().length() > 1) {
            // After interleaving, the odd indices are exactly the inserted spaces, so only those
            // are scaled and the letters keep their normal width.
            for (int i = 1; i < builder.toString().length(); i += 2) {
                finalText.setSpan(new ScaleXSpan((spacing + 1) / 10), i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        // Calls the superclass directly because the overridden setText would overwrite
        // originalText with the spaced string.
        super.setText(finalText, TextView.BufferType.SPANNABLE);
    }
}
