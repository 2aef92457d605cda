/*
 * Splash screen that asks for location permission, then after a short delay either goes straight
 * to the home activity or shows a configured advertisement first. Control runs through one
 * main-thread handler. A jump message runs setActivity, which picks home or the ad. On the ad
 * path, an animation's end starts a countdown that ticks once a second. The blockTimer flag is
 * shared by the handler, the click listener and key handling, and it stops the countdown once the
 * user taps the ad or the skip label. Every route ends in jumpHome, which starts the home activity
 * and finishes this one.
 */
package com.fenmetec.app.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fenmetec.app.HZActivity;
import com.fenmetec.app.R;
import com.fenmetec.app.base.BaseActivity;
import com.fenmetec.app.manager.ConfigManager;
import com.fenmetec.app.manager.ImageCacheManager;
import com.fenmetec.app.model.v2.ConfigAdv;
import com.fenmetec.corelibrary.tools.injector.InjectView;
import com.fenmetec.corelibrary.tools.injector.Injector;
import com.fenmetec.corelibrary.tools.permission.PermissionListener;
import com.fenmetec.corelibrary.utils.SPUtil;
import com.fenmetec.corelibrary.utils.ScreenUtil;
import com.fenmetec.corelibrary.utils.StringUtil;
import com.umeng.analytics.MobclickAgent;

import org.xutils.x;

public class LauncherActivity extends BaseActivity
{
    /**
     * Message codes for mHandler: MSG_JUMP runs the home-or-ad decision once, and MSG_JUMP_TIME
     * drives one tick of the skip countdown.
     */
    private final int MSG_JUMP = 1;

    private static final int MSG_JUMP_TIME = 3;

    /**
     * Seconds left on the countdown; each tick shows it on the label and then decrements it.
     */
    private int time = 3;

    /**
     * Once true, a pending countdown tick is ignored and schedules no further tick, so the
     * automatic jump home cannot fire while the ad page is open.
     */
    private boolean blockTimer = false;

