/*
 * Fakes two installed launcher apps and their running processes through Robolectric shadows, then
 * builds ExampleActivity through its full setup. It then fires surfaceCreated on the surface's
 * callbacks itself, which is what runs the activity's surface work.
 */
package com.evrotia.core.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the example: mvn -B test -Dtest=RunExample. It plays the host's part (the installed and
 * running apps, the surface) and builds the Activity, which prints what it does. It asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunExample {
	@Test
	public void run() {
		Application app = RuntimeEnvironment.getApplication();
		List<RunningAppProcessInfo> processes = new ArrayList<RunningAppProcessInfo>();
		// Process ids count up from here: mail gets 1200 and maps 1201.
		int pid = 1200;
		for (String pkg : new String[] { "com.example.mail", "com.example.maps" }) {
			ComponentName activity = new ComponentName(pkg, pkg + ".MainActivity");
			// Each package gets a MAIN/LAUNCHER activity, so TaskManager's queryIntentActivities
			// finds it.
			shadowOf(app.getPackageManager()).addActivityIfNotPresent(activity);
			IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
			filter.addCategory(Intent.CATEGORY_LAUNCHER);
			shadowOf(app.getPackageManager()).addIntentFilterForActivity(activity, filter);
			// Each process is named after its package and lists that package.
			processes.add(new RunningAppProcessInfo(pkg, pid++, new String[] { pkg }));
		}
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(processes);

		// setup drives create, start and resume, so by the next line onCreate has built the frame
		// and the task manager.
		ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();

		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		SurfaceView surface = (SurfaceView) content.getChildAt(0);
		// Each registered callback is handed surfaceCreated directly; this reaches the frame's
		// override and so onSurfaceReady.
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(surface.getHolder());
		}
	}
}
