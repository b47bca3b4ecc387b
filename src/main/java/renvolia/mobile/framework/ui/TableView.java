/*
 * Shows filter results as a list: settings read from component data pick the filter, paging,
 * search formatting and condition pickers, and Render builds the column headers from the group
 * metadata. Loads build a DAOFilterRunInfo, send it through CommMgr with this object as the
 * callback, and Notify passes the response to loadData, which turns records into FieldValue rows
 * for the device view. An indexed-list mode counts rows per section with local SQL and then loads
 * one section at a time. A scroll header of date entries shares _indexIdValue with the run
 * conditions, so the selected date is written into them. LoadCompData (called by Render) must run
 * first, and lastRunInfo is the run that Refresh, paging, sorting and section paging reuse.
 */
package renvolia.mobile.framework.ui;

import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.RenvoliaException;
import renvolia.mobile.framework.CommMgr;
import renvolia.mobile.framework.Cookie;
import renvolia.mobile.framework.ErrorObject;
import renvolia.mobile.framework.ExecutionContext;
import renvolia.mobile.framework.FilterRequestLocal;
import renvolia.mobile.framework.IDevStore;
import renvolia.mobile.framework.INotify;
import renvolia.mobile.framework.Response;
import renvolia.mobile.framework.StoreMgr;
import renvolia.mobile.framework.Utilities;
import renvolia.mobile.framework.common.EnumOption;
import renvolia.mobile.framework.common.FieldInfo;
import renvolia.mobile.framework.common.FieldValue;
import renvolia.mobile.framework.common.FilterCondition;
import renvolia.mobile.framework.common.FilterConditionOption;
import renvolia.mobile.framework.composite.IDevTableView;
import renvolia.mobile.framework.serialization.DAOADTComposite;
import renvolia.mobile.framework.serialization.DAOADTGroup;
import renvolia.mobile.framework.serialization.DAOADTGroupProperty;
import renvolia.mobile.framework.serialization.DAOConfProperty;
import renvolia.mobile.framework.serialization.DAOFilterConditionValue;
import renvolia.mobile.framework.serialization.DAOFilterPageInfo;
import renvolia.mobile.framework.serialization.DAOFilterRunInfo;
import renvolia.mobile.framework.serialization.DAOFilterSortInfo;
import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.DAOPropertyData;
import renvolia.mobile.framework.serialization.JSONSerializer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.json.me.JSONArray;
import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * Acts both as the composite and as the INotify passed to CommMgr.execute, so run-filter responses
 * come back to Notify on this same instance.
 */
public class TableView extends Composite implements INotify
{
    /**
     * Set in Render from getDevComposite; Reset, loadData and the run methods call it, so they
     * need Render to have run first.
     */
    protected IDevTableView _devTableView;
    /**
     * Column metadata from the composite's Meta; the order of Fields fixes both header order and
     * the order of values in every row built by loadData.
     */
    protected DAOADTGroup _group;

    /**
     * Parsed from the "CND" setting in LoadCompData; stays null when that setting is empty or is
     * not valid JSON.
     */
    FilterCondition[] conditionInfo;
    /**
     * Holds one condition value per entry of conditionInfo, at the same index;
     * filterConditionListSelectedConditionValues compares the two by index.
     */
    Vector filterConditionValues;

    public DAOInstanceData filterResult;

    /**
     * When true, Load(Cookie, int) runs even for arg 0 and adds no instance-id condition at
     * ordinal 1.
     */
    boolean useCtxFilter = false;
    boolean useCtxTZ = false;
    /**
     * Rows per page; 0 or less turns paging off, so no PageInfo is sent and loadData shows every
     * record it gets.
     */
    public int pageSize = 0;
    /**
     * Page number of the last loaded response; onPage steps forward or back from it.
     */
    int pageNumber = 0;
    boolean freeSearch = false;

    boolean sortable = false ;
    boolean useAlternateColors = false ;
    int listType = 0 ;
    JSONObject style = null ;
    String eventDataProp = null;
    String norowmsg = "" ;
    boolean growingList = false ;
    boolean enableFastScroll = false;
    boolean FormatSearchString = true ;
    /**
     * Set true just before a run-filter request is sent and back to false when its response
     * reaches Notify.
     */
    boolean _isInCall = false ;
    boolean isInstantOn = false ;
    /**
     * Filter id taken from context property 501 in Invoke; when positive it is run instead of
     * getDataSourceId(). Event 8 resets it to -1 before reading the context.
     */
    int alternateFilter = -1 ;
    boolean multiRowSelect = false ;
    /**
     * Value written into the conditions listed in _indexIdOrdinals; updated from whichever
     * scroll-header entry becomes selected.
     */
    String _indexIdValue = "-1";
    /**
     * Condition ordinals, as strings, from the comma-separated "IndexIdOrdinal" setting; each must
     * parse as an int because updateConditionList and updateConditions call Integer.parseInt on
     * it.
     */
    Vector _indexIdOrdinals = new Vector();
    /**
     * ScrollHeader entries built by getIdOfDisplayDate; the navigation methods treat the first
     * entry flagged isSelected as the current one.
     */
    public Vector _scrollHeaderVector = new Vector();
    /**
     * Turned on by getscrollHeaderVectorData, and by getscrollHeaderVector when showScrollheader
     * is set; when true, runs write _indexIdValue into the conditions and indexed loads label
     * section counts by hour.
     */
    boolean cd_ShowHeaderScrolled = false;
    /**
     * Ends up true only when the "ShowIFP" setting is on and the local check query in LoadCompData
     * returns a positive first value.
     */
    boolean cd_ShowFP = false;
    String filterActionMethod = null ;
    boolean showConditions = false ;
    public boolean useIndexedList = false;
    public boolean showScrollheader = false;
    /**
     * Section scheme of the indexed list; "HOURS" (any case) makes section bounds 24-hour numbers,
     * any other value uses text bounds.
     */
    public String _indexed_list_id = "ABC";

    /**
     * Basic Constructor
     *
     * @see Composite#Clone(Layout, LayoutCell) 
     *
     */
    public TableView()
    {
    }

    public TableView(Layout layout, LayoutCell layoutCell,DAOADTComposite daoAdtComposite)
    {
        super(layout,layoutCell,daoAdtComposite);
    }

    public Composite Clone(Layout layout, LayoutCell layoutCell)
    {
        // The clone shares the composite descriptor but none of the loaded state; its settings are
        // read again by LoadCompData when it renders.
        TableView f = new TableView();

        f._daoADTComposite = this._daoADTComposite;
        f._layout      = layout;
        f._layoutCell  = layoutCell;

        return f;
    }

    public Vector getscrollHeaderData(){
        return  _scrollHeaderVector;
    }
    
    public boolean showConditions ()
    {
        return showConditions;
    }

    public boolean showFloorPlan (){

        return cd_ShowFP;
    }

      public FilterCondition[] getFilterConditionInfo(){
        return conditionInfo;
    }

    public Vector getConditionValues ()
    {
        // Each value is cloned, so callers can edit the copies without touching
        // filterConditionValues. Call only when showConditions is true, since
        // filterConditionValues is null otherwise.
        Vector returnValues = new Vector (filterConditionValues.size());
        for (int i = 0; i < filterConditionValues.size(); i++)
        {
            returnValues.add(((DAOFilterConditionValue)filterConditionValues.elementAt(i)).clone());
        }

        return returnValues;
    }

