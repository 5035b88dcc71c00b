package com.evrotia.core.mars;

/**
 * LayoutManager接口
 * 实现这个接口的类可以为XPanel的子组件布局
 */
public interface ILayoutManager {
	/**
	 * 安排所有子组件的位置
	 * @param parent 要安排子组件位置的XPanel
	 */
	public void layout(XPanel parent);
}
