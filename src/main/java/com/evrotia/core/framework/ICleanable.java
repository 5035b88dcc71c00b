package com.evrotia.core.framework;

/**
 * An object that can release what it holds. After cleanup it is no longer used.
 */
public interface ICleanable {
	public void cleanup();
}
