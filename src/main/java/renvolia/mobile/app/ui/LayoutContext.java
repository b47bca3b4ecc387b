/*
 * Carries one layout context entry: its source, context and transform property ids, value, context
 * data and subscriber ordinal.
 */
package renvolia.mobile.app.ui;

class LayoutContext {
    public int _contextSrc;
    public int _contextPropId;
    public int _tranformPropId;
    public Object _value;
    public int _subscriberOrdinal;
    public String _contextData;

    /**
     * Mind the argument order: the value comes before the transform id, and the subscriber ordinal
     * comes last.
     */
    public LayoutContext(int src, int ctxPropId, Object val, int transformPropId, String ctxData, int subscriber) {
        _contextSrc = src;
        _contextPropId = ctxPropId;
        _value = val;
        _subscriberOrdinal = subscriber;
        _tranformPropId = transformPropId;
        _contextData = ctxData;
    }
}