    public void LoadCompData()
    {
        // Reads every setting again on each call; sortable, alternate colours and growing list are
        // set to true whatever the component data holds.
        useCtxFilter    = getCDValue("UseCtxInFilter", false);
        useCtxTZ        = getCDValue("UseCtxTZ", false);
        pageSize        = getCDValue("PageSize", StoreMgr.getGlobalConfig(_layout.getEventId()).GetMCDefaultPageSize());
        freeSearch      = getCDValue("FreeSearch", false);
        sortable        = true;
        useAlternateColors = true;

        style = _daoADTComposite.StyleJson ;
        // With a style JSON the view gets list type 2, without one list type 1.
        listType  = style == null ? 1 : 2 ;

        eventDataProp = getCDValue("ListEventData", null);
        norowmsg   = getCDValue("norowmsg", "No information available");
        growingList = true ;
        enableFastScroll = getCDValue("ListFastScroll", false);
        FormatSearchString = getCDValue("FormatSearchString", true);
        multiRowSelect = getCDValue("MultiSelect", false);
        useIndexedList = getCDValue("IL", false);

        String value = getCDValue("IndexIdOrdinal", "");
        // A value such as "1,3" yields the ordinals "1" and "3", which later receive
        // _indexIdValue.
        String indexIdOrdinalStrings [] = value.split(",");
        _indexIdOrdinals = new Vector(Arrays.asList(indexIdOrdinalStrings));

        filterActionMethod = getCDValue("FilterActionMethod", null);
        showScrollheader = getCDValue("ShowHeaderScrolled",false);
        _indexed_list_id = getCDValue("IL_ID", "ABC");

        cd_ShowFP = getCDValue("ShowIFP", false);

        // The setting alone is not enough: the flag is reset and turned back on only if a stored
        // local query, run with its one fixed argument, returns a first row whose first column
        // parses to an int above 0.
        if(cd_ShowFP){
            cd_ShowFP = false;
            String sql = Application.getTheOfflineHelper().getLocalSQL(12003547) ;
            DAOInstanceData result = StoreMgr.FilterResultStore.GetRowsForRawSQL(sql, new String [] {"144"}, _layout.getEventId());
            if(null != result.RecordList &&  0 < result.RecordList.size())
            {
                DAOInstanceData rec = (DAOInstanceData) result.RecordList.elementAt(0);
                DAOPropertyData prop  = (DAOPropertyData) rec.DataList.elementAt(0);
                if(Integer.parseInt(prop.Value) > 0)
                    cd_ShowFP = true;
            }
        }

        String jsonStringConditionInfo = getCDValue("CND", "");

        // Any non-empty CND string turns conditions on; a JSON parse failure below turns them off
        // again.
        if (jsonStringConditionInfo.length() > 0)
        {
            showConditions = true;
        }

        conditionInfo = null;
        filterConditionValues = null;

        if (showConditions)
        {
            
            try
            {
                conditionInfo = (FilterCondition[]) JSONSerializer.constructArray(new JSONArray(jsonStringConditionInfo), "FilterCondition");
            }
            catch (JSONException e)
            {
                // On a parse failure conditionInfo stays null, so no condition values are built
                // and the conditions stay hidden.
                RenvoliaException.InnerException(e);
                showConditions = false;
            }
            if ((null != conditionInfo))
            {
                filterConditionValues = new Vector();
                for (int i = 0; i < conditionInfo.length; i++)
                {
                    FilterCondition condition = conditionInfo[i];
                    // Every condition starts with a null value at its own ordinal, so a first load
                    // sends empty conditions.
                    DAOFilterConditionValue conditionValue = Utilities.prepareCondition (condition.ordinal, null);
                    filterConditionValues.add (conditionValue);

                    // Type-16 conditions get one option named after the condition with an empty
                    // index, so verifyConditionsExist counts them as having options even without
                    // option data.
                    if ( 16 == condition.type)
                    {
                        FilterConditionOption filterConditionOption = new FilterConditionOption();
                        filterConditionOption.name = condition.name;
                        filterConditionOption.index = "";
                        condition.options = new FilterConditionOption [] { filterConditionOption };
                    }
                }
            }
        }
    }

    public void Render(Vector loadContext)
    {
        // Settings must be loaded before the device view is initialised, because init receives
        // listType, style and the list flags set here.
        LoadCompData();
        if (showConditions)
        {
            // May hide the conditions again if no condition ends up with options after the dynamic
            // options are refreshed.
            verifyConditionsExist();
        }
    	super.Render(loadContext);

    	_devTableView = (IDevTableView)getDevComposite();
    	_devTableView.init(listType, style, useAlternateColors, growingList, enableFastScroll, multiRowSelect);
    	_group        = (DAOADTGroup)_daoADTComposite.Meta;

        // Without group metadata the view is initialised but gets no headers, no empty show and no
        // list action.
        if (_group == null || _group.Fields == null)
            return;

        Hashtable htConstraints = Utilities.getContraintMapFromGroup (_group);

        int size = _group.Fields.length;
        FieldInfo columns[] = new FieldInfo[size];
        for (int i=0; i<size; i++)
        {
            DAOADTGroupProperty gp = _group.Fields[i];

            EnumOption[] options = (EnumOption[])null;
            // Only the first constraint id of a field is looked up, and only type-5 fields get
            // enum options; every other field gets null options.
            if (null != gp.ConstraintIds && gp.ConstraintIds.length != 0)
            {
                String constraintId = Integer.toString ( gp.ConstraintIds[0] );
                if (5 == gp.Type)
                {
                    options = (EnumOption[])htConstraints.get (constraintId);
                }
            }
           columns[i] = new FieldInfo(gp, options, _layout.getEventId());
        }
        _devTableView.setHeaders(columns);
        // Shows the view with no rows; data arrives later through a load and loadData.
        _devTableView.show(null, null);
        _devTableView.RenderListViewAction () ;
    }

    void verifyConditionsExist ()
    {
        // Refreshes labels and dynamic options first so options loaded from a filter count toward
        // hasOptions.
        updateDynamicOptions ();
        boolean hasOptions = false;
        for (FilterCondition condition : conditionInfo)
        {
            if (condition.options != null && condition.options.length > 0)
            {
                hasOptions = true;
                break;
            }
        }

        // With no options on any condition there is nothing to pick, so the condition UI is turned
        // off for this render.
        if (!hasOptions)
        {
            showConditions = false;
        }
    }

    public void setSelection(int index)
    {
    	// Ignored until Render has created the device view.
    	if (_devTableView != null)
            _devTableView.setSelection(index);
    }

