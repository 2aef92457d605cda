package com.fenmetec.app.component.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fenmetec.app.R;
import com.fenmetec.app.model.v2.FindHouse;

import java.util.List;

/**
 * Find-house grid: four fixed slots filled in list order, and the bottom row is hidden when there
 * are fewer than 3 items.
 */
public class FindHouseView extends LinearLayout {


    List<FindHouse> mList;

    public FindHouseView(Context context) {
        this(context, null);
    }

    public FindHouseView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FindHouseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }


    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.find_house, null);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setFoundHouseData(List<FindHouse> list, final OnClickListener onClickListener) {
        // A null or empty list hides the whole section; nothing below runs.
        int visibility = (list == null || list.size() == 0) ? GONE : VISIBLE;
        setVisibility(visibility);

        if (visibility == View.GONE) return;

        mList = list;
        // With 3 items the bottom row shows, and its right slot stays empty like every slot
        // without an item.
        findViewById(R.id.bottom).setVisibility(list.size() >= 3 ? VISIBLE : GONE);

        int[] ids = {R.id.top_left, R.id.top_right, R.id.bottom_left, R.id.bottom_right};
        // only as many items as there are slots in the layout; a slot without an item keeps its
        // place but shows nothing, so no earlier content or tag stays on it
        for (int i = 0; i < ids.length; i++) {
            View root = findViewById(ids[i]);
            root.setVisibility(i < list.size() ? VISIBLE : INVISIBLE);
            if (i >= list.size()) continue;
            FindHouse item = list.get(i);
            SimpleDraweeView imageView = (SimpleDraweeView) root.findViewById(R.id.image);
            imageView.setImageURI(item.pic);
            imageView.setOnClickListener(onClickListener);
            // The tag is the item's index in the list, so the shared click listener can tell which
            // item was tapped.
            imageView.setTag(i);
            TextView textView = (TextView) root.findViewById(R.id.text);
            textView.setText(item.title);
        }

    }

}
