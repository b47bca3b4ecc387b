/*
 * Holds one data instance with its property values and child instances. It is read from JSON by
 * fromJSON and written back by toJSON, which drops Attachments and Reserved, while fromJSON resets
 * the relation fields and UseCtxTZ instead of reading them.
 */
package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;
import renvolia.mobile.framework.WebRequestParam;

import java.util.Vector;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class DAOInstanceData extends WebRequestParam implements IWebResponseParam
{
    /**
     * Filled from the required "InstanceId" key, or by DAOIDM.getInner from a record's "I".
     */
    public int InstanceId;

    public String RelationToParent;
    public int RelationInfo;
    public Vector DataList;
    public Vector RecordList;
    public boolean UseCtxTZ;
    public int ObjectType;
    public DAOAttachmentInfo[] Attachments;
    public Object[] Reserved;
    
    public void fromJSON(JSONObject jsonObject) throws JSONException
    {
        // getInt is used for both ids, so fromJSON throws JSONException when either key is
        // missing.
        InstanceId = jsonObject.getInt("InstanceId");
        ObjectType = jsonObject.getInt("ObjectType");
        // DataList holds DAOPropertyData and RecordList holds child DAOInstanceData.
        DataList = (Vector)jsonObject.optVector("DataList", "DAOPropertyData");
        RecordList = (Vector)jsonObject.optVector("RecordList", "DAOInstanceData");
        // These three are cleared on every read and come only from code that sets them before
        // toJSON.
        RelationInfo = 0;
        RelationToParent = null;
        UseCtxTZ = false;

        Attachments = (DAOAttachmentInfo[])jsonObject.optArray("Attachments", "DAOAttachmentInfo");
        Reserved = (Object[])jsonObject.optArray("Reserved", "Object"); 
    }
    
    public JSONObject toJSON() throws JSONException
    {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("InstanceId", InstanceId);
        jsonObject.put("ObjectType", ObjectType);
        // The Vectors are put as they are; toJSON never writes Attachments or Reserved.
        jsonObject.put("DataList", DataList);
        jsonObject.put("RecordList", RecordList);
        jsonObject.put("RelationInfo", RelationInfo);
        jsonObject.put("RelationToParent", RelationToParent);
        jsonObject.put("UseCtxTZ", UseCtxTZ);
        return jsonObject;
    }
}
