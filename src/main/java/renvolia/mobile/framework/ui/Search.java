/*
 * A search composite that reads its mode and alternate filters from composite data, draws itself
 * through a device search object, and publishes entered text to subscribers. Render must run
 * before getValue, because _devSearch is assigned only there.
 */
package renvolia.mobile.framework.ui;

import renvolia.mobile.framework.Cookie;
import renvolia.mobile.framework.composite.IDevSearch;
import renvolia.mobile.framework.serialization.DAOADTComposite;

import java.util.Vector;

public class Search extends Composite{

    protected IDevSearch _devSearch;
  
    /**
     * Stays 0 for "freeglobal" or any unrecognized command, and no path sets 2.
     */
    int searchType; //0=freeglobal; 1=free; 3=freewithtag; 4=structured
    int filterForTag;
    private int filterForFree;
    int filterToRun;
    
    Vector condList;
    
    public Search()
    {
    }
    
    public Search(Layout layout, LayoutCell layoutCell, DAOADTComposite adtComposite)
    {
        super(layout,layoutCell,adtComposite);
    }

    public Composite Clone(Layout layout, LayoutCell layoutCell)
    {
        // Copies only the composite data, layout and cell; the mode and filter fields are filled
        // again by LoadCompData when Render runs.
        Search search = new Search();
        
        search._daoADTComposite = this._daoADTComposite;
        search._layout = layout;
        search._layoutCell = layoutCell;
        
        return search;
    }

    public void LoadCompData()
    {      
        String searchTag="freeglobal";
        searchTag = getCDValue("SearchCmd",searchTag);
        filterForTag = getCDValue("AltFilter", -1);
        filterForFree = getCDValue("AltFilter2", -1);
       
        // Putting the literal first lets a null tag fall through, and an unmatched tag leaves
        // searchType as it was.
        if ("free".equals(searchTag))
           searchType = 1;
        else if ("freewithtag".equals(searchTag))
           searchType = 3;
        else if ("structured".equals(searchTag))
            searchType = 4;
    }

    public void Render(Vector loadContext)
    {
        super.Render(loadContext);

        LoadCompData();
        
        // Throws ClassCastException if the device composite does not implement IDevSearch.
        _devSearch = (IDevSearch)getDevComposite();
        
        _devSearch.init();
        
        _devSearch.render();
       
        // Marked complete only after the device search has initialized and rendered.
        setLoadCompleted();
    }
  
    //Publishes the search text to the layout's subscribers.
    public void search (String search)
    {
    	// Raises event 20 through the owning cell, carrying the search text.
    	_layoutCell.Notify(20, "-1", search, "");
    }

    /**
     * Load, New, Reset, setValue and Load2 do nothing for this composite.
     */
    @Override
	public void Load(Cookie cookie, int layoutCellId) {
	}

	@Override
	public void New() {
	}
	
	@Override
	public void Reset() {
	}

	@Override
	public String getValue(String propertyId )
	{
		// With instant search off, property 501 answers with AltFilter2 as text, and everything
		// else goes to the device search.
		if (!_devSearch.isInstantOn() && propertyId.equals("501")) // Search Tag
		{
			// if in manual search mode, return search tag.(will be in altfilter2 reserved as friendly search tag)
			return Integer.toString(getCDValue("AltFilter2", -1));
		} else {
			return _devSearch.getValue(propertyId);
		}
	}

	@Override
	public void setValue(String propertyId, String value) {
	}

	/**
	 * The value set here is overwritten from AltFilter2 on the next LoadCompData.
	 */
	public void setFilterForFree(int filterForFree) {
		this.filterForFree = filterForFree;
	}

	@Override
	public void Load2(Cookie cookie, String layoutCellId) {
		
	}

	public int getFilterForFree() {
		return filterForFree;
	}
}
