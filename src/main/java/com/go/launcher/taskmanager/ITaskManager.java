package com.go.launcher.taskmanager;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

/**
 * Lists and ends the running apps, and reads the memory figures.
 */
public interface ITaskManager {
	/**
	 * A running app: its launch Intent and its process id.
	 */
	public static class _APPINFOR {
		public Intent _infor;
		public int _pid;
	}

	public void init(Context context);

	public ArrayList<_APPINFOR> retriveAppList();

	public void terminateAppByPid(int pid);

	public void terminateAll();

	/**
	 * @return total RAM in kB
	 */
	public long retriveTotalMemory();

	/**
	 * @return available RAM in kB
	 */
	public long retriveAvailableMemory();

	public void clearTaskManager();
}
