package com.go.launcher.taskmanager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

/**
 * The task manager: its app table holds every launcher activity that the PackageManager reports,
 * keyed by its application's process name. Get the shared one with
 * SingletonFactory.getFactory().getInstance(TaskManager.class).
 */
public class TaskManager extends AbstractTaskManager {
	private PackageManager mPackageManager;

	@Override
	public synchronized void init(Context context) {
		mPackageManager = context.getPackageManager();
		super.init(context);
	}

	@Override
	protected void loadAppTable() {
		// Loaded once; clearTaskManager empties the table so the next retriveAppList loads it again.
		if (!_appInforMap.isEmpty()) {
			return;
		}

		Intent main = new Intent(Intent.ACTION_MAIN);
		main.addCategory(Intent.CATEGORY_LAUNCHER);
		for (ResolveInfo info : mPackageManager.queryIntentActivities(main, 0)) {
			ActivityInfo activity = info.activityInfo;
			Intent intent = new Intent(main).setClassName(activity.packageName, activity.name);
			_appInforMap.put(activity.applicationInfo.processName, intent);
		}
	}
}
