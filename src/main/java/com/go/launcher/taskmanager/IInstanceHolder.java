package com.go.launcher.taskmanager;

/**
 * Keeps the one shared instance that SingletonFactory made for a class.
 */
public interface IInstanceHolder<T> {
	public T getInstance();

	public void setInstance(T instance);
}
