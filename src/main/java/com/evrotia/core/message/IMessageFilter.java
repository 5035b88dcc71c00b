package com.evrotia.core.message;

import java.util.List;

/**
 * Sees every broadcast before its handlers do. Set with MessageManager.setFilter.
 */
public interface IMessageFilter {
	public boolean handleMessage(Object target, int what, int arg1, int arg2, Object data,
			List<? extends Object> extras);
}
