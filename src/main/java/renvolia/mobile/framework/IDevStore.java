/*
 * Per-event local store contract combining key/value entries, SQL queries that return
 * DAOInstanceData (raw, local, or driven by a DAOFilterRunInfo and DAOADTGroup), row-level update
 * and delete, schema persistence and closing the database.
 */
package renvolia.mobile.framework;

import renvolia.mobile.framework.serialization.DAOADTGroup;
import renvolia.mobile.framework.serialization.DAOFilterRunInfo;
import renvolia.mobile.framework.serialization.DAOInstanceData;

import java.util.Vector;

public interface IDevStore {

	
	/**
	 * execRawSql, getRowsForLocalSQL and getRowsForRawLocalSQL declare checked exceptions that
	 * callers must handle.
	 */
	public void execRawSql(String sql, Vector pm, DAOFilterRunInfo runInfo) throws Exception;
	public Object GetAll();
	public boolean hasKey(String key);
	public Object Get(String key);
	public void Set(String key, Object val);
	public void Update(String key, Object val);
	public void Drop(String key);
	public void Reset();
	public String storeImage(String url, String path); 

	public int GetEventId();
	
	void updateData(int id, DAOInstanceData obj, String key, String action, String syncKey);
	
	public void updateAppFeaturesToStore(String[] lstVector);	
	public DAOInstanceData getRowsForLocalSQL(String rawSql, DAOFilterRunInfo runInfo, DAOADTGroup aDAOADTGroup)throws Exception;
	/**
	 * Declares no checked exception, unlike the local query variants.
	 */
	public DAOInstanceData getRowsForRawSQL(String sql, String[] filter_pm); 
 
	public DAOInstanceData getRowsForRawLocalSQL(String sql, String[] filter_pm, DAOADTGroup aDAOADTGroup) throws Exception;
	public void Set2(String key, Object val);	
	public int GetStoreSize();
	public void deleteData(int id, DAOInstanceData obj, String key);	
	public void updateData(int id, DAOInstanceData obj, String key);
	void persistAndApplySchemaToStore(DAOInstanceData instData, boolean [] isDependent);
	public void CloseDB();
}
