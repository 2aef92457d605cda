/*
 * Shows a cover screen built from the layout and id in a serialized CoverBean passed under
 * LAYOUT_RESOURCE. A tap anywhere on the cover container stores the cover id through SPUtil under
 * "cover_save_info" and closes the screen. The extra is required, because getIntentValue reads its
 * fields directly.
 */
package com.fenmetec.corelibrary.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.fenmetec.corelibrary.R;
import com.fenmetec.corelibrary.utils.SPUtil;

import java.io.Serializable;

public class CoverActivity extends AppCompatActivity {
	public static final String LAYOUT_RESOURCE = "layout_resource";
	private RelativeLayout rl_cover;
	CoverBean coverBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cover);
		rl_cover = (RelativeLayout) findViewById(R.id.rl_cover);
		getIntentValue();
		initView();
	}

	private void getIntentValue() {
		coverBean = (CoverBean) getIntent().getSerializableExtra(LAYOUT_RESOURCE);
		// Because it is inflated with a null parent, the root layout params of the cover layout
		// are not applied before the view is added to rl_cover.
		View view = LayoutInflater.from(this).inflate(coverBean.coverLayoutRes, null);
		rl_cover.addView(view);
	}

	private void initView() {
		rl_cover.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SPUtil.put("cover_save_info", coverBean.coverId);
				finish();
			}
		});
	}

	/**
	 * Intent payload: coverLayoutRes is the layout shown as the cover, and coverId is the value
	 * saved when the cover is dismissed.
	 */
	public static class CoverBean implements Serializable {
		public String coverId;
		public int coverLayoutRes;
	}

}
