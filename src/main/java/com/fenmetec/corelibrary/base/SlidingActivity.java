package com.fenmetec.corelibrary.base;

/**
 * 可滑动返回的Activity基类，默认使用滑入滑出动画
 */
public class SlidingActivity extends HzActivity {

    /**
     * 是否允许滑动返回
     */
    protected boolean enableSliding() {
        return true;
    }

    @Override
    protected boolean enableSlidingAnim() {
        return true;
    }
}
