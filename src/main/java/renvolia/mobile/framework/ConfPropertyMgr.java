/*
 * Loads property settings for an event with one raw SQL query and caches one DAOConfProperty per
 * property id, keyed by the id as a decimal string. The lookups answer whether a property exists,
 * whether it is selected, and which id has a given list alias. They all share a static lock with
 * Init, which clears and rebuilds the map. The Selected and Visible flags are decoded from text,
 * and only the exact value "0" counts as false.
 */
package renvolia.mobile.framework;

import renvolia.mobile.framework.serialization.DAOConfProperty;
import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.DAOPropertyData;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

public class ConfPropertyMgr
{
	 /**
	  * Init reads these eight columns by position, so their order here must match the order in
	  * which Init reads them.
	  */
	 private static String CPSELECT = "SELECT PropertyID, Selected, PropOrder, Label, ListAlias, Visible, cSection, cIcon from ConfProperty ORDER BY ConferenceID";
	 private static Object _Lock = new Object();	 
	 private Hashtable<String, DAOConfProperty> _mapConfProperty = new Hashtable<String, DAOConfProperty>();
	  
	 public boolean HasProperty(int propertyID)
	 {
		String key = String.format(Locale.US, "%d", propertyID);
		
		synchronized(_Lock)
		{
			return _mapConfProperty.containsKey(key);
		}
	 }
	 
	 public boolean GetPropertySelection(int propertyID)
	 {
		String key = String.format(Locale.US, "%d", propertyID);
		
		synchronized(_Lock)
		{
			// An unknown id counts as selected, so this method cannot tell a missing property from
			// a selected one. HasProperty makes that distinction.
			boolean selected = true;
			if (_mapConfProperty.containsKey(key) == true)
			{
				DAOConfProperty confProperty = _mapConfProperty.get(key);
				
				selected = confProperty.isSelected();
			}
			return selected;
		}
	 }
	 
	 public DAOConfProperty GetConfProperty(int propertyID)
	 {
		String key = String.format(Locale.US, "%d", propertyID);
		
		synchronized(_Lock)
		{
			if (_mapConfProperty.containsKey(key) == true)
			{
				 return (DAOConfProperty)_mapConfProperty.get(key);
			}
		}
		return null;
	 }
	 
	 public int GetPropertyID(String alias)
	 {		
		// Formatting with %s turns a null alias into the text "null", which matches only a
		// property whose alias is literally that.
		String param = String.format(Locale.US, "%s", alias);
		
		synchronized(_Lock)
		{	
			 // This is a linear scan of every entry, using case-sensitive equals. Hashtable
			 // enumeration order is unspecified, so if two properties share an alias, either id
			 // may be returned.
			 Enumeration<String> e = _mapConfProperty.keys();	
			 while(e.hasMoreElements())
			 {
				 String key = (String)e.nextElement();

				 DAOConfProperty confProperty = _mapConfProperty.get(key);
				 
				 if (confProperty.getListAlias() != null)
				 {
					 if (confProperty.getListAlias().equals(param))
					 {
						 return confProperty.getPropertyId();
					 }
				 }
			 }
		}
		return -1;
	}
	
	public void Init(int eventId)
	{	
		try
		{
			DAOInstanceData idata;		
			
			{
				String [] param = (String[])null;
				idata = StoreMgr.FilterResultStore.GetRowsForRawSQL(CPSELECT, param, eventId);
			}
			
			synchronized(_Lock)
			{
				_mapConfProperty.clear();
			
				if (idata.RecordList == null) {
					return;
				}
				
				for (int i = 0; i < idata.RecordList.size(); i++) {
					DAOInstanceData record = (DAOInstanceData) idata.RecordList.elementAt(i);
								
					
					int col = 0;
					
					DAOPropertyData propertyValue = (DAOPropertyData) record.DataList.elementAt(col++);
					// PropertyID and PropOrder have no empty check. A null or blank value throws
					// NumberFormatException, which ends the load and keeps the rows stored before
					// it.
					int propertyid = Integer.parseInt(propertyValue.Value);						
					
					DAOPropertyData selectedValue = (DAOPropertyData) record.DataList.elementAt(col++);
					// a missing value or anything other than "0" counts as selected
					boolean selected = true;
					if (selectedValue.Value != null && selectedValue.Value.equals("0"))
						selected = false;
									
					DAOPropertyData orderValue = (DAOPropertyData) record.DataList.elementAt(col++);
					int order = Integer.parseInt(orderValue.Value);
					
					DAOPropertyData labelValue = (DAOPropertyData) record.DataList.elementAt(col++);
					String label = labelValue.Value;
					
					DAOPropertyData listAliasValue = (DAOPropertyData) record.DataList.elementAt(col++);
					String listAlias = listAliasValue.Value;
					
					DAOPropertyData visibleValue = (DAOPropertyData) record.DataList.elementAt(col++);
					// Visible follows the same rule as Selected, so values such as "00" or "false"
					// still count as visible.
					boolean visible = (visibleValue.Value == null || !visibleValue.Value.equals("0"));
					
					DAOPropertyData sectionValue = (DAOPropertyData) record.DataList.elementAt(col++);
					String section = sectionValue.Value;
					
					DAOPropertyData iconValue = (DAOPropertyData) record.DataList.elementAt(col++);
					String icon = iconValue.Value;
									
					DAOConfProperty confProp = new DAOConfProperty(propertyid, selected, order, label, listAlias, visible, section, icon);							
					
					String key = String.format(Locale.US, "%d", propertyid); 
					
					// A repeated property id replaces the earlier entry, so with ORDER BY
					// ConferenceID the last conference's row wins.
					_mapConfProperty.put(key, confProp);
				}
			}															
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
