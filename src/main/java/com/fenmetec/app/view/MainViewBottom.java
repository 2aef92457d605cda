/*
 * Lays out three entrance buttons across the bottom of the home screen and forwards their taps to
 * an OnMainBottomClickListener. The house button is centred, with the building button on its left
 * and the compare button on its right. The side gaps are computed in the constructor from the
 * screen width and the buttons' widths. startAnimation slides and fades the bar into place.
 */
package com.fenmetec.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.fenmetec.app.R;
import com.fenmetec.corelibrary.tools.injector.InjectView;
import com.fenmetec.corelibrary.tools.injector.InjectorView;
import com.fenmetec.corelibrary.utils.ScreenUtil;

/**
 * 首页---底部View
 * 
 */
public class MainViewBottom extends RelativeLayout implements View.OnClickListener {

	@InjectView(value = R.id.btn_houseEntrance)
	public ImageButton btn_houseEntrance;
	
	@InjectView(value = R.id.btn_buildingEntrance)
	public ImageButton btn_buildingEntrance;
	
	@InjectView(value = R.id.btn_compareEntrance)
	public ImageButton btn_compareEntrance;

	/**
	 * Receives the button taps; while it is null, taps are ignored.
	 */
	OnMainBottomClickListener mOnMainBottomClickListener;
	
	public MainViewBottom(Context context) {
		this(context, null);
	}

	public MainViewBottom(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MainViewBottom(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		RelativeLayout view = (RelativeLayout) LayoutInflater.from(context).inflate(
				R.layout.main_view_bottom, null);
	
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		addView(view,params);
		// Injection must follow addView, because the button fields are read right after it.
		InjectorView.get(this).inject();
		
		int houseWidth = ScreenUtil.getViewWidth(btn_houseEntrance);
		int buildingWidth = ScreenUtil.getViewWidth(btn_buildingEntrance);
		int compareWidth = ScreenUtil.getViewWidth(btn_compareEntrance);
		int screenWidth = ScreenUtil.getScreenWidth();
		
		// The free width left after the three buttons; a seventh of it, times 1.5, becomes the gap
		// on each side of the centre button. Example: a 1080 screen and three buttons 200 wide
		// give 480, then 68 by integer division, then a margin of 102.
		int space = screenWidth - buildingWidth - houseWidth - compareWidth;
		int densitySpace = space/7;
		
		// These params replace the buttons' existing ones, so any position rules set in the layout
		// file for them no longer apply.
		RelativeLayout.LayoutParams houseParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		houseParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		btn_houseEntrance.setLayoutParams(houseParams);
		
		
		RelativeLayout.LayoutParams buildParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		buildParams.rightMargin = (int) (densitySpace * 1.5);
		buildParams.addRule(RelativeLayout.CENTER_VERTICAL);
		// LEFT_OF and RIGHT_OF tie the side buttons to the centred house button, so the three stay
		// grouped around the centre.
		buildParams.addRule(RelativeLayout.LEFT_OF,R.id.btn_houseEntrance);
		btn_buildingEntrance.setLayoutParams(buildParams);
		
		RelativeLayout.LayoutParams compareParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		compareParams.leftMargin = (int) (densitySpace * 1.5);
		compareParams.addRule(RelativeLayout.CENTER_VERTICAL);
		compareParams.addRule(RelativeLayout.RIGHT_OF,R.id.btn_houseEntrance);
		btn_compareEntrance.setLayoutParams(compareParams);
		
		
		btn_buildingEntrance.setOnClickListener(this);
		btn_houseEntrance.setOnClickListener(this);
		btn_compareEntrance.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		if(mOnMainBottomClickListener != null){
			switch (v.getId()) {
			case R.id.btn_buildingEntrance:
				mOnMainBottomClickListener.onBuildingEntrance();
				break;
			case R.id.btn_houseEntrance:
				mOnMainBottomClickListener.onHouseEntrance();
				break;
				
			case R.id.btn_compareEntrance:
				mOnMainBottomClickListener.onCompareEntrance();
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * 底部View进场动画
	 */
	public void startAnimation()
	{
		// Starts 40dp below its final place and rises to it while fading from transparent to
		// opaque.
		TranslateAnimation animation = new TranslateAnimation(0,0,ScreenUtil.dp2px(40), 0);
		AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1.0f);
		AnimationSet animationSet = new AnimationSet(true);
		// Fill-after keeps the final, fully visible state once the animation ends.
		animationSet.setFillAfter(true);
		animationSet.setDuration(700);
		animationSet.setRepeatCount(1);
		
		animationSet.addAnimation(animation);
		animationSet.addAnimation(alphaAnimation);
		
		animationSet.setFillEnabled(true);
		animationSet.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// The parent must supply RelativeLayout.LayoutParams or this cast throws; setting
				// the params back requests a new layout pass.
				RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) getLayoutParams();
				param.bottomMargin += 0;
				setLayoutParams(param);
			}
		});
		
		// Calls View.startAnimation(Animation); the no-argument method around it only shares that
		// name.
		startAnimation(animationSet);
	}
	
	public void setOnMainBottomClickListener(OnMainBottomClickListener mOnMainBottomClickListener){
		this.mOnMainBottomClickListener = mOnMainBottomClickListener;
	}
	
	public interface OnMainBottomClickListener{
		public void onBuildingEntrance();
		public void onHouseEntrance();
		public void onCompareEntrance();
	}

}