    public void Refresh(Cookie cookieObj)
    {
        this.isDirty();

        // Does nothing until some run has been sent. The rerun always starts from page 1 when
        // paging is on.
        if (this.lastRunInfo !=null)
        {
            if((null != this.lastRunInfo.PageInfo))
            {
                this.lastRunInfo.PageInfo.PageNumber=1;// always see first page
            }                    
            // Config value 7 is compared against 2 to choose the path; indexed lists on other
            // values rebuild the run through Load and LoadPage, which also recount sections.
            int deviceType = Application.getTheConfigMgr().getIntValue(7);                   
            if(useIndexedList && deviceType != 2){  
                // Load builds a new run info from the old condition vector, so the section counts
                // and the next section are reloaded, not just the rows.
                Load(this.lastRunInfo.ConditionValues);                
            }else {
                // Reuses the same run info object with a view reset, so any sort columns from
                // onSort stay in effect.
                RunFilter(this.lastRunInfo, true);
            }            
        }  
    }

    private static DAOFilterConditionValue prepareCondition (int ordinal, String value)
    {
        // Value may be null or empty; LoadPage turns a null value into "" when it builds
        // positional SQL arguments.
        DAOFilterConditionValue cValue = new DAOFilterConditionValue ();
        cValue.Ordinal = ordinal;
        cValue.Value = value;
        return cValue;
    }

    public void updateDynamicOptions ()
    {
        // Runs only while conditionInfo is non-null; an empty array does nothing.
        for (int i = 0; conditionInfo != null && i < conditionInfo.length; i++)
        {
            FilterCondition condition = conditionInfo [i];
            if (condition.propId > 0)
            {
                DAOConfProperty confProperty = StoreMgr.getConfPropertyMgr(_layout.getEventId()).GetConfProperty(condition.propId);
                // A missing or unselected conf property skips the whole condition, so its dynamic
                // options are not refreshed either.
                if (confProperty == null || ! confProperty.isSelected()) continue;
                condition.name = confProperty.getLabel();
            }

            if (condition.optionFilterId > 0)
            {
                // Filters with an option filter id reload their option list for the current event.
                condition.updateDynamicOptions(_layout.getEventId());
            }
        }
    }

    public void filterConditionListSelectedConditionValues (Vector values)
    {
        boolean changed = false;

        // No conditions or no incoming values leaves the current filter untouched. values must
        // have at least as many entries as conditionInfo, since both are read by the same index.
        if (conditionInfo == null || conditionInfo.length == 0 || values == null)
           return;

        //If none of the conditions have changed, then don't filter again
        //if conditions have changed, then copy the vector.

        for (int i = 0; i < conditionInfo.length; i++)
        {
            FilterCondition condition = conditionInfo [i];
            String oldValue = ((DAOFilterConditionValue)filterConditionValues.elementAt(i)).Value;
            String newValue = ((DAOFilterConditionValue)values.elementAt(i)).Value;
            // Only type-5 and type-16 conditions are compared; changes to other condition types
            // alone never trigger a reload.
            if (5 == condition.type ||  16 ==  condition.type)
            {
                // A null value counts as "0", so switching between null and "0" is not a change.
                if (oldValue == null)    oldValue = "0";
                if (newValue == null)    newValue = "0";
                
                if (!oldValue.equals (newValue))
                {
                    changed = true;
                    break;
                }
            }
        }

        if (changed)
        {
            // The incoming values are cloned so later edits by the caller do not change the stored
            // conditions.
            Vector newValues = new Vector ();
            for (int i = 0; i < values.size(); i++)
            {
                newValues.add (((DAOFilterConditionValue)values.elementAt(i)).clone());
            }

            this.filterConditionValues = newValues;
            // Merges into the last run's conditions by ordinal, keeping any others such as the
            // search condition at ordinal 1.
            if (this.lastRunInfo != null)
                this.lastRunInfo.ConditionValues = updateConditionListWithNewValues (
                            this.lastRunInfo.ConditionValues, this.filterConditionValues);
            // Reruns from page 1 with the merged conditions through Refresh.
            Refresh(null);
        }
    }

    /**
     * Edits conditionList in place and returns the same vector. For [ordinal 1 = "x"] and new
     * [ordinal 2 = "5"], ordinal 2 is appended, giving [1 = "x", 2 = "5"]; a matching ordinal only
     * has its value replaced.
     */
    Vector updateConditionListWithNewValues (Vector conditionList, Vector newValues)
    {
        for (int i = 0; i < newValues.size(); i++)
        {
            DAOFilterConditionValue newValue = (DAOFilterConditionValue)newValues.elementAt(i);
            boolean updated = false;
            for (int j = 0; j < conditionList.size(); j++)
            {
                DAOFilterConditionValue condition = (DAOFilterConditionValue)conditionList.elementAt(j);
                if (condition.Ordinal == newValue.Ordinal)
                {
                   condition.Value = newValue.Value;
                   updated = true;
                   break;
                }
            }
            if (!updated)
            {
                conditionList.add (newValue);
            }
        }
        return conditionList;
    }

    private void updateConditionList(DAOFilterRunInfo runInfo)
    {
        // A run with no condition vector gets an empty one so the index-id value can be inserted.
        if(null == runInfo.ConditionValues)
            runInfo.ConditionValues = new Vector();

        // Only the entries present before this loop are searched; entries added for one ordinal
        // are not matched for later ordinals.
        int condSize = runInfo.ConditionValues.size();

        // For ordinals "3" and a run holding only ordinal 1: ordinal 3 is not found, ordinal 2 is
        // padded with "", then ordinal 3 is inserted at index 2 with _indexIdValue.
        Enumeration iter =_indexIdOrdinals.elements();
        String temp1;
        while(iter.hasMoreElements()){
            temp1=iter.nextElement().toString();
            int ordinal = Integer.parseInt(temp1);
            boolean updated=false;
            for(int i=0;i<condSize;i++){
                DAOFilterConditionValue cv =  (DAOFilterConditionValue)runInfo.ConditionValues.elementAt(i);
                if(cv.Ordinal == ordinal)
                {
                    cv.Value = _indexIdValue;
                    updated = true;
                    break;
                }
            }
            if(false == updated)
            {
                // local filters bind conditions by position: the ones before this ordinal stay empty
                while(runInfo.ConditionValues.size() < ordinal-1)
                    runInfo.ConditionValues.add(prepareCondition(runInfo.ConditionValues.size()+1, ""));
                // Inserting at ordinal-1 needs the vector to have at least ordinal-1 entries,
                // which the padding above ensures.
                runInfo.ConditionValues.add(ordinal-1, prepareCondition(ordinal, _indexIdValue));
            }
        }
    }

    private void updateConditions(Vector conditions)
    {
        // A null vector is left as it is; the indexed load then sends no SQL arguments.
        if(null != conditions)
        {
            int condSize = conditions.size();
            // Works like updateConditionList, but on a bare condition vector, for the
            // section-count query in LoadPage.
            Enumeration iter =this._indexIdOrdinals.elements();
            String temp1;
            while(iter.hasMoreElements()){
                temp1=iter.nextElement().toString();
                int ordinal = Integer.parseInt(temp1);
                boolean updated=false;
                for(int i=0;i<condSize;i++){

                    DAOFilterConditionValue cv = (DAOFilterConditionValue)conditions.elementAt(i);
                    if(cv.Ordinal == ordinal)
                    {
                        cv.Value = this._indexIdValue;
                        updated = true;
                        break;
                    }
                }
                if(false == updated)
                {
                    while(conditions.size() < ordinal-1)
                        conditions.add(prepareCondition(conditions.size()+1, ""));
                    conditions.add(ordinal-1, prepareCondition(ordinal, _indexIdValue));
                }

            }
        }
    }

