package com.evrotia.core.message;

import java.util.LinkedList;

/**
 * First in, first out. Not synchronized: AsyncMessageThread locks on the queue itself.
 */
class Queue {
	private LinkedList<Object> items = new LinkedList<Object>();

	public boolean add(Object item) {
		return items.add(item);
	}

	/**
	 * Puts the item ahead of every waiting one, so it is popped next.
	 */
	public boolean addFirst(Object item) {
		items.addFirst(item);
		return true;
	}

	/**
	 * @return the oldest item, or null when empty
	 */
	public Object pop() {
		return items.poll();
	}

	public boolean isEmpty() {
		return items.isEmpty();
	}
}
