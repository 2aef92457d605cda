/*
 * A full-screen tips sheet. showTips attaches the view to the window if needed, shows the mask,
 * fills the panel with a message whose tail is bold, and slides the panel up. The caller's
 * listener is attached to the confirm button, and the class sets no other handler on the panel.
 */
package com.fenmetec.app.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenmetec.app.R;
import com.fenmetec.corelibrary.utils.ScreenUtil;
import com.fenmetec.corelibrary.widget.actionsheet.ActionSheet;

/**
 * Description:测算器tips提示
 */
public class ActionSheetTips extends ActionSheet {
    private Context context;

    public ActionSheetTips(Context context) {
        this(context, null);
    }

    public ActionSheetTips(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ActionSheetTips(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    /**
     * 显示移动小方块tips提示
     */
    public void showTips(View.OnClickListener mOnClickListener) {
        // Adding the view only when it has no parent lets showTips run again without adding it to
        // the window a second time.
        if (this.getParent() == null) {
            WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
            wlp.type = WindowManager.LayoutParams.TYPE_APPLICATION;
            wlp.format = PixelFormat.TRANSPARENT;
            wlp.gravity = Gravity.LEFT | Gravity.TOP;
            wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
            wlp.height = WindowManager.LayoutParams.MATCH_PARENT;
            windowManager.addView(this, wlp);
        }
        maskView.show();
        // Applied on every show, after maskView.show().
        maskView.setCanCancel(false);

        int mrg = ScreenUtil.dp2px(0);
        // Unlike the city sheet, this panel fills the sheet in both directions.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        lp.setMargins(0, mrg, 0, mrg);
        actionSheetView.setVisibility(VISIBLE);
        // Clearing first means a repeated call replaces the previous tips panel.
        actionSheetView.removeAllViews();

        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.budget_view_tips, maskView, false);

        TextView tv_tipsMsg = (TextView) v.findViewById(R.id.tv_tipsMsg);
        SpannableString msp = new SpannableString("黄色方框是您的面积、单价预算区间，方块内的点越多代表房源越多，拖动来调整到您想要的预算范围");
        // Bold span covers characters 31 up to the end (45) of the message; changing the text
        // means recounting these offsets.
        msp.setSpan(new StyleSpan(Typeface.BOLD), 31, 45, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_tipsMsg.setText(msp);
        TextView tv_budgetViewTipsSure = (TextView) v.findViewById(R.id.tv_budgetViewTipsSure);
        // With a null listener the confirm button gets no listener, since the view was just
        // inflated.
        if (mOnClickListener != null) {
            tv_budgetViewTipsSure.setOnClickListener(mOnClickListener);
        }
        actionSheetView.addView(v, lp);

        actionSheetView.clearAnimation();
        // Slides the panel up from one full panel height below its place over 200 ms.
        TranslateAnimation an = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        an.setDuration(200);

        actionSheetView.startAnimation(an);
    }
}
