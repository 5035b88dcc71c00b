package com.evrotia.core.mars;

/**
 * Component事件监听器
 * 此接口定义了一个事件监听器需要具备的方法。
 * 可通过Compoment的addEventListener方法将此监听器加入到监听队列中。
 * 并在Componment中通过checkEvent方法判断响应哪些事件。
 */
public interface IComponentEventListener {
	/**
	 * 当有事件触发时调用此方法
	 * @param	component	发生此事件的component
	 * @param	eventType	事件类型
	 * @param	obj01		附加数据1
	 * @param 	obj02		附加数据2
	 * @param	obj03		附加数据3
	 * @return				如果处理了此事件，返回true
	 */
	public boolean onEventFired(XComponent component, byte eventType, Object obj01, int  obj02, Object obj03);
}
