/*
 * Caches, per filter id, the filter's local SQL, an optional attachment SQL split off from it,
 * section SQL, section where SQL and a parsed DAOADTGroup. Each cache is a Hashtable keyed by the
 * id's decimal string. Missing entries are filled lazily from the FilterStore table through a
 * StoreMgr.FilterResultStore: IsLocal and getLocalSQL first ask isPresentInDB, then LoadFromDB
 * copies cLocalSQL and cgroup from the first matching row into the caches. The GetResult overloads
 * hand straight over to the same store.
 */
package renvolia.mobile.framework;

import renvolia.mobile.framework.serialization.DAOADTGroup;
import renvolia.mobile.framework.serialization.DAOFilterRunInfo;
import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.DAOPropertyData;

import java.util.Hashtable;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class OfflineHelper {
	
	
	/**
	 * The id is bound as a string parameter, and the selected column only shows that a row exists.
	 */
	private static String ISLOCALFILTER = "SELECT cid from FilterStore where cid = ?";
	/**
	 * Column order matters: LoadFromDB reads cLocalSQL at index 0 and cgroup at index 1 of the
	 * row's DataList.
	 */
	private static String GETLOCALFILTER = "SELECT cLocalSQL, cgroup from FilterStore where cid = ?";
	
	/**
	 * Keys are Integer.toString(id), so id 42 is stored under "42". The other tables use the same
	 * key scheme.
	 */
	private Hashtable FilterLocalSQL = new Hashtable(); 
	private Hashtable FilterSectionSQL = new Hashtable();
	private Hashtable FilterSectionWhereSQL = new Hashtable(); 
	private Hashtable FilterGroup = new Hashtable();
	/**
	 * Holds the text after the "@#" marker, which getLocalSQL splits off the stored local SQL.
	 */
	private Hashtable AttFilterLocalSQL = new Hashtable();
	
	
	private StoreMgr.FilterResultStore filterstore;
	
	public OfflineHelper(){
		filterstore = new StoreMgr.FilterResultStore();
	}
		
	public DAOInstanceData GetResult(DAOFilterRunInfo runinfo,
			int eventId) {
		
		return filterstore.GetResult(runinfo, null, eventId);
	}

	public DAOInstanceData GetResult(DAOFilterRunInfo runinfo,
			String sql, int eventId) {
		return filterstore.GetResult(runinfo, sql, eventId);
	}
	
	
	/**
	 * Present only when RecordList is non-null and holds at least one row. The result of
	 * GetRowsForRawSQL is dereferenced without a null check.
	 */
	public boolean isPresentInDB(int id, int eventId){
		
		DAOInstanceData idata;
		
		String strid = Integer.toString(id);
		boolean present = false;
		String[] param = {strid};
		
		idata = filterstore.GetRowsForRawSQL( ISLOCALFILTER, param, eventId);		
		
		if(idata.RecordList != null && idata.RecordList.size() > 0){
			present = true;
		}
		
		return present;		
	}
	
	
	/**
	 * Only the first matching row is used. Local SQL is stored before the group is parsed, so a
	 * JSONException still leaves the SQL cached while no group is stored for the id.
	 */
	public void LoadFromDB(int id, int eventId){
		
		DAOInstanceData idata;			
		String strid = Integer.toString(id);
		String[] param = {strid};
		
		idata = filterstore.GetRowsForRawSQL( GETLOCALFILTER, param, eventId);
		
		if(idata.RecordList != null && idata.RecordList.size() > 0){
			DAOInstanceData record  = (DAOInstanceData) idata.RecordList.elementAt(0);
			DAOPropertyData sqlProp = (DAOPropertyData) record.DataList.elementAt(0);		
			String sql = sqlProp.Value;
			setLocalSQL(id, sql);
			DAOPropertyData groupProp = (DAOPropertyData) record.DataList.elementAt(1);
			String group = groupProp.Value;
			DAOADTGroup grp = new DAOADTGroup();
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(group);
				grp.fromJSON(jsonObject);
				setGroup(id, grp);
			} catch (JSONException e) {
				e.printStackTrace();
			}					
		}		
	}
	
	/**
	 * Returns true at once when the SQL is cached. Otherwise it checks the master event's store,
	 * loads the row into the caches and returns true only if a row exists.
	 */
	public boolean IsLocal(int id){
		boolean present = true;
		String strid = Integer.toString(id);
		
		if(FilterLocalSQL.containsKey(strid) == false){
			if(isPresentInDB(id, Application.getMasterEventId())){
				LoadFromDB(id, Application.getMasterEventId());
			}else{
				present = false;
			}
		}
				
		return present;
	}
	
	public String getLocalSQL(int id){		
		
		String ret = null;
		
		if(FilterLocalSQL.containsKey(Integer.toString(id)))
			ret = (String) FilterLocalSQL.get(Integer.toString(id));
		
		// Reloads when nothing is cached or when the cached text still holds the combined "@#"
		// form. For example, "SELECT a FROM t@#SELECT b FROM u" gives main "SELECT a FROM t" and
		// attachment "SELECT b FROM u".
		if((ret == null || ret.indexOf("@#") >= 0) && isPresentInDB(id, Application.getMasterEventId())){
			LoadFromDB(id, Application.getMasterEventId());
			
			if(FilterLocalSQL.containsKey(Integer.toString(id))) {
				
				String LocalSQL = (String) FilterLocalSQL.get(Integer.toString(id));
				String attLocalSQL = null;
				String mainSQL = LocalSQL;
				
				// The split happens at the first "@#"; any later markers stay inside the
				// attachment part.
				if(LocalSQL.indexOf("@#") >= 0) {
					attLocalSQL = LocalSQL.substring(LocalSQL.indexOf("@#") + "@#".length()) ;
					mainSQL = LocalSQL.substring(0, LocalSQL.indexOf("@#")) ;
				}
				
				// Overwrites the combined value with the main part, so the next call finds no
				// marker and skips the database.
				setLocalSQL(id, mainSQL) ;
				
				ret = mainSQL ;
				// An empty attachment part is not stored, which leaves any earlier attachment
				// entry in place.
				if(attLocalSQL != null && attLocalSQL.length() > 0)
					setAttLocalSQL(id, attLocalSQL);
			}
		}		
		return ret;
	}
	
	/**
	 * Null or whitespace-only SQL is ignored, so the previous value for the id stays.
	 */
	public void setLocalSQL(int id, String localsql){
		if(localsql != null && localsql.trim().length() > 0)
			FilterLocalSQL.put(Integer.toString(id), localsql);		
	}
	
	public void setAttLocalSQL(int id, String attlocalsql){
		if(attlocalsql != null && attlocalsql.trim().length() > 0)
			AttFilterLocalSQL.put(Integer.toString(id), attlocalsql);		
	}
	
	/**
	 * There is no database lookup here; the entry only exists after getLocalSQL has split the text
	 * or setAttLocalSQL was called.
	 */
	public String getAttLocalSQL(int id){		
		
		String ret = null;
		
		if(AttFilterLocalSQL.containsKey(Integer.toString(id)))
			ret = (String) AttFilterLocalSQL.get(Integer.toString(id));		
		
		return ret;
	}
	
	public DAOADTGroup getGroup(int id){		
		return FilterGroup.containsKey(Integer.toString(id)) ? (DAOADTGroup) FilterGroup.get(Integer.toString(id)) : null;
	}
	
	/**
	 * Unlike the SQL setters, there is no null guard, and Hashtable.put throws
	 * NullPointerException for a null group.
	 */
	public void setGroup(int id, DAOADTGroup group){
		FilterGroup.put(Integer.toString(id), group);		
	}
	
	public String getSectionSQL(int id){		
		return FilterSectionSQL.containsKey(Integer.toString(id)) ? (String) FilterSectionSQL.get(Integer.toString(id)) : null;		
	}
	
	public void setSectionSQL(int id, String sql){
		if(sql != null && sql.trim().length() > 0) {
			FilterSectionSQL.put(Integer.toString(id), sql);		
		}
	}
	
	public String getSectionWhereSQL(int id){		
		return FilterSectionWhereSQL.containsKey(Integer.toString(id)) ? (String) FilterSectionWhereSQL.get(Integer.toString(id)) : null;		
	}
	
	public void setSectionWhereSQL(int id, String sql){
		if(sql != null && sql.trim().length() > 0) {
			FilterSectionWhereSQL.put(Integer.toString(id), sql);		
		}
	}
}
