// Stand-in for the J2ME org.json.me library (JSONException), handing on to Android's org.json:
// a checked exception of its own, into which org.json.JSONException is translated.
package org.json.me;

public class JSONException extends Exception
{
	public JSONException(String message)
	{
		super(message);
	}

	public JSONException(Throwable cause)
	{
		super(cause.getMessage(), cause);
	}
}
