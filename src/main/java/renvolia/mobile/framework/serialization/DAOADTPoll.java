/*
 * Parses a poll from full-word JSON keys, including its questions and an optional result.
 */
package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class DAOADTPoll implements IWebResponseParam{

	public String EndTime;
	public int Id;
	public String Name;
	public int QnrId;
	public DAOADTPollQuestion[] Questions;
	public DAOADTPollResult Result;
	public int ResultType;
	public int Type;
	public int VoteType;
	
	@Override
	public void fromJSON(JSONObject json) throws JSONException {
		this.EndTime = json.getString2("EndTime");
		this.Id = json.getInt("Id");
		this.Name = json.getString2("Name");
		this.QnrId = json.getInt("QnrId");
		this.Questions = (DAOADTPollQuestion[]) json.optArray("Questions", "DAOADTPollQuestion");
		// Result is always a fresh object; when "Result" is missing or not an object,
		// optJSONObject gives null and Result keeps its default values, so it is never null after
		// parsing.
		Result = new DAOADTPollResult();
		JSONObject jo = json.optJSONObject("Result");
		if (jo != null)
			Result.fromJSON(jo);
		this.Type = json.getInt("Type");
		this.VoteType = json.getInt("VoteType");
		this.ResultType = json.getInt("ResultType");
	}
}
