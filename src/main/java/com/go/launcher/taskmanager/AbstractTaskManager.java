/*
 * Tracks running application processes and total and available RAM through the Android
 * ActivityManager, and ends user processes by package. init must run once before anything else: it
 * creates the shared list and map, gets the ActivityManager and starts a background read of total
 * memory. retriveAppList has the subclass fill _appInforMap via loadAppTable, rebuilds _appList
 * from the running processes, then copies each pid and its mapped Intent into the reused
 * _appInforList it returns. clearTaskManager empties the map and the result list.
 */
package com.go.launcher.taskmanager;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class AbstractTaskManager implements ITaskManager {

	/**
	 * Per-process record with name, pid, parent pid and RAM used; nothing here fills it in.
	 */
	protected static class _PROCESSINFORINTERNAL {		
        public String _name;
        public int _pid;
        public long _ramused;
        public int _ppid;     
    };
    
    /**
     * Built by loadRunningAppList, which sets only _pid and _procname.
     */
    protected static class _APPINFORINTERNAL {
    	public String _name;
    	public String _procname;
    	public int _pid;
    	public Drawable _icon;
    	public int _memory;
    }
	
	/**
	 * Stops init from running twice; the terminate methods return early until it is true.
	 */
	private boolean initialized = false;
	
	private ActivityManager mActivityManager;
    private ActivityManager.MemoryInfo memoryInfo = null;
    /**
     * Written by the meminfo thread and read by retriveTotalMemory on other threads, hence
     * volatile; it stays 0 until that thread finishes, or for good if parsing fails.
     */
    private volatile long totalMemory = 0;
	
    /**
     * Keyed by process name; the subclass fills it in loadAppTable, and it decides which processes
     * are listed or terminated.
     */
    protected HashMap<String, Intent> _appInforMap = null;
	
	protected LockFreeList<_APPINFORINTERNAL> _appList = null;
	  
	
     /** 
      * This is the root list of process information models. 
      */
    protected ArrayList<_APPINFOR> _appInforList = new ArrayList<_APPINFOR>();    
    
    /**
     * 本应用的包名
     */
    private String ownPackageName = "com.evrotia.ggheart";

	/**
	 * Synchronized so two callers cannot both pass the initialized check and build the state
	 * twice.
	 */
	public synchronized void init(Context context) {
		if(initialized) {
			return;
		}
		_appList = new LockFreeList<_APPINFORINTERNAL>();
		mActivityManager = (ActivityManager)
		context.getSystemService(Context.ACTIVITY_SERVICE);
		memoryInfo = new ActivityManager.MemoryInfo();
		_appInforMap  = new HashMap<String, Intent>();
		// Replaces the default so this app never lists or ends its own process.
		ownPackageName = context.getPackageName();
		//在独立线程中读取系统总内存
		this.loadTotalMemory();
		initialized = true;
	}
	
	/**
     * {@inheritDoc}
     */
    public synchronized ArrayList<_APPINFOR> retriveAppList() {
        loadAppTable();
        loadRunningAppList();
        
        // The same list object is cleared and refilled on each call, so a caller holding an
        // earlier result sees it change.
        _appInforList.clear();
        
        for (_APPINFORINTERNAL _internalinfor : _appList) {
        	_APPINFOR _infor = new _APPINFOR();
        	 
        	// Every _appList entry passed the same containsKey check in loadRunningAppList, so a
        	// lookup normally succeeds unless the map changed between the two steps.
        	if (_appInforMap.containsKey(_internalinfor._procname)) {
    			_infor._infor = _appInforMap.get(_internalinfor._procname);    			    			
    		}
        	
        	_infor._pid = _internalinfor._pid;
        	_appInforList.add(_infor);
        }
        
        return _appInforList;
    } 
    
    /**
     * Restarts the package of the process with this pid unless its name is protected; a pid that
     * matches no process does nothing.
     */
    public void terminateAppByPid(int pid) {
    	if (!initialized) return;
    	List<ActivityManager.RunningAppProcessInfo> infoList = mActivityManager.getRunningAppProcesses();
    	for (ActivityManager.RunningAppProcessInfo info : infoList) {
    		if (! info.processName.startsWith("android") && 
            		! info.processName.equals("system") && 
            		! info.processName.equals("com.android.alarmclock") && 
            		! info.processName.equals("com.android.phone") && 
            		! info.processName.equals("com.google.process.gapps") &&
            		! info.processName.equals("com.evrotia.goscreenlock")) {
    			if (info.pid == pid) {
    				 String[] pkgList = info.pkgList;
    				 // Only the first package in the process's package list is restarted.
    				 mActivityManager.restartPackage(pkgList[0]);
    			}
    		}
    	}
    }
    
    /**
     * Restarts the first package of every running process that has an entry in _appInforMap,
     * skipping system names, protected names and this app.
     */
    public void terminateAll() {
    	if (!initialized) return;
    	List<ActivityManager.RunningAppProcessInfo> infoList = mActivityManager.getRunningAppProcesses();
    	for (ActivityManager.RunningAppProcessInfo info : infoList) {
    		if (! info.processName.startsWith("android") && 
            		! info.processName.equals("system") && 
            		! info.processName.equals("com.android.alarmclock") && 
            		! info.processName.equals("com.android.phone") && 
            		! info.processName.equals("com.google.process.gapps") &&
            		! info.processName.equals("android.process.acore") &&
            		! info.processName.equals(ownPackageName)) {                
    			
    			if (_appInforMap.containsKey(info.processName)) {
    				String[] pkgList = info.pkgList;
    				mActivityManager.restartPackage(pkgList[0]);
                }    
			}
    	}
    }
    
    /**
     * 获得RAM的总量
     * @return long
     */
    public long retriveTotalMemory() {
    	// In kilobytes, as read from the first line of /proc/meminfo.
    	return totalMemory;
    }
    
    /**
     * 获得RAM的可用数值
     * @return long
     */
    public long retriveAvailableMemory() {
    	// Refills the one shared memoryInfo object, so concurrent calls share it.
    	mActivityManager.getMemoryInfo(memoryInfo);
    	// availMem is in bytes; shifting right by 10 divides by 1024 to give kilobytes, e.g.
    	// 536870912 >> 10 = 524288, the same unit as retriveTotalMemory.
    	return memoryInfo.availMem >> 10;    	
    }

    /**
     * 向子类提供实现加载程序表的接口
     */
    abstract protected void loadAppTable();
    
    /**
     * 读取当前系统总内存
     */
    private void loadTotalMemory() {
    	// Runs on a named background thread so init does not wait on file reading.
    	Thread t = new Thread("getmeminfo") {
    		@Override
    		public void run() {
    			super.run();
    	    	try {
    	            BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"), 4096);
    	            // Only the first line is read, which holds the total memory label, the number
    	            // and the unit.
    	            String line = reader.readLine();
    	            reader.close();
    	            if (line != null) {
    	    	         // Splitting on runs of whitespace puts the number at index 1, e.g.
    	    	         // "MemTotal: 2048000 kB" becomes ["MemTotal:", "2048000", "kB"].
    	    	         String[] fields = line.split("\\s+");
    	    	         if (fields != null && fields.length >= 1) {
    	    	        	 totalMemory = Long.parseLong(fields[1]);
    	    	         }
    	            }    	         
    	        } catch (NumberFormatException e) {
    	        Log.e("taskManager", "getTotalMemory error");
    	        } catch (FileNotFoundException e) {
    	  	        Log.e("taskManager", "getTotalMemory error");
    	        } catch (IOException e) {
    	  	        Log.e("taskManager", "getTotalMemory error");
    	        }
    		}
    		
    	};
    	t.start();
    }
    
    /**
     * 加载系统正在运行的应用程序进程
     */
    private void loadRunningAppList() {
    	// Rebuilt from scratch on each call so ended processes drop out.
    	_appList.clear();
      
    	try {
    		List<ActivityManager.RunningAppProcessInfo> infoList = mActivityManager.getRunningAppProcesses();
    		for (ActivityManager.RunningAppProcessInfo info : infoList) { 
    			
    			// Null entries or names are skipped so the loop continues.
    			if (info == null || info.processName == null) continue;    			   	
    	    	
    			
        		// System, input-method, protected and own processes are never listed.
        		if (info.processName.startsWith("android") || 
        			info.processName.startsWith("com.android.inputmethod") ||
        			info.processName.equalsIgnoreCase("system") ||
                    info.processName.equalsIgnoreCase("com.android.alarmclock") ||
                    info.processName.equalsIgnoreCase("com.android.phone") ||
                    info.processName.equalsIgnoreCase("com.google.process.gapps") ||
                    info.processName.equalsIgnoreCase(ownPackageName) ||
                    info.processName.equalsIgnoreCase("com.htc.android.mail") ||
                    info.processName.equalsIgnoreCase("com.motorola.android.vvm") ||
                    info.processName.equalsIgnoreCase("android.process.acore")) continue;                            
                
    			String[] pkgList = info.pkgList;
    			
    			// Keeps only a process named after its first package, that is, the package's main
    			// process, and only if the subclass has mapped it.
    			if (info.processName.equals(pkgList[0]) && 
    				_appInforMap.containsKey(info.processName)) {
                    
    				_APPINFORINTERNAL _infor = new _APPINFORINTERNAL();
                	_infor._pid = info.pid;
                    _infor._procname = info.processName;
                    _appList.add(_infor);                	    	     	    	                    
                 }    	    	

    		}
    	}  catch (OutOfMemoryError e) {
            System.gc();
    	} catch (Exception e) {
    		return;
    	}         
    }

	@Override
	public synchronized void clearTaskManager() {
		_appInforMap.clear();
		_appInforList.clear();
		System.gc();		
	}
}
