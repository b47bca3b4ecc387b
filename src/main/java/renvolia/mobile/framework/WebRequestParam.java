package renvolia.mobile.framework;

import org.json.me.JSONException;

/**
 * Base of the request DAOs: their JSON text is the text of their toJSON()
 */
public abstract class WebRequestParam implements IWebRequestParam
{
	public String toJSONString()
	{
		try
		{
			return toJSON().toString();
		}
		catch (JSONException e)
		{
			RenvoliaException.InnerException(e);
			return null;
		}
	}
}
