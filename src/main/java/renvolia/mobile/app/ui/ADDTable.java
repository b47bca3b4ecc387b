/*
 * Shows the rows of a TableView composite in an Android ListView. It supports page buttons,
 * growing lists, pull-to-refresh, multi-row check selection, and section-indexed lists grouped by
 * first letter or by hour. init must run first: it builds the views, the ADDStyleListField
 * renderer and the TableViewAdapter. For indexed lists, setSectionCount then loads the row count
 * of every section. Each show call passes a batch of rows to _fieldData (used by getValue), to the
 * renderer and to the adapter. getView draws rows through the renderer. Listeners turn list
 * positions into row indexes stored in selectedRowIndex, and scrolling to the end asks the
 * composite for more rows through onPage or onSectionPage.
 */
package renvolia.mobile.app.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TableLayout;
import android.widget.TextView;

import renvolia.mobile.app.ADDConstants;
import renvolia.mobile.app.ADDScreenActivity;
import renvolia.mobile.app.ADDUtil;
import renvolia.mobile.app.common.ADDInfo;
import renvolia.mobile.app.ui.component.ADDStyleListField;
import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.RenvoliaException;
import renvolia.mobile.framework.StoreMgr;
import renvolia.mobile.framework.Trace;
import renvolia.mobile.framework.Utilities;
import renvolia.mobile.framework.common.FieldInfo;
import renvolia.mobile.framework.common.FieldValue;
import renvolia.mobile.framework.common.MenuCellItem;
import renvolia.mobile.framework.composite.IDevTableView;
import renvolia.mobile.framework.serialization.DAOAction;
import renvolia.mobile.framework.serialization.DAOCompositeAction;
import renvolia.mobile.framework.ui.Composite;
import renvolia.mobile.framework.ui.IDevContainer;
import renvolia.mobile.framework.ui.Layout;
import renvolia.mobile.framework.ui.LayoutCell;
import renvolia.mobile.framework.ui.Menu;
import renvolia.mobile.framework.ui.TableView;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TimeZone;
import java.util.Vector;

import org.json.me.JSONObject;

/**
 * Serves as the pull-to-refresh listener (init passes this to setOnRefreshListener) and is handed
 * to ADDStyleListField as its owner, so the renderer and this class share one instance per
 * composite.
 */
