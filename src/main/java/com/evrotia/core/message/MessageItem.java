/*
 * Carries one message's arguments, its handler list and an optional filter or runnable from
 * MessageManager to dispatchMessage, on either the background thread or the UI Handler.
 */
package com.evrotia.core.message;

import java.util.List;

class MessageItem {
	int what;

	int arg1;

	int arg2;

	Object data;

	List<? extends Object> extras;

	Object target;

	List<IMessageHandler> handlers;
	
	IMessageFilter filter;

	// set only by postRunnable, and run in place of the handlers
	Runnable runnable;

	public MessageItem(Object target, int what, List<IMessageHandler> handlers, int arg1, int arg2,
			Object data, List<? extends Object> extras) {
		this.target = target;
		this.what = what;
		this.handlers = handlers;
		this.arg1 = arg1;
		this.arg2 = arg2;
		this.data = data;
		this.extras = extras;
	}
}