    /**
     * Traces: "  car " gives "%car%" by default and "car%" when instant-on; with full-text search
     * each word becomes a quoted prefix term. Null returns null, and text holding a double quote
     * is returned trimmed but otherwise unchanged.
     */
    public static String getSearchPhrase(String searchKey, boolean isFullTextSearch, boolean isInstantOn)
    {
        if (searchKey == null)
        {
            // no conditions at all
            return null;
        }
        searchKey = searchKey.trim();
        // Empty text after trimming returns "" so the caller still sends a search condition, just
        // an empty one.
        if (searchKey.length() == 0 || searchKey.indexOf("\"", 0) != -1 )
        {
            // no conditions at all, or only white spaces.
            // or searchKey is already formatted.
            return searchKey;
        }
        String transformedSearchKey = null;
        if (isFullTextSearch)
        {
            transformedSearchKey = transformFTS (searchKey);
        }
        else if (isInstantOn)
        {
            transformedSearchKey = searchKey + "%";
        }
        else
        {
            transformedSearchKey = "%";
            transformedSearchKey += searchKey ;
            transformedSearchKey += "%";
        }
        return transformedSearchKey;
    }

    private static String transformFTS(String input)
    {
        if (input == null)
        {
            return null;
        }
        // Word splitting is done by the device utility; if it splits "red car" into two words, the
        // result is "red*" OR "car*" with each term in double quotes.
        String[] words = Application.getTheApp().GetDeviceFactory().GetUtil().stringToWords (input);
        int count = words.length;
        if (count > 0)
        {
            StringBuffer buf = new StringBuffer();
            for (int i = 0; i < count ; i++)
            {
                    buf.append("\"");
                    buf.append(words[i]);
                    buf.append("*\"");
                // " OR " goes only between terms, not after the last one.
                if (i != count-1) buf.append(" OR ");
            }
            return buf.toString();
        }

        // no conditions at all
        return null;
    }

    public void Load(Cookie cookieObj, int arg)
    {
        Vector conditionValues = null ;
        // Runs only for a positive arg or when the context filter is on; otherwise no load
        // happens.
        if (arg > 0 || useCtxFilter)
        {
            if (!useCtxFilter)
            {
                conditionValues = new Vector(1) ;
                // A positive arg such as 42 becomes the condition at ordinal 1 with value "42".
                conditionValues.addElement(TableView.prepareCondition (1, Integer.toString(arg))) ;
            }
            if (showConditions)
            {
               if (conditionValues == null)
                    conditionValues = new Vector();
               // addAll puts the stored condition objects themselves into the run, so later edits
               // to the run's conditions are seen in filterConditionValues too.
               conditionValues.addAll (filterConditionValues);
            }
            // With the context filter on and no conditions shown, a null vector is loaded and the
            // filter runs without conditions.
            Load(conditionValues) ;
        }
    }

    private void Load(String search)
    {
        Vector conditionValues = new Vector(1) ;
        String searchKey = search;

        // Unformatted search text is sent as typed; formatting needs both the FreeSearch and
        // FormatSearchString settings.
        if (freeSearch && FormatSearchString)
        {
            int filterId = 0;
            if (alternateFilter > 0)
                  filterId = alternateFilter;
            else
                  filterId = getDataSourceId();

            boolean isFullTextSearch = true;
            // Filters that are local and allowed offline get a wildcard pattern instead of
            // full-text syntax.
            if( true == Application.getTheOfflineHelper().IsLocal(filterId) &&
                                    Application.AllowOffline(Integer.toString(filterId)))
            {
                isFullTextSearch = false;
            }

            searchKey = getSearchPhrase(searchKey, isFullTextSearch, isInstantOn);
        }
        // The search text always goes in as the condition at ordinal 1, ahead of any shown
        // conditions.
        conditionValues.addElement (TableView.prepareCondition (1, searchKey));
        if (this.showConditions)
        {
            conditionValues.addAll (filterConditionValues);
        }
        Load(conditionValues) ;
    }

    private void Load(Vector conditionValues)
    {
        // Every condition or search load starts at page 1 with no sort.
        LoadPage (1, conditionValues, null) ;
    }

