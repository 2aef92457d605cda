/*
 * Holds one click event: its id, the time it was recorded, and its extra parameters.
 */
package com.fenmetec.corelibrary.tools.analyse;

import java.util.Map;

/**
 * 一次自定义点击：事件id、发生时间和附加参数
 */
public class ClickIndicateBean {
	public String event_id;
	public long time;
	public Map<String, Object> params;
}
