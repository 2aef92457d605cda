/*
 * Records custom click events and reports them to the statistics endpoint held in url. Each
 * recorded click becomes a ClickIndicateBean in the shared pending list. Every new click posts a
 * snapshot of all pending beans through NetRequest. Only a server reply with errorno "0" removes
 * that snapshot, so beans from failed posts stay pending and go out again with the next click.
 */
package com.fenmetec.corelibrary.tools.analyse;

import com.fenmetec.corelibrary.network.NetRequest;

import org.xutils.common.Callback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 自定义点击统计，收集的点击通过 NetRequest 发送到 url，服务端确认（errorno 0）后移除
 */
public class ClickAgent {
	/**
	 * 统计地址
	 */
	public static String url;

	/**
	 * Lazily created by the synchronized getInstance, so every caller shares one pending list.
	 */
	private static ClickAgent instance;
	/**
	 * Pending events not yet confirmed by the server; a bean may be in more than one in-flight
	 * request when clicks come before an earlier request is confirmed.
	 */
	private final List<ClickIndicateBean> clickList = new ArrayList<>();

	public static synchronized ClickAgent getInstance() {
		if (instance == null) {
			instance = new ClickAgent();
		}
		return instance;
	}

	/**
	 * Shortcut for an event with no extra parameters.
	 */
	public void setCustomClick(String eventId) {
		Map<String, Object> map = new HashMap<>();
		map.put("event_id", eventId);
		setCustomClick(map);
	}

	/**
	 * map 中 event_id 为事件id，其余为附加参数
	 */
	public void setCustomClick(Map<String, Object> map) {
		// The map is copied before event_id is removed, so the caller's map is left unchanged; a
		// missing event_id leaves the bean's event_id null.
		ClickIndicateBean bean = new ClickIndicateBean();
		bean.params = new HashMap<>(map);
		bean.event_id = (String) bean.params.remove("event_id");
		bean.time = System.currentTimeMillis();
		clickList.add(bean);

		// Copies the list so that clicks recorded while this request is in flight are not removed
		// when it succeeds.
		final List<ClickIndicateBean> sending = new ArrayList<>(clickList);
		// Only onNetMsg acts on the reply; success, error, cancel and finish are ignored, so a
		// failed post just leaves the beans pending.
		NetRequest.post(url, sending, new NetRequest.NetRequestCallBack() {
			@Override
			public void onSuccess(String result) {
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {
			}

			@Override
			public void onFinished() {
			}

			@Override
			public void onNetMsg(String errorNo, String errorMsg) {
				if ("0".equals(errorNo)) {
					// ClickIndicateBean does not override equals, so removeAll removes exactly the
					// bean objects sent in this snapshot.
					clickList.removeAll(sending);
				}
			}
		});
	}
}