    private void LoadPage (int pageNum, Vector conditionValues, DAOFilterSortInfo sortInfo)
    {
        DAOFilterRunInfo runInfo = new DAOFilterRunInfo();
    	// An alternate filter id from the context takes priority over the composite's own data
    	// source.
    	runInfo.FilterId = (alternateFilter > 0) ? alternateFilter : getDataSourceId();
        if(useCtxTZ)
            runInfo.ConvertLocal = true;//set 'true' if you hope the query to do time zone translation

        int deviceType = Application.getTheConfigMgr().getIntValue(7);

        // Indexed path: count rows per section with local SQL, optionally audit the run, then load
        // only the next section with the section bounds put into the local SQL.
        if(useIndexedList && deviceType != 2) {
            String offlineSQL = Application.getTheOfflineHelper().getSectionSQL(runInfo.FilterId);
            Vector conditions = conditionValues;
            // With the scroll header on, the selected date id is written into the conditions
            // before the counts are taken, and the view is told the current date.
            if(this.cd_ShowHeaderScrolled){
                updateConditions(conditions);
                if(_indexIdValue != null && _indexIdValue.length()>0)
                {
                    this._devTableView.setCurrentAgendaDate(_indexIdValue);
                }
            }

            // Null values become "" because the raw SQL binds arguments by position and a missing
            // entry would shift them.
            int size = (conditions == null) ? 0 : conditions.size();
            String args[] = new String[size];

            for(int itr = 0; itr<size; itr++){
                String val = ((DAOFilterConditionValue)conditions.elementAt(itr)).Value;
                if(null == val) val = "";
                args[itr] = val;
            }
            // The section SQL is stored without its leading "Select", so it is added here.
            DAOInstanceData result = StoreMgr.FilterResultStore.GetRowsForRawSQL("Select " + offlineSQL, args, _layout.getEventId()) ;
            int resultLength = 0;
            if(result != null && result.RecordList != null)
            {
                resultLength = result.RecordList.size();
            }
            Hashtable resultData = new Hashtable(resultLength);
            DAOInstanceData rec = null;
            DAOPropertyData prop = null;
            DAOPropertyData prop1 = null;            
            // Column 0 of each count row is the section key and column 1 its count, which
            // Integer.valueOf needs to be numeric.
            int columns = _group.Fields.length ;
            for(int itr = 0; itr < resultLength; itr++)
            {
                rec                      =  (DAOInstanceData) result.RecordList.elementAt(itr);
                prop1                    =  (DAOPropertyData) rec.DataList.elementAt(0);
                prop                     =  (DAOPropertyData) rec.DataList.elementAt(1);
                if(this.cd_ShowHeaderScrolled)
                {

                    
                    // Rows without an hour key are skipped so they add no section.
                    if(null == prop1.Value || "" == prop1.Value || prop1.Value.length() <=0)
                        continue;
                    String timeText=prop1.Value;
                    int intTime = Integer.parseInt(prop1.Value);

                    // Hour keys become labels: 0 gives "12a", 12 gives "12p", 15 gives "3p" and 9
                    // gives "9a".
                    if(intTime == 0)
                        timeText="12a";
                    else if(intTime == 12)
                    {
                        timeText= (intTime+"p");
                    }
                    else  if(intTime>12)
                    {
                        timeText= (intTime-12)+"p";
                    }
                    else
                    {
                        timeText = timeText + "a";
                    }
                    resultData.put(timeText,  Integer.valueOf(prop.Value));

                   }
                else
                {
                    // Other keys are upper-cased, so "b" and "B" land on the same section; a later
                    // row with the same key overwrites the earlier count.
                    String propValueUpper = ((prop1.Value).toUpperCase());
                    resultData.put(propValueUpper,  Integer.valueOf(prop.Value));
                }


            }

            this._devTableView.setSectionCount(resultData);

            // Audit failures are logged and loading carries on.
            try
            {
                // Only audit if the filter id is within the TrackFilters list
                String trackfiltersList = StoreMgr.getGlobalConfig(_layout.getEventId()).GetMCTrackFilters();                
                // The filter is audited only if its id matches, ignoring case, one comma-separated
                // entry of the TrackFilters setting.
                String [] splitstr = Utilities.split_Str(trackfiltersList,",");
                boolean isContainFilter = false;
                for(String temp : splitstr){                    
                    if (temp.equalsIgnoreCase(String.valueOf(runInfo.FilterId)))
                    {
                        isContainFilter = true;
                        break;
                    }
                 }
                 if(isContainFilter){
                    Object[] params1 = { String.valueOf(102), String.valueOf(runInfo.FilterId), "", String.valueOf(21), "0" };
                    ActionNotify cb = null;
                    CommMgr.executeCL(true, new Cookie("ACTION", _layout.getEventId()), null, "auditAction", null, null, cb, false, params1);
                 }
            }
            catch(Exception e)
            {
                RenvoliaException.InnerException(e);
            }

            // The run keeps the same conditions vector used for the counts, including any index-id
            // values added above.
            runInfo.ConditionValues  = conditions;
            if (null != sortInfo)
            {
                runInfo.SortColumns = new Vector(1);
                runInfo.SortColumns.addElement(sortInfo);
            }
            
            // No page info, so a whole section loads in one response; the cookie still carries
            // pageNum for loadData.
            runInfo.PageInfo = null;            
            String LocalSql = Application.getTheOfflineHelper().getLocalSQL(runInfo.FilterId);
            String SectionSql = Application.getTheOfflineHelper().getSectionWhereSQL(runInfo.FilterId);
            // @X1 is the lower section bound: 0 for hours, a quoted space for text sections.
            if (_indexed_list_id.equalsIgnoreCase("HOURS")) {
                SectionSql = Utilities.replace(SectionSql , "@X1", "0");
            } else {
                SectionSql = Utilities.replace(SectionSql , "@X1", "' '");
            }
            // The view decides which section comes next; its "24p" label is shown as "11p" in the
            // range text sent with the cookie.
            String section2=this._devTableView.getSectionForNextPage();
            String section2WithAM_PM=section2;
            if(section2WithAM_PM.equals("24p")){
                section2WithAM_PM = "11p"; // the highest section is treated as 11p
            }

            // Hour labels become 24-hour numbers: "3p" gives 15, "12a" gives 0, "12p" stays 12,
            // "24p" stays 24 and "9a" gives 9. The replace removes every copy of the last
            // character, which for these labels is only the suffix.
            if (_indexed_list_id.equalsIgnoreCase("HOURS")) {
                String am_pm=section2.substring(section2.length()-1);

                section2=section2.replace(section2.substring(section2.length()-1),"");
                if(section2.equals("12") && am_pm.equals("a")){
                    section2="0";
                } else if(!(section2.equals("12")||section2.equals("24")) && am_pm.equals("p")){
                    int num=Integer.parseInt(section2);
                    section2=String.valueOf(num+12);
                }
            }
            // @X2 is the upper section bound, and the resulting WHERE text replaces [SW] in the
            // local SQL.
            SectionSql = Utilities.replace(SectionSql , "@X2", section2);
            LocalSql = Utilities.replace(LocalSql, "[SW]",SectionSql);
                    
            // The cookie carries the SQL and the section range text; Notify passes this vector to
            // loadData, which hands it to the view's show.
            Vector context2 = new Vector(2);
            context2.addElement(LocalSql);
            if (_indexed_list_id.equalsIgnoreCase("HOURS")) {
                context2.addElement("12a,"+ section2WithAM_PM);
            } else {
                // Text sections range from '#' to the next section, such as "'#',C".
                context2.addElement("'#',"+ section2);
            }
            Cookie cookie = new Cookie("EZREADER_RUN_FILTER", Integer.toString(pageNum), context2, _layout.getEventId());
            RunFilterSQL(runInfo, true, LocalSql, cookie);
            
        }
        else {
            runInfo.ConditionValues  = conditionValues;
            // Paging is requested only when PageSize is positive.
            if(pageSize > 0)
            {
                DAOFilterPageInfo pageInfo = new DAOFilterPageInfo();
                pageInfo.PageSize   = pageSize;
                pageInfo.PageNumber = pageNum;
                runInfo.PageInfo    = pageInfo;
            }
            if (null != sortInfo)
            {
                runInfo.SortColumns = new Vector(1);
                runInfo.SortColumns.addElement(sortInfo);
            }
            RunFilter(runInfo, true);        
        }
    }

    private void RunFilterSQL(DAOFilterRunInfo runInfo, boolean bResetData, String LocalSql, Cookie cookie)
    {        
    	int pgnum = 0;
        try
        {
            // With bResetData false the current rows stay until loadData decides whether to reset.
            if (bResetData)
            {
                Reset();
            }
            // The view shows "Loading..." as its empty text until a successful response replaces
            // it with norowmsg.
            _devTableView.setEmptyString("Loading...");
            // With the scroll header on, the selected date id is written into the run's conditions
            // before it is sent.
            if(this.cd_ShowHeaderScrolled){
                this.updateConditionList(runInfo);
                    
            }
            // Stored before the request is sent, so Refresh, paging, sorting and section paging
            // reuse this run whatever the response.
            lastRunInfo = runInfo ;   
    	    if(runInfo.PageInfo != null) pgnum = runInfo.PageInfo.PageNumber;
            _isInCall = true ;
            // Callers that pass no cookie get one whose first context is the page number, which
            // Notify parses back.
            if(cookie == null)
            {
                cookie = new Cookie("EZREADER_RUN_FILTER", Integer.toString(pgnum), _layout.getEventId());
            }
            // The response is delivered to Notify on this object; exceptions while sending are
            // logged and shown as a status.
            CommMgr.execute(true, cookie, "EZREADER_RUN_FILTER", this, new Object[] { runInfo });            
        }
        catch (Exception ex)
        {
            RenvoliaException.InnerException(ex);
            setStatus("Failed to load data. Error - " + ex.toString(), 3);
        }
    }
    
