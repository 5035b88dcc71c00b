/*
 * Keeps message handlers in two tables. handlersById holds handlers registered with a msgType at
 * or below MessageManager.BASE_MSG_ID, keyed by getId. handlersByType holds one list per message
 * type. Lookups merge both tables into a new list, typed handlers first, that the caller may
 * reorder. The synchronized methods keep changes and lookups from overlapping.
 */
package com.evrotia.core.message;

import com.evrotia.core.framework.ICleanable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

class HandlerRegistry implements ICleanable {
	private ConcurrentHashMap<Integer, IMessageHandler> handlersById = null;

	private ConcurrentHashMap<Integer, List<IMessageHandler>> handlersByType = null;

	public HandlerRegistry() {
		handlersById = new ConcurrentHashMap<Integer, IMessageHandler>();
		handlersByType = new ConcurrentHashMap<Integer, List<IMessageHandler>>();
	}

	/**
	 * A handler in the id table wins. Otherwise the list for msgType is searched for the first
	 * handler whose getId equals handlerId, and the result is null if neither table has one.
	 */
	synchronized IMessageHandler getHandler(int msgType, int handlerId) {
		IMessageHandler handler = handlersById.get(handlerId);
		if (handler == null) {
			return findHandlerById(handlerId, handlersByType.get(msgType));
		} else {
			return handler;
		}
	}

	private static synchronized IMessageHandler findHandlerById(int id, List<IMessageHandler> list) {
		if (list == null) {
			return null;
		}

		IMessageHandler handler = null;
		int len = list.size();

		for (int i = 0; i < len; i++) {
			handler = list.get(i);

			if (handler != null) {
				if (handler.getId() == id) {
					return handler;
				}
			}
		}

		return null;
	}

	synchronized List<IMessageHandler> getHandlers(int msgType) {
		return mergeHandlers(handlersById.values(), handlersByType.get(msgType));
	}

	synchronized List<IMessageHandler> getHandlersOrdered(int msgType, int[] orderedId) {
		List<IMessageHandler> list = mergeHandlers(handlersById.values(),
				handlersByType.get(msgType));
		// Each id that is found moves to the next front slot, and unknown ids are skipped. For
		// example, [A1,B2,C3] with orderedId {3,1} first becomes [C3,A1,B2] and then stays
		// [C3,A1,B2].
		if (orderedId != null && orderedId.length > 0) {
			int moveIndex = 0;

			for (int id : orderedId) {
				int len = list.size();

				for (int i = 0; i < len; i++) {
					IMessageHandler handler = list.get(i);
					if (handler.getId() == id) {
						list.remove(handler);
						list.add(moveIndex, handler);
						moveIndex++;
						break;
					}
				}
			}
		}

		return list;
	}

	/**
	 * The second list is copied first, and then each element of the first collection is appended
	 * unless the list already contains it. A handler in both tables therefore appears once, at its
	 * typed position.
	 */
	private static List<IMessageHandler> mergeHandlers(Collection<IMessageHandler> first,
			List<IMessageHandler> second) {
		List<IMessageHandler> list = new ArrayList<IMessageHandler>();
		if (second != null) {
			list.addAll(second);
		}

		if (first != null) {
			Iterator<IMessageHandler> iter = first.iterator();
			while (iter.hasNext()) {
				IMessageHandler handler = iter.next();
				if (!list.contains(handler)) {
					list.add(handler);
				}
			}
		}

		return list;
	}

	/**
	 * 往某类消息动态添加处理器
	 * 
	 * @param l
	 * @param msgType
	 */
	synchronized boolean addHandler(IMessageHandler l, int msgType) {
		if (l == null) {
			return false;
		}

		boolean result = false;
		// A msgType at or below BASE_MSG_ID means no specific type. Such handlers go into the id
		// table, which every type's lookup includes. A later handler with the same id replaces the
		// earlier one.
		if (msgType <= MessageManager.BASE_MSG_ID) {
			handlersById.put(l.getId(), l);
			result = true;
		} else {
			if (handlersByType.containsKey(msgType)) {
				List<IMessageHandler> list = handlersByType.get(msgType);
				if (list == null) {
					list = new ArrayList<IMessageHandler>();
				}

				result = list.add(l);
			} else {
				List<IMessageHandler> list = new ArrayList<IMessageHandler>();
				list.add(l);
				// put returns null for a key that was absent, so a newly created list yields true.
				result = handlersByType.put(msgType, list) == null;
			}
		}

		return result;
	}

	/**
	 * 往某类消息动态移出处理器
	 * 
	 * @param l
	 * @param msgType
	 */
	synchronized boolean removeHandler(IMessageHandler l, int msgType) {
		if (l == null) {
			return false;
		}

		boolean result = false;

		if (msgType <= MessageManager.BASE_MSG_ID) {
			result = handlersById.remove(l.getId()) != null;
		} else {
			List<IMessageHandler> list = handlersByType.get(msgType);
			if (list != null) {
				result = list.remove(l);
				// An emptied list is removed, so a type key only remains while it still has
				// handlers.
				if (list.size() == 0) {
					handlersByType.remove(msgType);
				}
			}
		}

		return result;
	}

	/**
	 * 添加Hanlder
	 * 
	 * @param l
	 */
	synchronized boolean addHandler(IMessageHandler l) {
		return addHandler(l, MessageManager.BASE_MSG_ID);
	}

	/**
	 * 移出Handler
	 * 
	 * @param l
	 */
	synchronized boolean removeHandler(IMessageHandler l) {
		return removeHandler(l, MessageManager.BASE_MSG_ID);
	}

	@Override
	public void cleanup() {
		// Both maps are null after this, so no caller may reach the registry afterwards;
		// MessageManager checks its cleanedUp flag before each call.
		handlersById.clear();
		handlersByType.clear();
		handlersById = null;
		handlersByType = null;
	}

}
