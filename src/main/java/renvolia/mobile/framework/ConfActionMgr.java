/*
 * Loads action settings for an event with one raw SQL query through StoreMgr.FilterResultStore and
 * caches one DAOConfAction per action in a Hashtable keyed by layout, composite and action ids.
 * The lookup methods rebuild the same key and read one field, returning -1 or null when no entry
 * exists. Init must run before any lookup, because until then the map is empty. Every read and
 * write of the map happens under a static lock. Icons named in the rows are also requested from
 * ImageMgr while loading.
 */
package renvolia.mobile.framework;

import renvolia.mobile.framework.serialization.DAOConfAction;
import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.DAOPropertyData;

import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

public class ConfActionMgr
{
	 /**
	  * Init reads the columns by position in this order: action, layout, composite, label,
	  * location, order and icon. Adding or reordering columns here means changing Init as well.
	  */
	 private static String CPSELECT = "SELECT Action, Layout, Composite, Label, Location, Order1, cIcon from ConfAction ORDER BY Conference";
	 /**
	  * This lock is static, so all instances share it, while each instance keeps its own map.
	  */
	 private static Object _Lock = new Object();	 
	 private Hashtable<String, DAOConfAction> _mapConfAction = new Hashtable<String, DAOConfAction>();
	  
	 public boolean HasAction(int actionID, int layoutID, int compositeID)
	 {
		// The key puts layout first, then composite, then action, which is not the parameter
		// order: action 5, layout 2, composite 7 gives "2_7_5". Every method here and Init must
		// build the key the same way.
		String key = String.format(Locale.US, "%d_%d_%d", layoutID, compositeID, actionID);
				 	
		synchronized(_Lock)
		{
			return _mapConfAction.containsKey(key);
		}
	 }
	 
	public int GetActionOrder(int actionID, int layoutID, int compositeID)
	{
		String key = String.format(Locale.US, "%d_%d_%d",layoutID, compositeID, actionID);
				
		synchronized(_Lock)
		{
			if (_mapConfAction.containsKey(key) == true)
			{
				DAOConfAction confAction = _mapConfAction.get(key);
				return confAction.getOrder();
			}
		}
		// -1 means no entry, but Init also stores -1 when the Order column is empty, so -1 alone
		// does not prove the action is missing.
		return -1;
	}
	
	public DAOConfAction GetConfAction(int actionID, int layoutID, int compositeID)
	{
		String key = String.format(Locale.US, "%d_%d_%d", layoutID, compositeID, actionID);
				
		synchronized(_Lock)
		{
			if (_mapConfAction.containsKey(key) == true)
			{
				return _mapConfAction.get(key);
			}
		}
		return null;
	}
	
	public int GetLocation(int actionID, int layoutID, int compositeID)
	{
		String key = String.format(Locale.US, "%d_%d_%d", layoutID, compositeID, actionID);
				
		synchronized(_Lock)
		{
			if (_mapConfAction.containsKey(key) == true)
			{
				DAOConfAction confAction = _mapConfAction.get(key);
				return confAction.getLocation();
			}
		}
		return -1;
	}
	
	public String GetLabel(int actionID, int layoutID, int compositeID)
	{
		String key = String.format(Locale.US, "%d_%d_%d", layoutID, compositeID, actionID);
				
		synchronized(_Lock)
		{
			if (_mapConfAction.containsKey(key) == true)
			{
				DAOConfAction confAction = _mapConfAction.get(key);
				return confAction.getLabel();
			}
		}
		return null;
	}
	
	public String GetIcon(int actionID, int layoutID, int compositeID)
	{
		String key = String.format(Locale.US, "%d_%d_%d", layoutID, compositeID, actionID);
				
		synchronized(_Lock)
		{
			if (_mapConfAction.containsKey(key) == true)
			{
				DAOConfAction confAction = _mapConfAction.get(key);
				return confAction.getIcon();
			}
		}
		return null;
	}
	
	public void Init(int eventId)
	{	
		try
		{
			DAOInstanceData idata;		
			
			{
				String [] param = (String[])null;
				// The parameter array is null. Init reads the results as records whose DataList
				// holds the column values in select order.
				idata = StoreMgr.FilterResultStore.GetRowsForRawSQL(CPSELECT, param, eventId);
			}
		
			synchronized(_Lock)
			{
				// The map is cleared before the results are checked, so a result with no
				// RecordList leaves the cache empty rather than stale. If the query call itself
				// throws, this step is skipped and the old entries stay.
				_mapConfAction.clear();
						
				if (idata.RecordList == null) {
					return;
				}
				
				for (int i = 0; i < idata.RecordList.size(); i++) {
					DAOInstanceData record = (DAOInstanceData) idata.RecordList.elementAt(i);
					int col = 0;
					
					DAOPropertyData actionID = (DAOPropertyData) record.DataList.elementAt(col++);
					int action = -1;
					// An empty or null numeric column becomes -1 and still goes into the key, for
					// example "-1_3_4". Text that is not a number throws NumberFormatException,
					// which ends the loop; only the rows added before it are kept.
					if (actionID.Value != null && !"".equals(actionID.Value))
						action = Integer.parseInt(actionID.Value);						
					
					DAOPropertyData layoutID = (DAOPropertyData) record.DataList.elementAt(col++);
					int layout = -1;
					if (layoutID.Value != null && !"".equals(layoutID.Value))
						layout=Integer.parseInt(layoutID.Value);		
					
					DAOPropertyData compositeID = (DAOPropertyData) record.DataList.elementAt(col++);
					int composite = -1;
					if (compositeID.Value != null && !"".equals(compositeID.Value))
						composite=Integer.parseInt(compositeID.Value);		
					
					DAOPropertyData labelValue = (DAOPropertyData) record.DataList.elementAt(col++);
					String label = labelValue.Value;
					
					DAOPropertyData locationValue = (DAOPropertyData) record.DataList.elementAt(col++);
					int location = -1;
					if (locationValue.Value != null && !"".equals(locationValue.Value))
						location = Integer.parseInt(locationValue.Value);
					
					DAOPropertyData orderValue = (DAOPropertyData) record.DataList.elementAt(col++);
					int order = -1;
					if (orderValue.Value != null && !"".equals(orderValue.Value))
						order = Integer.parseInt(orderValue.Value);
					
					DAOPropertyData iconValue = (DAOPropertyData) record.DataList.elementAt(col++);
					String icon = iconValue.Value;
					if(icon != null && icon.length() > 0)
					{
						// This only asks ImageMgr for the icon. The callback ignores the result,
						// and the action is stored whether or not the image arrives.
						ImageMgr.getImage(new Cookie("GET_IMAGE", eventId), icon, new INotify(){

							@Override
							public void Notify(ExecutionContext ec, Response m)
							{
							}});
					}
					
					DAOConfAction confAction = new DAOConfAction(action, composite, layout, label, location, order, icon);
					String key = String.format(Locale.US, "%d_%d_%d", layout, composite, action);	
					
					// A later row with the same key replaces the earlier one, so with ORDER BY
					// Conference the last conference's row wins.
					_mapConfAction.put(key, confAction); 
				}
			}															
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
