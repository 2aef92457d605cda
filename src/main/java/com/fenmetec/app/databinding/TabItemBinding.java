/*
 * Abstract data-binding class for the tab_item layout. It holds the inflated icon ImageView and
 * tabName TextView and the bindable name and icon values. Its static factories either inflate the
 * layout or wrap an existing view. Each overload without a component argument delegates to the one
 * that takes DataBindingUtil's default component. Setting a value goes through the subclass's
 * setName or setIcon, which schedules the views to be updated.
 */
package com.fenmetec.app.databinding;

import android.databinding.Bindable;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenmetec.app.R;

@SuppressWarnings("deprecation")
public abstract class TabItemBinding extends ViewDataBinding {
    @NonNull
    public final ImageView icon;
    @NonNull
    public final TextView tabName;
    @Bindable
    protected String mName;
    @Bindable
    protected int mIcon;

    /**
     * Receives the view references that the subclass has already located in the inflated layout,
     * so these fields are non-null only if the layout contains both views.
     */
    protected TabItemBinding(Object _bindingComponent, View _root, int _localFieldCount, ImageView icon, TextView tabName) {
        super(_bindingComponent, _root, _localFieldCount);
        this.icon = icon;
        this.tabName = tabName;
    }

    public abstract void setName(@Nullable String name);

    @Nullable
    public String getName() {
        // Returns the last value passed to setName, not text read back from the TextView.
        return mName;
    }

    public abstract void setIcon(int icon);

    public int getIcon() {
        return mIcon;
    }

    @NonNull
    public static TabItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static TabItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // Inflates R.layout.tab_item and returns the binding that data binding generated for that
        // layout, cast to this type.
        return ViewDataBinding.inflateInternal(inflater, R.layout.tab_item, root, attachToRoot, component);
    }

    @NonNull
    public static TabItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static TabItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // Passes a null parent and attachToRoot false, so the root view comes back detached and
        // the caller must add it to a hierarchy.
        return ViewDataBinding.inflateInternal(inflater, R.layout.tab_item, null, false, component);
    }

    public static TabItemBinding bind(@NonNull View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static TabItemBinding bind(@NonNull View view, @Nullable Object component) {
        // Binds to a view already inflated from tab_item; the cast assumes the view came from that
        // layout.
        return (TabItemBinding)bind(component, view, R.layout.tab_item);
    }
}