public class ADDTable extends ADDComposite implements IDevTableView, IADDMenuProvider
{
	/**
	 * init sets this to 2; setHeaders and reset act only when it equals 2.
	 */
	int listType = 0;
	/**
	 * Row index of the last clicked, key-selected, scrolled-to or context-menu row, after header
	 * and section adjustment. A value of -1 makes getValue(String) return null, and the Show more
	 * mode of setPageInfo resets it to -1.
	 */
	int selectedRowIndex = -1;
	/**
	 * Adapter count captured when the Show more label gains focus and requests the next page.
	 */
	int selectRow = -1;
	boolean growingList = false;
	/**
	 * Together with growingList, chooses between paging driven by scrolling (true) and the Show
	 * more label (false) in setPageInfo and setEmptyString.
	 */
	boolean useFooterView = true;
	/**
	 * Next-page flag copied from setPageInfo; the selection and scroll listeners ask for more rows
	 * only while it is true.
	 */
	boolean moreAvailable = false;
	boolean enableFastScroll = false;
	/**
	 * Resolved positions of checked rows in multi-select mode, stored as Integer; getValues reads
	 * them, getView checks them to draw ticks and resetData clears them.
	 */
	Vector selectedRows = new Vector();
	boolean multiRowSelect = false;
	/**
	 * Last touch x in pixels, written by TouchEventListener before the click reaches
	 * ItemClickListener, which compares it with displayWidth - checkBoxWidth.
	 */
	int touchX = -1;
	int touchY = -1;
	int displayWidth = -1;
	/**
	 * Width in pixels of a 50 dp strip at the right edge; in multi-select mode a tap inside this
	 * strip toggles the row's check box instead of running the row action.
	 */
	int checkBoxWidth = ((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(50);
	
	JSONObject style = null;
	ListView _listView = null;
	LinearLayout footer = null;
	TableViewAdapter _listAdapter = null;
	ADDStyleListField lf = null;
	TextView _autoGrow = null;
	TextView _emptyView = null;
	TableLayout _pager = null;
	PageClick _pageClick = null;
	LayoutInflater layoutInflate = null;
	boolean pullToRefresh = false;

	private WindowManager mWindowManager;
	/**
	 * Floating letter label for fast scrolling; init adds it to the window manager in a posted
	 * task, and RemoveWindow hides it again.
	 */
	private TextView mDialogText; 
	private boolean mShowing;
	/**
	 * Set by that posted task once the label window exists; the letter display in onScroll checks
	 * it first.
	 */
	private boolean mReady;
	private RemoveWindow mRemoveWindow = new RemoveWindow();
	Handler mHandler = new Handler();
	private char mPrevLetter = Character.MIN_VALUE;
	/**
	 * Target number of rows per section request; init replaces this default of 50 with the
	 * TableView's value, and SetSectionIndex2 grows the section window until it exceeds it.
	 */
	int pageSize = 50;
	private boolean useIndexedList =false;
	RelativeLayout container = null;
	/**
	 * Written by setSelection; show treats 0 as a one-time request to jump to the first row of an
	 * hourly list, then stores 1 so it does not repeat.
	 */
	int selectionPosition = -1;
	/**
	 * Hours covered by one section of the hourly index: setSectionArray builds 24 / this value
	 * sections, and the current hour is divided by it to find its section.
	 */
	int indexedListHoursInterval = 1;
	/**
	 * Date text given by setCurrentAgendaDate; when it is non-empty, show scrolls to the section
	 * of the current hour if that date is today.
	 */
	private String _CurrentAgendaDate="";

	public ListView getListVw()
	{
		return _listView;
	}

	/**
	 * Above 1, the list shares the layout with other composites, so init adds a title header and
	 * leaves out the empty-text view, and reDrawLstView sizes the list to its measured rows.
	 */
	public int visibleMulCompTypeCounts()
	{
		return _composite.GetLayout().get_visibleMulCompTypeCounts();
	}

	// Handles the item click event
	class ItemClickListener implements AdapterView.OnItemClickListener {

		/**
		 * Routes a row tap in one of three ways. With ShowProgress set, it hands a resource URL
		 * and its status to the data manager. In multi-select mode with the tap inside the check
		 * strip, it toggles the row. Otherwise it runs the "-6" context action if the composite
		 * has one.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			setstyles(view);
			// resolvePosition removes header and pull-to-refresh rows; for indexed lists
			// positionToRow then turns the full-list position into an index among rows actually
			// loaded.
			selectedRowIndex = resolvePosition(position);
			
			if (useIndexedList)
			{
				selectedRowIndex = _listAdapter.positionToRow(selectedRowIndex);
			}
			
			// List item click dialog.
			boolean showProgress = _composite.getCDValue("ShowProgress", false);
			// Processing for Resource as a parameter.
			if (showProgress) {
				// Create new object instance for the resource details.
				String value = Application.getTheApp().GetDeviceFactory().GetUtil().prepareImageUrl(getValue("1200020102"));
				// The status map is keyed by the prepared URL of the selected row's "1200020102"
				// value, so selectedRowIndex must already be set, as the line above does.
				String urlStatus = (String) Application.getTheDM().getUrlsStatusMap().get(value);
				int status = 0;
				// A missing entry counts as status 0; any other stored text must parse as an
				// integer or parseInt throws.
				if(urlStatus == null || urlStatus == "") {
					status = 0;
				} else {
					status = Integer.parseInt(urlStatus);
				}
				int eventId = _composite.GetLayout().getEventId();
				Application.getTheDM().handleResourceClick(view, value, status,
						eventId);
			} else {
				// List item IDs as parameters
				Vector actions = _composite.GetContextActions();
				// With a 1080 px display and a 150 px strip, taps at x up to 930 take this branch
				// and taps further right toggle the check box.
				if (!multiRowSelect
						|| touchX <= displayWidth - checkBoxWidth) {
					Iterator iterator = actions.iterator();
					while (iterator.hasNext()) {
						Object obj =   iterator.next();
						FieldValue action = (FieldValue)obj;
						// A plain tap runs only the action whose id is "-6"; if no context action
						// has that id, the tap does nothing beyond the row index update above.
						if(action.Id.equals(Integer.toString(-6)))
						{
							((TableView)_composite).notifyAction(Integer.toString(-6));
							return;
						}
					}
				} else {
					
					// Relies on the row built by lf.GetCustomLayout holding the check box as child
					// 0 of its child 1, both being LinearLayouts; any other row shape makes these
					// casts throw.
					CheckBox listCheckBox = (CheckBox)(((LinearLayout)((LinearLayout) view).getChildAt(1)).getChildAt(0));
					// The state is read before toggle(), so a box that is checked now means the
					// row is being unchecked and its position is removed.
					if (listCheckBox.isChecked()) {
						selectedRows.remove(Integer.valueOf(resolvePosition(position)));
					} else {
						selectedRows.add(Integer.valueOf(resolvePosition(position)));
					}
					listCheckBox.toggle();
				}
			}
		}
	}

	/**
	 * Tracks the selected list item and requests more rows when the last item is selected
	 */
	class ItemSelectedListener implements AdapterView.OnItemSelectedListener
	{
		/**
		 * Fires on keyboard or trackball selection. When position + 1 equals the adapter count and
		 * moreAvailable is set, it loads more rows: indexed lists fetch the next section window,
		 * other lists ask the composite for page "N".
		 */
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
		{
			selectedRowIndex = resolvePosition(position);
			if(moreAvailable && (position + 1) == _listAdapter.getCount())
			{					
				if (useIndexedList)
				{
					selectedRowIndex = _listAdapter.positionToRow(selectedRowIndex);
					// Called for its side effect: it sets _sectionPos and _posInCurrentSection,
					// which fetchRecord's window is built around.
					_listAdapter.getSectionRowFromPosition(position);
					_listAdapter.fetchRecord();						
				}
				else
				{
					((TableView)_composite).onPage("N");
				}
			}
		}
		
		public void onNothingSelected(AdapterView<?> parent)
		{
			int i = 0;
			i++;
		}
	}
	
	
	class onScrollListener implements AbsListView.OnScrollListener
	{
		public onScrollListener()
		{

		}


		public void onScrollStateChanged(AbsListView view, int scrollState)
		{
		}
		
		/**
		 * When the last visible item is the last one, for example 40 + 10 == 50, it records that
		 * row and, if more rows exist and no request is running, loads the next page or section
		 * window.
		 */
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
		{
			//handle anything that needs to be handled as the user scrolls
		
			int position = visibleItemCount + firstVisibleItem-1;
			if((firstVisibleItem + visibleItemCount) == totalItemCount )
			{//we have arrive at the end of the list... if additional items available then get
				selectedRowIndex = resolvePosition(position);
				
				// getIsInCall keeps a second request from starting while one is still pending,
				// since onScroll fires repeatedly during a fling.
				if (moreAvailable && !((TableView)_composite).getIsInCall())
				{
					if (useIndexedList)
					{	
						selectedRowIndex = _listAdapter.positionToRow(selectedRowIndex);
						// After a jump through the fast-scroll index, getPositionForSection has
						// already set _sectionIndex1 to the chosen section, so fetchRecord builds
						// its window from there.
						if(_listAdapter._sectionWasClicked)
						{
							
							FieldValue[] fldValue = _listAdapter.getSectionRowFromPosition(totalItemCount+1);
							_listAdapter.fetchRecord();						
						}
						else
						{
							// Looks one place past the end; a null result means that section has
							// no loaded rows, so the window starts at the section the lookup
							// landed on.
							FieldValue[] fldValue = _listAdapter.getSectionRowFromPosition(totalItemCount+1);
							if(fldValue==null)
							{
								_listAdapter._sectionIndex1 = _listAdapter._sectionPos;
								_listAdapter.fetchRecord();
							}
								
						}
					}
					else
					{
					((TableView)_composite).onPage("N");
					}
				}
			}
			
			enableFastScroll= false;
			if (enableFastScroll)
			{
				int i = firstVisibleItem + visibleItemCount-1;

			if (mReady && _fieldData != null && _fieldData.size()>0) {
				FieldValue[] rowData;
				if (useIndexedList)
					rowData = _listAdapter.getSectionRowFromPosition(firstVisibleItem);
				else
					rowData = (FieldValue[])_listAdapter._rowCollection.elementAt(firstVisibleItem);
					
			if (rowData != null && rowData[0].Value != null && rowData[0].Value.length() !=0) 
			{
					char firstLetter = rowData[0].Value.toUpperCase().charAt(0);
					if (!mShowing && firstLetter != mPrevLetter) {
						mShowing = true;
						mDialogText.setVisibility(View.VISIBLE);
					}
					mDialogText.setText( ((Character)firstLetter).toString() );
					// Each update cancels the pending hide and schedules a new one, so the letter
					// stays visible until one second after scrolling stops.
					mHandler.removeCallbacks(mRemoveWindow);
					mHandler.postDelayed(mRemoveWindow, 1000);
					mPrevLetter = firstLetter;
					}
				}
			}
		}
	}

	//Records the horizontal touch position on the ListView
	class TouchEventListener implements View.OnTouchListener
	{
		/**
		 * Returns false so the ListView still handles the touch and the click listener runs
		 * afterwards with touchX already set.
		 */
		public boolean onTouch(View v, MotionEvent event)
		{
			touchX = (int)event.getX();
			return false;
		}
	}

	class OnCreateMenuListener implements View.OnCreateContextMenuListener
	{
		/**
		 * Adds one menu entry per context action. The action id, parsed as an integer, is the item
		 * id and the list index is the order, so each id must be numeric text.
		 */
		public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
		{
			Vector actions = _composite.GetContextActions();
			int i, len = actions.size();

			if (len != 0)
			{
				for (i = 0; i < len; i++)
				{
					FieldValue action = (FieldValue) actions.elementAt(i);
					menu.add(0, Integer.parseInt(action.Id), i, action.Value).setOnMenuItemClickListener(new MenuItemClickListener());
				}
			}
		}
	}

	class MenuItemClickListener implements MenuItem.OnMenuItemClickListener
	{
		/**
		 * Sets selectedRowIndex from the long-pressed position before notifying, so an action
		 * handler that calls getValue reads the pressed row.
		 */
		public boolean onMenuItemClick(MenuItem item)
		{
			AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

			selectedRowIndex = resolvePosition(menuInfo.position);
			((TableView)_composite).notifyAction(Integer.toString(item.getItemId()));
			return true;
		}
	}

	class onFocusChangeListener implements View.OnFocusChangeListener
	{
		public void onFocusChange(View v, boolean hasFocus)
		{
			//called on focus
		}
	}

	/**
	 * Table view adapter which set the style of Table field values
	 *
	 */
	public class TableViewAdapter extends ArrayAdapter<String> implements SectionIndexer
	{
		/**
		 * Rows of a plain list, each a FieldValue[]; getView indexes it directly by position.
		 */
		Vector _rowCollection = new Vector();
		/**
		 * For indexed lists, maps a section index to a Vector of its loaded FieldValue[] rows; a
		 * section with no key has not been loaded yet.
		 */
		Hashtable<Integer, Vector> _rowSectionCollection = new Hashtable<Integer, Vector>();
		int _rowCount = -1;
		/**
		 * Row count of every section from setSectionCount, whether loaded or not; getCount and all
		 * position-to-section lookups add these up.
		 */
		Vector<Integer> _sectionCount = new Vector<Integer>(27);
		/**
		 * Section labels: '#' at index 0, then A to Z at 1 to 26. For "HOURS" lists
		 * setSectionArray replaces them with hour labels.
		 */
		private String[] mSections = {"#","A","B","C","D","E","F","G","H","I",
								"J","K","L","M","N","O","P","Q","R","S",
								"T","U","V","W","X","Y","Z"};

		/**
		 * Header texts for hourly sections; setSectionArray rebuilds them with the configured time
		 * format.
		 */
		private String[] mSectionHours = { "12:00 AM", "01:00 AM", "02:00 AM",
			"03:00 AM", "04:00 AM", "05:00 AM", "06:00 AM", "07:00 AM",
			"08:00 AM", "09:00 AM", "10:00 AM", "11:00 AM", "12:00 PM",
			"01:00 PM", "02:00 PM", "03:00 PM", "04:00 PM", "05:00 PM",
			"06:00 PM", "07:00 PM", "08:00 PM", "09:00 PM", "10:00 PM",
			"11:00 PM" };
			
		/**
		 * Keys of the hourly count table passed to setSectionCount, read in blocks of
		 * indexedListHoursInterval.
		 */
		private String[] mSectionHoursDef = { "12a", "1a", "2a",
			"3a", "4a", "5a", "6a", "7a",
			"8a", "9a", "10a", "11a", "12p",
			"1p", "2p", "3p", "4p", "5p",
			"6p", "7p", "8p", "9p", "10p", "11p" };
		
		/**
		 * Section found by the last getSectionRowFromPosition call, or set by
		 * getPositionForSection.
		 */
		public int _sectionPos = -1;
		public int _posInCurrentSection = 0;
		/**
		 * The next section window to request spans _sectionIndex1 inclusive to _sectionIndex2
		 * exclusive.
		 */
		public int _sectionIndex1 = -1;	
		public int _sectionIndex2;
		int _sectionClicked = 0;
		/**
		 * Sections already requested from the server; fetchRecord and getSectionForNextPage add to
		 * it, and fetchRecord skips its members so no section is asked for twice.
		 */
		Vector  _sectionsRequestedList = new Vector(27);
		/**
		 * Set when the fast-scroll index picks a section and cleared after AddRows stores a batch;
		 * onScroll uses it to choose where the next window starts.
		 */
		boolean _sectionWasClicked = false;
		/**
		 * True while AddRows handles the first batch after the section table was empty;
		 * scrollToSection() then scrolls to the top.
		 */
		boolean _firstLoad = false;
		String _indexed_list_id;

		Context _context;

		/**
		 * setSectionArray reads _indexed_list_id from the composite, so the composite must be a
		 * TableView whose id is not null.
		 */
		public TableViewAdapter(Context context, int textViewResourceId, Vector rows)
		{
			super(context, textViewResourceId);

			_context = context;
			_rowCollection = rows;
			
			setSectionArray();
		}

		public  int getViewTypeCount()
		{
		    return super.getViewTypeCount();
		}
		
		/**
		 * For "HOURS" lists, builds 24 / indexedListHoursInterval labels starting at midnight UTC.
		 * Each label is the short hour plus a/p, used to match server keys, and its header text
		 * uses the configured time format. Other lists keep the alphabet.
		 */
		public void setSectionArray()
		{
			_indexed_list_id = ((TableView) _composite)._indexed_list_id;
			int eventId = _composite.GetLayout().getEventId();
			
			if (_indexed_list_id.equalsIgnoreCase("HOURS"))
			{				
				mSections = null;
				SimpleDateFormat timeFormat = new SimpleDateFormat("h a");
				SimpleDateFormat timeFormatHeader = new SimpleDateFormat(StoreMgr
						.getGlobalConfig(eventId).GetMCTimeFormat());
				
				TimeZone utc = TimeZone.getTimeZone("UTC");
				Long time = new Date().getTime();
				// Subtracting the time modulo one day (86,400,000 ms) gives midnight UTC of the
				// current UTC day. Both formatters also use UTC, so the first label is always 12
				// AM.
				Date date = new Date(time-(time % (24*3600000))); // To reset date of midnight.
				
				timeFormat.setTimeZone(utc);
				timeFormatHeader.setTimeZone(utc);
				
				int noOfSections = 24 / indexedListHoursInterval;
				mSections = new String[noOfSections];
				mSectionHours = new String[noOfSections];

				for (int i = 0; i < noOfSections; i++) {

					String hour = timeFormat.format(date).replace(" ", "").toLowerCase();
					String hourForHeader = timeFormatHeader.format(date).toUpperCase();
					// Turns "1 PM" into "1pm" and then drops every "m", giving "1p"; midnight
					// becomes "12a".
					mSections[i] = hour.replace(hour.substring(hour.length() - 1), "");
					mSectionHours[i] = hourForHeader;
					
					// increment the time by the section interval (hours in milliseconds)
					date = new Date(date.getTime() + 3600000 * indexedListHoursInterval);
				}
			}
		}

		/**
		 * Maps a full-list position to an index among loaded rows. With counts [2,3,4] and
		 * sections 0 and 2 loaded, position 6 falls in section 2, which starts at 5. The loaded
		 * rows before it are 2, and 6 - 5 = 1 is added, giving row 3.
		 */
		public int positionToRow(int position)
		{
			int pos = 0;
			int row = 0;
			int i;
			boolean found = false;
			int section = getSectionForPosition1(position);

			for (i = 0; i <= section; i++)
			{
				pos += _sectionCount.get(i).intValue();
				if (_rowSectionCollection.containsKey(i))
				{
					found = true;
					row += _sectionCount.get(i).intValue();
				}
			}

			pos -= _sectionCount.get(i-1).intValue();
			if (found)
				row -= _sectionCount.get(i-1).intValue();
			
			int posInSection = position - pos;
			row = row + posInSection;

			return row;
		}

		/**
		 * Returns the upper-bound label of the current window: the label at _sectionIndex2, quoted
		 * for letters, or "24p" or "''" once the window reaches the last section. It also marks
		 * every section in the window as requested.
		 */
		public String getSectionForNextPage()
		{
			String sectionClicked2;
			int len = mSections.length;
			
			if (_indexed_list_id.equalsIgnoreCase("HOURS"))
			{
				if(_sectionIndex1==len-1 || _sectionIndex2 == len)
					sectionClicked2 = "24p";
				else
					sectionClicked2 = mSections[_sectionIndex2];
			}
			else
			{
				if(_sectionIndex1==26 || _sectionIndex2 == 27)
					sectionClicked2 = "''";
				else
					sectionClicked2 ="'"+ mSections[_sectionIndex2] + "'";
			}
			
			
			int i;
			// Marks the window's sections as requested so that fetchRecord does not send them
			// again.
			for (i = _sectionIndex1 ; i < _sectionIndex2 && i!=(len+1);i++)
			{
				if (!_sectionsRequestedList.contains(i))
					_sectionsRequestedList.add(i);
			}

			return sectionClicked2;
		}

		/**
		 * Clears only the row store in use; section counts and the requested-section list stay as
		 * they are.
		 */
		public void ResetData()
		{
			if (useIndexedList)
			{
				_rowSectionCollection.clear();
			}
			else
			{
				_rowCollection.removeAllElements();
			}
		}

		/**
		 * For plain lists, appends rows. For indexed lists, reads the section range of the batch
		 * from element 1 of context2 and deals the rows out to those sections by their counts. It
		 * refreshes the view when rows arrived.
		 */
		public void AddRows(Vector rows, Object context2)
		{
			
			if (useIndexedList)
			{
				_firstLoad = false;
				int sectionIndex2;
				if (_rowSectionCollection.size() == 0)
				{
					_firstLoad = true;
				}

				// For hourly lists the range text is two labels split by a comma, such as "3p,5p".
				String context2Ele1 = (String)(((Vector)context2).elementAt(1));
				String[] context = context2Ele1.split(",");
				int sectionIndex1;
				if (_indexed_list_id.equalsIgnoreCase("HOURS"))
				{
					sectionIndex1 = Arrays.asList(mSections).indexOf(context[0]);
					sectionIndex2 = Arrays.asList(mSections).indexOf(context[1]);
				}
				else
				{
					// The fixed offsets expect text shaped like 'C','F': character 1 is the first
					// letter and character 5 the second. When the second is empty ('C',''),
					// character 5 is a quote, and the check below treats the range as open to the
					// end.
					sectionIndex1 = Arrays.asList(mSections).indexOf(context2Ele1.substring(1, 2));
					sectionIndex2 = Arrays.asList(mSections).indexOf(context2Ele1.substring(5, 6));
				}
				
				if (_indexed_list_id.equalsIgnoreCase("HOURS"))
				{
					// "11p" is the last hour label, so the bound is moved past the end to include
					// the final section.
					if (context[1].equals("11p"))
						sectionIndex2 = mSections.length;
					
				}
				else if (context2Ele1.substring(5, 6).equals("'"))
					sectionIndex2 = mSections.length;
				
				if (rows.size() != 0)
				{					
					if (sectionIndex1 == -1 )
						sectionIndex1 = 0;
					// Divide the vocollection and store into hashtable based on
					// sections
					Vector DividedVector_Hash = new Vector();

					// The range is inclusive. With counts [..,2,3] at sections 3 and 4 and 5 rows
					// arriving for 3 to 4, section 3 takes 2 rows and section 4 takes 3; sections
					// that get no rows are not stored.
					for (int i = sectionIndex1; i <= sectionIndex2 && i < _sectionCount.size(); i++)
					{
						Vector tempVector = new Vector();
						for (int tempCounter = _sectionCount.get(i).intValue(); (tempCounter > 0)&&(rows.size() != 0); tempCounter--)
						{
							// Removes rows from the caller's Vector, which is empty afterwards;
							// show therefore calls AddRows after every other use of the same
							// batch.
							tempVector.add(rows.remove(0));
						}

						if (tempVector.size() > 0)
							_rowSectionCollection.put(i, tempVector);
					}
					
					// display accumulated data
					Refresh();
					_listAdapter._sectionWasClicked = false;
				}
			}
			else
			{
				Object[] ar = (Object[])rows.toArray();
				for (Object obj : ar)
				{
					_rowCollection.addElement(obj);
				}
			}
		}
		
		/**
		 * Returns the current hour divided by indexedListHoursInterval, as a section index, when
		 * the given "/Date(...)/" value falls on today's date in the event time zone. It returns
		 * -1 for any other date or for text without that wrapper.
		 */
		public int getCurrentTimeForThisDate(String date) {
			
			
			
			date = date.toLowerCase();
			int hrs=-1;
			if (!(date.contains("/date(") && date.contains(")/"))) {
				return -1;
			}
			String s = Utilities.jsonStringToDateTicks(date);
			
			String timeZone = StoreMgr.getGlobalConfig(
					_composite.GetLayout().getEventId()).GetMCiPhoneConfTZ();

			TimeZone timeZoneId = TimeZone.getTimeZone(timeZone);
			Calendar cal = GregorianCalendar.getInstance(timeZoneId);
			int offsetEvent = timeZoneId.getOffset(cal.getTimeInMillis());
			cal = GregorianCalendar.getInstance(TimeZone.getDefault());
			int offsetLocal = TimeZone.getDefault().getOffset(
					cal.getTimeInMillis());
			// The difference between the event zone offset and the device zone offset shifts "now"
			// so the device-zone formatters below show event-zone clock time.
			int offset = offsetEvent - offsetLocal;
			
			Calendar c = Calendar.getInstance(); 
			long currenTime = c.getTimeInMillis() + offset;

			long agendaTime = (Long.parseLong(s) - offsetEvent);
			SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
			Date dateAgenda = new Date(agendaTime);
			String agendaDate = formatter.format(dateAgenda);
			
			c.setTimeInMillis(currenTime);			
			Date now =  new Date(currenTime);
			
			String dateString = formatter.format(now);
			
			// Compare the dates
		
			SimpleDateFormat formatter1 = new SimpleDateFormat("HH");
			String hourString = formatter1.format(now);
			
			// With a 1-hour interval, a call at 14:20 event time for today's agenda returns 14;
			// with a 2-hour interval it returns 7.
			if (agendaDate != null && agendaDate.equals(dateString))
			{				
				hrs = Integer.parseInt(hourString)/indexedListHoursInterval;
			}
			
			return hrs;
		}
		
		/**
		 * Scrolls so that the first row of the given section is shown, where the position is the
		 * sum of the counts before it. It skips scrolling when that child is already at the top,
		 * or lies below with the list unable to scroll further down.
		 */
		public void scrollToSection(final int section) {

			int pos;
			int j;
			pos = 0;
			
			if (section != -1) {
				// Scroll to the current time after filling the respective
				// section.
				for (j = 0; j < section; j++) {
					pos += _sectionCount.get(j).intValue();
				}
				final int pos1 = pos;
				boolean scrollFlag = false;
				View child = _listView.getChildAt(pos);
				if ((child != null)) {
					if (child.getTop() == 0) {
						scrollFlag = true;
					} else if (child.getTop() > 0) {
						if(!_listView.canScrollVertically(1)) {
							scrollFlag = true;	
						}
					}
				}
				if(!scrollFlag)
				{
				// Both calls are posted so that they run after the pending layout pass, once the
				// new rows exist.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						_listView.smoothScrollToPosition(pos1, 0);
					}
				});

				mHandler.post(new Runnable() {
					@Override
					public void run() {
						_listView.setSelection(pos1);
					}
				});
				}
			}

		}

		//function to scroll to specified section position
		public void scrollToSection() {
			int pos = 0;
			int j;
			
			// Scrolls to the section stored by setClickedSection, or to the top for the first
			// load; -1 means no section.
			if (_sectionClicked != -1) {
				if (!_firstLoad) {
					for (j = 0; j < _sectionClicked; j++) 
						pos += _sectionCount.get(j).intValue();

					// Add 1 to skip past the section header
					if (pos != 0 && pos+1 < this.getCount()) 
						pos +=1;
				} else 
					pos = 0;
				
				_listView.setSelection(pos);
				_listView.smoothScrollToPosition(pos);
			}
		}
		
		/**
		 * Widens the window from _sectionIndex1 until it holds more than pageSize rows. With
		 * pageSize 50 and counts 20,20,20 from section 3, the total reaches 60 at section 5, so
		 * _sectionIndex2 becomes 6. A window that stops short at the end of the list is stretched
		 * back toward section 0.
		 */
		public void SetSectionIndex2()
		{
			int tempCount = 0;
			int tempRowCount;
		
			int i = _sectionIndex1;
			_sectionIndex2 = mSections.length;
			
			while (i < mSections.length && tempCount <= pageSize)
			{
				tempRowCount = _sectionCount.elementAt(i);
				i++;
				tempCount +=tempRowCount;
			}
			
				
			if (i!= _sectionIndex1)
				_sectionIndex2 = i;
			
			if (tempCount < pageSize)
			{
				i = _sectionIndex1;
				// The backward walk counts the starting section again, then moves _sectionIndex1
				// to the lowest section reached.
				while(i>=0 && tempCount <= pageSize)
				{
					tempRowCount = _sectionCount.elementAt(i);
					i--;
					tempCount +=tempRowCount;
				}

				if (i!= _sectionIndex1)
					_sectionIndex1 = i+1;
			}
			// Keeps the window at least one section wide, so fetchRecord always has something to
			// consider.
			if (_sectionIndex1 == _sectionIndex2)
				_sectionIndex2 = _sectionIndex1 + 1;
			
		}
		
		/**
		 * Finds the section holding a full-list position and the offset within it, storing both in
		 * _sectionPos and _posInCurrentSection. With counts [2,3,4], position 6 gives section 2,
		 * offset 1. It returns that row, or null when the section is not loaded or holds fewer
		 * rows.
		 */
		public FieldValue[] getSectionRowFromPosition(int position)
		{	
			int currentPos = 0;
			int lCount = 0;
			int count = 0;
			int sectionPos = 0;
			
			FieldValue[] values = null;
			sectionPos = 0;
					
			while (currentPos <= position && sectionPos < mSections.length && _sectionCount.size()>_sectionIndex1)
			{						
				currentPos += _sectionCount.elementAt(sectionPos++);						
			}
			
			if (sectionPos != 0)
				sectionPos--;
				
			count = _sectionCount.elementAt(sectionPos);
			lCount = currentPos - count;
								
			_sectionPos = sectionPos;				
			_posInCurrentSection = position - lCount;
			
			if (_rowSectionCollection.containsKey(_sectionPos))
			{	
				Vector ele = _rowSectionCollection.get(_sectionPos);
				if(ele.size() > _posInCurrentSection)
					values = (FieldValue[])ele.elementAt(_posInCurrentSection);
			}
			else				
				values = null;
						
			return values;
		}

		public void Refresh()
		{
			notifyDataSetChanged();
		}

		void setClickedSection(int sectionPos)
		{
			_sectionClicked = sectionPos;
		}

		/**
		 * For indexed lists, first requests the section when the row is not loaded yet. It then
		 * draws the row through the renderer with a section header above it when this row starts a
		 * section. Even or odd position chooses between two background selectors.
		 */
		public View getView(int position, View convertView, ViewGroup parent)
		{
			 LinearLayout item;
			
			 String str = "";
			 LinearLayout itemWithSection = null;
			 
			 FieldValue[] fldValue;
			
			if (useIndexedList)
			{
				boolean hide = shouldHideSectionHeader();
				str = hide ? "" : showSectionHeader(position);
				// An unloaded row triggers fetchRecord for the window around its section; the row
				// may still be null below until the server batch arrives through show.
				if (getSectionRowFromPosition(position) == null)
				{
					if (_rowSectionCollection.size() != 0)
						_sectionIndex1 = _sectionPos;
					
					// Passing -1 right after _sectionPos leaves _sectionClicked at -1, so
					// scrollToSection() does nothing for loads started here.
					_listAdapter.setClickedSection(_sectionPos);//pass the first element of section
					_listAdapter.setClickedSection(-1);
					fetchRecord();
					Refresh();
				}

				fldValue = getSectionRowFromPosition(position);
			}
			else
				fldValue = ((FieldValue[])_rowCollection.elementAt(position));
				
			if(str != null && str != "" && str.length()>0) {

				int compHeaderTextBGColor = ADDConstants.COLOR.LIST_SECTION_HEADER_BG;
				int compHeaderTextColor = ADDConstants.COLOR.LIST_SECTION_HEADER_FONT_COLOR;
				int compHeaderBGResource = ADDUtil.getResource("compositeheaderbg");
				LinearLayout section = new LinearLayout(_activity);
				section.setOrientation(LinearLayout.HORIZONTAL);
				
				itemWithSection = new LinearLayout(_activity);
				itemWithSection.setOrientation(LinearLayout.VERTICAL);

				TextView headerView = new TextView(_activity);
				headerView.setBackgroundColor(compHeaderTextBGColor);
				headerView.setTextSize(14);
				headerView.setText(str);
				headerView.setTextColor(compHeaderTextColor);
				headerView.setGravity(Gravity.CENTER);
				headerView.setBackgroundResource(compHeaderBGResource);
				
				// Bold header font
				int typeFaceStyle = Typeface.NORMAL;
				typeFaceStyle |= Typeface.BOLD;
				if (typeFaceStyle > Typeface.NORMAL) {
					headerView.setTypeface(headerView.getTypeface(), typeFaceStyle);
				}

				int height = ((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(20);
				section.setLayoutParams(new ListView.LayoutParams(LayoutParams.MATCH_PARENT, height));
				section.setGravity(Gravity.CENTER_HORIZONTAL);
				section.setBackgroundResource(compHeaderBGResource);
				section.addView(headerView);
				itemWithSection.addView(section);
			} 
			
			boolean isSelected = false;
			if (multiRowSelect)
			{
				// The position is boxed to Integer for the lookup, matching the Integer values
				// ItemClickListener stores.
				if (selectedRows.contains(position))
					isSelected = true;
				item = lf.GetCustomLayout(_activity, position, fldValue, isSelected);
			}
			else
				item = lf.GetCustomLayout(_activity, position, fldValue);
			
			// The layout whose id is 12002367 and layouts with conditional composites use their
			// own selector pairs; with a watermark shown, no background is set, so the watermark
			// stays visible.
			if(!_composite.GetLayout().getShowWatermark()) {
				if(_composite.GetLayout().getId()  == 12002367) {
					if(position % 2 == 0) {
						item.setBackgroundResource(ADDUtil.getResource("list_dashboard_bg_selector_alt"));
					} else {
						item.setBackgroundResource(ADDUtil.getResource("list_dashboard_bg_selector"));
					}
				} else if (_composite.GetLayout().hasConditionalComp()){
					if (position % 2 == 0){
						item.setBackgroundResource(ADDUtil.getResource("list_lid_bg_selector_alt"));
					} else {
						item.setBackgroundResource(ADDUtil.getResource("list_lid_bg_selector"));
					}
				} else {
					if (position % 2 == 0){
						item.setBackgroundResource(ADDUtil.getResource("list_bg_selector_alt"));
					} else {
						item.setBackgroundResource(ADDUtil.getResource("list_bg_selector"));
					}
				}
			}
			
			// With a header, the row is stacked under it in a vertical layout; otherwise the row
			// layout is returned alone.
			if(str != null && str != "" && str.length()>0 && itemWithSection != null)
				itemWithSection.addView(item);
			else
				itemWithSection = item;
	          
			return itemWithSection;
		}
		
		/**
		 * Only hourly indexed lists can hide headers, and then only when the global config asks
		 * for it.
		 */
		public boolean shouldHideSectionHeader() {
			int eventId = _composite.GetLayout().getEventId();
			boolean hide = useIndexedList && _indexed_list_id != null
					&& _indexed_list_id.equalsIgnoreCase("HOURS") ? StoreMgr
					.getGlobalConfig(eventId).hideAgendaSectionHeader()
					: false;
			return hide;
		}
		
		/**
		 * Returns the label of the first non-empty section for position 0, and the label of the
		 * next non-empty section when the position equals the rows counted so far. Otherwise it
		 * returns "". With counts #0, A2, B3, position 0 gives "A", 2 gives "B" and 1 gives "".
		 */
		private String showSectionHeader(int position) {
			String str = "";
			int count = 0;
			for (int i = 0; i < _sectionCount.size(); i++) {

				if (_sectionCount.elementAt(i) != 0) {
					if (count == 0 && position == 0) {
						if (_indexed_list_id.equalsIgnoreCase("HOURS"))
							str = mSectionHours[i];
						else
							str = mSections[i];

						return str;
					} else {
						count += _sectionCount.elementAt(i);
						if (position < count)
							return str;
						else if (count == position) {
							i++;
							while (_sectionCount.elementAt(i) == 0)
								i++;

							if (_indexed_list_id.equalsIgnoreCase("HOURS"))
								str = mSectionHours[i];
							else
								str = mSections[i];

							return str;
						}
					}
				}
			}
			return str;
		}
		@Override
		//number of rows in adapter
		public int getCount()
		{
			// Indexed lists report the sum of every section count, loaded or not, so the list
			// scrolls over rows that getView then asks for. Plain lists report the stored row
			// count.
			int count;
			
			if (useIndexedList)
			{
				_rowCount = 0;
				for (int j = 0; j < _sectionCount.size(); j++)
				{
					_rowCount += _sectionCount.get(j).intValue();
				}
				count = _rowCount;
			}
			else
			{
				count = _rowCollection == null ? 0 : _rowCollection.size();
			}
			
			return count;
		}

		//function that fetches the next record. based on scroll down the list view activity.
		public void fetchRecord()
		{
			// Recomputes the window, then requests the sections in it that have not been asked for
			// yet. With window [3,6) and section 4 already requested, it sends 'C' to 'F'. The
			// range covers D, because one request spans from the first to the last new section.
			SetSectionIndex2();
			int i;
			boolean get = false;
			int sectionIndex2 = 0;
			int sectionIndex1 = 0;
			sectionIndex2 = sectionIndex1 + 1;
			for (i = _sectionIndex1; i < _sectionIndex2;i++)
				{
					if(!_sectionsRequestedList.contains(i))
					{       
						if (!get)
						{
							get = true;
							sectionIndex1 = i;
						}
							
						_sectionsRequestedList.add(i);
						sectionIndex2 = i+1;
						
					}
				}

				// When every section in the window was requested already, no request is sent.
				if(get)
				{				
					int len = mSections.length;
					String sectionClicked1, sectionClicked2;
					
					if(ADDTable.this._listAdapter._indexed_list_id.equalsIgnoreCase("HOURS"))
					{
						sectionClicked1 = mSections[sectionIndex1];
						if (sectionIndex1 == len-1 || sectionIndex2 == len)
							sectionClicked2 = "24p";
						else
							sectionClicked2 = mSections[sectionIndex2];
					}
					else
					{
						sectionClicked1 = "'" + mSections[sectionIndex1] + "'";
						if (sectionIndex1 == 26 || sectionIndex2==len)
							sectionClicked2 = "''";
						else
							sectionClicked2 = "'" + mSections[sectionIndex2] + "'";
					}
					((TableView) _composite).onSectionPage(sectionClicked1,
							sectionClicked2);
				}
				
				
		}

		//function that fetches the value at a specified position
		@Override
		public String getItem(int position)
		{
			String str;
			position = resolvePosition(position);
			if (useIndexedList)
			{				
				FieldValue[] item = getSectionRowFromPosition(position);
				
				str = (String)(Object)item;
			}
			else
			{
				str = (String)_rowCollection.elementAt(position);
			}
			
			return str;
		}

		//function that fetches the ID value of item at a specified position
		@Override
		public long getItemId(int position)
		{
			// The id is the resolved position, so the header and pull-to-refresh rows are not
			// counted.
			return (long)resolvePosition(position);
		}

		/**
		 * Matching starts at the first character of value equal to keyword's first character, and
		 * a later mismatch ends the search. So "abc" matches "bc", while "abac" with "ac" returns
		 * false.
		 */
		public boolean match(String value, String keyword)
		{
			boolean match = false;

			if (value != null && keyword != null && keyword.length() <= value.length())
			{
				int i = 0, j = 0;
				do
				{
					if (keyword.charAt(j) == value.charAt(i))
					{
						i++;
						j++;
					}
					else
					{
						if (j > 0)
							break;
						else
							i++;
					}
				}
				while (i < value.length() && j < keyword.length());

				if (j == keyword.length())
					match = true;
			}

			return match;
		}

		/**
		 * Counts the rows of requested sections that lie before the given section; addRows_Indexed
		 * uses this as the insert offset into _fieldData.
		 */
		public int getPositionForLoadedSections(int section)
		{
			int pos = 0;
			
			if (_sectionCount == null || _sectionCount.size() == 0 || _sectionCount.get(0) == null)
				return pos;
						
			for (int i = 0; i < _sectionsRequestedList.size(); i++)
			{
				int sectionReqTemp = (Integer)_sectionsRequestedList.get(i);
				if (section > sectionReqTemp)
					pos += _sectionCount.get(sectionReqTemp).intValue();
			}

			return pos;
		}

		/**
		 * Called by the fast-scroll index. It marks the jump, moves the section window and
		 * _sectionPos to the chosen section and returns its first position, header views included.
		 * With counts [2,3,4] and one header, section 2 gives 6.
		 */
		@Override
		public int getPositionForSection(int section)
		{
			_sectionWasClicked = true;
			
			int pos = 0;
			
			if (_sectionCount == null || _sectionCount.size() == 0 || _sectionCount.get(0) == null)
				return pos;
						
			for (int i = 0; i < section && i < _sectionCount.size(); i++)
			{
				pos += _sectionCount.get(i).intValue();
			}
			
			_sectionIndex1 = section;
			_sectionPos = section;
			pos += _listView.getHeaderViewsCount();
			
			return pos;
		}

		@Override
		public int getSectionForPosition(int position)
		{
			// Returns 0 for every position; positionToRow uses getSectionForPosition1 for the real
			// lookup.
			return 0;
		}

		/**
		 * Same walk as getSectionRowFromPosition without the side effects: with counts [0,2],
		 * position 0 passes the empty section and returns 1.
		 */
		public int getSectionForPosition1(int position)
		{
			int i = 0, sectionPos = 0;
			
			if (_sectionCount == null || _sectionCount.size() == 0)
				return 0;
						
			for (; i <= position && sectionPos < mSections.length && _sectionCount.size() > _sectionIndex1; sectionPos ++)
			{
				i+= _sectionCount.elementAt(sectionPos);
			}
			
			if (sectionPos != 0)
				sectionPos--;
			
			return sectionPos;
		}

		@Override
		public Object[] getSections()
		{
			// Returns a copy, so the index cannot change the adapter's label array.
			Object[] sections = new String[mSections.length];
			for (int i = 0; i < mSections.length; i++)
				sections[i] = mSections[i];
			return sections;
		}
	}

	/**
	 * Requests the page named by the clicked view's tag
	 *
	 */
	class PageClick implements android.view.View.OnClickListener
	{
		public void onClick(View v)
		{
			// The tag is "P" or "N" on the pager buttons and "N" on the Show more label.
			String cookie = (String) v.getTag();
			((TableView)_composite).onPage(cookie);
		}
	}

	public ADDTable(IDevContainer container)
	{
		super(container, 1);
		// Row maps for getValue start empty here, because addRows and addRows_Indexed fill them
		// from show.
		_fieldData = new Vector();

		_pageClick = new PageClick(); 
	}

	/**
	 * Must run before show, setSectionCount or any listener, since they all use the list, adapter
	 * and renderer built here. It reads pageSize and useIndexedList from the TableView composite,
	 * and the adapter constructor reads the index id too. The type argument is not used: listType
	 * is always set to 2.
	 */
	public void init(int type, JSONObject style, boolean useAlternateColors, boolean growingList, boolean enableFastScroll, boolean multiRowSelect)
	{
		pageSize = ((TableView) _composite).pageSize;
		useIndexedList = ((TableView) _composite).useIndexedList;
		listType = 2;
		this.style = style;
		this.growingList = growingList;
		this.enableFastScroll = enableFastScroll;
		this.multiRowSelect = multiRowSelect;

		lf = new ADDStyleListField(_activity, listType, this.style, useAlternateColors, this);

		layoutInflate = (LayoutInflater) _activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		container = new RelativeLayout(_activity);
		container.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
		
		footer = new LinearLayout(_activity);
		RelativeLayout.LayoutParams footerParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		footerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		footer.setLayoutParams(footerParams);
		footer.setOrientation(LinearLayout.HORIZONTAL);
		footer.setGravity(Gravity.CENTER);
		footer.setBackgroundColor(Color.LTGRAY);
		footer.setVisibility(View.GONE);

		// The indexed layout is inflated in both modes but added to the container only for indexed
		// lists.
		LinearLayout listviewindexed = (LinearLayout)layoutInflate.inflate(ADDConstants.CustomR.layout.list_view_indexed(),null);
	
		if (useIndexedList)
		{
			// The inflated layout must hold an IndexableListView under this id, or the cast below
			// throws.
			_listView = (ListView)listviewindexed.findViewById(ADDConstants.CustomR.id.listviewindexed());			
			_listView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			
			((IndexableListView)_listView).setFastScrollEnabled(true);
		}
		else
		{
			pullToRefresh = _composite.getCDValue("ShowRefresh", false); // Gets the pull down to refresh and sets that
			if (pullToRefresh) {
				_listView = new PullToRefreshListView(_activity);
				((PullToRefreshListView) _listView).setOnRefreshListener(this);
			} else {
				// Index errors thrown while drawing children are logged through Trace and the
				// frame carries on instead of ending the app.
				_listView = new ListView(_activity) {

					@Override
					protected void dispatchDraw(Canvas canvas) {

						try {
							super.dispatchDraw(canvas);
						} catch (IndexOutOfBoundsException e) {
							Trace.WriteError("ListView.dispatchDraw",
									e.getMessage());
						}
					}
				};
			}

			_listView.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}

		// The tag lets code that holds only the ListView get back to this table.
		_listView.setTag(this);//store the reference to adt as the tag on the adf
		_listView.setOnItemClickListener(new ItemClickListener());
		
		// For the layout whose id is 12002367, rows are split by a white 0.5 dp divider.
		if (_composite.GetLayout().getId() == 12002367)
		{
			_listView.setDivider(new ColorDrawable(0xffffffff));
			_listView.setDividerHeight(((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(0.5));
		}
		
		// Touch positions are needed only to tell check-strip taps apart, so the touch listener is
		// set only in multi-select mode.
		if (multiRowSelect)
		{
			_listView.setOnTouchListener(new TouchEventListener());
		}
		_listView.setOnCreateContextMenuListener(new OnCreateMenuListener());
		_listView.setOnItemSelectedListener(new ItemSelectedListener());
		_listView.setOnScrollListener(new onScrollListener());
		_listView.setSelectionAfterHeaderView();
		_listView.setItemsCanFocus(true);
		_listView.setScrollingCacheEnabled(false);
		// Indexed lists already turned on their own fast scroller above, so the platform one is
		// used only for plain lists.
		if (enableFastScroll && !useIndexedList)
			_listView.setFastScrollEnabled(true);
			
		String headerName = _composite.getDAOADTComposite().Composite.Name;
		String s = _composite.getLayoutCell().getLSCell().ConditionKey;
		
		// A title header is shown only when the composite has a name and other composites share
		// the layout; the layout whose id is 12002367 uses its own colours.
		if(headerName.length()>0 && visibleMulCompTypeCounts() > 1)
		{
			int compHeaderTextBGColor = ADDConstants.COLOR.LID_COMPOSITEHEADERBG;
			int compHeaderTextColor = ADDConstants.COLOR.COMPOSITEHEADER_FONT_COLOR;
			int compHeaderBGResource = ADDUtil.getResource("compositeheaderbg");
			
			if(_composite.GetLayout().getId() == 12002367) {
				compHeaderTextBGColor = ADDConstants.COLOR.DASHBOARD_COMPOSITEHEADERBG;
				compHeaderTextColor = ADDConstants.COLOR.DASHBOARD_COMPOSITEHEADER_FONT_COLOR;
				compHeaderBGResource = ADDUtil.getResource("dashboardcompositeheaderbg");
				
			}
			LinearLayout headerLayout;
			headerLayout= new LinearLayout(_activity);
			headerLayout.setId(ADDConstants.CustomR.id.ListView.listViewHeader());
			headerLayout.setOrientation(LinearLayout.HORIZONTAL);
			
			String headerIcon = _composite.getCDValue("HeaderIcon", null);
			
			if (headerIcon != null && headerIcon.length() > 0)
			{
				Drawable drawableIcon = _activity.getResources().getDrawable(ADDUtil.getResource(headerIcon));
				ImageView img = new ImageView(_activity); 
				img.setAdjustViewBounds(true);
				img.setImageDrawable(drawableIcon);				
				headerLayout.addView(img);
			}
			
			TextView headerView = new TextView(_activity);
			headerView.setBackgroundColor(compHeaderTextBGColor);
			headerView.setTextSize(14);
			headerView.setText(headerName);
			headerView.setTextColor(compHeaderTextColor);
			headerView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			headerView.setBackgroundResource(compHeaderBGResource);
			
			if (headerIcon == null || headerIcon.length() == 0)
				headerView.setPadding(8, 0, 0, 0);
			
			// Bold header font
			int typeFaceStyle = Typeface.NORMAL;
			typeFaceStyle |= Typeface.BOLD;
			if (typeFaceStyle > Typeface.NORMAL) {
				headerView.setTypeface(headerView.getTypeface(), typeFaceStyle);
			}

			int height = ((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(20);
			headerLayout.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, height));
			headerLayout.setBackgroundResource(compHeaderBGResource);
			headerLayout.addView(headerView);
			// The header is added before setAdapter below, so ListView wraps the adapter with it.
			// resolvePosition and getPositionForSection account for it through
			// getHeaderViewsCount.
			_listView.addHeaderView(headerLayout);
			
			((ADDScreenActivity)_activity).setViewsToBeRemoved(headerView);
		}

		_listView.setScrollBarStyle(ListView.SCROLLBARS_INSIDE_OVERLAY);                 
		// Starts with an empty Vector; rows arrive only through show.
		_listAdapter = new TableViewAdapter(_activity, android.R.layout.simple_list_item_1, new Vector());
		_listView.setAdapter(_listAdapter);

		_emptyView = new TextView(_activity);         	
		_emptyView.setText("No information available");
		_emptyView.setVisibility(View.GONE);
		if(visibleMulCompTypeCounts() <= 1){
			_panel.add(_emptyView);
		}
		
		// Screen width in pixels, used with checkBoxWidth to find the check strip.
		displayWidth = _activity.getWindowManager().getDefaultDisplay().getWidth();

		RelativeLayout.LayoutParams listParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		listParams.addRule(RelativeLayout.ABOVE, footer.getId());
		
		if (!useIndexedList)
			_listView.setLayoutParams(listParams);
		
		if (useIndexedList)
			container.addView(listviewindexed);
		else
			container.addView(_listView);			
		
		// Page buttons appear only for lists that are not growing; setPageInfo wires them up.
		if (!growingList)
		{
			_pager = (TableLayout)layoutInflate.inflate(ADDConstants.CustomR.layout.pager(), null);						
			container.addView(_pager);
		}					
		
		container.addView(footer);
		_panel.add(container);
		
		// Setup the window that shows the alphabet being scrolled to
		
		mWindowManager = (WindowManager) _activity.getSystemService(Context.WINDOW_SERVICE);
		mDialogText = (TextView) layoutInflate.inflate(ADDConstants.CustomR.layout.list_position(), null);
		mDialogText.setVisibility(View.INVISIBLE);
		((ADDScreenActivity)_activity).setViewsToBeRemoved(mDialogText);
		
		// Adding the letter window is posted so that it runs after init returns. A failure is
		// passed to RenvoliaException.InnerException, and the window is then never added.
		mHandler.post(new Runnable(){

			@Override
			public void run() {
				mReady = true;
				
				WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
						LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT,
						WindowManager.LayoutParams.TYPE_APPLICATION,
						WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
						WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
						PixelFormat.TRANSLUCENT);
				try{
					mWindowManager.addView(mDialogText, lp);
				}catch(Exception e){
					RenvoliaException.InnerException(e);
				}
				
			}
			
		});
		
	}
	
	

	/**
	 * Reads the given field of the current row from _fieldData, or returns null when no row has
	 * been chosen.
	 */
	public String getValue(String prop)
	{
		return (-1 == selectedRowIndex) ? null : getValue(selectedRowIndex, prop);
	}

	public void setValue(String prop, String data)
	{
	}

	/**
	 * Returns the "-1" field of each checked row, in the order the rows were checked.
	 */
	public Object[] getValues()
	{
		int size = selectedRows.size();

		Object[] ids = new Object[selectedRows.size()];

		for (int i = 0; i < size; i++)
		{
			int rowId = Integer.parseInt(selectedRows.get(i).toString());
			ids[i] = getValue(rowId, "-1");
		}

		return ids;
	}

    public void setHeaders(FieldInfo[] headers)
    {
    	if (2 == listType)
    		lf.setFields(headers);
    }

	/**
	 * Growing lists with a footer only store the next flag, and scrolling does the rest. Growing
	 * lists without one rebuild a Show more label, which requests page "N" on focus or on click.
	 * Paged lists enable each button from its flag; when both flags are false, the buttons keep
	 * their last state.
	 */
	public void setPageInfo(boolean prev, boolean next)
	{
		if (growingList && useFooterView)
		{
			moreAvailable = next;
		}
		else if(growingList && !useFooterView)
		{
			selectedRowIndex = -1;

			// No next page leaves the label blank, so neither its focus check nor its text offers
			// more.
			String text = next ? "Show more..." : "";
			if(_autoGrow != null){
				_panel.getFieldManager().removeView(_autoGrow);
			}
			
			if (_autoGrow == null)
			{
				_autoGrow = new TextView(_activity);
				_autoGrow.setGravity(Gravity.RIGHT);
				_autoGrow.setTypeface(Typeface.DEFAULT_BOLD);
				_autoGrow.setFocusable(true);//either of focus or selectable to enable focus on clickable
				_autoGrow.setText(text);
				
				_autoGrow.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					
					@Override
					public void onFocusChange(View view, boolean flag) {
						
						// The text check keeps a second request from starting, because the text
						// changes to Loading... at once.
						if(flag && _autoGrow.getText().equals("Show more..."))
						{
							((TableView)_composite).onPage("N");
							_autoGrow.setText("Loading...");
							
							selectRow = _listView.getAdapter().getCount();
						}
					}
				});
				
				_autoGrow.setClickable(true);
				_autoGrow.setTag("N");
				_autoGrow.setOnClickListener(_pageClick);
			}
			else
				_autoGrow.setText(text);

			_panel.add(_autoGrow);
		}
		else if (_pager != null && (prev || next))
		{
			Button btnPrev = ((Button)_pager.findViewById(ADDConstants.CustomR.id.ButtonPrev()));
			Button btnNext = ((Button)_pager.findViewById(ADDConstants.CustomR.id.ButtonNext()));
			

			btnPrev.setTag("P");
			btnNext.setTag("N");
			btnPrev.setOnClickListener(_pageClick);
			btnNext.setOnClickListener(_pageClick);

			if(prev)
			{
				btnPrev.setEnabled(true);
				btnPrev.setFocusable(true);
			}
			else
			{
				btnPrev.setEnabled(false);
				btnPrev.setFocusable(false);
			}

			if(next)
			{
				btnNext.setEnabled(true);
				btnNext.setFocusable(true);
			}
			else
			{
				btnNext.setEnabled(false);
				btnNext.setFocusable(false);
			}
		}
	}

	//Reset the data of the Layout Item
	public void reset()
	{
		// Clears renderer, adapter and row maps, then redraws only when the adapter exists.
		resetData();
		if (2 == listType && null != _listAdapter)
		{
			_listAdapter.Refresh();
		}
	}

	public void resetData()
	{
		if (null != lf)
			lf.delete();

		if (null != _listAdapter)
			_listAdapter.ResetData();

		if (null != _fieldData)
			_fieldData.removeAllElements();
		
		// Checked positions are cleared too, so no stale ticks appear on new rows.
		selectedRows.clear();
	}

	public void setEmptyString(String emptyString)
	{
		if (null != _emptyView)
			_emptyView.setText(emptyString);

		if (growingList && !useFooterView)
		{
			if(null != _autoGrow)
				_autoGrow.setText(emptyString);
		}
	}

	/**
	 * Order matters: row maps and the renderer take the batch first, because AddRows empties the
	 * Vector it is given. A growing list appends the batch itself; otherwise the adapter is reset
	 * and refilled from the renderer's rows. Afterwards it switches between list and empty text,
	 * resizes the list and may scroll to the current hour.
	 */
	public void show(Vector rowData, Object context2)
	{
		if (null != rowData)
		{
			if (useIndexedList)
				addRows_Indexed(rowData, context2);
			else
				addRows(rowData); 

			lf.addRowData(rowData);
			
			if (growingList)
				_listAdapter.AddRows(rowData, context2);	
			else
			{
				_listAdapter.ResetData();
				_listAdapter.AddRows(lf.getRowData(),context2);
			}
			
			// With other composites in the layout, an empty list hides both the list and the empty
			// text instead of showing the message.
			if (0 == lf.getSize())
			{
				if(visibleMulCompTypeCounts() > 1)	{
					_emptyView.setVisibility(View.GONE);
				} else	{
					_emptyView.setVisibility(View.VISIBLE);
				}
				
				_listView.setVisibility(View.GONE);
			}
			else
			{
				_listView.setVisibility(View.VISIBLE);
				_emptyView.setVisibility(View.GONE);
			}
			
			_listAdapter.Refresh();
			
			// Needs init to have run, since it reads the index id through the adapter.
			if(_listAdapter._indexed_list_id.equalsIgnoreCase("HOURS") && selectionPosition == 0) {				
				_listView.setSelection(0);
				selectionPosition = 1;
			}

			reDrawLstView();
			
			if(_CurrentAgendaDate != null && _CurrentAgendaDate.length() > 0)
			{
				int section = _listAdapter.getCurrentTimeForThisDate(_CurrentAgendaDate);									
				_listAdapter.scrollToSection(section);	
			}
		}
	}

	/**
	 * Turns each row into a map from field id to FieldData and inserts the batch into _fieldData
	 * where its first section belongs. For example, with sections 0 (2 rows) and 3 (5 rows)
	 * requested and a batch starting at section 2, the batch is inserted at index 2, before
	 * section 3's rows.
	 */
	public void addRows_Indexed(Vector rowData, Object con)
	{
		String context2Ele = (String)((Vector)con).elementAt(1);
		String[] context = context2Ele.split(",");

		int sectionIndex1;
		
		if (_listAdapter._indexed_list_id.equalsIgnoreCase("HOURS"))
		{
			sectionIndex1 = Arrays.asList(_listAdapter.mSections)
					.indexOf(context[0]);
		}
		else
			sectionIndex1 = Arrays.asList(_listAdapter.mSections)
					.indexOf(context2Ele.substring(1, 2));
		
		// Sections of the current batch are already in the requested list, but only sections
		// strictly before the first one add rows to the offset.
		int actualPos = _listAdapter.getPositionForLoadedSections(sectionIndex1);
		Hashtable map;
		Vector tempVec = new Vector();

		map = new Hashtable();

		if (null != rowData)
		{
			int rows = rowData.size();

			if (rows > 0)
			{
				_fieldData.ensureCapacity(_fieldData.size() + rows);

				for (int i = 0; i < rows; i++)
				{
					FieldValue[] row = (FieldValue[]) rowData.elementAt(i);

					map = new Hashtable();
					
					int columns = row.length;

					for (int j = 0; j < columns; j++)
					{
						FieldData fieldData = new FieldData(0, null, null, null, row[j].Value, false, false, false, null);
						
						map.put(row[j].Id, fieldData);
					}
					
					tempVec.addElement(map);
				}
			}
		}
		
		
		// Keeps the offset within bounds when earlier sections have not arrived yet, so addAll
		// appends instead of throwing.
		if (actualPos >= _fieldData.size())
		   actualPos = _fieldData.size();
		_fieldData.addAll(actualPos, tempVec);
	}

	public void addRows(Vector rowData)
	{
		if (null != rowData)
		{
			int rows = rowData.size();

			if (rows > 0)
			{
				_fieldData.ensureCapacity(_fieldData.size() + rows);

				for (int i = 0; i < rows; i++)
				{
					FieldValue[] row = (FieldValue[]) rowData.elementAt(i);
					// The new row's index is the size before adding, so addField fills the map
					// added on the next line.
					int rowIndex = _fieldData.size();

					_fieldData.addElement(new Hashtable());

					int columns = row.length;

					for (int j = 0; j < columns; j++)
					{
						FieldData fieldData = new FieldData(0, null, null, null, row[j].Value, false, false, false, null);

						addField(rowIndex, row[j].Id, fieldData);
					}
				}
			}
		}
	}

	@Override
	public boolean isDirty()
	{
		return false;
	}

	@Override
	public void setDirty(boolean dirty)
	{
	}

	@Override
	public boolean validateFields()
	{
		return true;
	}

	@Override
	public void addAction(String name, String description, int cookie)
	{	
	}
	
	/**
	 * Create Menu items on ListView
	 */
	
	public Vector GetContextMenuItems(){
		Vector items = null;
		
        // Returns null unless a row is selected, the list has items and the composite defines
        // context actions.
        if (-1 != _listView.getSelectedItemPosition() && _listView.getAdapter().getCount() > 0){
        	Vector actions = _composite.GetContextActions();
        	int i, len = actions.size();

			if (len != 0)
			{
				items = new Vector();
				for (i = 0; i < len; i++)
				{
					FieldValue action = (FieldValue) actions.elementAt(i);
					items.add(i, new MenuCellItem(Integer.parseInt(action.Id), 0, action.Id, action.Value, "", ""));
				}
			}
        }
        
		return items;
	}
	
	void setstyles(View v)
	{
		// Begin click styling.
		try {
			boolean z = v.getParent() instanceof ListView;
		    Drawable bg1 = _activity.getResources().getDrawable(ADDUtil.getResource("menuitem_background_focus9"));
		   
		    bg1.setState(new int[] {
		    		 android.R.attr.state_pressed,
		    		 android.R.attr.state_focused
		    		});
		  
		    Drawable x = v.getBackground();
		   
		}
		catch(IllegalArgumentException ex)
		{}
	}
	

	//Get the item position on list view	
	public int resolvePosition(int position)
	{
		// With one header and pull-to-refresh on, list position 3 becomes row 1; without
		// pull-to-refresh it becomes 2.
		position = position - _listView.getHeaderViewsCount();
		if(pullToRefresh){
			final int POSITION_BASE = position - 1;
			return POSITION_BASE;
		}else{
			return position;
		}
	}

	/**
	 * Adds 44 for each type-9 composite and 50 for each type-4 menu with style 1 in the layout;
	 * reDrawLstView adds this total to the ad padding before converting it from dp.
	 */
	int getMenuSearchOffset(){
		int offset=0;
		Layout lyt=_composite.GetLayout();
		Vector v=lyt.getLayoutCells();
		for(int i=0;i<v.size();i++){
			LayoutCell lc=(LayoutCell)v.elementAt(i);
			Composite comp=lc.getComposite();
			if(comp!=null){
				if(comp.getCompositeType() == 9){
					offset += 44;
				}else if(comp.getCompositeType() == 4){
					Menu menu = (Menu) comp;
					if(menu.getMenuStyle() == 1){
						offset += 50;
					}
				}
			}
		}
		return offset;
	}
	
	public int getExpectedAdsHeight(){
    	int ret = Application.getTheLM().getActiveLayout().getLastHeight(2);
    	return ret;
    } 
	
	/**
	 * Sets the height of the list's parent layout. It starts from the display height minus the
	 * title height (40 dp when none is reported), adds the ad height, padding and menu offset, and
	 * scales by the composite's Height fraction. When other composites share the layout, it uses
	 * the measured height of all rows instead.
	 */
	public void reDrawLstView()
	{	
		// _listView is null until init() has run
		if(_listView != null)
		{
			if (_listView.getLayoutParams() == null) {
				new ViewGroup.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				}
		
			Display display = _activity.getWindowManager().getDefaultDisplay(); 
			int offsetht=getMenuSearchOffset();
			int headerHeight = ((TableView)_composite).GetLayout().getContainer().getmainpanel().getHeaderHeight();
			
			if(headerHeight==0){
				headerHeight = ((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(40);
			}
			
			// For example, a 1920 px display with a 120 px header and an ad term that converts to
			// 96 px gives 1896; a Height of "0.5" halves it to 948.
			int ht = display.getHeight();
			ht = ht - headerHeight;
		
			// Adjusting calculated height with ADS height.
			int adPadding = (32 
							+0 
							+offsetht); 
			
			ht = ht + ((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(getExpectedAdsHeight() + adPadding);
			
			boolean showConditions = ((TableView)_composite).showConditions();
			boolean showScrollheader = _composite.getCDValue("ShowHeaderScrolled",false);
			
			// Adjust height if ShowConditions is true and ShowheaderScrolled is false.
			if(showConditions && !showScrollheader){
				ht -=35;
			}
			
			String compHtStr  = _composite.getDAOADTComposite().Composite.Height;
			float compHt = 0;
			
			if(compHtStr != null){
				// Height must be numeric text; any other text makes the Float constructor throw
				// NumberFormatException.
				compHt = new Float(compHtStr);
			}
			
			int RowPadding = ((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(15);
			if(compHt != 0) {
				ht = (int)(ht * compHt);
			}
			
			if (footer.getVisibility() != View.GONE)
			{
				_listView.getLayoutParams().height = ht - footer.getHeight();
			}
			if(visibleMulCompTypeCounts() > 1 || ((TableView)_composite).GetLayout().hasConditionalComp())
				{
					// Shared layouts size the list to its content, so each composite shows all its
					// rows.
					ht = getMeasuredHeightofListView();
				}
			
			// Indexed lists sit in a LinearLayout from the inflated layout, and plain lists two
			// levels down inside one; these casts rely on those parents.
			if(useIndexedList)
			    ((LinearLayout)_listView.getParent()).getLayoutParams().height = ht;
			else
			{
				((LinearLayout)(_listView.getParent().getParent())).getLayoutParams().height = ht;
				// Dashboard layout
				if (_composite.GetLayout().getId() == 12002367) {
					LinearLayout linearLayout = (LinearLayout) _listView.getParent().getParent().getParent();	
					LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)linearLayout.getLayoutParams();
					layoutParams.weight = 0;
				}
			}
		}
	}
	
/**
 * Adds the measured height of every row plus one divider each. Three 150 px rows with a 2 px
 * divider and no padding give 456. Through the header-wrapped adapter, the title row counts as 20
 * dp when other rows exist. For indexed lists, getView here may also start section requests.
 */
public 	int getMeasuredHeightofListView(){
	 int listviewElementsheight = 0;
	 if(_listView.getCount() == 0 && visibleMulCompTypeCounts() > 1){
	  listviewElementsheight = 0;
	 }else{
			  ListAdapter mAdapter = _listView.getAdapter();
			  listviewElementsheight =  _listView.getPaddingTop() + _listView.getPaddingBottom();
			  int listviewwidth = _listView.getWidth();

			  for (int i = 0; i < _listView.getCount(); i++) {
	        View listItemView = mAdapter.getView(i, null, _listView );
	           // The title header is recognised by the id init gave it.
	           if (listItemView.getId() == ADDConstants.CustomR.id.ListView.listViewHeader()) {
						if (_listView.getCount() > 1) {
							listviewElementsheight += ((ADDInfo) Application
									.getTheApp().getDeviceInfo()).getPxlFromDpi(20);
						}
				} else {
							listItemView.measure(
								View.MeasureSpec.makeMeasureSpec(listviewwidth, View.MeasureSpec.AT_MOST),
								View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
							listviewElementsheight += listItemView.getMeasuredHeight()+_listView.getDividerHeight();
				 }
	   }}
	 return listviewElementsheight ;
	}

	//Handler task which removes the popup on top of list on hover of over the list
	private final class RemoveWindow implements Runnable
	{
		public void run()
		{
			removeWindow();
		}
	}

	/**
	 * Runs one second after the last scroll update and hides the letter label only if it is
	 * showing.
	 */
	private void removeWindow()
	{
		if (mShowing)
		{
			mShowing = false;
			mDialogText.setVisibility(View.INVISIBLE);
		}
	}
	
				// agenda composite
	
		public void setCurrentAgendaDate(String date)
		{
			_CurrentAgendaDate = date;
		}
	
	/**
	 * Rebuilds the section counts from a label-to-count table and empties the table while doing
	 * so. For letters, {"A":3,"C":5,"9":2} gives A=3, B=0, C=5, and the leftover 2 goes to '#'.
	 * Afterwards the window is reset to start at section 0.
	 */
	public void setSectionCount(Hashtable hash)
	{
		int size = _listAdapter.mSections.length;
		_listAdapter._sectionCount.clear();
		_listAdapter._sectionCount = new Vector(size);
		_listAdapter._sectionsRequestedList.clear();
		_listAdapter._sectionsRequestedList = new Vector(size);
		
		Enumeration e;
		Integer val;
		String elem;
		int Hashcount = 0, j = 0;
		if (!_listAdapter._indexed_list_id.equalsIgnoreCase("HOURS"))
			_listAdapter._sectionCount.add(0, Hashcount);

		int SumForSection = 0;
		int tempCount = 0;
		int i = 1;
		int k = 0;

		if (_listAdapter._indexed_list_id.equalsIgnoreCase("HOURS"))
			i = 0;
		 
		// With an interval of 3, section 0 sums the counts of "12a", "1a" and "2a", section 1
		// those of "3a", "4a" and "5a", and so on.
		if (_listAdapter._indexed_list_id.equalsIgnoreCase("HOURS") && indexedListHoursInterval > 1){

			for (; i < size; i++) {
				SumForSection = 0;
				for (j = k; j < indexedListHoursInterval + k; j++) 
				{
					val = (Integer) hash.remove(_listAdapter.mSectionHoursDef[j]);
					SumForSection += val == null ? 0: val;
				}
				if (tempCount < pageSize)
				{
					tempCount += SumForSection;
					_listAdapter._sectionIndex2 = i + 1;
				}

				_listAdapter._sectionCount.add(i, SumForSection);

				k = k + indexedListHoursInterval;
			}
		}else{
			for (; i < size; i++) {
				val = (Integer) hash.remove(_listAdapter.mSections[i]);

				// A label with no entry counts as an empty section.
				val = val == null ? 0 : val;

				if (tempCount < pageSize)
				{
					tempCount += val;
					_listAdapter._sectionIndex2 = i + 1;
				}

				_listAdapter._sectionCount.add(i, val);
			}
		}

		_listAdapter._sectionPos = 0;
		_listAdapter._sectionIndex1 = 0;
		_listAdapter.SetSectionIndex2();
		// Keys that matched no label are removed here; their total is kept only for letter lists,
		// as the '#' count.
		e = hash.keys();
		while (e.hasMoreElements())
		{
			elem = (String)e.nextElement();
			val = (Integer)hash.remove(elem);
			Hashcount+=val;
		}
		
		if (!_listAdapter._indexed_list_id.equalsIgnoreCase("HOURS"))
			_listAdapter._sectionCount.set(0, Hashcount);
	}

	public String getSectionForNextPage()
	{
		return _listAdapter.getSectionForNextPage();
	}
	

	/**
	 * In multi-select mode, shows the footer with one button for every composite action whose
	 * Style is not 3; otherwise it hides the footer.
	 */
	public void RenderListViewAction()
	{
		if (multiRowSelect && _composite.getDAOADTComposite().Composite.CompositeActions != null)
		{
			footer.setVisibility(View.VISIBLE);
			for (int i = 0; _composite.getDAOADTComposite().Composite.CompositeActions != null && i < _composite.getDAOADTComposite().Composite.CompositeActions.length; i++)
			{
				DAOCompositeAction compaction = _composite.getDAOADTComposite().Composite.CompositeActions[i];
				if (compaction.Style != 3)
				{
					DAOAction action = _composite.getAction(compaction.ActionId);
					addAction(_composite.GetActionName(action, compaction.Name), compaction.ActionId, i);
				}
			}
		}
		else
		{
			footer.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The action id is both the button id and its tag, and clicks go to the shared _bch listener;
	 * width and font size come from GetButtonSpecifications.
	 */
	public void addAction(String name, int id, int index)
	{
		int[]  Specifications = GetButtonSpecifications();
		int buttonWidth = Specifications[0];
		int fontSize =  Specifications[1];
		
	    Button bf = new Button(_activity);
	    bf.setText(name);
	    bf.setId(id);
	    bf.setTag(id);
	    bf.setOnClickListener(_bch);
	    bf.setWidth(buttonWidth);
	    bf.setTextSize(fontSize);
	    
	    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0f);	    
	    
	    bf.setLayoutParams(lp);
	    bf.setGravity(Gravity.CENTER);	    
	    footer.addView(bf);
	}

	/**
	 * Pull-to-refresh callback: reloads the composite, then tells the list that refreshing is done
	 * so its indicator goes away; any exception is printed and the indicator is left as is.
	 */
	@Override
	public void refresh() {
		try{
			_composite.Refresh(null);
			
			if(pullToRefresh){
				PullToRefreshListView pv = (PullToRefreshListView) this._listView;
				pv.onRefreshComplete();							
			}
			
		}catch(Exception e)	{
			e.printStackTrace();
		}
	}

	/**
	 * Only stores the position; show uses it on its next batch.
	 */
	@Override
	public void setSelection(int position) {
		selectionPosition = position;
	}
}
