/*
 * Fills an industry news panel from one HouseNews item: a "more" link, up to four tag labels and a
 * list of news rows with title and date. Every clickable view shares the caller's one listener.
 * Each carries an Integer tag that tells them apart: 1 for "more", 10 to 13 for the tags and 20
 * upward for the rows.
 */
package com.fenmetec.app.component.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenmetec.app.R;
import com.fenmetec.app.model.v2.FindHouse;
import com.fenmetec.app.model.v2.HouseNews;
import com.fenmetec.app.weidget.histogram.horizontal.Utils;

public class IndustryInfoView extends LinearLayout {


    public IndustryInfoView(Context context) {
        this(context, null);
    }

    public IndustryInfoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndustryInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }


    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.home_house_industry, null);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setIndustryData(HouseNews item, OnClickListener onClickListener) {
        // A null item hides the whole panel and leaves earlier content in place.
        int visibility = (item == null) ? GONE : VISIBLE;
        setVisibility(visibility);
        if (visibility == View.GONE) return;

        int tag = 1;
        View more = findViewById(R.id.more);
        more.setTag(tag);
        more.setOnClickListener(onClickListener);

        visibility = (item.tags == null || item.tags.size() <= 0) ? GONE : VISIBLE;
        findViewById(R.id.tag_layout).setVisibility(visibility);

        if (item.tags != null) {
            // Only four tag slots exist, so extra tags are ignored; slots without a tag become
            // invisible but keep their space.
            int[] tag_ids = {R.id.tag_1, R.id.tag_2, R.id.tag_3, R.id.tag_4};
            for (int i = 0; i < 4; i++) {
                final TextView textView = (TextView) findViewById(tag_ids[i]);
                textView.setVisibility(i < item.tags.size() ? VISIBLE : INVISIBLE);
                if (i < item.tags.size()) {
                    textView.setText(item.tags.get(i).title);
                    // The tag is 10 plus the slot index, so the third tag reports 12.
                    tag = i + 10;
                    textView.setTag(tag);
                    textView.setOnClickListener(onClickListener);
                }
            }
        }
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.ll_content);
        // Earlier rows are cleared so repeated calls don't stack them.
        linearLayout.removeAllViews();
        visibility = (item.list == null || item.list.size() <= 0) ? GONE : VISIBLE;

        findViewById(R.id.scrollView).setVisibility(visibility);

        // With a null list the scroll area is already hidden; an empty list also hides it and adds
        // no rows.
        if (item.list == null) return;

        int j = 0;
        for (FindHouse findHouse : item.list) {
            View child = LayoutInflater.from(getContext()).inflate(R.layout.item_home_industry, null);
            // Row tags start at 20, so the fifth news row reports 24.
            child.setTag(j + 20);
            child.setOnClickListener(onClickListener);
            j++;

            TextView title = (TextView) child.findViewById(R.id.title);
            title.setText(findHouse.title);
            TextView date = (TextView) child.findViewById(R.id.date);
            date.setText(findHouse.date);
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // Rows are separated by a 10dp bottom margin.
            params.bottomMargin = Utils.dp2px(getContext(), 10.0F);
            linearLayout.addView(child, params);
        }

    }
}
