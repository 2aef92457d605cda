/*
 * Abstract filter-menu header. It shows a title or an icon and, when tapped, drops down a
 * PopupWindow whose content a subclass supplies. The constructor builds the popup first, wrapping
 * the subclass content in a PopupLinearLayout so a tap below the content hides the popup, and then
 * inflates the header. Selection state of the title is shared between the click handler,
 * setMenuSelected and the dismiss listener. filterTerm and houseType are stored for subclasses and
 * listeners to read.
 */
package com.fenmetec.app.weidget.menu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenmetec.app.R;
import com.fenmetec.app.container.HouseFragment;
import com.fenmetec.corelibrary.utils.ScreenUtil;

import java.util.Map;

public abstract class SiftMenu extends LinearLayout {
    public Map<String, Object> filterTerm;
    /**
     * A field that takes its value from the setter below.
     */
    public HouseFragment.HouseType houseType;
    protected OnSiftCompleteListener mOnSiftCompleteListener;
    /**
     * Both names start as a placeholder. The header shows titleName only if it was set by
     * setTitleName, since createMenu runs in the constructor before any setter can be called.
     */
    protected String titleName = "rootName";
    protected String rootName = "rootName";
    private View menu;
    private TextView menuTitle;
    private ImageView image_menu;
    private PopupWindow popupWindow;
    /**
     * The selection the title returns to when the popup closes; only setMenuSelected changes it.
     */
    private boolean menuLastSelected;

    private Context context;

    public SiftMenu(Context context) {
        this(context, null);
    }

    public SiftMenu(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SiftMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        this.setGravity(Gravity.CENTER);
        // The popup is built before the header, so menuTitle is still null here; the null checks
        // in the dismiss listener depend on that. createPopContentView runs from this superclass
        // constructor, before a subclass's own field initializers and constructor body, so
        // implementations must not rely on subclass fields.
        initPopUpWindow();
        menu = createMenu();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The header is measured and then removed and re-added with full-size, centred params on
        // every pass. Padding is also reset each time, so it cannot be set from outside.
        measureChild(menu, widthMeasureSpec, heightMeasureSpec);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        setPadding(ScreenUtil.dp2px(3), ScreenUtil.dp2px(1), ScreenUtil.dp2px(1), ScreenUtil.dp2px(3));
        removeView(menu);
        addView(menu, params);
        setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());
    }

    private View createMenu() {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.sift_menu_title, this, false);
        menuTitle = (TextView) view.findViewById(R.id.tvTitle_filter_menu);
        // At this point titleName still holds its initial value.
        menuTitle.setText(titleName);
        image_menu = (ImageView) view.findViewById(R.id.image_menu);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        addView(view, params);
        // The click listener goes on the whole menu view, not just the inflated header, so any tap
        // on this view opens or closes the popup.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuTitle != null) {
                    // The title is shown selected while the popup is open. The dismiss listener
                    // later restores menuLastSelected, so a tap that only toggles the popup does
                    // not change the lasting state.
                    menuTitle.setSelected(true);
                }
                if (mOnSiftCompleteListener != null) {
                    // The listener is told before the popup opens, which lets the owner react
                    // before this menu's popup is shown.
                    mOnSiftCompleteListener.previousPopup();
                }
                showPopup();
            }
        });
        return view;
    }

    private void initPopUpWindow() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The subclass view becomes child 0 of the PopupLinearLayout, which PopupLinearLayout
        // requires before it is measured.
        final View vPopupWindow = viewReset(createPopContentView(inflater, context));
        popupWindow = new PopupWindow(vPopupWindow,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        popupWindow.setFocusable(true);
        popupWindow.setAnimationStyle(R.style.popwin_anim_style);
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (menuTitle != null) {
                    menuTitle.setSelected(menuLastSelected);
                }
            }
        });


        // The keyboard is kept hidden when the popup opens, though INPUT_METHOD_NEEDED still lets
        // it appear once a field inside is focused.
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    protected abstract View createPopContentView(LayoutInflater inflater, Context context);

    private PopupLinearLayout viewReset(View contentView) {
        PopupLinearLayout vParent = new PopupLinearLayout(context);
        vParent.addView(contentView);
        vParent.setOnOutsideTouchListener(new PopupLinearLayout.OnOutsideTouchListener() {
            @Override
            public void touchClick() {
                // Taps below the content close the popup in the same way as a tap on the header.
                hidePopWindow();
            }
        });
        return vParent;
    }

    private void showPopup() {
        if (popupWindow.isShowing()) {
            hidePopWindow();
        } else {
            // The popup is anchored under this view with no offset; update() then applies the
            // settings made in initPopUpWindow to the shown window.
            popupWindow.showAsDropDown(this, 0, 0);
            popupWindow.update();
        }
    }

    protected void hidePopWindow() {
        // The null check covers calls that happen before initPopUpWindow has assigned the popup.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public void setTitleName(String titleName) {
        this.titleName = titleName;
        // Text mode: the title is shown and the icon hidden. This only happens once the header
        // exists.
        if (menuTitle != null) {
            menuTitle.setVisibility(VISIBLE);
            image_menu.setVisibility(GONE);
            menuTitle.setText(titleName);
        }
    }

    public void setRootName(String rootName) {
        this.rootName = rootName;
        // The field is updated, but the visible title is not; only setTitleName changes the text
        // on screen.
        this.titleName = rootName;
    }

    public void setImageResource(int resId) {
        // Icon mode, the reverse of setTitleName. The check is on image_menu but menuTitle is used
        // as well; createMenu sets both together.
        if (image_menu != null) {
            menuTitle.setVisibility(GONE);
            image_menu.setVisibility(VISIBLE);
            image_menu.setImageResource(resId);
        }
    }

    public void setFilterTerm(Map<String, Object> filterTerm) {
        this.filterTerm = filterTerm;
    }

    public void setHouseType(HouseFragment.HouseType houseType) {
        this.houseType = houseType;
    }

    protected void setMenuSelected(boolean selected) {
        // The value is stored so that closing the popup restores this selection, not the temporary
        // selection set while it was open.
        this.menuLastSelected = selected;
        if (menuTitle != null) {
            menuTitle.setSelected(selected);
        }
    }

    public void setOnSiftCompleteListener(OnSiftCompleteListener onSiftCompleteListener) {
        mOnSiftCompleteListener = onSiftCompleteListener;
    }

    public interface OnSiftCompleteListener {
        /**
         * Called on each header tap, before the popup opens.
         */
        void previousPopup();

        void dismissPopup(View v, Map<String, Object> filterTerm);
    }

}
