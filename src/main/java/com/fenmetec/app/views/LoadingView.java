/*
 * Puts the inflated view_loading layout inside this LinearLayout and switches a shared wrapper
 * between three states: a loading animation, a no-data message (optionally with an image and a
 * button), and a network-unavailable prompt. Each show method sets the visibility of the wrapper
 * and of the three containers. Construction inflates the layout, looks up the children and adds
 * the layout at match_parent. It then starts in the loading state and switches at once to the
 * network prompt if NetworkUtil reports no network. resetRequestListener installs a retry callback
 * on the no-data and network containers; until then, tapping the network prompt opens system
 * network settings.
 */
package com.fenmetec.app.views;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenmetec.app.R;
import com.fenmetec.corelibrary.utils.NetworkUtil;
import com.fenmetec.corelibrary.utils.ScreenUtil;

public class LoadingView extends LinearLayout {
    private Context context;
    private AnimationDrawable animationDrawable;
    private View mLoadingWrapper;
    private View mNoDataContainer;
    private View mLoadingContainer;
    private ImageView mLoadingImage;
    private ImageView imNodata_loading_container;
    private TextView tvNoData;
    private View mNetworkContainer;
    private Button tvNodataText_loading_btn;
    /**
     * Root of the inflated view_loading layout; initView adds it to this view at match_parent in
     * both directions.
     */
    public View view;

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The one- and two-argument constructors chain here, so init runs whichever constructor is
     * used.
     */
    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 构造函数
        init(context, attrs, defStyleAttr);
    }

    /**
     * 初始化函数
     *
     * @param context      上下文
     * @param attrs        属性
     * @param defStyleAttr def style attr
     */
    private void init(Context context, AttributeSet attrs,
                      int defStyleAttr) {
        // 上下文
        this.context = context;
        // 初始化布局
        initView();
    }

    /**
     * 初始化布局
     */
    private void initView() {

        // 加载布局
        view = LayoutInflater.from(context).inflate(R.layout.view_loading, null);

        // 布局视图
        mLoadingWrapper = view
                .findViewById(R.id.loading_wrapper_loading_container);
        // These lookups run inside the wrapper and the later ones inside the no-data container, so
        // the layout must nest these ids under them; a missing id leaves the field null, and the
        // show methods then throw on first use.
        mLoadingContainer = mLoadingWrapper
                .findViewById(R.id.lvLoad_loading_container);

        imNodata_loading_container = (ImageView) mLoadingWrapper.findViewById(R.id.imNodata_loading_container);

        mLoadingImage = (ImageView) mLoadingWrapper
                .findViewById(R.id.ivloadProgressbar_loading_container);
        mNoDataContainer = mLoadingWrapper
                .findViewById(R.id.lvNodata_loading_container);

        tvNoData = (TextView) mNoDataContainer
                .findViewById(R.id.tvNodataText_loading_container);
        tvNodataText_loading_btn = (Button) mNoDataContainer
                .findViewById(R.id.tvNodataText_loading_btn);
        mNetworkContainer = mLoadingWrapper
                .findViewById(R.id.network_unable_container);

        // 配置布局参数
        LinearLayout.LayoutParams layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // 添加布局
        addView(view, layoutParams);

        // loading页面
        showLoadingPage();

        // 没网络
        if (!NetworkUtil.isNetworkAvailable()) {
            // Runs after showLoadingPage, so when there is no network at construction the prompt
            // replaces the loading state before the view is first drawn.
            networkUnable();
        }
    }

    /**
     * 显示加载页
     */
    public void showLoadingPage() {
        // 设置容器为可见
        mLoadingWrapper.setVisibility(View.VISIBLE);

        // 设置加载页为可见
        mLoadingContainer.setVisibility(View.VISIBLE);

        // 设置无数据页为隐藏
        mNoDataContainer.setVisibility(View.GONE);
        // 上网异常布局
        mNetworkContainer.setVisibility(View.GONE);

        // 开始加载动画
        mLoadingImage.post(new Runnable() {
            @Override
            public void run() {
                // The cast requires the progress image's background to be an AnimationDrawable;
                // otherwise this posted runnable throws ClassCastException when it runs on the UI
                // thread.
                animationDrawable = (AnimationDrawable) mLoadingImage
                        .getBackground();
                animationDrawable.start();
            }
        });
    }

    /**
     * 隐藏加载页和无数据
     */
    public void hideLoadingPageAndNoData() {
        // 设置容器为隐藏
        mLoadingWrapper.setVisibility(View.GONE);
        // 设置加载页为隐藏
        mLoadingContainer.setVisibility(View.GONE);
        // 设置无数据页为隐藏
        mNoDataContainer.setVisibility(View.GONE);
    }

    /**
     * 显示无数据文本
     *
     * @param text 文本
     */
    public void showNoData(String text) {
        // 设置容器为可见
        mLoadingWrapper.setVisibility(View.VISIBLE);
        // 设置加载页为隐藏
        mLoadingContainer.setVisibility(View.GONE);
        // 设置无数据页为可见
        mNoDataContainer.setVisibility(View.VISIBLE);
        // 上网异常布局
        mNetworkContainer.setVisibility(View.GONE);

        // 文本内容
        tvNoData.setText(text);
    }

    /**
     * 显示无数据文本
     *
     * @param text 文本
     */
    public void showNoData(SpannableString text) {
        // 设置容器为可见
        mLoadingWrapper.setVisibility(View.VISIBLE);
        // 设置加载页为隐藏
        mLoadingContainer.setVisibility(View.GONE);
        // 设置无数据页为可见
        mNoDataContainer.setVisibility(View.VISIBLE);
        // 上网异常布局
        mNetworkContainer.setVisibility(View.GONE);

        // 文本内容
        tvNoData.setText(text);
    }

    /**
     * 显示无数据文本 带按钮显示
     *
     * @param text 文本
     */
    public void showNoDataWithBtn(SpannableString text, int imageId, String btnText, OnClickListener onClickListener) {
        // 设置容器为可见
        mLoadingWrapper.setVisibility(View.VISIBLE);
        // 设置加载页为隐藏
        mLoadingContainer.setVisibility(View.GONE);
        // 设置无数据页为可见
        mNoDataContainer.setVisibility(View.VISIBLE);
        // 上网异常布局
        mNetworkContainer.setVisibility(View.GONE);
        // 文本内容
        tvNoData.setText(text);
        // The image, the button's visibility and its text all persist into later showNoData calls,
        // since those methods do not reset them.
        imNodata_loading_container.setImageResource(imageId);
        tvNodataText_loading_btn.setVisibility(VISIBLE);
        tvNodataText_loading_btn.setText(btnText);
        // Replaces any listener set earlier through btnClickListener.
        tvNodataText_loading_btn.setOnClickListener(onClickListener);
    }

    public void showNoDataWithImage(SpannableString text, int imageId) {
        imNodata_loading_container.setImageResource(imageId);
        // 设置容器为可见
        mLoadingWrapper.setVisibility(View.VISIBLE);
        // 设置加载页为隐藏
        mLoadingContainer.setVisibility(View.GONE);
        // 设置无数据页为可见
        mNoDataContainer.setVisibility(View.VISIBLE);
        // 上网异常布局
        mNetworkContainer.setVisibility(View.GONE);

        // Replaces tvNoData's layout params with wrap_content and a 40dp top margin; this margin
        // also stays for later showNoData calls.
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.topMargin = ScreenUtil.dp2px(40);
        tvNoData.setLayoutParams(lp);
        // 文本内容
        tvNoData.setText(text);
    }

    /**
     * 上网异常
     */
    public void networkUnable() {
        // 设置容器为可见
        mLoadingWrapper.setVisibility(View.VISIBLE);
        // 设置加载页为隐藏
        mLoadingContainer.setVisibility(View.GONE);
        // 上网异常布局
        mNetworkContainer.setVisibility(View.VISIBLE);
        // 设置无数据页为隐藏
        mNoDataContainer.setVisibility(View.GONE);

        // Only a prompt without a listener from resetRequestListener gets this one, so a retry
        // callback set before stays; without it a tap always opens system settings.
        if (!mNetworkContainer.hasOnClickListeners()) {
            mNetworkContainer.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    // 跳转系统设置页面
                    NetworkUtil.setNetworkMethod(context);
                }
            });
        }
    }

    /**
     * 重新设置请求的回调
     *
     * @param onClickListener 事件
     */
    public void resetRequestListener(final OnClickListener onClickListener) {
        // 默认无数据重新请求
        mNoDataContainer.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // The wrapped listener is called at tap time, so passing null fails only when the
                // user taps, with a NullPointerException.
                onClickListener.onClick(v);
            }
        });

        // 针对上网异常重新请求
        mNetworkContainer.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Connectivity is checked on each tap. The retry runs only once the network is
                // back; until then each tap opens the settings screen instead.
                if (NetworkUtil.isNetworkAvailable()) {
                    onClickListener.onClick(v);
                } else {
                    // 跳转系统设置页面
                    NetworkUtil.setNetworkMethod(context);
                }
            }
        });
    }

    /**
     * 监听btn
     *
     * @param onClickListener 点击事件
     */
    public void btnClickListener(final OnClickListener onClickListener) {
        // showNoDataWithBtn sets its own listener on this button, so a later call to it replaces
        // the one set here.
        tvNodataText_loading_btn.setOnClickListener(onClickListener);
    }
}
