package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.WebRequestParam;

import java.util.Vector;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/// <summary>
/// The data transfer class used in the Run method
/// </summary>
public class DAOFilterRunInfo extends WebRequestParam{

	
    public  boolean ConvertLocal;
    /// <summary>
    /// Filter point to load
    /// </summary>
    public int FilterId;
    /// <summary>
    /// Holds the ordinal and value of all the filter's condition. The order of this collection must match the conditions ordinals.
    /// This includes conditions for related, container, dataview joined and audit trail filters.
    /// </summary>
    public Vector ConditionValues;

    /// <summary>
    /// Filter the output based on sort etc
    /// </summary>
    public DAOFilterPageInfo PageInfo;
    /// <summary>
    /// All the columns to be sorted by. Can be null.
    /// </summary>
    public Vector SortColumns;
    
	/**
	 * ConditionValues and SortColumns are passed to put as Vectors, so their elements are
	 * converted by the JSON library. PageInfo is serialized here and left out entirely when null,
	 * which the class summary of DAOFilterPageInfo describes as returning all data.
	 */
	public JSONObject toJSON() throws JSONException {

			JSONObject jobj = new JSONObject();
			jobj.put("FilterId",FilterId);
			jobj.put("ConvertLocal",ConvertLocal);
			jobj.put("ConditionValues",ConditionValues);
			
			if (this.PageInfo!=null)
			{
				jobj.put("PageInfo",PageInfo.toJSON());
			}

			jobj.put("SortColumns",SortColumns);
			
			return jobj;
	}
  

}
