/*
 * Narrows Queue to MessageItems, with pop routed through dequeue, which casts the item.
 */
package com.evrotia.core.message;

class MessageQueue extends Queue {
	final boolean enqueue(MessageItem msg) {
		return super.add(msg);
	}

	public final MessageItem dequeue() {
		return (MessageItem) super.pop();
	}

	@Override
	public Object pop() {
		return dequeue();
	}
}
