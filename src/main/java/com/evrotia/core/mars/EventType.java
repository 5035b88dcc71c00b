package com.evrotia.core.mars;

/**
 * 组件事件类型
 */
public interface EventType {
	
	/**
	 * 触屏事件
	 */
	public static byte MOTIONEVENT = 1;
	
	/**
	 * 键盘事件
	 */
	public static byte KEYEVENT = 2;
	
	/**
	 * 获得或失去焦点
	 */
	public static byte FOCUSEVENT = 3;
	
	/**
	 * 轨迹
	 */
	public static byte TRACKBALLEVENT = 4;
	
	/**
	 * 单击
	 */
	public static byte CLICKEVENT = 5;
	
	/**
	 * 长按
	 */
	public static byte LONGCLICKEVENT = 6;
	
	/**
	 * 隐藏FolderComponent事件
	 */
	public static byte HIDE_FOLDER = 7;
	
	/**
	 * 显示EditText所在的Dialog
	 */
	public static byte SHOW_EDITDIALOG = 8;
	
	/**
	 * 闭合所有包含的Folder
	 */
	public static byte REMOVE_FOLDER = 9;
	
	/**
	 * 获取或失去焦点事件，同时不将数据提供给子组件
	 */
	public static byte FOCUSEVENTPASS = 10;

}