    /**
     * Same steps as RunFilterSQL, but the cookie always has no second context, so the view's show
     * gets null for it.
     */
    private void RunFilter(DAOFilterRunInfo runInfo, boolean bResetData)
    {
    	int pgnum = 0;
        try
        {
            if (bResetData)
            {
    	        Reset();
            }
            _devTableView.setEmptyString("Loading...");
            if(this.cd_ShowHeaderScrolled){
                this.updateConditionList(runInfo);
            }
            lastRunInfo = runInfo ;            
            if(runInfo.PageInfo != null) pgnum = runInfo.PageInfo.PageNumber;
            _isInCall = true ;
            CommMgr.execute(true, new Cookie("EZREADER_RUN_FILTER", Integer.toString(pgnum), _layout.getEventId()), "EZREADER_RUN_FILTER", this, new Object[] { runInfo });            
        }
        catch (Exception ex)
        {
            RenvoliaException.InnerException(ex);
            setStatus("Failed to load data. Error - " + ex.toString(), 3);
        }
    }

    private void loadData(Response response, int pgnum, Object cookieData)
    {
    	// LoadCompData always sets growingList, so after Render the rows are not cleared here and
    	// pages or sections go to the view without a reset.
    	if(!growingList)
            Reset();

        ErrorObject err = response.getError();
        // A non-zero error code stops here; the previous rows and "Loading..." empty text stay in
        // the view.
        if (err.getErrorCode() != 0)
        {
            setStatus("Failed to load data. Error - " + err.getErrorCode() + ", " + err.getErrorMsg(), 3);
            return;
        }

        boolean prevPage = false, nextPage = false;
        DAOInstanceData result = (DAOInstanceData)response.getRetObject() ;
        if (result != null)
        {
            // Any page after the first allows going back.
            if (pgnum > 1) prevPage = true;

            if ( null != this.filterActionMethod && filterActionMethod.length() > 0)
            {
                // An optional local post-processing step can replace the result before rows are
                // built.
                DAOInstanceData modifiedResult = FilterRequestLocal.FilterActionMethod( result, filterActionMethod );
                result = modifiedResult;
            }
            
            int records = 0;
            DAOInstanceData rec;
            DAOPropertyData prop;
            if (result.RecordList != null)
               records = result.RecordList.size();
            // With pageSize 20 and 21 records, 20 rows are shown and the next-page flag is set.
            if (pageSize > 0 && records > pageSize)
            {
                    records = pageSize;
                    nextPage = true;
            }
            // Indexed lists show every record even when more than pageSize arrive, though nextPage
            // may already be set.
            if(useIndexedList && result.RecordList != null){
                records = result.RecordList.size();
            }
            Vector rows = new Vector(records);
            int columns = _group.Fields.length ;
            for (int i=0; i<records; i++)
            {
                rec = (DAOInstanceData)result.RecordList.elementAt(i);
                // Only the first record is checked against the column count; a mismatch fails the
                // whole load.
                if(i == 0 && rec.DataList.size() != columns)
                {
                     setStatus("Failed to load data.", 3);
                     return;
                }
                // One slot more than the columns holds the instance id, stored under UId "-1",
                // which getValue("-1") reads back.
                FieldValue fields[] = new FieldValue[columns + 1] ;
                for (int j=0; j < columns; j++)
                {
                    prop  = (DAOPropertyData)rec.DataList.elementAt(j);

                    DAOADTGroupProperty gp = _group.Fields[j] ;
                    String fldVal = prop.Value;
                    // Types 7, 14 and 13 are converted from JSON date strings to tick strings
                    // before display.
                    if (7 == gp.Type ||
                        14 == gp.Type ||
                        13 == gp.Type)
                    {
                        fldVal = Utilities.jsonStringToDateTicks(fldVal);
                    }
                    fields[j] = new FieldValue(prop.getUId(), fldVal) ;
                }
                fields[columns] = new FieldValue("-1", Integer.toString(rec.InstanceId));
                rows.addElement(fields) ;
            }
            _devTableView.setEmptyString(norowmsg);
            _devTableView.show(rows, cookieData);
            // The page number comes from the cookie, so onPage counts from the page actually
            // loaded.
            pageNumber = pgnum;
            _devTableView.setPageInfo(prevPage, nextPage);
            setLoadCompleted() ;
        }
        else {
            setStatus("Failed to load data.", 3);
        }
    }

    public void New()
    {
    }

    public void Reset()
    {
    	_devTableView.resetData();
    }

    public void getIndexData(String sectionName ){

        // sectionName is not read; the last run is sent again without a reset.
        this.RunFilter(lastRunInfo, false);
    }

    public void onPage(String pageDir)
    {
        // "P" goes back one page and any other direction goes forward; page 0 or less is never
        // requested.
        int pgnum = pageNumber;
        if ("P".equals(pageDir)) pgnum--;
        else pgnum++;
         // Needs a previous run that had paging; otherwise nothing is loaded.
         if (pgnum > 0 && lastRunInfo != null && lastRunInfo.PageInfo != null)
         {
            lastRunInfo.PageInfo.PageNumber = pgnum;
            RunFilter(lastRunInfo, false);
         }
    }

    public void onSectionPage (String section1, String section2)
    {
        // Needs a previous run; dropping its page info makes the section load in one response.
        lastRunInfo.PageInfo = null;

        String section1WithAM_PM = section1;
        String section2WithAM_PM = section2;
        
        // Labels turn into 24-hour numbers: "3p" gives 15 and "12a" gives 0. For section1 "12p"
        // stays 12; section2 also keeps "24p" as 24.
        if (_indexed_list_id.equalsIgnoreCase("HOURS")) {
            //For example if time is 1 pm its value in local DB will be 13.
            String am_pm=section1.substring(section1.length()-1);
            section1=section1.replace(section1.substring(section1.length()-1),"");
            if(section1.equals("12") && am_pm.equals("a")){
                section1="0";
            } else if(!section1.equals("12") && am_pm.equals("p")){
                int num=Integer.parseInt(section1);
                section1=String.valueOf(num+12);
            }

            am_pm=section2.substring(section2.length()-1);
            section2=section2.replace(section2.substring(section2.length()-1),"");
            if(section2.equals("12") && am_pm.equals("a")){
                section2="0";
            }else if(!(section2.equals("12")||section2.equals("24")) && am_pm.equals("p"))
            {
                int num=Integer.parseInt(section2);
                section2=String.valueOf(num+12);
            }
        }

        String LocalSql = Application.getTheOfflineHelper().getLocalSQL(lastRunInfo.FilterId);
        String SectionSql = Application.getTheOfflineHelper().getSectionWhereSQL(lastRunInfo.FilterId);
        // Both bounds replace placeholders in the section WHERE text, which then replaces [SW] in
        // the local SQL.
        SectionSql = Utilities.replace(SectionSql , "@X1", section1) ;
        SectionSql = Utilities.replace(SectionSql , "@X2", section2) ;
        LocalSql = Utilities.replace(LocalSql, "[SW]",SectionSql) ;
            
        // "23p" and "24p" as the upper label show as "11p" in the range text.
        if(section2WithAM_PM.equals("23p") || section2WithAM_PM.equals("24p")){
            section2WithAM_PM = "11p"; // the highest section is treated as 11p
        }

        int pgnum = 0;
        Vector context2 = new Vector(2);
        context2.addElement(LocalSql);
        context2.addElement(section1WithAM_PM+ "," + section2WithAM_PM);
        // PageInfo was cleared above, so the cookie's page number is always 0 here.
        if(lastRunInfo.PageInfo != null) pgnum = lastRunInfo.PageInfo.PageNumber;
        Cookie cookie = new Cookie("EZREADER_RUN_FILTER", Integer.toString(pgnum), context2, _layout.getEventId());
        RunFilterSQL(lastRunInfo, false, LocalSql,cookie);
    }

