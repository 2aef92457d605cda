package com.fenmetec.app.base;

/**
 * Base of the v2 secondary screens that close with a swipe; all of it comes from the core
 * SlidingActivity.
 */
public class SlidingActivity extends com.fenmetec.corelibrary.base.SlidingActivity {
}