    protected Handler mHandler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            if (msg.what == MSG_JUMP)
            {
                setActivity();
            }
            else if (msg.what == MSG_JUMP_TIME)
            {
                // Trace with time at 3: the label shows 3s, time becomes 2 and the next tick is
                // due in 1000 ms; then 2s and time 1; then 1s and time 0, and that same tick goes
                // home.
                if (!blockTimer)
                {
                    tv_timer.setVisibility(View.VISIBLE);
                    tv_timer.setText(time + "s" + " 跳过");
                    time--;
                    if (time <= 0)
                    {
                        jumpHome();
                    }
                    else
                    {
                        mHandler.sendEmptyMessageDelayed(MSG_JUMP_TIME, 1000);
                    }
                }
            }
        }
    };

    private void setBlockTimer(boolean b)
    {
        blockTimer = b;
    }

    @Override
    protected boolean enableSlidingAnim()
    {
        return false;
    }

    ConfigManager configManager;

    ImageCacheManager imageCacheManager;

    @InjectView(R.id.rl_launcher)
    RelativeLayout rl_launcher;

    @InjectView(R.id.iv_launcher)
    ImageView iv_launcher;

    @InjectView(R.id.iv_launcherAdv)
    SimpleDraweeView iv_launcherAdv;

    @InjectView(R.id.rl_launcherAdv)
    RelativeLayout rl_launcherAdv;

    @InjectView(R.id.mWebView)
    WebView mWebView;

    @InjectView(R.id.tv_navigatorLeft)
    TextView tv_navigatorLeft;

    @InjectView(R.id.tv_timer)
    TextView tv_timer;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);

        TAG = LauncherActivity.class.getSimpleName();
        mActivity = this;

        // Injection follows setContentView, which creates the views that the @InjectView ids refer
        // to.
        Injector.get(this).inject();

        // The managers are created and the jump is queued only when location permission is
        // granted, so setActivity can rely on configManager being set; on denial nothing is
        // queued.
        onRequestPermissionResult(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, new PermissionListener()
        {
            @Override
            public void onGranted()
            {
                configManager = ConfigManager.getConfigManager();
                imageCacheManager = ImageCacheManager.getImageCacheManager();
                mHandler.sendEmptyMessageDelayed(MSG_JUMP, 500);
            }

            @Override
            public void onDenied()
            {
            }
        });
    }

    private void setActivity()
    {
        // The first-run flag defaults to true when absent, so the very first launch skips the ad
        // and clears the flag; later launches consult the ad configuration.
        boolean first_flag = (boolean) SPUtil.get("first_pref", true);
        if (first_flag)
        {
            SPUtil.put("first_pref", false);
            jumpHome();
        }
        else
        {
            ConfigAdv configAdv = configManager.getConfigAdv();
            // No configuration or an empty picture URL means there is no ad to show.
            if (configAdv == null || StringUtil.isEmptyStr(configAdv.picture_url))
            {
                jumpHome();
            }
            else
            {
                //显示广告页
                x.image().bind(iv_launcherAdv, configAdv.picture_url, ImageCacheManager.imageOptions);
                launcherAnimation(configAdv.detail_url);
            }
        }
    }

    private void launcherAnimation(final String advUrl)
    {
        // Four keyframes over 2000 ms with the first three equal, so the launcher image holds
        // still for the earlier part and slides 300 dp down only in the last segment.
        ObjectAnimator mover = ObjectAnimator.ofFloat(iv_launcher, "translationY",0, 0, 0, ScreenUtil.dp2px(300));
        mover.setDuration(2000);
        mover.setRepeatCount(0);

        ObjectAnimator fader = ObjectAnimator.ofFloat(rl_launcher, "alpha", 1f, 0f);
        fader.setDuration(1000);
        fader.setRepeatCount(0);

        final AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new DecelerateInterpolator());
        // The launcher layer fades only after the slide ends, so the whole sequence lasts about
        // 3000 ms.
        animatorSet.play(fader).after(mover);
        animatorSet.start();

        animatorSet.addListener(new Animator.AnimatorListener()
        {
            View.OnClickListener clickListener = new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    switch (v.getId())
                    {
                        // Tapping the ad stops the countdown, hides the ad layer and opens the
                        // ad's detail URL in the embedded web view; the navigator label then
                        // becomes the way home.
                        case R.id.iv_launcherAdv:
                            setBlockTimer(true);
                            rl_launcherAdv.setVisibility(View.GONE);

                            //设置广告页
                            mWebView.getSettings().setJavaScriptEnabled(true);
                            mWebView.getSettings().setBlockNetworkImage(false);
                            mWebView.loadUrl(advUrl);
                            mWebView.setWebViewClient(new WebViewClient()
                            {
                                @Override
                                public void onPageFinished(WebView view, String url)
                                {
                                    // The label takes the page title once loading finishes.
                                    tv_navigatorLeft.setText(mWebView.getTitle());
                                }
                            });
                            //设置标题
                            tv_navigatorLeft.setVisibility(View.VISIBLE);
                            tv_navigatorLeft.setOnClickListener(clickListener);
                            break;
                        case R.id.tv_timer:
                            setBlockTimer(true);
                            jumpHome();
                            break;
                        case R.id.tv_navigatorLeft:
                            jumpHome();
                            break;
                    }
                }
            };

            @Override
            public void onAnimationStart(Animator animation)
            {

            }

            @Override
            public void onAnimationEnd(Animator animation)
            {
                // Clicks are wired only after the animation ends, so taps during the slide and
                // fade do nothing; the countdown starts at the same moment.
                iv_launcherAdv.setOnClickListener(clickListener);
                tv_timer.setOnClickListener(clickListener);
                mHandler.sendEmptyMessage(MSG_JUMP_TIME);
            }

            @Override
            public void onAnimationCancel(Animator animation)
            {

            }

            @Override
            public void onAnimationRepeat(Animator animation)
            {

            }
        });
    }

    private void jumpHome()
    {
        // Reached from the first-run path, the no-ad path, the countdown end, the skip label, the
        // navigator label and key events; finish closes the splash so Back does not return to it.
        Intent intent = new Intent(mActivity, HZActivity.class);
        startActivity(intent);
        this.finish();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Dropping every queued message keeps a pending jump or countdown tick from running after
        // the activity is destroyed.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        // blockTimer is only set once the ad or the skip label has been tapped. After that, the
        // first key event, including Back, leaves the ad and goes home; the rest find it finishing.
        if (blockTimer && !isFinishing())
        {
            jumpHome();
        }
        return super.dispatchKeyEvent(event);
    }
}
