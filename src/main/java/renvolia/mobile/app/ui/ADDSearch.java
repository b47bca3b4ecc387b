/*
 * Search composite built from an inflated layout that holds an edit box and a search button.
 * init() registers the composite's local SQL and metadata with the offline helper under the
 * instant search filter id and the free search filter id. render() connects Enter, the search key
 * and the button to the Search composite's search with the raw text. getValue then reports the
 * search phrase and flags by property id.
 */
package renvolia.mobile.app.ui;

import android.content.Context;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import renvolia.mobile.app.ADDConstants;
import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.composite.IDevSearch;
import renvolia.mobile.framework.serialization.DAOADTGroup;
import renvolia.mobile.framework.ui.IDevContainer;
import renvolia.mobile.framework.ui.Search;
import renvolia.mobile.framework.ui.TableView;

public class ADDSearch extends ADDComposite implements IDevSearch
{
	String searchKey = "";
	boolean isInstantOn = false;
	boolean isfreeSearch = false;
	int searchType;
	String instantSearchSQL;
	int instantSearchFilter;
	ImageButton searchBtn;
	EditText searchBox;
	
	LayoutInflater inflater;
    LinearLayout searchControl;
    
    public ADDSearch(IDevContainer panel)
    {
		super(panel, 9);
		
		inflater =(LayoutInflater) _activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    // The control is inflated once in the constructor, and render() adds it to the panel
	    // later; render is meant to run once.
	    searchControl = (LinearLayout) inflater.inflate(ADDConstants.CustomR.layout.seachcontrol(), null);
		searchControl.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT ,  (float) 44));

		searchBox = (EditText) searchControl.findViewById(ADDConstants.CustomR.id.search_editbox());
		searchBtn = (ImageButton) searchControl.findViewById(ADDConstants.CustomR.id.image_btn_search());

		searchBtn.setImageResource(android.R.drawable.ic_search_category_default);
    }

    @Override
	public void init(int height) 
    {
		// Sets only the search type; the other fields are set up by the no-argument init().
		searchType = 1;
	}

	@Override
	public void init() {
		
		// Header focus is removed only when the composite type is 9, the type this class passes to
		// its superclass.
		if(_composite.getCompositeType() == 9)
		{
			removeFocusFromLayoutHeader();
		}
		
		instantSearchFilter 			= _composite.getCDValue("InstantSearchFilter", -1);
		isfreeSearch					= _composite.getCDValue("FreeSearch", false);
		
		// The instant filter gets the LocalSQLBB text, while the free search filter below gets
		// LocalSQL; both share the same group metadata.
		if(this.instantSearchFilter > 0)
		{
			Application.getTheOfflineHelper().setLocalSQL(this.instantSearchFilter, _composite.getDAOADTComposite().LocalSQLBB);
			Application.getTheOfflineHelper().setGroup(this.instantSearchFilter, (DAOADTGroup) this._composite.getDAOADTComposite().Meta);
		}

		int altFilter2 = ((Search)_composite).getFilterForFree();
		if(altFilter2 > 0)
		{
			Application.getTheOfflineHelper().setLocalSQL(altFilter2, _composite.getDAOADTComposite().LocalSQL);
			Application.getTheOfflineHelper().setGroup(altFilter2, (DAOADTGroup) _composite.getDAOADTComposite().Meta);
		}
	}
	
	@Override
	public void render() 
	{
		// Caps typed input at 50 characters.
		searchBox.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
		// Set an listener on the search box
        searchBox.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent key)
            {
            	// search on enter or the search key
            	boolean returnValue = false;
            	// Acts only on key-up, so one press searches once rather than on both down and up.
            	if ((key.getAction() == KeyEvent.ACTION_UP) && ((keyCode == KeyEvent.KEYCODE_ENTER) || (keyCode == KeyEvent.KEYCODE_SEARCH)))
            	{
            		((Search)ADDSearch.this._composite).search(searchBox.getText().toString());
            		returnValue = true;
            	}
            	return returnValue;
            }
        });
        	
    	// Set an listener on the search button
        searchBtn.setOnClickListener(new View.OnClickListener() 
        {
 			
 			@Override
 			public void onClick(View v) 
 			{
 				((Search)_composite).search(searchBox.getText().toString());
 			}
         }); 
        
        _panel.add(searchControl);
        
    }

	@Override
	public String getValue(String adpropertyid) 
	{

		//Search TextBox
        searchKey = searchBox.getText().toString();
        // In free search mode the text is reshaped by TableView.getSearchPhrase before it is
        // returned.
        if(isfreeSearch)
        	searchKey = TableView.getSearchPhrase(searchKey,false, isInstantOn);
        
        // "-1" asks for the whole search phrase.
        if (adpropertyid.equals("-1")) //-1 is for all
        {
            return searchKey;
        }
        else if (isInstantOn && adpropertyid.equals(Integer.toString(501)))
        {
            // The instant filter id is reported only while instant search is on.
            return Integer.toString(instantSearchFilter);
        }
        else if(adpropertyid.equals(Integer.toString(2001825)))
        {
        	// "1" or "0" reports whether instant search is on; any other id gets null.
        	return isInstantOn?"1" : "0";
        }

        return null;
        
	}

	@Override
	public boolean isDirty() {
		return false;
	}

	@Override
	public void setDirty(boolean dirty)
	{
	}
	
	
	@Override
	public void setValue(String adproperyid, String value) 
	    {
    }

	@Override
	public boolean validateFields() {
		return false;
	}

	@Override
	public boolean isInstantOn() 
	{
		return isInstantOn;
	}
}
