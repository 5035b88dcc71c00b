package com.evrotia.core.message;

import android.os.Handler;
import android.os.Message;

import com.evrotia.core.framework.ICleanable;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息管理器 简易类似事件总线，通过注册实现通讯(一般推荐用来替代BroadCast和Handler，注意不要滥用，用起来崩了别找我们。。。)。 对于Broadcast，用它可以简化跨Activity
 * ,跨模块的消息通讯 对于Handler，因为比Handler用起来简单了。。。
 * <p>
 * <p>
 * 见
 * <p>
 * <p>
 * {@link MessageManager#postBroadcast}
 * <p>
 * <p>
 * {@link MessageManager#postBroadcast}
 * <p>
 * <p>
 * {@link MessageManager#sendBroadcast}
 * <p>
 * <p>
 * {@link MessageManager#send}
 * <p>
 * <p>
 * {@link MessageManager#sendHandler}
 * <p>
 * <p>
 * {@link MessageManager#post}
 * <p>
 * <p>
 * {@link MessageManager#sendBroadcastHandler}
 * <p>
 */
public class MessageManager implements ICleanable {
	private HandlerRegistry handlerRegistry = null;

	private AsyncMessageThread asyncThread = null;

	private IMessageFilter filter = null;

	public final static int BASE_MSG_ID = -1;

	private boolean cleanedUp = false;

	/**
	 * The background dispatch thread starts here, so every MessageManager instance owns one
	 * running thread.
	 */
	public MessageManager() {
		handlerRegistry = new HandlerRegistry();

		asyncThread = new AsyncMessageThread();
		asyncThread.setName("AsyncMessageSendThread");
		asyncThread.start();
	}

	public void setFilter(IMessageFilter l) {
		filter = l;
	}

	/**
	 * Runs on whichever thread delivers the item. The filter sees the message first, then each
	 * non-null handler in list order. Handler return values are dropped.
	 */
	static void dispatchMessage(MessageItem msg) {
		if (msg == null) {
			return;
		}

		if (msg.runnable != null) {
			msg.runnable.run();
		}

		if (msg.filter != null) {
			msg.filter.handleMessage(msg.target, msg.what, msg.arg1, msg.arg2, msg.data, msg.extras);
		}

		List<IMessageHandler> handlers = msg.handlers;
		if (null != handlers) {
			int len = handlers.size();
			for (int i = 0; i < len; i++) {
				IMessageHandler handler = handlers.get(i);
				if (null != handler) {
					handler.handleMessage(msg.target, msg.what, msg.arg1, msg.arg2, msg.data,
							msg.extras);
				}
			}
		}
	}

	/**
	 * Synchronous single delivery on the caller's thread. arg1 doubles as the message type for the
	 * fallback lookup. Returns false after cleanup or when no handler matches.
	 */
	public boolean send(Object target, int what, int handlerId, int arg1, int arg2, Object data,
			List<? extends Object> extras) {
		if (cleanedUp) {
			return false;
		}

		IMessageHandler handler = handlerRegistry.getHandler(arg1, handlerId);
		if (null != handler) {
			return handler.handleMessage(target, what, arg1, arg2, data, extras);
		}

		return false;
	}

	/**
	 * 向一个对象发消息，一般是一个单发送一个单收。 比如Activity向某个Screen发消息，返回执行的结果。 例如点击返回键Activity发送这个消息给当前screen，
	 * 如果执行成功，表示screen自己消费了该事件，而不需要通过BaseActivity.super.onKeyDown()将该事件向上传播
	 * 
	 * @param target
	 * @param handlerId
	 * @param arg1
	 * @param arg2
	 * @param data
	 * @param extras
	 * @return
	 */
	public boolean send(Object target, int handlerId, int arg1, int arg2, Object data,
			List<? extends Object> extras) {

		// The handler receives SYNC (0) as its what value.
		return this.send(target, IMsgType.SYNC, handlerId, arg1, arg2, data, extras);
	}

	/**
	 * The handler is looked up now, at post time, so a later unregister does not stop this
	 * message. If no handler matches, the list holds null, which dispatchMessage skips.
	 */
	public void post(Object target, int handlerId, int arg1, int arg2, Object data,
			List<? extends Object> extras) {

		if (cleanedUp) {
			return;
		}

		IMessageHandler handler = handlerRegistry.getHandler(arg1, handlerId);
		List<IMessageHandler> list = new ArrayList<IMessageHandler>();
		list.add(handler);
		MessageItem msg = new MessageItem(target, IMsgType.ASYNC, list, arg1, arg2, data, extras);
		asyncThread.enqueue(msg);
	}

	public void sendBroadcast(Object target, int msgId, int arg1, int arg2, Object data,
			List<? extends Object> extras) {

		if (cleanedUp) {
			return;
		}

		if (filter != null) {
			filter.handleMessage(target, msgId, arg1, arg2, data, extras);
		}

		// getHandlers returns a fresh list, so a handler may unregister itself while this loop
		// walks it.
		List<IMessageHandler> list = handlerRegistry.getHandlers(arg1);

		if (list != null) {
			int len = list.size();
			for (int i = 0; i < len; i++) {
				list.get(i).handleMessage(target, msgId, arg1, arg2, data, extras);
			}
		}
	}

	/**
	 * 向一批对象发消息，一般是一个单发送多个受；一个多发送一个单收。 无返回值，一般用于多发，例如： 1、桌面向Gadget程序发送消息，Gadget自己选择是否接收；
	 * 2、其他类型或者所有Activity向Activity发送所在这个屏上的某个Screen消息。
	 * 
	 * @param target
	 * @param arg1
	 * @param arg2
	 * @param data
	 * @param extras
	 */
	public void sendBroadcast(Object target, int arg1, int arg2, Object data,
			List<? extends Object> extras) {

		if (cleanedUp) {
			return;
		}

		// msgId is fixed to SYNC, so handlers see what == 0.
		this.sendBroadcast(target, IMsgType.SYNC, arg1, arg2, data, extras);
	}

	/**
	 * 
	 * 向一些对象发消息，一般是一个单发送多个受；一个多发送一个单收。无返回值，一般用于多发，例如：
	 * 1、桌面向Gadget程序发送消息，Gadget自己选择是否接收；2、其他类型或者所有Activity向Activity发送所在这个屏上的某个Screen消息 注：orderedIds按优先级从高到低排列
	 * 
	 * @param target
	 * @param msgId
	 * @param arg1
	 * @param arg2
	 * @param data
	 * @param extras
	 * @param orderedIds
	 */
	public void sendBroadcast(Object target, int msgId, int arg1, int arg2, Object data,
			List<? extends Object> extras, int[] orderedIds) {
		if (cleanedUp) {
			return;
		}

		if (filter != null) {
			filter.handleMessage(target, msgId, arg1, arg2, data, extras);
		}

		// Handlers whose ids appear in orderedIds come first, in that order. The rest keep their
		// merged order.
		List<IMessageHandler> list = handlerRegistry.getHandlersOrdered(arg1, orderedIds);

		if (list != null) {
			int len = list.size();
			for (int i = 0; i < len; i++) {
				list.get(i).handleMessage(target, msgId, arg1, arg2, data, extras);
			}
		}
	}

	/**
	 * 在ui线程里处理消息
	 * 
	 * @param handlerId
	 * @param arg1
	 * @param arg2
	 * @param data
	 */
	public void sendHandler(Object target, int handlerId, int arg1, int arg2, Object data,
			List<? extends Object> extras) {
		if (cleanedUp) {
			return;
		}

		IMessageHandler handler = handlerRegistry.getHandler(arg1, handlerId);
		List<IMessageHandler> list = new ArrayList<IMessageHandler>();
		list.add(handler);

		final MessageItem msg = new MessageItem(target, IMsgType.HANDLER, list, arg1, arg2, data,
				extras);
		// Unlike sendBroadcastHandler, no filter is attached on this path. Delivery happens on the
		// looper of the Handler field.
		this.handler.obtainMessage(IMsgType.SYNC, msg).sendToTarget();
	}

	/**
	 * 在UI线程里给监听了某个消息类型的消息处理器发消息
	 * 
	 * @param arg1
	 * @param arg2
	 * @param data
	 * @param extras
	 */
	public void sendBroadcastHandler(Object target, int arg1, int arg2, Object data,
			List<? extends Object> extras) {
		if (cleanedUp) {
			return;
		}

		List<IMessageHandler> list = handlerRegistry.getHandlers(arg1);

		final MessageItem msg = new MessageItem(target, IMsgType.HANDLER, list, arg1, arg2, data,
				extras);
		// The filter runs on the Handler's thread, right before the handlers.
		msg.filter = filter;
		handler.obtainMessage(IMsgType.ASYNC, msg).sendToTarget();
	}

	/**
	 * 异步向一批对象发消息
	 * 
	 * @param arg1
	 * @param arg2
	 * @param data
	 * @param extras
	 */
	public void postBroadcast(Object target, int arg1, int arg2, Object data,
			List<? extends Object> extras) {
		if (cleanedUp) {
			return;
		}

		// The handler set is fixed when the item is queued. Handlers registered before the
		// background thread reaches it are not called.
		List<IMessageHandler> list = handlerRegistry.getHandlers(arg1);
		MessageItem msg = new MessageItem(target, IMsgType.ASYNC, list, arg1, arg2, data, extras);
		msg.filter = filter;
		asyncThread.enqueue(msg);
	}

	/**
	 * 异步向一些对象发消息
	 * 
	 * @param arg1
	 * @param arg2
	 * @param data
	 * @param extras
	 * @param orderedIds
	 *            按优先级高到低排列
	 */
	public void postBroadcast(Object target, int arg1, int arg2, Object data,
			List<? extends Object> extras, int[] orderedIds) {

		if (cleanedUp) {
			return;
		}

		List<IMessageHandler> list = handlerRegistry.getHandlersOrdered(arg1, orderedIds);
		MessageItem msg = new MessageItem(target, IMsgType.ASYNC, list, arg1, arg2, data, extras);
		msg.filter = filter;
		asyncThread.enqueue(msg);
	}

	public void postRunnable(Object target, Runnable runnable, boolean atFrontOfQueue) {

		if (cleanedUp) {
			return;
		}

		// Runs on the background dispatch thread; at the front of the queue it goes ahead of the
		// messages already waiting there.
		MessageItem msg = new MessageItem(target, IMsgType.ASYNC, null, 0, 0, null, null);
		msg.runnable = runnable;
		asyncThread.enqueue(msg, atFrontOfQueue);
	}

	public void postUiRunnable(Object target, Runnable runnable, boolean atFrontOfQueue) {
		if (cleanedUp) {
			return;
		}

		// postAtFrontOfQueue runs the runnable ahead of messages already waiting on this Handler.
		if (atFrontOfQueue) {
			handler.postAtFrontOfQueue(runnable);
		} else {
			handler.post(runnable);
		}
	}

	public boolean registMsgHandler(IMessageHandler handler) {
		if (cleanedUp) {
			return false;
		}

		return handlerRegistry.addHandler(handler);
	}

	/**
	 * 注册消息处理器
	 * 
	 * @param msgHandler
	 * @param msgId
	 */
	public boolean registMsgHandler(IMessageHandler msgHandler, int msgId) {
		if (cleanedUp) {
			return false;
		}

		// Ids at or below BASE_MSG_ID (-1) are refused here. Use the one-argument overload to
		// register by id.
		if (msgId > BASE_MSG_ID) {
			return handlerRegistry.addHandler(msgHandler, msgId);
		}

		return false;
	}

	/**
	 * 注销消息处理器
	 * 
	 * @param handler
	 * @param msgId
	 */
	public boolean unRegistMsgHandler(IMessageHandler handler, int msgId) {
		if (cleanedUp) {
			return false;
		}

		// A msgId at or below BASE_MSG_ID removes the by-id registration instead.
		return handlerRegistry.removeHandler(handler, msgId);
	}

	public boolean unRegistMsgHandler(IMessageHandler handler) {
		if (cleanedUp) {
			return false;
		}

		return handlerRegistry.removeHandler(handler);
	}

	@Override
	public void cleanup() {
		// The flag is set first so every public method becomes a no-op before the registry is
		// dropped. The interrupt ends the dispatch thread once its queue is empty.
		cleanedUp = true;

		if (handlerRegistry != null) {
			handlerRegistry.cleanup();
			handlerRegistry = null;
		}
		if (asyncThread != null) {
			asyncThread.interrupt();
			asyncThread = null;
		}
	}

	/**
	 * Built with the no-argument constructor, so it binds to the looper of the thread that
	 * constructs this manager, and that thread must have one.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (cleanedUp) {
				return;
			}

			// Both codes dispatch the same way. SYNC comes from sendHandler, ASYNC from
			// sendBroadcastHandler.
			switch (msg.what) {
				case IMsgType.SYNC:
					if (cleanedUp) {
						return;
					}

					MessageItem item = (MessageItem) msg.obj;
					MessageManager.dispatchMessage(item);
					break;
				case IMsgType.ASYNC:
					item = (MessageItem) msg.obj;
					MessageManager.dispatchMessage(item);
					break;
				default:
					break;
			}
		}
	};

}
