// Stand-in for the J2ME org.json.me library (JSONObject, with this project's extra members
// getString2, optString2, optVector, optArray, optIntArray and put(String, Vector)), handing on to
// Android's org.json. Nested objects and arrays come back as this package's classes; integers
// come back as Integer; NULL is Android's JSONObject.NULL; Vectors and JSONString values are
// written as JSON arrays and as their own JSON text.
package org.json.me;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import renvolia.mobile.framework.serialization.JSONSerializer;

public class JSONObject
{
	public static final Object NULL = org.json.JSONObject.NULL;

	final org.json.JSONObject inner;

	public JSONObject()
	{
		inner = new org.json.JSONObject();
	}

	public JSONObject(String source) throws JSONException
	{
		try
		{
			inner = new org.json.JSONObject(source);
		}
		catch (org.json.JSONException e)
		{
			throw new JSONException(e);
		}
	}

	JSONObject(org.json.JSONObject inner)
	{
		this.inner = inner;
	}

	/** Android's value as this package's value: objects and arrays are wrapped. */
	static Object wrap(Object value)
	{
		if (value instanceof org.json.JSONObject)
			return new JSONObject((org.json.JSONObject) value);
		if (value instanceof org.json.JSONArray)
			return new JSONArray((org.json.JSONArray) value);
		return value;
	}

	/** A value to store in Android's org.json: wrappers are opened, a Vector becomes an array,
	 *  a JSONString becomes the value of its JSON text (null when it gives none). */
	static Object unwrap(Object value)
	{
		if (value instanceof JSONObject)
			return ((JSONObject) value).inner;
		if (value instanceof JSONArray)
			return ((JSONArray) value).inner;
		if (value instanceof Vector)
		{
			org.json.JSONArray array = new org.json.JSONArray();
			Vector vector = (Vector) value;
			for (int i = 0; i < vector.size(); i++)
			{
				array.put(unwrap(vector.elementAt(i)));
			}
			return array;
		}
		if (value instanceof JSONString)
		{
			String text = ((JSONString) value).toJSONString();
			if (text == null)
				return NULL;
			try
			{
				return new org.json.JSONTokener(text).nextValue();
			}
			catch (org.json.JSONException e)
			{
				return NULL;
			}
		}
		return value;
	}

	public Object get(String key) throws JSONException
	{
		try
		{
			return wrap(inner.get(key));
		}
		catch (org.json.JSONException e)
		{
			throw new JSONException(e);
		}
	}

	public boolean getBoolean(String key) throws JSONException
	{
		try
		{
			return inner.getBoolean(key);
		}
		catch (org.json.JSONException e)
		{
			throw new JSONException(e);
		}
	}

	public int getInt(String key) throws JSONException
	{
		try
		{
			return inner.getInt(key);
		}
		catch (org.json.JSONException e)
		{
			throw new JSONException(e);
		}
	}

	public String getString(String key) throws JSONException
	{
		try
		{
			return inner.getString(key);
		}
		catch (org.json.JSONException e)
		{
			throw new JSONException(e);
		}
	}

	public JSONObject getJSONObject(String key) throws JSONException
	{
		try
		{
			return new JSONObject(inner.getJSONObject(key));
		}
		catch (org.json.JSONException e)
		{
			throw new JSONException(e);
		}
	}

	/** The value as text, or null when the key is absent or the value is JSON null. */
	public String getString2(String key) throws JSONException
	{
		return optString2(key);
	}

	/** The value as text, or null when the key is absent or the value is JSON null. */
	public String optString2(String key)
	{
		Object value = inner.opt(key);
		if (value == null || value == NULL)
			return null;
		return value.toString();
	}

	public Object opt(String key)
	{
		return wrap(inner.opt(key));
	}

	public int optInt(String key)
	{
		return inner.optInt(key);
	}

	public String optString(String key)
	{
		return inner.optString(key);
	}

	public JSONObject optJSONObject(String key)
	{
		org.json.JSONObject value = inner.optJSONObject(key);
		return value == null ? null : new JSONObject(value);
	}

	public JSONArray optJSONArray(String key)
	{
		org.json.JSONArray value = inner.optJSONArray(key);
		return value == null ? null : new JSONArray(value);
	}

	/** The array under key as a Vector of typeName objects (JSONSerializer), or null. */
	public Vector optVector(String key, String typeName)
	{
		JSONArray array = optJSONArray(key);
		return array == null ? null : JSONSerializer.constructVector(array, typeName);
	}

	/** The array under key as a typed array of typeName objects (JSONSerializer), or null. */
	public Object[] optArray(String key, String typeName)
	{
		JSONArray array = optJSONArray(key);
		return array == null ? null : JSONSerializer.constructArray(array, typeName);
	}

	/** The array under key as ints, or null. */
	public int[] optIntArray(String key)
	{
		org.json.JSONArray array = inner.optJSONArray(key);
		if (array == null)
			return null;
		int[] values = new int[array.length()];
		for (int i = 0; i < values.length; i++)
		{
			values[i] = array.optInt(i);
		}
		return values;
	}

	public Enumeration keys()
	{
		final Iterator iterator = inner.keys();
		return new Enumeration()
		{
			public boolean hasMoreElements()
			{
				return iterator.hasNext();
			}

			public Object nextElement()
			{
				return iterator.next();
			}
		};
	}

	/** Puts value under key; null removes the key. */
	public JSONObject put(String key, Object value) throws JSONException
	{
		try
		{
			inner.put(key, unwrap(value));
		}
		catch (org.json.JSONException e)
		{
			throw new JSONException(e);
		}
		return this;
	}

	/** Puts the Vector as a JSON array; a null Vector gives an empty array. */
	public JSONObject put(String key, Vector value) throws JSONException
	{
		return put(key, (Object) (value == null ? new Vector() : value));
	}

	public JSONObject put(String key, int value) throws JSONException
	{
		return put(key, (Object) Integer.valueOf(value));
	}

	public JSONObject put(String key, boolean value) throws JSONException
	{
		return put(key, (Object) Boolean.valueOf(value));
	}

	public String toString()
	{
		return inner.toString();
	}
}
