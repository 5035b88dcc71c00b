/*
 * Keeps one lazily created instance per class, built with the no-argument constructor on first
 * request and returned on every later request for that class.
 */
package com.go.launcher.taskmanager;

import java.util.HashMap;
import java.util.Map;

public class SingletonFactory
{
	private static final SingletonFactory factory	=	new SingletonFactory();

	private SingletonFactory()
	{}

	public static SingletonFactory getFactory()
	{
		return factory;
	}

	/**
	 * One holder per requested class, guarded by its own lock.
	 */
	private final Map<Class,IInstanceHolder>	holders	=	new HashMap<Class,IInstanceHolder>();

	@SuppressWarnings("unchecked")
	public <T> T getInstance(Class<T> clazz)
	{
		IInstanceHolder<T> holder = null;
		// Lookup and creation share one lock, so two threads asking for a new class get the same
		// instance.
		synchronized (holders)
		{
			if (holders.containsKey(clazz))
			{
				holder = holders.get(clazz);
			}
			else
			{
				holder = new InstanceHolder<T>(clazz);
				try
				{
					holder.setInstance(clazz.newInstance());
				}
				catch (IllegalAccessException e)
				{
					e.printStackTrace();
				}
				catch (InstantiationException e)
				{
					e.printStackTrace();
				}
				// If construction failed, the holder is stored empty, so this and every later call
				// for that class returns null.
				holders.put(clazz, holder);
			}
		}

		return holder.getInstance();
	}

	private class InstanceHolder<T> implements IInstanceHolder<T>
	{
		private T	instance;

		/**
		 * The class argument is not kept.
		 */
		InstanceHolder(Class<T> clazz)
		{
		}

		public T getInstance()
		{
			return instance;
		}

		public void setInstance(T instance)
		{
			this.instance = instance;
		}
	}
}
