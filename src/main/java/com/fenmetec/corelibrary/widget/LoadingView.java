/*
 * A LinearLayout that inflates a single layout and switches it among three states: an animated
 * loading state, a no-data state with text, an image and an optional button, and a
 * network-unavailable state. Every constructor chains to init, which inflates the views, shows the
 * loading state, and switches at once to the network state if NetworkUtil reports no connection.
 * Each show method makes one container visible and hides the other two. Click handling is layered:
 * networkUnable adds a listener that opens network settings only when none is set yet, while
 * resetRequestListener puts retry listeners on both the no-data and the network containers.
 */
package com.fenmetec.corelibrary.widget;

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

import com.fenmetec.corelibrary.R;
import com.fenmetec.corelibrary.utils.NetworkUtil;
import com.fenmetec.corelibrary.utils.ScreenUtil;

public class LoadingView extends LinearLayout{

    /**
     * Assigned only inside the runnable that showLoadingPage posts, so it stays null until that
     * runnable has run.
     */
    private AnimationDrawable animationDrawable;
    /**
     * The inflated root of the layout, which initView adds to this view.
     */
    public View view;

    private View mLoadingWrapper, mLoadingContainer,mNoDataContainer,mNetworkContainer;
    private  ImageView mLoadingImage;

    private Context context;

    private String loadFailHint;//由于 非网络数据时加载失败的情况下的时候 出现的结果一样，所以在这里默认一个诸如：数据加载失败
    private TextView tvNoData,tvNetworkUnable;
    private Button tvNodataText_loading_btn;
    private ImageView imNodata_loading_container;

