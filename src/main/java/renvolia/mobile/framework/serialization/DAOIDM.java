/*
 * Turns a compact, column-oriented JSON record set into a tree of DAOInstanceData rows. fromJSON
 * reads three parallel lists: property ids, property paths and records. getInner then builds one
 * row per record, pairing each record value with the id and path at the same index. Each record
 * may hold a nested record set of the same shape, which getInner unpacks by recursing through a
 * fresh DAOIDM.
 */
package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.RenvoliaException;
import renvolia.mobile.framework.IWebResponseParam;
import renvolia.mobile.framework.Trace;

import java.util.Vector;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class DAOIDM implements IWebResponseParam
{
    /**
     * Property ids from key "P", cast to Integer in getInner; index j matches index j of Path and
     * of each record's RowData.
     */
    public Vector PropId;
    /**
     * Property paths from key "PT", same length and order as PropId; an entry can be
     * JSONObject.NULL.
     */
    public Vector Path;
    /**
     * DAORD records from key "R"; null when the key is absent.
     */
    public Vector RecordList;
    
    public void fromJSON(JSONObject jsonObject) throws JSONException
    {
        Trace.WriteInfo("DAOIDM.fromJSON", "Entering fromJSON ");

        PropId = jsonObject.optVector("P", "int");
        Path = jsonObject.optVector("PT", "String");
        RecordList = jsonObject.optVector("R", "RD");

        Trace.WriteInfo("DAOIDM.fromJSON", "Leaving fromJSON ");
    }

    public Object getInner()
    {
        // Only RecordList of this wrapper is filled; DataList stays null. For example, P=[5,7],
        // PT=[null,"A"] and R=[{I:1,V:["x","y"]}] give one row with InstanceId 1 and DataList
        // (5,null,"x"), (7,"A","y").
        DAOInstanceData data = new DAOInstanceData();
        data.RecordList = new Vector();

        // With no records the result still carries an empty, non-null RecordList.
        if (RecordList != null)
        {
            for (int i = 0; i < RecordList.size(); i++)
            {
                DAOInstanceData rowdata = new DAOInstanceData();
                rowdata.DataList = new Vector();

                DAORD rd = (DAORD)RecordList.elementAt(i);
                rowdata.InstanceId = rd.InstanceId;

                // Loops over the record's values, so PropId and Path must have at least
                // RowData.size() entries.
                for (int j = 0; j < rd.RowData.size(); j++)
                {
                    DAOPropertyData propdata = new DAOPropertyData();
                    Integer id = (Integer)PropId.elementAt(j);
                    propdata.Id = id;
                    // JSONObject.NULL entries leave Path or Value null instead of storing the text
                    // of the null marker.
                    if (JSONObject.NULL != Path.elementAt(j)) propdata.Path = (String)Path.elementAt(j).toString();
                    if (JSONObject.NULL != rd.RowData.elementAt(j)) propdata.Value = (String)rd.RowData.elementAt(j).toString();

                    rowdata.DataList.addElement(propdata);
                }

                DAOIDM idm = new DAOIDM();

                try
                {
                    // The nested record set in rd.R is parsed the same way, and its rows become
                    // this row's children.
                    idm.fromJSON(rd.R);
                    DAOInstanceData rlInst = (DAOInstanceData)idm.getInner();
                    rowdata.RecordList = rlInst.RecordList;
                }
                catch (JSONException je)
                {
                    // A nested parse failure is handed to InnerException; the row is still added,
                    // with RecordList left null.
                    RenvoliaException.InnerException(je);
                }

                data.RecordList.addElement(rowdata);
            }
        }

        return data;
    }
}
