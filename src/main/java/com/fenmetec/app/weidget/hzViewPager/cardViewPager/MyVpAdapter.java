/*
 * Supplies one ViewPager page per Brand, each showing that brand's background image loaded from
 * its URL. Tapping a page's image reports the view and the page position to the listener passed
 * in.
 */
package com.fenmetec.app.weidget.hzViewPager.cardViewPager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fenmetec.app.R;
import com.fenmetec.app.model.v2.Brand;

import java.util.List;

public class MyVpAdapter extends PagerAdapter {
    private LayoutInflater inflater;
    private List<Brand> list;
    OnBrandClickListener mOnBrandClickListener;

    public MyVpAdapter(Context context, List<Brand> list, OnBrandClickListener mOnBrandClickListener) {
        this.list = list;
        this.mOnBrandClickListener = mOnBrandClickListener;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // The list is read on every call, so a caller that changes it must tell the pager through
        // the usual PagerAdapter notification.
        return list.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so identity is enough here.
        return view == object;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {

        View view = inflater.inflate(R.layout.view_page_item, container, false);

        SimpleDraweeView imageid = (SimpleDraweeView) view.findViewById(R.id.iv);
        imageid.setImageURI(list.get(position).url_background);
        imageid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the captured page index, so it matches the list entry that was
                // bound. The listener must be non-null when a tap happens.
                mOnBrandClickListener.onClick(v, position);
            }
        });
        container.addView(view);

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The key is the view added in instantiateItem, so removing it undoes that add.
        container.removeView((View) object);
    }

    public interface OnBrandClickListener {
        void onClick(View v, int position);
    }

}