    /**
     * Each constructor chains to the three-argument one, so init runs exactly once whichever
     * constructor is used.
     */
    public LoadingView(Context c){
        this(c,null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public LoadingView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle){
        this.context = context;
        initView();
    }

    private void initView() {
        // Inflated with a null parent, so the layout_ attributes of the XML root are ignored;
        // addView below gives it MATCH_PARENT params instead.
        view = LayoutInflater.from(context).inflate( R.layout.view_loading, null);

        // The remaining views are looked up inside this wrapper, so each of their ids must belong
        // to a descendant of it in the layout.
        mLoadingWrapper = view.findViewById(R.id.loading_wrapper_loading_container);
        mLoadingContainer = mLoadingWrapper.findViewById(R.id.lvLoad_loading_container);//载入数据时候的布局
        imNodata_loading_container= (ImageView) mLoadingWrapper.findViewById(R.id.imNodata_loading_container);//无数据时候的布局
        mLoadingImage = (ImageView) mLoadingWrapper.findViewById(R.id.ivloadProgressbar_loading_container);

        mNoDataContainer = mLoadingWrapper.findViewById(R.id.lvNodata_loading_container);//无数据布局
        tvNoData = (TextView) mNoDataContainer.findViewById(R.id.tvNodataText_loading_container);

        tvNodataText_loading_btn= (Button) mNoDataContainer.findViewById(R.id.tvNodataText_loading_btn);//btn


        mNetworkContainer = mLoadingWrapper.findViewById(R.id.network_unable_container);//网络断开则时候的布局
        tvNetworkUnable = (TextView) mNetworkContainer.findViewById(R.id.tv_networkUnable);

        loadFailHint = getResources().getString( R.string.load_fail) ;//由于 非网络数据时加载失败的情况下的时候 出现的结果一样，所以在这里默认一个诸如：数据加载失败
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        addView(view, params);
        // The loading state comes first; with no network it is replaced straight away by the
        // network state.
        showLoadingPage();
        if( !NetworkUtil.isNetworkAvailable() ){ networkUnable() ; }
    }

    public void showLoadingPage(){
        mLoadingWrapper.setVisibility( VISIBLE ) ;//展示loading视图
        mLoadingContainer.setVisibility( VISIBLE ) ;//展示loading条
        mNoDataContainer.setVisibility( GONE ) ;
        mNetworkContainer.setVisibility( GONE ) ;
        // The animation drawable is set again as the background on every call.
        mLoadingImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.public_load_animation));
        // Starting is deferred through post so it runs from the view's message queue rather than
        // during this call; the cast relies on the background set just above being an
        // AnimationDrawable.
        mLoadingImage.post(new Runnable() {
            @Override
            public void run() {
                animationDrawable = (AnimationDrawable) mLoadingImage.getBackground();
                animationDrawable.start();
            }
        });
    }

    //隐藏loading和无数据视图
    public void hideLoadingPageAndNoData() {
        // The network container's visibility is left unchanged, but it is hidden anyway while the
        // wrapper is GONE.
        mLoadingWrapper.setVisibility( GONE ) ;
        mLoadingContainer.setVisibility( GONE ) ;
        mNoDataContainer.setVisibility( GONE ) ;
    }

    /**
     * Shows the no-data container with the given text; the image, margins and button that
     * noCompare may have set stay as they were.
     */
    public void showNoData( String errorHint ){
        mLoadingWrapper.setVisibility( VISIBLE ) ;
        mLoadingContainer.setVisibility( GONE ) ;
        mNoDataContainer.setVisibility( VISIBLE ) ;
        mNetworkContainer.setVisibility( GONE ) ;
        tvNoData.setText( errorHint ) ;
    }

    /**
     * Same as the String version, but the text keeps its spans.
     */
    public void showNoData( SpannableString errorHint ){
        mLoadingWrapper.setVisibility( VISIBLE ) ;
        mLoadingContainer.setVisibility( GONE ) ;
        mNoDataContainer.setVisibility( VISIBLE ) ;
        mNetworkContainer.setVisibility( GONE ) ;
        tvNoData.setText( errorHint ) ;
    }

    /**
     * A no-data variant that also sets the image, gives the text a 40dp top margin and shows the
     * button 20dp below it with a fixed label; nothing here resets these, so they remain for later
     * showNoData calls.
     */
    public void noCompare(SpannableString errorHint,int imgRes) {
        imNodata_loading_container.setImageResource(imgRes);
        mLoadingWrapper.setVisibility(VISIBLE);
        mLoadingContainer.setVisibility(GONE);
        mNoDataContainer.setVisibility(VISIBLE);
        mNetworkContainer.setVisibility(GONE);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, ScreenUtil.dp2px(40), 0, 0);

        tvNoData.setLayoutParams(lp);
        tvNoData.setText(errorHint);

        tvNodataText_loading_btn.setVisibility(VISIBLE);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, ScreenUtil.dp2px(20), 0, 0);
        tvNodataText_loading_btn.setLayoutParams(layoutParams);
        tvNodataText_loading_btn.setText("先去看房");
    }

    public void networkUnable(){
        mLoadingWrapper.setVisibility( VISIBLE ) ;
        mLoadingContainer.setVisibility( GONE ) ;
        mNetworkContainer.setVisibility( VISIBLE ) ;
        mNoDataContainer.setVisibility( GONE ) ;
        // Only when no listener is set yet: a retry listener from resetRequestListener is kept, so a
        // tap still retries once the network is back.
        if (!mNetworkContainer.hasOnClickListeners()) {
            // A tap opens network settings through NetworkUtil.setNetworkMethod.
            mNetworkContainer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    NetworkUtil.setNetworkMethod(context);
                }
            });
        }
    }

    /**
     * onClickListener must not be null, since both wrappers call it without a check. It replaces
     * the settings listener of networkUnable, and later networkUnable calls keep it.
     */
    public void resetRequestListener( final OnClickListener onClickListener){
        // A tap on the no-data container always calls the retry listener.
        mNoDataContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {//设置无数据时候 重新发送请求数据
                onClickListener.onClick(v);
            }
        });
        // Retries only when the network is available again; otherwise it opens settings, just as
        // the networkUnable listener does.
        mNetworkContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {//设置点击网络不可用的情况下 重新发送请求数据
                if( NetworkUtil.isNetworkAvailable() ) {
                    onClickListener.onClick(v);
                }else{
                    NetworkUtil.setNetworkMethod(context);
                }
            }
        });

    }

    /**
     * The listener is set directly on the button that noCompare makes visible; passing null clears
     * it.
     */
    public void btnClickListener(OnClickListener onClickListener) {
        tvNodataText_loading_btn.setOnClickListener(onClickListener);
    }
}
