/*
 * Turns the fields of an object that carry the Param annotation into name-value pairs, keeping
 * only fields whose annotation names the requested enum constant. Each public parse method passes
 * its constant to collectParams. collectParams walks the object's class and its superclasses,
 * keeps the matching fields, and asks the annotation's type to expand each non-null value into
 * pairs. Values come either straight from the field or from a public getter, which is named by the
 * annotation or built from the field name. A null object gives an empty list.
 */
package ru.pelraro.network;

import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public enum HttpMethod
{
	/**
	 * Each constant is matched against a Param annotation's method() to pick which fields a parse
	 * method collects.
	 */
	GET, POST, URL, HEADER_ADD, HEADER_SET;

	public static <T> List<NameValuePair> parseUrlPathParams(T annotatedObject)
	{
		return collectParams(annotatedObject, URL);
	}

	public static <T> List<NameValuePair> parseGetParams(T annotatedObject)
	{
		return collectParams(annotatedObject, GET);
	}

	public static <T> List<NameValuePair> parsePostParams(T annotatedObject)
	{
		return collectParams(annotatedObject, POST);
	}

	public static <T> List<NameValuePair> parseHeadersAdd(T annotatedObject)
	{
		return collectParams(annotatedObject, HEADER_ADD);
	}

	public static <T> List<NameValuePair> parseHeadersSet(T annotatedObject)
	{
		return collectParams(annotatedObject, HEADER_SET);
	}

	/**
	 * Pairs follow the order getParamFields returns: the object's own class first, then each
	 * superclass in turn. A missing getter ends the whole call with an IllegalArgumentException,
	 * because readFieldValue does not catch it.
	 */
	private static <T> List<NameValuePair> collectParams(T annotatedObject, HttpMethod filter)
	{
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		if (annotatedObject == null)
		{
			return params;
		}
		for (Field field : getParamFields(annotatedObject))
		{
			// Never null here, since getParamFields keeps only fields that carry Param.
			Param paramAnnotation = field.getAnnotation(Param.class);
			HttpMethod method = paramAnnotation.method();
			if (!method.equals(filter))
			{
				continue;
			}
			params.addAll(buildPairs(field, paramAnnotation, annotatedObject, params.size()));
		}

		return params;
	}

	private static <T> List<Field> getParamFields(T annotatedObject)
	{
		List<Field> fields = new ArrayList<Field>();
		Class<?> tmpClass = annotatedObject.getClass();
		// Stops once tmpClass is Object, whose superclass is null, so Object's own fields are
		// never scanned.
		while (tmpClass.getSuperclass() != null)
		{
			Field[] within = tmpClass.getDeclaredFields();
			for (Field field : within)
			{
				if (field.isAnnotationPresent(Param.class))
				{
					fields.add(field);
				}
			}
			tmpClass = tmpClass.getSuperclass();
		}
		return fields;
	}

	private static <T> List<NameValuePair> buildPairs(Field field, Param paramAnnotation, T object, int index)
	{
		// Needed so private fields can be read with field.get.
		field.setAccessible(true);
		String currentKey = resolveParamName(field, paramAnnotation);
		Object currentValue = readFieldValue(field, paramAnnotation, object);
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		// Null values add no pairs, whether the field held null or reading it failed and returned
		// null.
		if (currentValue != null)
		{
			nameValuePairs.addAll(paramAnnotation.type().parse(currentKey, currentValue));
		}
		return nameValuePairs;
	}

	private static String resolveParamName(Field field, Param paramAnnotation)
	{
		String currentKey = paramAnnotation.name();
		if (TextUtils.isEmpty(currentKey))
		{
			currentKey = field.getName();
		}
		return currentKey;
	}

	private static <T> Object readFieldValue(Field field, Param paramAnnotation, T object)
	{
		Object currentValue = null;
		try
		{
			// A defaultValue names the getter that gives the value, as getterName does with useGetter.
			String getterName = paramAnnotation.useGetter() ? paramAnnotation.getterName() : paramAnnotation.defaultValue();
			// With useGetter set and an empty getterName, findGetMethod falls back to the
			// get-prefixed name built from the field.
			if (paramAnnotation.useGetter() || !TextUtils.isEmpty(getterName))
			{
				Method method = findGetMethod(field, getterName, true);
				currentValue = method.invoke(object);
			}
			else
			{
				currentValue = field.get(object);
			}
		}
		catch (IllegalAccessException e)
		{
			e.printStackTrace();
		}
		catch (InvocationTargetException e)
		{
			e.printStackTrace();
		}
		return currentValue;
	}

	/*
	 * looks up the getter of the field, by the given name or by the "get" + field name convention
	 */
	public static Method findGetMethod(Field field, String getName, boolean throwsException)
	{
		try
		{
			// getMethod finds only public methods, inherited ones included.
			return field.getDeclaringClass().getMethod(resolveGetterName(field, getName));
		}
		catch (Exception e)
		{
			if (throwsException)
			{
				throw new IllegalArgumentException("Could not find appropriate get method for " + field);
			}
		}
		return null;
	}

	private static String resolveGetterName(Field field, String getName)
	{
		if (TextUtils.isEmpty(getName))
		{
			getName = buildAccessorName(field, "get");
		}
		return getName;
	}

	private static String buildAccessorName(Field field, final String prefix)
	{
		// For a field named userId and the prefix get, this gives getUserId.
		return prefix + field.getName().substring(0, 1).toUpperCase() + field.getName().substring(1);
	}
}
