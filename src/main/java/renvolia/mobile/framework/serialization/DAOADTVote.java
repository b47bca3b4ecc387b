/*
 * Carries a poll vote in both directions. fromJSON reads every field, including a nested
 * RecordList of votes. toJSON writes the answer fields back for a request.
 */
package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebRequestParam;
import renvolia.mobile.framework.IWebResponseParam;

import java.util.Vector;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class DAOADTVote implements IWebResponseParam, IWebRequestParam{

	public String  Id = null;
	public String LocalId = null;
	public Integer QuestionId;
	/**
	 * -1 until fromJSON or a caller assigns it.
	 */
	public int OptionId = -1;
	public String Data;
	public int IsDeleted = 0;
	public int ObjectType = 0;
	public int InstanceId = 0;
	public Vector RecordList;
	

	@Override
	public void fromJSON(JSONObject json) throws JSONException {
		
		this.Id=json.getString2("Id");
		this.LocalId=json.getString2("LocalId");
		// QuestionId is held as an Integer object rather than an int.
		this.QuestionId = new Integer(json.getInt("QuestionId"));
		this.OptionId= json.getInt("OptionId");
		this.Data=json.getString2("Data");
		this.IsDeleted= json.getInt("IsDeleted");
		this.ObjectType= json.getInt("ObjectType");
		this.InstanceId= json.getInt("InstanceId");
		RecordList=json.optVector("RecordList","DAOADTVote");
	}

	@Override
	public String toJSONString() {
		try {
			return toJSON().toString();
		} catch (JSONException e) {
			return null;
		}
	}

	@Override
	public JSONObject toJSON() throws JSONException {
		// Id and LocalId are read by fromJSON but not written here, so the request holds only the
		// question, option, data, flags and record list.
		JSONObject json = new JSONObject();

		json.put("QuestionId", this.QuestionId);

		json.put("OptionId", this.OptionId);
		json.put("Data", this.Data);
		json.put("IsDeleted", this.IsDeleted);
		json.put("ObjectType", this.ObjectType);
		json.put("InstanceId", this.InstanceId);
		json.put("RecordList", this.RecordList);

		return json;
	}

}
