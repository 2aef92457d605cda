/*
 * Keeps one shared stack of live activities, pushed and popped by callers' lifecycle hooks, so any
 * code can close every open instance of one activity class.
 */
package com.fenmetec.corelibrary.activity;

import android.app.Activity;

import java.util.Iterator;
import java.util.Stack;

/**
 * Activity栈管理：HzActivity创建时入栈、销毁时出栈
 */
public class AppManager {
	private static AppManager instance;
	private final Stack<Activity> activityStack = new Stack<>();

	public static synchronized AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	public void removeActivity(Activity activity) {
		activityStack.remove(activity);
	}

	/**
	 * 结束指定类的Activity
	 */
	public void finishActivity(Class<?> cls) {
		Iterator<Activity> iterator = activityStack.iterator();
		while (iterator.hasNext()) {
			Activity activity = iterator.next();
			// Only an exact class match is finished; subclasses stay open.
			if (activity.getClass().equals(cls)) {
				iterator.remove();
				activity.finish();
			}
		}
	}
}
