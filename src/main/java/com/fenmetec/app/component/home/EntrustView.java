/*
 * A consult panel with a text input and a submit button. addOnclickListener wires the button so
 * that a tap first hides the soft keyboard and then hands the typed text to the caller's
 * ConsultClickListener. isShouldHideKeyboard tests whether a touch falls outside an EditText.
 */
package com.fenmetec.app.component.home;

import android.content.Context;
import android.os.IBinder;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.fenmetec.app.R;
import com.fenmetec.corelibrary.tools.injector.InjectView;
import com.fenmetec.corelibrary.tools.injector.InjectorView;
import com.fenmetec.corelibrary.utils.ScreenUtil;

public class EntrustView extends LinearLayout {

    @InjectView(R.id.consult_input)
    EditText consult_input;
    @InjectView(R.id.consult_submit)
    Button consult_submit;

    public EntrustView(Context context) {
        this(context, null);
    }

    public EntrustView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EntrustView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.home_consult, null);
        int padding = ScreenUtil.dp2px(0);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(padding, 0, padding, 0);
        addView(linearLayout, params);
        InjectorView.get(this).inject();
    }

    /**
     * Call after construction, since the injected button must exist; a second call replaces the
     * earlier click handler.
     */
    public void addOnclickListener(final ConsultClickListener consultClickListener) {
        consult_submit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Uses the input's window token. While the input is not attached the token is
                // null, and hideKeyboard does nothing.
                hideKeyboard(consult_input.getWindowToken());

                // The keyword is the raw input text, untrimmed and possibly empty.
                consultClickListener.onClick(v, consult_input.getText().toString());

            }
        });
    }

    public interface ConsultClickListener {
        void onClick(View view, String keyword);
    }

    private boolean isShouldHideKeyboard(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationOnScreen(l);
            int left = l[0],
                    top = l[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            // Strict comparisons make the edges count as outside. For an EditText at left 100 with
            // width 200, right is 300, so a touch at raw x 300 returns true.
            if (event.getRawX() > left && event.getRawX() < right
                    && event.getRawY() > top && event.getRawY() < bottom) {
                // 点击EditText的事件，忽略它。
                return false;
            } else {
                return true;
            }
        }
        // 如果焦点不是EditText则忽略，这个发生在视图刚绘制完，第一个焦点不在EditText上，和用户用轨迹球选择其他的焦点
        return false;
    }

    private void hideKeyboard(IBinder token) {
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // HIDE_NOT_ALWAYS leaves open a keyboard that was shown with a forced request.
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
