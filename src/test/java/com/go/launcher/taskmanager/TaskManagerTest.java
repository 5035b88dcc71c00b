/*
 * Tests TaskManager against a faked activity manager and package manager. Setup installs three
 * apps with launcher activities and runs five processes. These cover two ordinary apps, the system
 * process, this app's own package, and a running package that has no launcher activity. The
 * listing must keep only the two ordinary apps. The tests then check termination, memory figures,
 * reloading after clearTaskManager, and the shared instances from SingletonFactory.
 */
package com.go.launcher.taskmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.go.launcher.taskmanager.ITaskManager._APPINFOR;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivityManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TaskManagerTest {
	private Context context;
	private ShadowActivityManager activityManager;
	private final List<RunningAppProcessInfo> processes = new ArrayList<RunningAppProcessInfo>();
	private TaskManager taskManager;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		activityManager = shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
		installLauncherApp("com.example.mail");
		installLauncherApp("com.example.maps");
		installLauncherApp(context.getPackageName());
		run("com.example.mail", 101);
		run("com.example.maps", 102);
		run("system", 1);
		run(context.getPackageName(), 3);
		run("com.example.service", 104); // running, but has no launch Intent
		taskManager = new TaskManager();
		taskManager.init(context);
	}

	private void installLauncherApp(String pkg) {
		ComponentName activity = new ComponentName(pkg, pkg + ".Main");
		// Registering a MAIN/LAUNCHER filter on pkg.Main is what lets a launch Intent be resolved
		// for the package.
		shadowOf(context.getPackageManager()).addActivityIfNotPresent(activity);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(context.getPackageManager()).addIntentFilterForActivity(activity, filter);
	}

	private void run(String pkg, int pid) {
		processes.add(new RunningAppProcessInfo(pkg, pid, new String[] { pkg }));
		// The whole list is handed over again after each append, so the shadow always reports
		// every process started so far, in start order.
		activityManager.setProcesses(processes);
	}

	/** "pid=component" for each listed app. */
	private List<String> listed() {
		List<String> result = new ArrayList<String>();
		// Only packages that resolve to a launch Intent appear; system, this app's own package and
		// the service are dropped.
		for (_APPINFOR app : taskManager.retriveAppList()) {
			result.add(app._pid + "=" + app._infor.getComponent().getClassName());
		}
		return result;
	}

	@Test
	public void listsRunningLaunchableAppsWithPidAndLaunchIntent() {
		assertEquals(Arrays.asList("101=com.example.mail.Main", "102=com.example.maps.Main"),
				listed());
		Intent launch = taskManager.retriveAppList().get(0)._infor;
		assertEquals(Intent.ACTION_MAIN, launch.getAction());
		assertTrue(launch.hasCategory(Intent.CATEGORY_LAUNCHER));
	}

	@Test
	public void terminateRestartsTheAppsPackage() {
		taskManager.terminateAppByPid(102);
		// Terminating by pid reaches the activity manager with the package that owns the pid, and
		// the shadow records it as its background package.
		assertEquals("com.example.maps", activityManager.getBackgroundPackage());
	}

	@Test
	public void terminateAllRestartsOnlyTheListedApps() {
		TaskManager notInitialized = new TaskManager();
		notInitialized.terminateAll();
		notInitialized.terminateAppByPid(101);
		// A manager that was never given a context reaches the activity manager for nothing and
		// throws nothing.
		assertNull(activityManager.getBackgroundPackage());

		taskManager.retriveAppList();
		// the unlisted processes come after the last listed one, so a wrong restart would show
		taskManager.terminateAll();
		// The shadow keeps only the last package it was given; processes run in the order mail,
		// maps, system, own, service, so maps being last shows nothing after it was touched.
		assertEquals("com.example.maps", activityManager.getBackgroundPackage());
	}

	@Test
	public void memoryFiguresAreInKilobytes() throws Exception {
		BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"));
		// The first line of /proc/meminfo gives the total in kilobytes as its second
		// whitespace-separated field.
		long expected = Long.parseLong(reader.readLine().split("\\s+")[1]);
		reader.close();
		// Polls up to 100 times 20 ms, about two seconds, while the total still reads 0.
		for (int i = 0; i < 100 && taskManager.retriveTotalMemory() == 0; i++) {
			Thread.sleep(20);
		}
		assertEquals(expected, taskManager.retriveTotalMemory());
		assertTrue(expected > 0);

		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		info.availMem = 524288000L;
		activityManager.setMemoryInfo(info);
		// 524288000 bytes divided by 1024 gives 512000 kilobytes.
		assertEquals(512000L, taskManager.retriveAvailableMemory());
	}

	@Test
	public void clearTaskManagerMakesTheNextListReloadTheAppTable() {
		listed();
		installLauncherApp("com.example.service");
		// The table was loaded by the first listing, so the newly installed launcher activity is
		// not seen yet.
		assertEquals(2, listed().size());
		taskManager.clearTaskManager();
		assertEquals(Arrays.asList("101=com.example.mail.Main", "102=com.example.maps.Main",
				"104=com.example.service.Main"), listed());
	}

	@Test
	public void singletonFactoryKeepsOneInstancePerClass() {
		SingletonFactory factory = SingletonFactory.getFactory();
		TaskManager shared = factory.getInstance(TaskManager.class);
		assertSame(shared, factory.getInstance(TaskManager.class));
		assertSame(shared, SingletonFactory.getFactory().getInstance(TaskManager.class));
		// Each class gets its own instance, and getFactory returns a factory that hands back the
		// same TaskManager.
		assertNotSame(shared, factory.getInstance(StringBuilder.class));
	}
}
