package com.youth.banner.listener;

/** Stand-in for the banner library 1.x (not served): told the position of the page that was tapped. */
public interface OnBannerListener {
    void OnBannerClick(int position);
}
