/*
 * Keeps a process-wide stack of opened activities so that they can all be closed at once:
 * addActivity pushes an activity, and finishAllActivitys finishes every entry and empties the
 * stack.
 */
package com.elriza.entity;

import android.app.Activity;

import java.util.Stack;

/**
 * 界面栈管理：页面打开时加入，需要时一次关闭全部
 */
public class AppManager {
	/**
	 * Static, so every AppManager shares it; entries stay until finishAllActivitys clears them.
	 */
	private static Stack<Activity> activityStack = new Stack<Activity>();
	private static AppManager instance;

	private AppManager() {
	}

	/** 单一实例 **/
	public static AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	/** 添加Activity到栈 **/
	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	/** 结束所有Activity **/
	public void finishAllActivitys() {
		for (Activity activity : activityStack) {
			// Null entries and ones already finishing are skipped, so finish is not called twice.
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
		activityStack.clear();
	}
}
