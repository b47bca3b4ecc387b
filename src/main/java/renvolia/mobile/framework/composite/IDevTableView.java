package renvolia.mobile.framework.composite;

import renvolia.mobile.framework.common.FieldInfo;

import java.util.Hashtable;
import java.util.Vector;

import org.json.me.JSONObject;

/* Base interface for Table view.
*/
public interface IDevTableView extends IDevComposite {
	/* Table View UI interface which defines an abstraction 
	of the user interface for BlackBerry / Android /iPhone.
	*/
	public void show(Vector gridRows, Object rowTemplate);
	/**
	 * Clearing is split: reset and resetData are separate calls from refresh.
	 */
	public void refresh();
	public void RenderListViewAction();
	public void reset();


	/**
	 * Sets the text shown when the list is empty
	 * @param customCall Empty list text
	 */
	public void setEmptyString(String customCall);

	/**
	 * Initialize Table view
	 * @param sglEventId
	 * @param eventObj
	 * @param hideHeader
	 * @param populateListOnInit
	 * @param hidePanels
	 * @param hidePaging
	 */
	public void init(int sglEventId, JSONObject eventObj, boolean hideHeader,
			boolean populateListOnInit,boolean hidePanels,boolean hidePaging);

	public void resetData();

	public void setSelection(int position);

	/**
	 * Headers are FieldInfo entries, which also turn enum values into their display names.
	 */
	public void setHeaders(FieldInfo[] headers);

	public Object[] getValues();

	public void setCurrentAgendaDate(String agendaDate);

	/**
	 * The two paging flags are set together, one for the previous page and one for the next.
	 */
	public void setPageInfo(boolean hasPrev, boolean hasNext);

	public String getSectionForNextPage();

	public void setSectionCount(Hashtable sectionCount);

	public String getValue(String columnName);
    
}
