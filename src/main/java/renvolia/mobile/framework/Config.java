/*
 * Holds a server URL that starts as ConstantString.STR_URL and can be replaced.
 */
package renvolia.mobile.framework;

public class Config {
	private String _url;
	
	public Config()
	{
		_url = ConstantString.STR_URL;
	}
	public String getUrl()
	{
		return _url;
	}
	public void setUrl(String url)
	{
		_url = url;
	}
}