    public void onSort(String propUId, int direction)
    {
    	// Sorting always uses property id -1 with no path; only the direction comes from the
    	// caller.
    	int propId = -1;
    	String propPath = null;
        DAOFilterSortInfo sortInfo = new DAOFilterSortInfo();
        sortInfo.PropertyId    = propId;
        sortInfo.PropertyPath  = propPath ;
        sortInfo.Direction     = direction ;
        sortInfo.Order = 1;
        // Reloads page 1 with the last conditions, or with none when nothing has run yet.
        LoadPage (1, lastRunInfo != null ? lastRunInfo.ConditionValues: null, sortInfo);
    }

    public String getValue(String UId)
    {
    	// "-1" passes through unchanged and reads the instance-id slot added by loadData.
    	String fldUId = UId;
        if (!UId.equals("-1"))
        {
            if (_group == null || _group.Fields == null)
                return null ;

            int size = _group.Fields.length;
            for (int i = 0; i < size; i++)
            {
                DAOADTGroupProperty gp = _group.Fields[i];
                // A numeric property id is mapped to that field's UId; an unknown id is passed on
                // to the view as is.
                if (UId.equals(Integer.toString(gp.Id)))
                {
                    fldUId = gp.getUId() ;
                    break;
                }
            }
        }
    	return _devTableView.getValue(fldUId);
    }

    public Object [] getValues() 
    {
    	return _devTableView.getValues();
    }

    public void setValue(String UId, String data)
    {
    }

    public void notifyAction(String action)
    {
        // The action must be a numeric string, since Integer.parseInt throws otherwise.
        int actionid = Integer.parseInt(action) ;
        switch (actionid)
        {
        case -6:
            String eventParam = null;
            // The event parameter is read from the selected row's column named by the
            // ListEventData setting.
            if (eventDataProp != null)
               eventParam = getValue(eventDataProp) ;

            // The cell is notified only when a row is selected, tested through its instance id.
            if (getValue("-1") != null)
               _layoutCell.Notify(20, eventDataProp, eventParam, null);
            break;

    	default:
    		super.notifyAction(action);
    	}
    }

    public void Invoke(Vector loadContext, int totalPublicationWrappers, int eventType)
    {
        switch (eventType)
        {
        case 8:
            String searchKey = null;
            Vector conditionValues = null;
            boolean freeSearch = false;
            int instanceId = -1 ;
            // Instant-on and the alternate filter are reset on each event 8, so they apply only
            // when this context sets them.
            isInstantOn = false;
            alternateFilter = -1;

            int size = loadContext.size() ;
            for (int i=0; i<size; i++)
            {
                LayoutContext refObj = (LayoutContext)loadContext.elementAt(i) ;
                if(refObj._value == null) continue ;

                // Context id -1 carries search text when the component does free search, otherwise
                // a numeric instance id; empty text is skipped.
                if (-1 == refObj._contextPropId)
                {
                    if (this.freeSearch)
                    {
                        searchKey = refObj._value.toString() ;
                    }
                    else
                    {
                        if(refObj._value.toString().length() <= 0)
                           continue;
                        instanceId = Integer.parseInt(refObj._value.toString()) ;
                    }
                }
                else if (501 == refObj._contextPropId && refObj._value != null)
                    alternateFilter = Integer.parseInt(refObj._value.toString()) ;
                else if (2001825 == refObj._contextPropId && refObj._value != null)
                {
                    int itemp = Integer.parseInt(refObj._value.toString()) ;
                    if(itemp == 1)
                        isInstantOn = true;
                }                
                else if (2106 == refObj._contextPropId)
                {
                    conditionValues = (Vector)refObj._value ;
                }
                else if (2101 == refObj._contextPropId)
                {
                    freeSearch = true;
                    searchKey = refObj._value.toString() ;
                }
            }
            // Choice order: explicit search text, then a condition vector from 2106, then
            // component free search, then the instance id.
            if (freeSearch == true)
            {
                Load(searchKey) ;
            }
            else if(conditionValues != null)
            {
                Load(conditionValues) ;
            }
            else if (this.freeSearch)
            {
                this.Load(searchKey) ;
            }
            else
            {
                // With no instance id this calls Load with -1, which loads only when the context
                // filter is on.
                this.Load(null, instanceId);
            }
            break;
        case 10008 :
        	// Event 10008 builds the scroll header from the DateWithPrevNext query and shows it
        	// either as scroll views or as the selected date text.
        	TableView tabl = new TableView();
        	String DateWithPrevNext=getCDValue("DateWithPrevNext",null);
        	boolean showScrollheader=getCDValue("ShowHeaderScrolled",false);
        	boolean useScrollViewForHeader=getCDValue("UseScrollViewHeader",true);
        	// Scroll views are used only when both UseScrollViewHeader and ShowHeaderScrolled are
        	// true; the local showScrollheader hides the field.
        	if(useScrollViewForHeader){
        		if(showScrollheader){
            		useScrollViewForHeader=true;
            	}
            	else{
            		useScrollViewForHeader=false;
            	}

        	}
        	size = loadContext.size();
        	ArrayList<String> whereArgs = new ArrayList<String>();
        	for (int i=0; i<size; i++)
        	{
        		LayoutContext refObj = (LayoutContext)loadContext.elementAt(i) ;
        		if(refObj._value == null)
        			continue ;
        		// Every non-null context value becomes a positional query argument, in context
        		// order.
        		whereArgs.add(refObj._value.toString());
        	}
        	String s[] = new String[1];
        	// With no context values, toArray fills the one-slot array with null and returns it,
        	// so one null argument is passed.
        	String []param= whereArgs.toArray(s);
        	this.getIdOfDisplayDate(DateWithPrevNext,param);        	
        	if(useScrollViewForHeader)
        		this._devComposite.AddHorScrollViews();
        	else
        		this._devComposite.SetScrollHdrText(this.getscrollHeaderVectorData());
        	break;
        default :
        	super.Invoke(loadContext, totalPublicationWrappers,eventType);
        }
    }

    public boolean getIsInCall()
    {
    	// Reports whether a run-filter request is still waiting for Notify.
    	return _isInCall ;
    }

    public void Notify(ExecutionContext context, Response resp)
    {
        Cookie cookie = (Cookie) context.getCookie() ;
        // Cookies marked "server update" have their first context parsed and nothing else is done.
        if(cookie.getExtra("server update") != null)
        {
            Integer.parseInt(cookie.getContext1());
        }
        else if (cookie.getMethod().equals("EZREADER_RUN_FILTER"))
        {
            _isInCall = false ;
            // The first context holds the page number; the second is null for plain runs and the
            // SQL and range vector for section loads.
            loadData(resp, Integer.parseInt(cookie.getContext1()), cookie.getContext2());
        }
    }

