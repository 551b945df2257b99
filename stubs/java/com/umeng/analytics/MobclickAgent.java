/*
 * Stand-in for Umeng analytics' MobclickAgent (no registry serves it): it takes the activity's
 * resume and pause reports and sends nothing.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
