/*
 * Maps holder classes to binders and applies every binder whose class the holder is an instance
 * of. Subclasses supply bindItem. The TreeMap comparator orders a class before any of its
 * subclasses, so dispatch visits supertype binders before subtype binders.
 */
package ru.pelraro.ui.fragments.adapter;

import java.util.Comparator;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public abstract class TypedBinderRegistry<T>
{
	private final SortedMap<Class<?>, T> binders;

	{
		// An instance initializer, so the map is built before any subclass constructor can call
		// register.
		binders = new TreeMap<>(new Comparator<Object>()
		{
			@Override
			public int compare(Object lhs, Object rhs)
			{
				return compareClasses((Class) lhs, (Class) rhs);
			}

			// supertypes are ordered before their subtypes
			public int compareClasses(Class<?> c1, Class<?> c2)
			{
				if (c1 != c2 && c1.isAssignableFrom(c2))
				{
					return -1;
				}
				else if (c1 == c2)
				{
					return 0;
				}
				else
				{
					return 1;
				}
			}
		});
	}

	public void dispatch(BannersAdapter.BannerHolder holder)
	{
		// Every matching entry is applied, not only the most specific one, so a holder can be
		// bound by several binders in one dispatch.
		for (Map.Entry<Class<?>, T> entry : binders.entrySet())
		{
			if (entry.getKey().isAssignableFrom(holder.getClass()))
			{
				bindItem(holder, entry.getValue());
			}
		}
	}

	protected void register(Class<?> clz, T holderBinder)
	{
		binders.put(clz, holderBinder);
	}

	protected abstract void bindItem(BannersAdapter.BannerHolder holder,
			T holderBinder);
}
