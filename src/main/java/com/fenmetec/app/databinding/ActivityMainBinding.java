/*
 * Binds the main screen's views to two variables: a ConfigInfo supplies the building message and
 * number, and an HzCityInfo supplies the Chinese and English city names. Each setter stores its
 * variable, sets a bit in mDirtyFlags and asks for a rebind, and executeBindings later reads and
 * clears those bits to decide which views to refresh. Bit 0x1 means ConfigInfo changed, 0x2 means
 * HzCityInfo changed, and 0x4 forces a full refresh. Views that have an id but no bound expression
 * are only looked up and exposed as fields.
 */
package com.fenmetec.app.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenmetec.app.R;
import com.fenmetec.app.model.ConfigInfo;
import com.fenmetec.app.view.MainViewBottom;
import com.fenmetec.app.view.main.NumberTextView;
import com.fenmetec.app.weidget.layout.MainSliderLayout;
import com.fenmetec.corelibrary.base.HzCityInfo;

public class ActivityMainBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;

    /**
     * Maps the ids of views that have no bound expression to slots 5–11 of the bindings array;
     * slots 0–4 hold the root and the four text views, which mapBindings finds by their tags.
     */
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.slMain, 5);
        sViewsWithIds.put(R.id.gvCity, 6);
        sViewsWithIds.put(R.id.ivCityImage, 7);
        sViewsWithIds.put(R.id.rlCityView, 8);
        sViewsWithIds.put(R.id.rlCityContainer, 9);
        sViewsWithIds.put(R.id.cbSelectCity, 10);
        sViewsWithIds.put(R.id.entrance, 11);
    }

    public final CheckBox cbSelectCity;
    public final MainViewBottom entrance;
    public final GridView gvCity;
    public final ImageView ivCityImage;
    private final RelativeLayout rootLayout;
    public final RelativeLayout rlCityContainer;
    public final RelativeLayout rlCityView;
    public final MainSliderLayout slMain;
    public final TextView tvBuildingMsg;
    public final NumberTextView tvBuildingNumber;
    public final TextView tvCityEName;
    public final TextView tvCityName;
    // variables
    private ConfigInfo mConfigInfo;
    private HzCityInfo mHzCityInfo;

    /**
     * The 0 passed to super means no observable fields are tracked, which is why onFieldChange
     * always returns false.
     */
    public ActivityMainBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Fills a 12-slot array, one slot per view; the casts below depend on these slot numbers
        // matching sViewsWithIds and the layout.
        final Object[] bindings = mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds);
        this.cbSelectCity = (CheckBox) bindings[10];
        this.entrance = (MainViewBottom) bindings[11];
        this.gvCity = (GridView) bindings[6];
        this.ivCityImage = (ImageView) bindings[7];
        this.rootLayout = (RelativeLayout) bindings[0];
        // The tag served only to locate this view during mapping, so it is cleared afterwards; the
        // same applies to the text views below.
        this.rootLayout.setTag(null);
        this.rlCityContainer = (RelativeLayout) bindings[9];
        this.rlCityView = (RelativeLayout) bindings[8];
        this.slMain = (MainSliderLayout) bindings[5];
        this.tvBuildingMsg = (TextView) bindings[4];
        this.tvBuildingMsg.setTag(null);
        this.tvBuildingNumber = (NumberTextView) bindings[3];
        this.tvBuildingNumber.setTag(null);
        this.tvCityEName = (TextView) bindings[1];
        this.tvCityEName.setTag(null);
        this.tvCityName = (TextView) bindings[2];
        this.tvCityName.setTag(null);
        setRootTag(root);
        // Without this, nothing would fill the four text views until a variable was set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
                // Assigning 0x4 rather than OR-ing it in is harmless, because 0x4 passes both the
                // 0x5 and the 0x6 masks in executeBindings, so every view is refreshed anyway.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        // Id 1 selects ConfigInfo and id 2 selects HzCityInfo; any other id returns false and
        // changes nothing.
        boolean variableSet = true;
        switch (variableId) {
            case 1 :
                setConfigInfo((ConfigInfo) variable);
                break;
            case 2 :
                setHzCityInfo((HzCityInfo) variable);
                break;
            default:
                variableSet = false;
                break;
            }
        return variableSet;
    }

    /**
     * The views are not touched here; the 0x1 bit makes the next executeBindings refresh only the
     * two building views.
     */
    public void setConfigInfo(ConfigInfo configInfo) {
        this.mConfigInfo = configInfo;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }
    public ConfigInfo getConfigInfo() {
        return mConfigInfo;
    }
    public void setHzCityInfo(HzCityInfo hzCityInfo) {
        this.mHzCityInfo = hzCityInfo;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }
    public HzCityInfo getHzCityInfo() {
        return mHzCityInfo;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The flags are copied and reset under the lock, so a setter that runs while binding
            // is in progress sets fresh bits and triggers another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        String configInfoMessageOne = null;
        String hzCityInfoName = null;
        String hzCityInfoEName = null;
        String configInfoMessageTwo = null;
        com.fenmetec.app.model.ConfigInfo configInfo = mConfigInfo;
        com.fenmetec.corelibrary.base.HzCityInfo hzCityInfo = mHzCityInfo;

        // Mask 0x5 matches a ConfigInfo change or a full refresh; for example, after only
        // setHzCityInfo the flags are 0x2, 0x2 & 0x5 is 0, and the building views stay as they
        // are.
        if ((dirtyFlags & 0x5L) != 0) {



                // When configInfo is null both strings stay null, so the building views are set to
                // null.
                if (configInfo != null) {
                    // read configInfo.messageOne
                    configInfoMessageOne = configInfo.messageOne;
                    // read configInfo.messageTwo
                    configInfoMessageTwo = configInfo.messageTwo;
                }
        }
        if ((dirtyFlags & 0x6L) != 0) {



                if (hzCityInfo != null) {
                    // read hzCityInfo.name
                    hzCityInfoName = hzCityInfo.name;
                    // read hzCityInfo.e_name
                    hzCityInfoEName = hzCityInfo.e_name;
                }
        }
        if ((dirtyFlags & 0x5L) != 0) {

            TextViewBindingAdapter.setText(this.tvBuildingMsg, configInfoMessageTwo);
            // NumberTextView receives messageOne as a String through its own setNumber method
            // instead of the text adapter.
            this.tvBuildingNumber.setNumber(configInfoMessageOne);
        }
        // Mask 0x6 matches an HzCityInfo change or a full refresh, e.g. 0x2 & 0x6 = 0x2 refreshes
        // both city names.
        if ((dirtyFlags & 0x6L) != 0) {

            TextViewBindingAdapter.setText(this.tvCityEName, hzCityInfoEName);
            TextViewBindingAdapter.setText(this.tvCityName, hzCityInfoName);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): configInfo
        flag 1 (0x2L): hzCityInfo
        flag 2 (0x4L): null
    flag mapping end*/

    public static ActivityMainBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    public static ActivityMainBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return (ActivityMainBinding) DataBindingUtil.inflate(inflater, R.layout.activity_main, root, attachToRoot, bindingComponent);
    }
    public static ActivityMainBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    public static ActivityMainBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflates with no parent and then goes through bind, so the root tag check below applies
        // to this path too.
        return bind(inflater.inflate(R.layout.activity_main, null, false), bindingComponent);
    }
    public static ActivityMainBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static ActivityMainBinding bind(View view, DataBindingComponent bindingComponent) {
        // The root view must carry the layout's tag; a view from any other layout makes bind throw
        // instead of producing a binding with wrong casts.
        if (!"layout/activity_main_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityMainBinding(bindingComponent, view);
    }
}
