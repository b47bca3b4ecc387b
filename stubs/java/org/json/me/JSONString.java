// Stand-in for the J2ME org.json.me library (JSONString), handing on to Android's org.json:
// a value that writes its own JSON text.
package org.json.me;

public interface JSONString
{
	public String toJSONString();
}