    public void Load2(Cookie cookieObj, String arg)
    {
    }
    /**
     * The last run sent by RunFilter or RunFilterSQL; null until a first load.
     */
    DAOFilterRunInfo lastRunInfo = null;
    public void getIdOfDisplayDate(String DateWithPrevNext,String []param)
    {
        try{
        	
            // Each row needs at least four columns: 0 is the entry id, 2 the display text, 3 the
            // selected flag.
            IDevStore _devStore =StoreMgr.getDevStore(_layout.getEventId());
            filterResult = _devStore.getRowsForRawSQL(DateWithPrevNext,param);
            // The header list is rebuilt from scratch on each call; an exception part-way leaves
            // only the entries added so far.
            this._scrollHeaderVector.clear();
            for(int DateHeaderCount=0;DateHeaderCount<filterResult.RecordList.size();DateHeaderCount++){
                DAOPropertyData selecteddate  = (DAOPropertyData) ((DAOInstanceData)filterResult.RecordList.elementAt(DateHeaderCount)).DataList.elementAt(3);
                DAOInstanceData instDataID = (DAOInstanceData) filterResult.RecordList.elementAt(DateHeaderCount);
                DAOPropertyData propDataID  = (DAOPropertyData) instDataID.DataList.firstElement();
                DAOPropertyData propDataDisplay  = (DAOPropertyData) instDataID.DataList.elementAt(2);
                boolean selectedValue = false;
                String UniqueId = propDataID.Value;// unique id of the date entry
                String DisplayDate = propDataDisplay.Value;// date text shown in the header
                // Only the text "1" marks a selection; if several rows are flagged, the last one
                // sets _indexIdValue.
                if(selecteddate.Value.equals("1")){
                    selectedValue = true;
                    this._indexIdValue= UniqueId;// for the updation of current date
                }
                ScrollHeader sh = new ScrollHeader(DisplayDate,UniqueId,selectedValue);
                this._scrollHeaderVector.add(sh);

            }
            this._scrollHeaderVector = this._scrollHeaderVector;

        }
        catch(Exception e)
        {
            RenvoliaException.InnerException(e);
        }

    }
    /**
     * One scroll-header entry: its display text, its id used as a condition value, and whether it
     * is selected.
     */
    public class ScrollHeader{

        //variables for the HorizontalScrollView
        public String displayDate="";
        public String dateId="";
        public boolean isSelected=false;

        ScrollHeader(String displayDate, String dateId, boolean isSelected){
            this.displayDate=displayDate;
            this.dateId=dateId;
            this.isSelected=isSelected;
        }
    }
    public String getscrollHeaderVectorData()
    {
        // Calling this turns on scroll-header mode for later runs.
        this.cd_ShowHeaderScrolled=true;
        String displayDate="";
        Vector vc=this.getscrollHeaderData();
        for(int i=0;i<vc.size();i++)
        {
            // Returns the first selected entry's text and makes its id the index-id value; with
            // none selected it returns "" and leaves _indexIdValue unchanged.
            if(((ScrollHeader)vc.elementAt(i)).isSelected){
                displayDate=((ScrollHeader)vc.elementAt(i)).displayDate;
                this._indexIdValue= ((ScrollHeader)vc.elementAt(i)).dateId;
                break;
            }
        }
        return displayDate;
    } 
    //method to get whole scrollHeaderVector               
    public Vector getscrollHeaderVector(){                                               
        // Scroll-header mode is turned on only when the ShowHeaderScrolled setting was true at
        // LoadCompData.
        if(showScrollheader)
        {
            this.cd_ShowHeaderScrolled = true;
        }
        return getscrollHeaderData();
    }
    //Method for scrolling the header
    public int getSelectedDateIndex()
    {

        // Returns the position of the first selected entry, or -1 if none is selected.
        int index=-1;
        Vector vc=this.getscrollHeaderData();
        for(int i=0;i<vc.size();i++){
            if(((ScrollHeader)vc.elementAt(i)).isSelected){
                index=i;
                break;
            }
        }
        return index;
    }
    //Method for scrolling the header
    public String doPrevNextOfDate(int s) {
        // 1 moves the selection forward and -1 backward, wrapping at the ends; any other value
        // returns "" with no change. With three entries and index 2 selected, 1 selects index 0.
        Vector vc = this.getscrollHeaderData();
        String displayDate = "";
        switch (s) {
            case 0: {
                break;
            }
            case 1: { //next Section

                for (int i = 0; i < vc.size(); i++) {
                    if(((ScrollHeader) vc.elementAt(i)).isSelected){
                        ((ScrollHeader) vc.elementAt(i)).isSelected = false;
                        int pos=i+1;
                        if(pos == vc.size()){
                            pos = 0;
                        }
                        ((ScrollHeader) vc.elementAt(pos)).isSelected = true;
                        displayDate = ((ScrollHeader) vc.elementAt(pos)).displayDate;
                        this._indexIdValue= ((ScrollHeader) vc.elementAt(pos)).dateId;
                        break;
                    }
                    
                }
                // When no entry was selected, the last entry's text is returned and the selection
                // is not changed.
                if(displayDate == ""){
                    displayDate = ((ScrollHeader) vc.lastElement()).displayDate;
                }
                this._scrollHeaderVector = vc;
                return displayDate;
            }
            case -1: { //previous Section
                for (int i = vc.size() - 1; i >= 0; i--) {
                    if(((ScrollHeader) vc.elementAt(i)).isSelected){
                        ((ScrollHeader) vc.elementAt(i)).isSelected = false;
                        int pos=i-1;
                        if(pos == -1){
                            pos = vc.size() - 1;
                        }
                        ((ScrollHeader) vc.elementAt(pos)).isSelected = true;
                        displayDate = ((ScrollHeader) vc.elementAt(pos)).displayDate;
                        this._indexIdValue= ((ScrollHeader) vc.elementAt(pos)).dateId;
                        break;
                    }
                    
                }
                // When no entry was selected, the first entry's text is returned and the selection
                // is not changed.
                if(displayDate == ""){
                    displayDate = ((ScrollHeader) vc.firstElement()).displayDate;
                }
                _scrollHeaderVector = vc;
                return displayDate;
            }
        }
        return displayDate;
    }
    //Method for scrolling the header
    public boolean shouldDoPrevNextOfDate(int pos) {
        // Moves the selection to pos and returns true only if another entry was selected; with
        // nothing selected or pos already selected it returns false and changes nothing. pos must
        // be a valid index.
        Vector vc = this.getscrollHeaderData();
        boolean value = false;
        for (int i = 0; i < vc.size(); i++) {
            if(((ScrollHeader) vc.elementAt(i)).isSelected){
                if (i != pos) {
                    ((ScrollHeader) vc.elementAt(i)).isSelected = false;
                    value = true;
                    this._indexIdValue= ((ScrollHeader) vc.elementAt(pos)).dateId;
                    
                    ((ScrollHeader) vc.elementAt(pos)).isSelected = true;
                }
                break;
            }            
        }
        return value;
    }
}
