/*
 * One no-argument, void tick method; implementers must do their per-tick work without any input
 * passed in.
 */
package com.evrotia.core.mars;

/**
 * 接口定义：实现此接口的类将接收并处理tick信号
 */
public interface ITicker {
	public abstract void tick();
}
