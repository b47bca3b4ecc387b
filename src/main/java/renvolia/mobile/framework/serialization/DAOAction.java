/*
 * Holds one action definition parsed from short-keyed JSON, with service and method names,
 * confirmation and audit settings, and per-property values read from "PR".
 */
package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class DAOAction implements IWebResponseParam {
	public int Confirmation;
	public String ConfirmMessage;
	public int DefaultActionAudit;
	public String Description;
	public int EventId;
	public int ExternalComponentId;
	public String Icon;
	public String IconTop;
	public int Id;
	public boolean IsPreDefined;
	public String MethodName;
	public int Mode;
	public String Name;
	public int Options;
	public String Params;
	public DAOActionProperty[] Properties;	
	public String ServiceName;
	public String ServiceUrl;
	public int Type;

	@Override
	public void fromJSON(JSONObject json) throws JSONException {
		this.Id = json.getInt("I");
		// Name, ServiceUrl, ServiceName, MethodName and Params use getString, which in org.json
		// throws JSONException when the key is missing, so these keys are required; the icons and
		// Description use getString2.
		this.Name = json.getString("N");
		this.Type = json.getInt("T");
		this.IsPreDefined = json.getBoolean("PD");
		this.Mode = json.getInt("MO");
		this.ServiceUrl = json.getString("SU");
		this.ServiceName = json.getString("S");
		this.MethodName = json.getString("M");
		this.Params = json.getString("P");
		this.Icon = json.getString2("IC");
		this.EventId = json.getInt("E");
		this.Confirmation = json.getInt("C");
		this.Options = json.getInt("O");
		this.DefaultActionAudit = json.getInt("DA");
		this.Properties = (DAOActionProperty[]) json.optArray("PR", "DAOActionProperty");
		this.IconTop = json.getString2("ICT");
		this.Description = json.getString2("D");
	}
}
