/*
 * Holds a broadcast receiver that caches the notification service and the application object on
 * its instance, plus static helpers that ask the system whether a package has a running task, what
 * uid a package has, and whether any running service has a given uid. getPackageUid returns the
 * kind of value isProcessRunning compares against, and none of the helpers keep state.
 */
package cn.cyronex.iat3;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;

import cn.cyronex.iat3.utils.Utils;

import java.util.List;

public class MyReceiver extends BroadcastReceiver {
	private NotificationManager nm;
	private IatApplication iApp;

	@SuppressLint("WrongConstant")
	@Override
	public void onReceive(Context context, Intent intent) {
		// Both lookups run only while the field is still null, so later broadcasts to the same
		// instance reuse them.
		if (nm == null) {
			nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		}


		if (iApp == null) {
			iApp = (IatApplication) context.getApplicationContext();
		}
		if (Utils.isNoEmpty("")) {
			iApp.setRegistrationID("");
		}

		intent.getExtras();
	}

	public static boolean isAppRunning(Context context, String packageName) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the first 100 tasks are checked, and an empty list returns false before the loop.
		List<ActivityManager.RunningTaskInfo> taskInfoList = am.getRunningTasks(100);
		if (taskInfoList.size() <= 0) {
			return false;
		}
		for (ActivityManager.RunningTaskInfo taskInfo : taskInfoList) {
			if (taskInfo.baseActivity.getPackageName().equals(packageName)) {

				return true;
			}
		}
		return false;
	}

	/**
	 * 获取 packageName 应用程序在系统中的 uid；
	 */
	public static int getPackageUid(Context context, String packageName) {
		try {
			// Any exception, such as an unknown package name, or a null info object gives -1.
			ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(packageName, 0);
			if (applicationInfo != null) {
				return applicationInfo.uid;
			}
		} catch (Exception e) {
			return -1;
		}
		return -1;
	}

	/**
	 * 检查 uid 对应的应用程序是否在运行；
	 */
	public static boolean isProcessRunning(Context context, int uid) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Only running services are examined, up to 200 of them, so a uid with no running service
		// reports false.
		List<ActivityManager.RunningServiceInfo> runningServiceInfos = am.getRunningServices(200);
		if (runningServiceInfos.size() > 0) {
			for (ActivityManager.RunningServiceInfo appProcess : runningServiceInfos) {
				if (uid == appProcess.uid) {
					return true;
				}
			}
		}
		return false;
	}
}
