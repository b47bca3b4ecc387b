/*
 * Keeps an in-memory table of label texts keyed by "objectid:instanceid:name", filled by Init from
 * the EventLabel table and read by HasString and GetString. Init rebuilds the whole table under a
 * lock shared by all instances, so a reader waits while a rebuild is in progress. Before Init, or
 * for an unknown key, GetString returns the given name; found labels containing "<" are expanded
 * by GetCompositeString.
 */
package renvolia.mobile.framework;

import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.DAOPropertyData;

import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

public class EventLabelMgr {
	
	private Hashtable _mapEventLabel = new Hashtable();
	private static Object  _Lock = new Object();
	
	public  boolean HasString(int objectid, int instanceid, String name) {
		boolean ret = true;
		// Locale.US keeps the digits ASCII; objectid 5, instanceid 7 and name "Title" give
		// "5:7:Title".
		String key  = String.format(Locale.US, "%d:%d:%s", objectid, instanceid, name);
		// Wait here until full map is loaded
		synchronized(_Lock) { 
			ret =  _mapEventLabel.containsKey(key);
		}
		return ret;
	}
	
	public  String GetString(int objectid, int instanceid, String name) {
		String key  = String.format(Locale.US, "%d:%d:%s", objectid, instanceid, name);
		// Wait here until full map is loaded
		synchronized(_Lock) { 
			// A missing key returns the name itself, without composite expansion.
			if (!_mapEventLabel.containsKey(key)) return name;
			name = (String)_mapEventLabel.get(key);
		}
		name = this.GetCompositeString(name);
		return name;
	}
	
	public String GetCompositeString(String name) {
		String splitter1 = "<";
		String splitter3 = "STRID_";
		if (Utilities.IndexOf(name, splitter1, 0) < 0)
			return name;
		StringBuilder nameString = new StringBuilder();
		// Splits on runs of '<' or '>': "Hi <STRID_A>!" gives "Hi ", "STRID_A", "!"; the middle
		// part is looked up under "-1:-1:STRID_A" and the brackets are dropped.
		String[] splitdata = name.split("\\<+|\\>+");
		for(int i=0; i<splitdata.length; i++) {
			String val = splitdata[i];
			if (Utilities.IndexOf(val, splitter3, 0) >= 0) {
				val = GetString(-1, -1, val);
				nameString.append(val);
			} else 
				nameString.append(val);
		}
		name = nameString.toString();
		return name;
	}
	
	/**
	 * For duplicate keys the row read last wins, since put replaces the earlier label.
	 */
	private static String EVSELECT = "SELECT ObjectId, InstanceId, Name, Label FROM EventLabel ORDER BY ConferenceId";
	
	public void Init(final int eventId) {
		try {
			String[] param = null;
			DAOInstanceData idata = StoreMgr.FilterResultStore.GetRowsForRawSQL(EVSELECT, param, eventId);
			synchronized(_Lock) { 
				// Cleared first, so an exception in the loop leaves only the rows loaded up to
				// that point.
				_mapEventLabel.clear();
				if (idata.RecordList != null) {
					for(int i=0, size = idata.RecordList.size(); i<size; i++) {
						DAOInstanceData record = (DAOInstanceData)idata.RecordList.elementAt(i);
						int pos = 0;
						DAOPropertyData objectIdProp = (DAOPropertyData)record.DataList.elementAt(pos++);
						int objectid = Integer.parseInt(objectIdProp.Value);
						DAOPropertyData instanceIdProp = (DAOPropertyData)record.DataList.elementAt(pos++);
						int instanceid = Integer.parseInt(instanceIdProp.Value);
						DAOPropertyData nameProp = (DAOPropertyData)record.DataList.elementAt(pos++);
						String name = nameProp.Value;
						DAOPropertyData labelProp = (DAOPropertyData)record.DataList.elementAt(pos++);
						String label = labelProp.Value;
						String key  = String.format(Locale.US, "%d:%d:%s", objectid, instanceid, name);
						_mapEventLabel.put(key,label);
					}
				}
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		} 
	}
}
