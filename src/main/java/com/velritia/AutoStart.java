/*
 * Boot receiver that starts mService1 only when the AutoStart preference, written by AlarmColok's
 * autostart button, equals on ignoring case. An unset value defaults to off.
 */
package com.velritia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class AutoStart extends BroadcastReceiver {
	private static final String ACTION = "android.intent.action.BOOT_COMPLETED";
	public static final String SETTING_INFOS = "SETTING_Infos";
	public static final String AutoStart = "AutoStart";

	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(ACTION)) {
			// 开机启动开关打开时启动服务
			SharedPreferences settings = context.getSharedPreferences(
					SETTING_INFOS, Context.MODE_PRIVATE);
			if (settings.getString(AutoStart, "off").equalsIgnoreCase("on")) {
				// setClass makes the intent explicit, so mService1 is started whatever the action
				// string is.
				Intent i = new Intent("android.intent.action.RUN");
				i.setClass(context, mService1.class);
				context.startService(i);
			}
		}
	}
}
