package com.evrotia.core.message;

import java.util.List;

/**
 * Receiver for bus messages. getId() is the key that send, post and sendHandler use to pick out
 * one handler.
 */
public interface IMessageHandler {
	public int getId();

	/**
	 * 所有的属性都可随意传
	 * 
	 * @param target
	 * @param what
	 * @param arg1
	 * @param arg2
	 * @param data
	 * @param extras
	 * @return
	 */
	public boolean handleMessage(Object target, int what, int arg1, int arg2, Object data,
			List<? extends Object> extras);

}
