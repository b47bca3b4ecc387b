/*
 * Reads a publish/subscribe link of a layout: the publisher, subscriber, event, context and
 * transform ids. Context data that is present is then remapped by upgradePubSubs.
 */
package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class DAOLayoutPubSub implements IWebResponseParam
{
    public int ContextProperty;
    public int ContextSource;
    public String ContextData;
    public String Publisher;
    public int EventId;
    public String EventData;
    public String PublisherItem;
    public String Subscriber;
    public int TransformEventId;
    public int TransformPropertyId;
    /**
     * Set by DAOLayout.fromJSON from the layout's Id, not from this JSON.
     */
    public int LayoutId;

    public void fromJSON(JSONObject jsonObject) throws JSONException
    {
        ContextData = jsonObject.getString2("CD");
        ContextProperty = jsonObject.getInt("CP");
        ContextSource = jsonObject.getInt("CS");
        EventData = jsonObject.getString2("ED");
        EventId = jsonObject.getInt("EI");
        // Publisher and Subscriber use getString and must be present, while the other strings use
        // getString2.
        Publisher = jsonObject.getString("P");
        PublisherItem = jsonObject.getString2("PI");
        Subscriber = jsonObject.getString("S");
        TransformEventId = jsonObject.getInt("TE");
        TransformPropertyId = jsonObject.getInt("TP");
        // The guard is needed because upgradePubSubs calls equalsIgnoreCase on ContextData.
        if (ContextData != null) upgradePubSubs();
    }

    /**
     * The checks are chained, so "12000754" ends as "12002416" after passing through "12001912".
     * It needs a non-null ContextData.
     */
    public void upgradePubSubs()
    {
        if (ContextData.equalsIgnoreCase(Integer.toString(12000754)))
        {
            ContextData = Integer.toString(12001912);
        }
        if (ContextData.equalsIgnoreCase(Integer.toString(12001912)))
        {
            ContextData = Integer.toString(12002416);
        }
    }
}
