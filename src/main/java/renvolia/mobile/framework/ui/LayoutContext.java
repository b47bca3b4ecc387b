/*
 * Holds one load-context entry. Layout matches entries on _contextPropId and parses _value as an
 * integer instance id.
 */
package renvolia.mobile.framework.ui;

class LayoutContext
{
	public LayoutContext(int contextSrc, int contextPropId, Object value, int transformPropId, String contextData,int subscriber)
	{
		_contextSrc = contextSrc;
		_contextPropId = contextPropId;
		_value = value;
		_subscriberOrdinal = subscriber;
    	_tranformPropId = transformPropId;
    	_contextData = contextData;
	}

	public int _contextSrc;
	public int _contextPropId;
	public Object _value;
	public int _subscriberOrdinal;
	public int _tranformPropId;
	public String _contextData;
}
