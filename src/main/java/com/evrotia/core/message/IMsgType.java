/*
 * Integer codes that MessageManager uses as dispatch modes and Handler what values.
 */
package com.evrotia.core.message;

public interface IMsgType {
	public static final int SYNC = 0; // 同步

	public static final int ASYNC = 1; // 异步

	public static final int HANDLER = 2; // 使用UI线程Handler
}
