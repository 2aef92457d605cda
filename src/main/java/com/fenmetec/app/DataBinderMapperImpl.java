package com.fenmetec.app;

import android.databinding.DataBinderMapper;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;

import com.fenmetec.app.databinding.TabItemBindingImpl;

/**
 * Maps the app's one data-binding layout, tab_item, to its binding class.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    /**
     * Variable names by BR id, as TabItemBindingImpl numbers them.
     */
    private static final String[] BR_NAMES = {"_all", "icon", "name"};

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        if (layoutId == R.layout.tab_item) {
            return new TabItemBindingImpl(component, view);
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // tab_item has a single root view.
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        if ("layout/tab_item_0".equals(tag)) {
            return R.layout.tab_item;
        }
        return 0;
    }

    @Override
    public String convertBrIdToString(int id) {
        return id >= 0 && id < BR_NAMES.length ? BR_NAMES[id] : null;
    }
}
