/*
 * Parses one composite entry of a layout response: the nested composite under "C", its actions,
 * its local and section SQL strings and, when an "M" object is present, a type-specific meta
 * object and a style object. The composite is read first because its CompositeType picks the meta
 * class and also decides whether the local SQL stays on this object or is handed to the shared
 * offline helper. That handoff is keyed by the composite's DataSource. Which local SQL key is read
 * depends on a value from the application's config manager.
 */
package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.IWebResponseParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class DAOADTComposite implements IWebResponseParam {
	public DAOComposite Composite;
	public String LocalSQL, LocalSQLBB;
	public String SectionSQL;
	public String SectionWhereSQL;
	public DAOAction[] Actions;
	public Object Meta;
	public JSONObject StyleJson;
	
	@Override
	public void fromJSON(JSONObject json) throws JSONException {
		this.Composite = new DAOComposite();
		// Composite must be parsed first, since its CompositeType and DataSource drive the meta
		// choice and the offline registration below.
		this.Composite.fromJSON(json.getJSONObject("C"));

		//locate for actions
		Actions = (DAOAction[]) json.optArray("A", "DAOAction");
		//locate for meta
		Meta = null;
		LocalSQL = "";
		
		// Config entry 8 equal to 2 selects the "LB" SQL; any other value reads "L".
		if (Application.getTheConfigMgr().getIntValue(8) == 2){
			LocalSQL = json.getString2("LB");
		}
		else{
			LocalSQL = json.getString2("L");
		}
		SectionSQL = json.getString2("SC");
		SectionWhereSQL = json.getString2("SW");
		
		JSONObject metaJSON = json.optJSONObject("M");
        if (metaJSON !=null){
			IWebResponseParam meta = null;
			// Type 4 gets a menu meta, types 1, 2, 5, 9 and 10 get a group meta, and any other
			// type leaves Meta null.
			switch (this.Composite.CompositeType) {
				case 4:
					meta = new DAOADTMenu();
					break;
				case 1:
				case 2:
				case 5:
				case 9:
				case 10:
					meta = new DAOADTGroup();
					break;
			}
			if (meta != null) {
				meta.fromJSON(metaJSON);
				this.Meta = meta;
			}
			
			if( LocalSQL != null && LocalSQL.trim().length() > 0 ) {
				String attSqls = null;
				String mainSql = LocalSQL;
				// Text after the first "@#" is the attribute SQL and text before it is the main
				// SQL, e.g. "SELECT a@#SELECT b" gives main "SELECT a" and attribute "SELECT b";
				// without the marker attSqls stays null.
				if( LocalSQL.indexOf("@#") >= 0 ) {
					attSqls = LocalSQL.substring(LocalSQL.indexOf("@#")+"@#".length());
					mainSql = LocalSQL.substring(0, LocalSQL.indexOf("@#"));
				}
				
				// Type 9 keeps the "LB" SQL on this object and registers nothing with the offline
				// helper.
				if (this.Composite.CompositeType == 9){
					LocalSQLBB = json.getString2("LB");
				}
				else{
					
					// Each offline helper setter is keyed by the composite's DataSource.
					Application.getTheOfflineHelper().setLocalSQL(this.Composite.DataSource, mainSql);
					Application.getTheOfflineHelper().setSectionSQL(this.Composite.DataSource, this.SectionSQL);
					Application.getTheOfflineHelper().setSectionWhereSQL(this.Composite.DataSource, this.SectionWhereSQL);	
					Application.getTheOfflineHelper().setAttLocalSQL(this.Composite.DataSource, attSqls);
					Application.getTheOfflineHelper().setGroup(this.Composite.DataSource, (DAOADTGroup)meta);
					if (attSqls != null) {
						Application.getTheOfflineHelper().setAttLocalSQL(this.Composite.DataSource, attSqls);
					}
				}
			}
			
			this.StyleJson = null;
			// Style arrives as a JSON string and is parsed into an object only when it is
			// non-empty; otherwise StyleJson stays null.
			String styleJSON = json.getString2("S");
			if (styleJSON != null && styleJSON.length() > 0) {
				this.StyleJson = new JSONObject(styleJSON);
			}
        }
	}
}
