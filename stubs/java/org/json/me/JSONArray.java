// Stand-in for the J2ME org.json.me library (JSONArray), handing on to Android's org.json.
// Elements come back as this package's classes; JSON null comes back as JSONObject.NULL.
package org.json.me;

public class JSONArray
{
	final org.json.JSONArray inner;

	public JSONArray()
	{
		inner = new org.json.JSONArray();
	}

	public JSONArray(String source) throws JSONException
	{
		try
		{
			inner = new org.json.JSONArray(source);
		}
		catch (org.json.JSONException e)
		{
			throw new JSONException(e);
		}
	}

	JSONArray(org.json.JSONArray inner)
	{
		this.inner = inner;
	}

	public int length()
	{
		return inner.length();
	}

	public Object get(int index) throws JSONException
	{
		try
		{
			return JSONObject.wrap(inner.get(index));
		}
		catch (org.json.JSONException e)
		{
			throw new JSONException(e);
		}
	}

	public Object opt(int index)
	{
		return JSONObject.wrap(inner.opt(index));
	}

	public JSONObject optJSONObject(int index)
	{
		org.json.JSONObject value = inner.optJSONObject(index);
		return value == null ? null : new JSONObject(value);
	}

	public JSONArray put(Object value)
	{
		inner.put(JSONObject.unwrap(value));
		return this;
	}

	public String toString()
	{
		return inner.toString();
	}
}
