/*
 * Renders a data-entry form for one group of typed properties and moves its values to and from the
 * server. Render reads the composite flags and builds a constraint table. It orders the fields
 * (visible ones by their event order, then invisible ones), splits them into title fields and
 * named sections, and asks the device view (IDevFormView) to create one control per field. Load2
 * runs a filter through CommMgr with this object as the notify target, and Notify sends each reply
 * by cookie method to loadData, handleSave, handleDelete or loadImage. Render must run before data
 * is loaded, because loadData and resetForm walk the lists Render fills.
 */
package renvolia.mobile.framework.ui;

import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.RenvoliaException;
import renvolia.mobile.framework.CommMgr;
import renvolia.mobile.framework.ConstantString;
import renvolia.mobile.framework.Constants;
import renvolia.mobile.framework.Cookie;
import renvolia.mobile.framework.ErrorObject;
import renvolia.mobile.framework.ExecutionContext;
import renvolia.mobile.framework.FilterRequestLocal;
import renvolia.mobile.framework.INotify;
import renvolia.mobile.framework.ImageMgr;
import renvolia.mobile.framework.Response;
import renvolia.mobile.framework.Utilities;
import renvolia.mobile.framework.common.EnumOption;
import renvolia.mobile.framework.common.IntRange;
import renvolia.mobile.framework.composite.IDevFormView;
import renvolia.mobile.framework.serialization.DAOADTComposite;
import renvolia.mobile.framework.serialization.DAOADTGroup;
import renvolia.mobile.framework.serialization.DAOADTGroupProperty;
import renvolia.mobile.framework.serialization.DAOAction;
import renvolia.mobile.framework.serialization.DAOConfProperty;
import renvolia.mobile.framework.serialization.DAOConstraint;
import renvolia.mobile.framework.serialization.DAOConstraintRange;
import renvolia.mobile.framework.serialization.DAOFilterConditionValue;
import renvolia.mobile.framework.serialization.DAOFilterRunInfo;
import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.DAOOpResult;
import renvolia.mobile.framework.serialization.DAOPropertyData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * A composite form that is also the INotify target of its own server calls, so every request it
 * starts comes back through Notify with the cookie it was sent with.
 */
public class FormView extends Composite implements INotify {

	/**
	 * Group metadata taken from the composite in Render; its Fields array also fixes the index
	 * order of the DataList a filter reply returns.
	 */
	protected DAOADTGroup _group;
	/**
	 * Device-side view that owns the actual controls; every field is addressed on it by the
	 * property UId.
	 */
	protected IDevFormView _devFormView;
	/**
	 * Id passed to the last Load2 call, kept as an Integer or a String so Refresh can call the
	 * matching Load2 overload again.
	 */
	private Object _instanceIdIntOrString = null;
	
	/**
	 * Flags read from composite data in LoadCompData; their defaults apply until Render runs.
	 */
	boolean 	useCtxFilter = false;
	boolean 	useCtxTZ 	 = false;
	boolean 	noInstance   = false;
	boolean 	useGfm 		 = false;
	/**
	 * Set in Render only when both TP and TIP are positive, and passed to the device view's init.
	 */
	boolean     showSplProperty = false;
	boolean 	neverDirty 	 = false;
	boolean 	useFirstFieldStyle = false;
        boolean     useFieldSections   = false;
	String      jsonTitleProps     = "";
	int 	    titleProperty      = -1;
	int 	    imageProperty      = -1;
        /**
         * Fields in display order: visible ones sorted by OrderInEvent, then all invisible ones in
         * group order. Filled by Render and read by loadData and resetForm.
         */
        Vector<DAOADTGroupProperty>  _orderedFields           = new Vector<DAOADTGroupProperty>();
        /**
         * Fields routed to the title area instead of a section, either through the TitleProps JSON
         * or through a configured section starting with "#Title".
         */
        Vector<DAOADTGroupProperty>  _fieldsInTitle  = new Vector<DAOADTGroupProperty>();
        Vector<String>        _visibleFieldSections = new Vector<String>();
	/**
	 * Section name to visibility, in the order sections were first met. That order is the order
	 * sections are rendered and filled.
	 */
	LinkedHashMap<String, Boolean> _fieldSections = new LinkedHashMap<String, Boolean>();
        /**
         * The single field shown as the title image; a later match replaces an earlier one.
         */
        DAOADTGroupProperty           _fieldForImageInTitle;
        /**
         * Section name to its fields, in display order; each key in _fieldSections has a list
         * here.
         */
        HashMap<String, List<DAOADTGroupProperty>>  _fieldsInSectionMap = new HashMap<String, List<DAOADTGroupProperty>>();
	public FormView() {
		super();
	}
	
	public boolean UseCtxTZ() {
		return useCtxTZ;
	}
	
	public FormView(Layout layout, LayoutCell layoutCell, DAOADTComposite composite)
	{
		super(layout, layoutCell, composite);
	}
	
	/**
	 * Copies only the composite metadata and the given layout placement; the flags are not copied,
	 * because LoadCompData fills them again when the clone is rendered.
	 */
	public Composite Clone(Layout layout, LayoutCell layoutCell) {
		FormView f = new FormView();
		f._daoADTComposite = _daoADTComposite;
		f._layout = layout;
		f._layoutCell = layoutCell;
		
		return f;
	}
	
	/**
	 * Each key falls back to the given default when the composite data lacks it. TitleProps is a
	 * JSON string that Render parses.
	 */
	public void LoadCompData() {
		super.LoadCompData();
		
		useCtxFilter = getCDValue("UseCtxInFilter", false);
		useCtxTZ 	 = getCDValue("UseCtxTZ", false);
		noInstance 	 = getCDValue("NotTiedToInstance", false);
		useGfm       = getCDValue("useGfm", false);
		titleProperty = getCDValue("TP", -1);
		imageProperty = getCDValue("TIP", -1);
		neverDirty   = getCDValue("NeverDirty", false);
		useFirstFieldStyle  = getCDValue("UFFS", false);
		useFieldSections    = getCDValue("UFS", false);
		jsonTitleProps	 	= getCDValue("TitleProps", "");
	}
	
/**
 * Visibility depends on the current layout event, so the same field can be shown in one event and
 * hidden in another.
 */
private boolean GetPropertyVisibility(DAOADTGroupProperty gp){
		
		return gp.VisibleInEvent(_layout.getEventId());
		
	}

/**
 * Label for the field in the current layout event; used for control captions and for the
 * mandatory-field message.
 */
private String GetPropertyName(DAOADTGroupProperty gp){
	
	String PropName = gp.NameInEvent(_layout.getEventId());
	
	return PropName;
	
}
	/**
	 * Builds the controls once per form. It reads the flags, indexes the constraints by id, orders
	 * the fields, then follows either the sectioned path (title controls, then per-section headers
	 * and controls) or the flat path (one control per ordered field). It ends with the actions.
	 */
	public void Render(Vector loadContext) {
		super.Render(loadContext);

		LoadCompData();

		// Both ids have to be positive; a value of 0 or the default -1 in either one leaves
		// showSplProperty false.
		if(titleProperty > 0 && imageProperty >0)
			showSplProperty = true;
		
		_group = (DAOADTGroup)_daoADTComposite.Meta;
		// render group
		_devFormView = (IDevFormView) getDevComposite();
		
		// Without metadata no controls are created, and RenderAction is skipped as well.
		if (_group == null || _group.Fields == null)
			return;
	
		_devFormView.init(useGfm, getCompositeType(), showSplProperty, neverDirty);
	
		_devFormView.createCompositeHeader();
		
		IntRange intRange;
		// Maps the constraint id, as a decimal string, to an EnumOption[] (type 3), an IntRange
		// (type 1) or an int[2] of dimensions (type 4). Lookups below must use the same
		// Integer.toString key.
		Hashtable htConstraints = new Hashtable();
		EnumOption[] options;
		int i, j;
		int size;
		int XY[];
		
		/* Read the constraints */
		if (_group.Constraints!= null) {
			size = _group.Constraints.length;
			DAOConstraint dc;
		
			for (i=0 ; i<size ; i++) {
				dc = _group.Constraints[i];
				if (3 == dc.Type) {				
					if(dc.Enums != null)				
					{
						int eSize = dc.Enums.length;
						options = new EnumOption[eSize];
						for (j=0 ; j<eSize; j++){
							options[j] = new EnumOption(dc.Enums[j]);
						}
						htConstraints.put(Integer.toString(dc.Id), options);
					}
				} else if (1 == dc.Type) {
					// only a single range is used
					if(dc.Ranges != null && 1 == dc.Ranges.length)
					{
						DAOConstraintRange constrRange = dc.Ranges[0];
						// The bounds are stored as strings and parsed here; non-numeric bounds
						// throw NumberFormatException out of Render.
						intRange = new IntRange(Integer.parseInt(constrRange.MinValue), Integer.parseInt(constrRange.MaxValue));
						htConstraints.put(Integer.toString(dc.Id), intRange);
					}
				
				} else if (4 == dc.Type) {
					XY = new int[2];
					// Without dimensions the size defaults to 60 by 60; otherwise only the first
					// dimension entry is used.
					if(dc.Dimensions == null)
					{
						XY[0] = 60;
						XY[1] = 60;
						htConstraints.put(Integer.toString(dc.Id), XY);
					}
					else
					{
						XY[0] = dc.Dimensions[0].DimX;
						XY[1] = dc.Dimensions[0].DimY;
						htConstraints.put(Integer.toString(dc.Id), XY);
					}
				}
			}
		}
	
	int eventId;
	size = _group.Fields.length;
        String section = null;
       	HashMap<String, String> titleProps = new HashMap<String, String>();
	// TitleProps maps a field Id, as a string, to a title role. For example,
	// {"12":"#TitleImage","15":"x"} makes field 12 the title image and puts field 15 among the
	// title fields.
	if(jsonTitleProps != null && jsonTitleProps.length() >0)
	{
		try {
			JSONObject json = new JSONObject(jsonTitleProps);
			Enumeration<String> json_keys = json.keys();
			while(json_keys.hasMoreElements()) {
				 String key = json_keys.nextElement();
				 String value = json.optString2(key);
				 titleProps.put(key, value);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
        eventId = _layout.getEventId();
        DAOADTGroupProperty gp;
        Vector<DAOADTGroupProperty> _invisibleFields = new Vector<DAOADTGroupProperty>();

        // Maps a field's index in _group.Fields to its sort order; only visible fields are added,
        // and invisible ones are collected separately.
        HashMap<Integer, Integer> map = new HashMap<Integer, Integer>();

        for(i=0; i<size; i++)
        {
                gp = _group.Fields[i];
                if(gp.VisibleInEvent(eventId)){ 
                        int order = gp.OrderInEvent(eventId);
                        // A negative order places the field after all explicitly ordered ones. For
                        // example, fields 0, 1 and 2 with orders 3, -1 and 1 become 3, 1000 and 1,
                        // so the display order is 2, 0, 1.
                        if(order <0){
                                order = 1000;
                        }
                        map.put(i, order);
                }else{
                        _invisibleFields.add(_group.Fields[i]); 
                }
        }

        Map<Integer, Integer> sortedMap;
        // Collections.sort is stable, so fields with equal order keep the order in which the
        // HashMap yields its entries.
        sortedMap = sortByValue(map);

        for (Map.Entry<Integer, Integer> entry : sortedMap.entrySet()) {
                _orderedFields.add(_group.Fields[entry.getKey()]);
        }

        // Invisible fields go last so that they still get controls and data but never push visible
        // fields down.
        for (DAOADTGroupProperty groupProp : _invisibleFields) {
                _orderedFields.add(groupProp);
        }

        size = _orderedFields.size();
        String lastSection = null;
        List<DAOADTGroupProperty> fields = new ArrayList<DAOADTGroupProperty>();
        if(useFieldSections)
        {
                for ( i = 0 ; i < size; i++)
                {                
                    gp = _orderedFields.elementAt(i);
                    String thisSection = "";
					// When TitleProps is non-empty, configured sections are not consulted, so
					// every field it does not list falls into the default "" section.
					if(titleProps != null && titleProps.size() >0)
					{
						String titleProp = titleProps.get(String.valueOf(gp.Id));
						if(titleProp != null && titleProp.length() >0)
						{
							// A title field is skipped with continue, so it never joins a section
							// or opens one.
							if(titleProp.equals("#TitleImage"))
							{
								_fieldForImageInTitle = gp;
								continue;
							}
							_fieldsInTitle.add(gp);
							continue;
						}
					}
					else
					{	
						DAOConfProperty confProperty = gp.confPropertyInEvent(eventId); 
						if(confProperty != null)
						{
							
							thisSection = confProperty.getSection();
							if(thisSection == null)
								 thisSection = "";
							
							// Only a section name that begins with "#Title" counts; exactly
							// "#TitleImage" selects the image field, and any other "#Title..."
							// name adds a title field.
							if(thisSection.indexOf("#Title") == 0)
							{
									//Separate title from other fields
									if(thisSection.equals("#TitleImage"))
									{
										_fieldForImageInTitle = gp;
										continue;
									}
									_fieldsInTitle.add(gp);
									continue;
							}
							
						}
					}
					
					// A field without a section joins the section currently open. Only when no
					// section is open yet does it open the default "" section. For example,
					// sections "A", "", "B" put the second field into "A".
					if(thisSection == "" || thisSection.length() ==0)
					{
						if(lastSection == null)
						{
							lastSection = "";
							// Visible fields come before invisible ones, so a section first opened
							// by an invisible field holds no visible field and is marked false.
							if(gp.VisibleInEvent(eventId))
							{
								_visibleFieldSections.add(lastSection);
								 _fieldSections.put(lastSection, true);
							}
							else
							   _fieldSections.put(lastSection, false);
						}
					}
					else
					{
						if(!_fieldSections.containsKey(thisSection))
						{
							if(gp.VisibleInEvent(eventId))
							{
								_visibleFieldSections.add(thisSection);
								_fieldSections.put(thisSection, true);
							}
							else
							   _fieldSections.put(thisSection, false);
						}
						lastSection = thisSection;
					}
					
					// Fetches the list already collected for the current section, or starts a new
					// one when the section has none yet.
					if( _fieldsInSectionMap != null && _fieldsInSectionMap.size()>0 )
						fields = _fieldsInSectionMap.get(lastSection);
					
					if(fields == null)
						fields = new ArrayList<DAOADTGroupProperty>();
					
					fields.add(gp);
					_fieldsInSectionMap.put(lastSection, fields);
        
                }
                // The title image control gets dimensions only when the field is type 21 and has a
                // constraint; otherwise it gets null.
                if(_fieldForImageInTitle != null)
                {
					gp = _fieldForImageInTitle;
					XY = null;
                    // create the control
                    if(gp.ConstraintIds != null && gp.ConstraintIds.length != 0 )
                    {
						int constraintId = gp.ConstraintIds[0];

						if (21 == gp.Type)
						{
								XY = (int[]) htConstraints.get(Integer.toString(constraintId));
						}
                     }
				
			   	_devFormView.createControlForTitleImage(gp.getUId(), gp.Type, XY, GetPropertyVisibility(gp));
                }

                if ( _fieldsInTitle!= null && _fieldsInTitle.size() > 0)
                {
                		for(DAOADTGroupProperty g : _fieldsInTitle)
                        _devFormView.createControlForTitle(g.getUId(),
			   	GetPropertyVisibility(g));
                }

                // The container for the title controls is added only when at least one title field
                // or a title image exists.
                if ( _fieldForImageInTitle != null || (_fieldsInTitle != null && _fieldsInTitle.size() > 0))
                    _devFormView.createControlForTitleFields();        
       
				StringBuilder builder = new StringBuilder();
				int secCount = 1;
				if(_fieldSections != null && _fieldSections.size() > 0)
				{
					Iterator<String> keys = _fieldSections.keySet().iterator();
					while(keys.hasNext())
					{
						boolean visible = false;
						String iconImage = "";
						section = keys.next();
						visible = _fieldSections.get(section);
						fields = _fieldsInSectionMap.get(section);				
						if(fields.size() >0 )
						{
							if(visible)
							{	
				    	
								// With a single section, the action panel goes before its header.
								// With several sections, it goes after the first section's
								// controls (the check further down), so the actions sit below the
								// first section.
								if(secCount == 1 && _fieldSections.size() == 1)
									_devFormView.addActionPanel();
								_devFormView.createSectionHeader(section);
							}
							// Controls are created for every field in the section, even when the
							// section is hidden; per-field visibility is passed to createControl.
							for(DAOADTGroupProperty g:fields)
							{
								options = null;
								intRange = null;
								XY = null;
								String icontype = "";
								DAOConfProperty confProperty = g.confPropertyInEvent(eventId);
												
								// The icon name is given the "f_" prefix, so an icon "phone"
								// becomes "f_phone". Without an icon the type stays "".
								if(confProperty != null && confProperty.getIcon() != null && confProperty.getIcon().length() > 0){
									iconImage = confProperty.getIcon();
									builder.append("f_");						
									builder.append(iconImage);
									icontype = builder.toString();
									builder.setLength(0);
								}
								// Only a field's first constraint id is used. The stored object is
								// cast by field type: EnumOption[] for type 5, int[] for types 20
								// and 21, IntRange otherwise.
								if(g.ConstraintIds != null && g.ConstraintIds.length != 0 )
								{
									int constraintId = g.ConstraintIds[0];

									if (5 == g.Type)
									{
										options = (EnumOption[]) htConstraints.get(Integer.toString(constraintId));
									}
									else if (21 == g.Type || 20 == g.Type)
									{
										XY = (int[]) htConstraints.get(Integer.toString(constraintId));
									}
									else
										intRange = (IntRange)htConstraints.get(Integer.toString(constraintId));
								
								}
								
								if (g.Type == 11 && g.Editable) {
									// editable notes fields without a size default to 2000
									if (g.StringSize <= 0) {
										g.StringSize = 2000;
									}
								}
								// The section name is passed so the device view can place the
								// control under the header created above.
								_devFormView.createControl(g.getUId(), g.Type,
												GetPropertyName(g), g.Mandatory, g.Editable, GetPropertyVisibility(g), g.StringSize, options, intRange, XY, useGfm, icontype, section);
						
							}
						}
						if(secCount ==1 && _fieldSections.size() >1)
							_devFormView.addActionPanel();
						secCount++;
					}
				}
				// After the sectioned render, first-field styling is always on, so loadData styles
				// the first non-empty type 4 field.
				if(useFirstFieldStyle == false)
					useFirstFieldStyle = true;
						
        }
	else{
				// Flat layout: one control per ordered field with no section. The icon and
				// constraint rules are the same as in the sectioned path.
				StringBuilder builder = new StringBuilder();	
                for ( i = 0 ; i < size; i++)
                {                
                    gp = _orderedFields.elementAt(i);
			     
                    EnumOption[] opts = null;
                    IntRange range = null; 
                    XY = null;

			    String icontype = "";
			    String iconImage;
			    DAOConfProperty confProperty = gp.confPropertyInEvent(eventId); 
				
				if(confProperty != null && confProperty.getIcon() != null && confProperty.getIcon().length() > 0){
					iconImage = confProperty.getIcon();
					builder.append("f_");						
					builder.append(iconImage);
					icontype = builder.toString();
					builder.setLength(0);
				}
					
                    // create the control
                    if(gp.ConstraintIds != null && gp.ConstraintIds.length != 0 )
                    {
			int constraintId = gp.ConstraintIds[0];

			if (5 == gp.Type)
			{
					opts = (EnumOption[]) htConstraints.get(Integer.toString(constraintId));
			}
			else if (21 == gp.Type || 20 == gp.Type)
			{
				XY = (int[]) htConstraints.get(Integer.toString(constraintId));
			}
			else
                        range = (IntRange)htConstraints.get(Integer.toString(constraintId));
                     }
				
	                    if(gp.Type == 11 && gp.Editable)
			   {
	                            // editable notes fields without a size default to 2000
	                            if(gp.StringSize <= 0)
        	                        gp.StringSize = 2000;
			    }
	
                        _devFormView.createControl(gp.getUId(), gp.Type,  GetPropertyName(gp), gp.Mandatory, gp.Editable, GetPropertyVisibility(gp), 
			   gp.StringSize, opts, range, XY, useGfm, icontype, null);
                }               
			}	
                // With useGfm the device view is shown only after all controls exist.
                if(useGfm)
                   _devFormView.show();
	RenderAction();
    }
    
	/**
	 * Reloads the instance from the last Load2 call, using the Integer or String overload to match
	 * what was stored.
	 */
	public void Refresh(Cookie cookieObj) throws Exception{
		isDirty();
		if(_instanceIdIntOrString instanceof String )
			Load2(cookieObj, (String)_instanceIdIntOrString);
		else
			Load2(cookieObj, ((Integer)_instanceIdIntOrString).intValue());
	}
	
	/**
	 * Unsaved edits make this ask for confirmation; the callback receives code 1 and the requested
	 * id instead of loading now.
	 */
	public void Load(Cookie cookie, int instId) {
		if (isDirty()) {
			// prompt for save changes
	   		FormViewActionConfirmationCallBack fcb = new FormViewActionConfirmationCallBack(this, 1, instId);
			Confirmation.show("This action will ignore all the changes made. Do you want to continue?", 4, fcb, this._devComposite);
			return;
		}
		else{
			Load2(cookie, instId);
		}
	}
	
	/**
	 * Starts an asynchronous load. The data arrives later through Notify as an EZREADER_RUN_FILTER
	 * reply and is applied by loadData. Clearing the dirty flag first means a load that went
	 * through confirmation does not prompt again.
	 */
	public void Load2(Cookie cookie, int instId) {
		if (isDirty())
			setDirty(false);

		// A non-positive id loads nothing and shows an empty form through New, unless the context
		// filter supplies the condition itself.
		if(instId > 0 || useCtxFilter)
		{
			DAOFilterConditionValue cValue;
			
			// load data from this instance
			setInstanceIdIntOrString(new Integer(instId));
			
			DAOFilterRunInfo runInfo = new DAOFilterRunInfo();
			runInfo.FilterId = this.getDataSourceId();
			if (this.useCtxTZ)
				runInfo.ConvertLocal = true;
			
			// Without the context filter, condition 1 is the instance id as a string, so id 42
			// sends one condition with Ordinal 1 and Value "42".
			if(!useCtxFilter)
			{
				cValue = new DAOFilterConditionValue();
	
				cValue.Ordinal = 1;
				cValue.Value = Integer.toString(instId);
			
				runInfo.ConditionValues = new Vector<DAOFilterConditionValue>();
				runInfo.ConditionValues.addElement(cValue);
			}
			
			// A new EZREADER_RUN_FILTER cookie is made when none is given, so Notify can still
			// route the reply.
			if(cookie == null)
				cookie = new Cookie("EZREADER_RUN_FILTER", _layout.getEventId());
			
			// run filter
			try {
				ExecutionContext execCtx = CommMgr.execute(true, 
						 				    		cookie, 
						 				    		"EZREADER_RUN_FILTER", 
						 				   		this, 
						 				    		new Object[] { runInfo });
			    
				// A null context means the request could not be sent. The status message and the
				// step back run through the application queue instead of directly here.
				if(execCtx == null)
				{
					Runnable r = new Runnable(){
						public void run(){
							setStatus("Unable to connect to the server. Please try again when there is network coverage", 3);
							Application.getTheApp().SimulateBack();
						}
					};
					
					Application.getTheApp().Enqueue(r);	
			    	    
				}

			} catch (Exception e) {
				RenvoliaException.InnerException(e);
				setStatus("Failed to load data. Error - " + e.toString(), 3);
			}
		}
		else	
			New();
	}

	/**
	 * Applies a filter reply to the controls. It clears the form, checks the reply, then fills
	 * title fields, sections or the flat list in the same order Render used. Each error path steps
	 * back to the parent view.
	 */
	private void loadData(Response resp) {
		Reset();
		
		//Check if response is error free
		ErrorObject err = resp.getError();
		if (err.getErrorCode() != 0) {
			setStatus("Failed to load data. Error - " + err.getErrorCode() + ", " + err.getErrorMsg(), 3);
			Application.getTheApp().SimulateBack(); // go to parent
			return;
		}
		
		//Extract returned data
		DAOInstanceData instData = (DAOInstanceData)resp.getRetObject();
		if (instData == null || instData.RecordList == null || instData.RecordList.size() == 0) {
			setStatus("Failed to load data.", 3);
			Application.getTheApp().SimulateBack(); // go to parent
			return;
		}
		
		DAOInstanceData data = (DAOInstanceData)instData.RecordList.elementAt(0);

		int size = data.DataList.size();
		
		// DataList is addressed by the index of each field in _group.Fields, so the reply must
		// have exactly one entry per field.
		if (size != _group.Fields.length) {
			setStatus("Failed to load data.", 3);
			Application.getTheApp().SimulateBack(); // go to parent
			return; 			
		}
		DAOADTGroupProperty gp;
		String lytHdrProp = super.getLayoutTitle();
		String compHdrProp = super.getCompositeTitle();

		int constraintId;
		int j;
		String value;
		setInstanceId(data.InstanceId);
		// Clearing the form and storing the new instance id happen before any value is set, so
		// getValue("-1") returns this instance while the form is filled.
		_devFormView.setTrackColor(data, 2301233);
		boolean firstFieldFound = false;
		
		size = this._orderedFields.size();

		if(useFieldSections)
		{
			
			boolean titleImageData =  false;
			boolean titleFieldData =  false;
			//Set the Field For Image in Title
			if(_fieldForImageInTitle != null)
			{
				gp = _fieldForImageInTitle;
				DAOPropertyData propData;
				int index = -1;
				// Each field's DataList entry is found by matching UIds without regard to case
				// against _group.Fields; a field with no match is skipped.
				for(j=0; j< _group.Fields.length; j++)
				{
					if(gp.getUId().equalsIgnoreCase(_group.Fields[j].getUId()))
					{
						index  = j;
						break;
					}
				}
				if(index >=0)
				{
					propData = (DAOPropertyData)data.DataList.elementAt(index);
					value = propData.Value;
					// The emptiness checks use the raw value, before any date or enum conversion.
					if( titleImageData == false && value != null && value != "" && value.length()>0)
						titleImageData = true;
					
					if(21 == gp.Type)
					{
						// An image arrives later in a GET_IMAGE reply whose cookie carries the
						// property UId; loadImage then sets or removes the control.
						ImageMgr.getImage(new Cookie("GET_IMAGE", propData.getUId(), _layout.getEventId()), propData.Value, this);
					
					}
					
					// A read-only field with no value is removed instead of shown empty; type 16
					// fields are never removed this way.
					if(!gp.Editable && gp.Type != 16 && (value == null || value.equals(""))) 
						_devFormView.removeField(propData.getUId(), value);
				}

			}

			//Set the value of Fields for Title
			if(_fieldsInTitle != null && _fieldsInTitle.size() >0)
			{
				for(DAOADTGroupProperty g : _fieldsInTitle)
				{
					DAOPropertyData propData;
					int index = -1;
					for(j=0; j< _group.Fields.length; j++)
					{
						if(g.getUId().equalsIgnoreCase(_group.Fields[j].getUId()))
						{
							index  = j;
							break;
						}
					}
					if(index >=0)
					{
						propData = (DAOPropertyData)data.DataList.elementAt(index);
						// replace with special properties from device 
						ReplaceSpecialPropValue(propData);
						value = propData.Value;

						if(titleFieldData == false && value != null && value != "" && value.length()>0)
							titleFieldData = true;

						// Types 7, 13 and 14 turn their JSON value into ticks before display.
						if(7 == g.Type || 14 == g.Type || 13 == g.Type)
						{
							value = Utilities.jsonStringToDateTicks(value);
						}
						if (21 == g.Type || 20 == g.Type)
						{
							ImageMgr.getImage(new Cookie("GET_IMAGE", propData.getUId(), _layout.getEventId()), propData.Value, this);
						
						}
						else
						{
							// A read-only visible type 5 field displays the Name of the enum whose
							// Index equals the stored number. The value "0" or null shows as "",
							// and a number with no matching enum is shown unchanged.
							if(5 == g.Type && !g.Editable && GetPropertyVisibility(g))
							{
								if(value != null && value.compareTo("0") != 0)
								{
									if(g.ConstraintIds != null && g.ConstraintIds.length != 0 && value.length()>0)
									{
										constraintId = g.ConstraintIds[0];
										int constraintsize = this._group.Constraints.length;
										for(j=0; j<constraintsize; j++)
										{
											DAOConstraint constraint = this._group.Constraints[j];
											if (3 == constraint.Type && constraint.Id == constraintId)
											{
												for(int k =0; k< constraint.Enums.length; k++)
												{
													// Integer.parseInt throws for a non-numeric stored
													// value, which ends loadData.
													if(constraint.Enums[k].Index ==  Integer.parseInt(value))
													{
														value = constraint.Enums[k].Name;
														break;
													}
												}
												break;
											}
										}
									}
								} else
										value = "";
								_devFormView.setValue(propData.getUId(), value);
							}
							else{
									//Checks for layout and composite property.
								if (propData.getUId().equals(lytHdrProp)) {
									_container.setTitle(value);
								}
								// Set the composite header.
								if (propData.getUId().equals(compHdrProp)) {
									_devFormView.setCompositeHeader(value);
								}
								_devFormView.setValue(propData.getUId(), value);
								// Only the first type 4 field with a non-empty value, in display
								// order, gets the first-field style.
								if(useFirstFieldStyle && firstFieldFound == false && 4 == g.Type && value != null && !value.equals(""))
								{
									firstFieldFound = true;
									_devFormView.setFirstFieldStyle(propData.getUId());
								}
							}
								
						}
							    
						if((!g.Editable) && g.Type != 16 && (value == null || value.equals("")) )
							_devFormView.removeField(propData.getUId(), value);
					}	
                }
			}
			//Only show this field if any of the fields in title has any value
			if(titleImageData || titleFieldData)
				_devFormView.makeTitleHeaderVisible();
		   //Getting individual fields.....
		   Iterator it = _fieldSections.keySet().iterator();

		   while(it.hasNext())
		   {
			int index = -1;
			  String sec = (String)it.next();
			  List<DAOADTGroupProperty> props = _fieldsInSectionMap.get(sec);	
			  if(props != null)
			  {
				DAOPropertyData propData;
				for (int i = 0 ; i < props.size(); i++)
				{
                	index = -1;
					gp = props.get(i);
					for(j=0; j< _group.Fields.length; j++)
					{
						if(gp.getUId().equalsIgnoreCase(_group.Fields[j].getUId()))
						{
							index  = j;
							break;
						}
					}
					
				
					if(index >=0)
					{
						propData = (DAOPropertyData)data.DataList.elementAt(index);

						// replace with special properties from device 
						ReplaceSpecialPropValue(propData);

						value = propData.Value;
						if(7 == gp.Type ||
							14 == gp.Type || 13 == gp.Type)
						{
							value = Utilities.jsonStringToDateTicks(value);
						}

						if (21 == gp.Type || 20 == gp.Type)
						{
							ImageMgr.getImage(new Cookie("GET_IMAGE", propData.getUId(), _layout.getEventId()), propData.Value, this);
						}
						else
						{
							if(5 == gp.Type && !gp.Editable && GetPropertyVisibility(gp))
							{
								if(value != null && value.compareTo("0") != 0)
								{
									if(gp.ConstraintIds != null && gp.ConstraintIds.length != 0 && value.length()>0)
									{
										constraintId = gp.ConstraintIds[0];
										int constraintsize = this._group.Constraints.length;
										for(j=0; j<constraintsize; j++)
										{
											DAOConstraint constraint = this._group.Constraints[j];
											if (3 == constraint.Type && constraint.Id == constraintId)
											{
												for(int k =0; k< constraint.Enums.length; k++)
												{
													if(constraint.Enums[k].Index ==  Integer.parseInt(value))
													{
														value = constraint.Enums[k].Name;
														break;
													}
												}
												break;
											}
										}
									}
								} else
										value = "";
								_devFormView.setValue(propData.getUId(), value);
							}
							else{
								if (propData.getUId().equals(lytHdrProp)) {
									_container.setTitle(value);
								}
								// Set the composite header.
								if (propData.getUId().equals(compHdrProp)) {
									_devFormView.setCompositeHeader(value);
								}
								_devFormView.setValue(propData.getUId(), value);

								if(useFirstFieldStyle && firstFieldFound == false && 4 == gp.Type && value != null && !value.equals(""))
								{
									firstFieldFound = true;
									_devFormView.setFirstFieldStyle(propData.getUId());
								}
							}
						}
							
						if((!gp.Editable) && gp.Type != 16 && (value == null || value.equals("")))
							_devFormView.removeField(propData.getUId(), value);
							
						// Every field also reports its value to its section header, in field
						// order.
						if(sec != null)
								_devFormView.setSectionHeader(sec, propData.getUId(), value);
					}
				}
			}
			  else
				break;
		  }
		}
		else{
			// Flat layout: the same value rules as the sectioned path, applied in _orderedFields
			// order.
			for(int i=0; i<size; i++)
			{
				int index = -1;
				gp = _orderedFields.elementAt(i);
				for(j=0; j< _group.Fields.length; j++)
				{
					if(gp.getUId().equalsIgnoreCase(_group.Fields[j].getUId()))
					{
						index  = j;
						break;
					}
				}
			
				if(index >=0)
				{
					DAOPropertyData propData = (DAOPropertyData)data.DataList.elementAt(index);
					// replace with special properties from device 
					ReplaceSpecialPropValue(propData);
					value = propData.Value;
					if(7 == gp.Type ||
						14 == gp.Type || 13 == gp.Type)
					{
						value = Utilities.jsonStringToDateTicks(value);
					}
					if (21 == gp.Type || 20 == gp.Type)
					{
						ImageMgr.getImage(new Cookie("GET_IMAGE", propData.getUId(), _layout.getEventId()), propData.Value, this);
					}
					else
					{
						if(5 == gp.Type && !gp.Editable && GetPropertyVisibility(gp)){
							if(value != null && value.compareTo("0") != 0)
							{
							if(gp.ConstraintIds != null && gp.ConstraintIds.length != 0 && value.length()>0)
							{
								constraintId = gp.ConstraintIds[0];
								int constraintsize = _group.Constraints.length;
								for(j=0; j<constraintsize; j++)
								{
									DAOConstraint constraint = _group.Constraints[j];
									if (3 == constraint.Type && constraint.Id == constraintId)
									{
										for(int k =0; k< constraint.Enums.length; k++)
										{
											if(constraint.Enums[k].Index ==  Integer.parseInt(value))
											{
												value = constraint.Enums[k].Name;
												break;
											}
										}
										break;
									}
								}
							}
							} else 
								value = "";
							_devFormView.setValue(propData.getUId(), value);
						}
						else
						{
							if (propData.getUId().equals(lytHdrProp)) {
							_container.setTitle(value);
							}
							// Set the composite header.
							if (propData.getUId().equals(compHdrProp)) {
							_devFormView.setCompositeHeader(value);
							}
							_devFormView.setValue(propData.getUId(), value);
							if(useFirstFieldStyle && firstFieldFound == false && 4 == gp.Type && value != null && !value.equals(""))
							{
								firstFieldFound = true;
								_devFormView.setFirstFieldStyle(propData.getUId());
							}
						}	
					}
				
					if((!gp.Editable) && gp.Type != 16 && (value == null || value.equals("")))
							_devFormView.removeField(propData.getUId(), value);
				}
			}
		}
		// Values set while loading must not count as user edits, so the dirty flag is cleared only
		// after all of them are applied.
		setDirty(false);
		//render action post load
		RenderActionPostLoad();
		setLoadCompleted();
	}

    private void setInstanceIdIntOrString(Object instanceId) {
        _instanceIdIntOrString = instanceId;
    }

	/**
	 * Handles a GET_IMAGE reply. prop is the UId stored in the cookie; it is compared with field
	 * Ids as a number, so it must be numeric. Dimensions come from the field's first constraint
	 * when that is type 4, otherwise they stay 0 by 0.
	 */
	private void loadImage(String prop, Response resp) {
		boolean titleImage = false;

		if(_fieldForImageInTitle != null && prop.equals(String.valueOf(_fieldForImageInTitle.Id)))
			titleImage = true;

		int XY[] = new int[2];
			
		for(int i=0; i< _group.Fields.length; i++)
		{
			if(Integer.parseInt(prop) == _group.Fields[i].Id && _group.Fields[i].ConstraintIds != null && _group.Fields[i].ConstraintIds.length != 0 && _group.Constraints != null){
				for(int c=0; c< _group.Constraints.length; c++){
					DAOConstraint dc = _group.Constraints[c];
					if(dc.Id == _group.Fields[i].ConstraintIds[0] && 4 == dc.Type){
						XY[0] = dc.Dimensions[0].DimX;
						XY[1] = dc.Dimensions[0].DimY;
					}
				}
			}
			
		}


		ErrorObject err = resp.getError();
		
		// An error or an empty payload removes the control instead of leaving an empty image.
		if((err.getErrorCode() == 0) && (resp != null) && (resp.getRetObject() != null)){
			// the returned object holds the decoded image bytes
			byte image[] = (byte[])resp.getRetObject();
			
			if(image == null || image.length == 0){
				_devFormView.removeField(prop, null);
			}
			else{
				// The title image is always shown at 100 by 100, whatever its constraint says.
				if(titleImage){
					XY[0] = 100;
					XY[1] = 100;
					_devFormView.setValue(prop, image, XY, titleImage);
				}
				else if(XY.length>1)
				{
					_devFormView.setValue(prop, image, XY, false);
				}
				else
				{
					_devFormView.setValue(prop, image);
				}
			}
		} else
		{
			_devFormView.removeField(prop, null);
		}
	}

	/**
	 * Collects every visible mandatory field that fails isValid into one message. For two failing
	 * fields the text reads "Following fields are required:\n1: Name\n2: Email".
	 */
	protected boolean validateMandatoryFields() {
		int count = 0;
		String message = "Following fields are required:";	    	

		int length = _group.Fields.length;
		for (int i=0; i<length; i++) {
			DAOADTGroupProperty gp = _group.Fields[i];

			if(gp.Mandatory && GetPropertyVisibility(gp) ==true){
				if (!isValid(gp.Type, gp.getUId(), gp.Editable)) {
				count++;
				message = message + "\n" + count + ": " + GetPropertyName(gp);
				}
			}
		}

		if (count > 0) {
			Confirmation.showStatus(message);
			return false;
		}

		return true;
	}
	/**
	 * Only types that isFieldEditable accepts are checked, so read-only or non-input mandatory
	 * fields always pass. Type 16 fails on null or "false", empty trimmed text fails, and type 15
	 * text must also pass validateEmail.
	 */
	boolean isValid(int type, String Uid, boolean editable) {
		boolean valid = true;
		if(isFieldEditable(type, editable)){
		  String value = getValue(Uid);
		  if (type == 16) {
			  if (value == null || value.equalsIgnoreCase("false"))
				  return false;
		  }
		  else if (value == null || value.trim().equals(""))
			valid = false;
		  else if (type == 15)
			valid = _devFormView.validateEmail(value);
		}

		return valid;
	}
    
	/**
	 * Unsaved edits lead to a confirmation with callback code 4. Otherwise the form is filled with
	 * field defaults and the post-load actions are rendered again.
	 */
	public void New() 
	{		
		if (isDirty())
		{
			FormViewActionConfirmationCallBack fcb = new FormViewActionConfirmationCallBack(this, 4, 0);
			Confirmation.show("This action will ignore all the changes made. Do you want to continue?", 4, fcb, _devComposite);
			return;
		}
		else
		{
			resetForm(true);
			super.RenderActionPostLoad();
		}
    }
	
	/**
	 * Clears the dirty flag before resetting, so the reset does not depend on the flag's old
	 * state.
	 */
	public void New2()
	{
		setDirty(false);
			// throw away previous details
			resetForm(true);
			super.RenderActionPostLoad();
	}
	
	/**
	 * Blanks every field (type 5 becomes "0") and drops the instance id; used at the start of
	 * loadData.
	 */
	public void Reset() {
		resetForm(false);
	}
	
	/**
	 * The order of checks matters: field validation, then mandatory fields, then dirty state, so a
	 * clean form is still validated but never sent.
	 */
	public void Save()
	{
		// check if the data is valid...
		if (!ValidateFields())
		{
			Confirmation.showStatus("Data is not valid");
			return;
		}
		// check if we have all the mandatory data
		if (!validateMandatoryFields())
			return;
		
		
		// nothing to save unless the form is dirty
		if (!isDirty())
			return;		
		
		// Only editable fields are sent. An instance id below 1 means the record does not exist
		// yet and is created; otherwise it is updated. The reply comes back through Notify to
		// handleSave.
		DAOInstanceData instData = getInstanceData(false);
		try 
		{	
			if (getInstanceId() < 1) 
			{		
				Cookie cookie = new Cookie("EZSERVICE_CREATE_INSTANCE", _layout.getEventId());
				CommMgr.execute(true, cookie, "EZSERVICE_CREATE_INSTANCE", this, new Object[] { instData, null });
			} 
			else 
			{
				Cookie cookie = new Cookie("EZSERVICE_UPDATE_INSTANCE", _layout.getEventId());
				CommMgr.execute(true, cookie, "EZSERVICE_UPDATE_INSTANCE", this, new Object[] { instData, null });
			}
		}
		catch (Exception e) 
		{
			RenvoliaException.InnerException(e);
			setStatus("Save failed. Error - " + e.toString(), 3);
		}
	}

    private String getErrorMessage(DAOOpResult result) {
        String errMsg = result.getMessage();
        return errMsg;
    }
	
    /**
     * Completes a create or update. A transport error, a null result, a non-zero Error or a
     * missing new id each show a failure and stop before the layout is notified.
     */
    protected void handleSave(boolean newInstance, Response resp) {
		
		ErrorObject err = resp.getError();
		if (err.getErrorCode() != 0) {
			setStatus("Save failed. Error - " + err.getErrorCode() + ", " + err.getErrorMsg(), 3);
			return;
		}
		
		DAOOpResult result = (DAOOpResult)resp.getRetObject();
		
		if (result == null) {
			setStatus("Save failed.", 3);
			return;
		}
		
		if(validateResp(result))
		{
			int instId = result.ID;
			int error = result.Error;
		
			if (newInstance) {
				if (error != 0 || instId <= 0) {
					String errStr = getErrorMessage(result);
					
					// The separator is dropped when the server message is empty, giving "Save
					// failed." instead of "Save failed. " followed by nothing.
					String strSeparator = ". ";
					
					if( errStr == null || errStr.equals("") )
						strSeparator = "";
					
					// Forms not tied to an instance show the server's message alone, without the
					// "Save failed." prefix.
					if (this.noInstance) {
						setStatus(errStr, 3);
					}
					else {
						setStatus("Save failed." + strSeparator + errStr, 3);
					}
					
					return;
				}
				
				// The dirty flag is cleared before Load so that Load reloads the new instance
				// directly instead of asking to discard changes.
				setDirty(false);
				
				setInstanceId(instId);
				
				// Only forms tied to an instance reload and report success; a noInstance form
				// shows no message here.
				if (!noInstance) {		
					// reload the created instance
					Load(null, instId);
				
					setStatus("Item created successfully.", 1);
				}
			} else {
				if (error != 0) {
					String errStr = getErrorMessage(result);
					
					String strSeparator = ". ";
					
					if( errStr == null || errStr.equals("") )
						strSeparator = "";
					
					setStatus("Save failed." + strSeparator + errStr, 3);
					return;
				}
				
				setDirty(false);
				
				if (!noInstance) {
					setStatus("Saved successfully.", 1);
				}
			}
			
			// notify layout manager.
			_layout.Notify(3, _layoutCell._daoLSCell.Ordinal, null, "", "", "");
		}
    }

    /**
     * Packs the form into the object the create and update services take; RecordList is left null
     * because only DataList carries values.
     */
    protected DAOInstanceData getInstanceData(boolean getAll) {
		DAOInstanceData instData = new DAOInstanceData();
	

		instData.ObjectType = getObjectType();
		instData.InstanceId = getInstanceId();
		if (this.useCtxTZ)
			instData.UseCtxTZ = true;
		instData.DataList = getDataList(getAll);
		instData.RecordList = null;
		
		return instData;
    }
    
    /**
     * Entries follow _group.Fields order and carry the field Id and Path with the current control
     * value; without getAll, read-only fields are left out.
     */
    Vector getDataList(boolean getAll) {
		Vector dataList = new Vector();
	
		if (_group == null || _group.Fields == null)
			return dataList;
		
		int size = _group.Fields.length;
	
		for (int i=0; i<size; i++) {
			DAOADTGroupProperty gp = _group.Fields[i];		    

			// get data value for the field
			if (getAll || gp.Editable) {
				String value = getValue(gp.getUId());
				
				DAOPropertyData propData = new DAOPropertyData(gp.Id, gp.Path, value);
	
				dataList.addElement(propData);
				}
		}
		
		return dataList;
    }
	
	/**
	 * Ordinals count only the fields taken. For example, with fields A (editable, visible), B
	 * (read-only) and C (editable, visible) and getAll false, A gets ordinal 1 and C gets ordinal
	 * 2.
	 */
	public Vector getConditionValues(boolean getAll)
	{
		Vector v = new Vector();
	
		if (_group == null || _group.Fields == null)
			return v;
		
		int ordinal = 1;

		int size = _group.Fields.length;
		
		for (int i=0; i<size; i++)
		{
			DAOADTGroupProperty gp = _group.Fields[i];		    

			// get data value for the field
			if (getAll || gp.Editable)
			{
				if(GetPropertyVisibility(gp)){
				String value = getValue(gp.getUId());
	
				v.addElement( FilterRequestLocal.createCondition(ordinal++, value) );
				}
			}
		}

		return v;
	}
	
	/**
	 * Unsaved edits lead to a confirmation with callback code 5. Otherwise the layout is told
	 * directly with action 4.
	 */
	public void Cancel()
	{
		if (isDirty())
		{
			FormViewActionConfirmationCallBack fcb = new FormViewActionConfirmationCallBack(this, 5, 0);
			Confirmation.show("This action will ignore all the changes made. Do you want to continue?", 4, fcb, _devComposite);
			return;
		}
		else
		{
			// notify layout manager
			_layout.Notify(4, _layoutCell._daoLSCell.Ordinal, null, "", "", "");
		}
	}

	public void Cancel2()
	{
		setDirty(false);
		
		// notify layout manager
		_layout.Notify(4, _layoutCell._daoLSCell.Ordinal, null, "", "", "");
	}
	
    /**
     * Sets every ordered field to its default or to null. Type 5 fields with no default get "0",
     * so an enum control always has a value.
     */
    private void resetForm(boolean setDefaultValues) {
    	
    	if(super.hasConditionalActions()){
    		_devComposite.removeAction(-1, 0);
    		_devComposite.removeAction(-1, 1);
    	}
		// Before Render has ordered any fields this returns early, leaving the instance id and the
		// dirty flag as they were.
		if (_orderedFields == null || _orderedFields.size()  <=0)
			return;

		String defaultValue;
		int size = _orderedFields.size();
		
		for (int i=0 ; i<size ; i++) {
			DAOADTGroupProperty gp = _orderedFields.elementAt(i);
			
			if (setDefaultValues)
				defaultValue = gp.DefaultValue;
			else
				defaultValue = null;
			
			// set default to zero for enums
			if (5 == gp.Type && (defaultValue == null || defaultValue.equals("")))
				defaultValue = "0";
			
			_devFormView.setValue(gp.getUId(), defaultValue);
		}
		
		setInstanceId(-1);
		setDirty(false);	
    }
	
    public String getValue(String prop) {
    	String value;
    	
    	// "-1" stands for the instance id, except when the composite type is 10. Property 2300306
    	// is read from the device's IMEI id instead of from a control.
    	if (prop.equals("-1") && getCompositeType() != 10) {
    		value = Integer.toString(getInstanceId());
    	}
    	else if (prop.equals(Integer.toString(2300306))) {
		    	value = Application.getTheApp().getDeviceInfo().getDeviceIMEIId();
    	}
    	else 
    	{
			if (_group == null || _group.Fields == null)
				return null;
	
			int size = _group.Fields.length;
			String fldUId = prop;
			
			// A property given as a field Id is mapped to that field's UId; a string that matches
			// no Id is used as a UId as it is.
			for (int i=0 ; i<size ; i++) {
				DAOADTGroupProperty gp = _group.Fields[i];
			
				if (prop.equals(Integer.toString(gp.Id))) {
					fldUId = gp.getUId();
					break;
				}
			}
			value = _devFormView.getValue(fldUId);
    	}
    	
    	return value;
    }

    /**
     * Same Id-to-UId mapping as getValue, then a read-only, non-type-16 field is removed when it
     * receives null.
     */
    public void setValue(String prop, String data) {
	
    	if (prop.equals(Integer.toString(2300306))) 
        	data = Application.getTheApp().getDeviceInfo().getDeviceIMEIId();
    		
  		if (_group == null || _group.Fields == null)
			return;

		int size = _group.Fields.length;
		String fldUId = prop;
		DAOADTGroupProperty gp = null;
	
		for (int i=0 ; i<size ; i++) {
			gp = _group.Fields[i];
			if (prop.equals(Integer.toString(gp.Id))) {
				fldUId = gp.getUId();
				break;
			}
		}
		// update value in devFormView
		_devFormView.setValue(fldUId, data);

		if ((!gp.Editable) && gp.Type != 16 && data == null)
			_devFormView.removeField(fldUId, data);
    }
    
	/**
	 * Routes each server reply by the method name in its cookie; replies with other method names
	 * are ignored.
	 */
	public void Notify(ExecutionContext execCtx, Response resp) {
		Cookie cookie = (Cookie)execCtx.getCookie();
				
		if (cookie.getMethod().equals("DATASYNC_CUSTOMACTION")) {
			DAOAction action = (DAOAction)cookie.getContext2();
			
			Application.getTheVM().processObjectSync(resp, _layout.getEventId());
			// A sync that brought a server update refreshes the form only if the layout that
			// started it is still the active one. The refresh cookie is marked "is refresh" so
			// Load2 does not block the UI.
			if(cookie.getExtra("server update") != null)
			{
				try{
					int layoutId = ((Integer)cookie.getExtra("active layoutid")).intValue();
					if(layoutId == Application.getTheLM().getActiveLayout().getId())
					{
					Cookie refreshCookie = new Cookie("EZREADER_RUN_FILTER", _layout.getEventId());
						refreshCookie.addExtra("is refresh", "true");
						Refresh(refreshCookie);
					}
				}catch(Exception e){
						e.printStackTrace();
				}
			}
		}
		else if (cookie.getMethod().equals("EZREADER_RUN_FILTER")) {
			loadData(resp);
		}
		else if (cookie.getMethod().equals("EZSERVICE_CREATE_INSTANCE")) {
			handleSave(true, resp);
		}
		else if (cookie.getMethod().equals("EZSERVICE_UPDATE_INSTANCE")) {
			handleSave(false, resp);
		}
		else if (cookie.getMethod().equals("EZSERVICE_DELETE_INSTANCE")) {
			handleDelete(resp);
		}
		else if (cookie.getMethod().equals("GET_IMAGE")) {
			loadImage(cookie.getContext1(), resp);
		}

	}

	/**
	 * Negative ids are predefined actions: -2 saves, -3 cancels, and -4 only asks for confirmation
	 * before deleting. Other ids go to the base class. A non-numeric string throws
	 * NumberFormatException.
	 */
	public void notifyAction(String cookie) {
		int actionid = Integer.parseInt(cookie);
		if(actionid < 0){
			switch(actionid){
				case -2:
					Save();
					return;
				case -3:
					Cancel();
					return;
				case -4:
					ActionConfirmationCallBack acb = new ActionConfirmationCallBack(this, -4, null, 4);
					Confirmation.show("Are you sure you want to " + ConstantString.PredefAction.STR_ACTION_DELETE + " ?", 4, acb, _devComposite);
					return;
			}
		}
			
		super.notifyAction(cookie);
	}

	/**
	 * The -4 branch here is what deletes; the string variant above only asks for confirmation.
	 */
	public void notifyAction(int actionid, Object param)
	{
		if(actionid == -4)
			Delete();
		else
			super.notifyAction(actionid, param);
	}

	/**
	 * A record that was never created has nothing to delete. The request sends the object type and
	 * instance id, and the reply comes back through Notify to handleDelete.
	 */
	public void Delete()
	{
		if (getInstanceId() < 1)
		{
			setStatus("Please create the instance before performing this action.", 3);
			return;
		}
		try
		{
			Cookie cookie = new Cookie("EZSERVICE_DELETE_INSTANCE", _layout.getEventId());
			CommMgr.execute(true, cookie, "EZSERVICE_DELETE_INSTANCE", this, new Object[] { new Integer(getObjectType()), new Integer(getInstanceId()) });
		}
		catch (Exception e)
		{
			RenvoliaException.InnerException(e);
			setStatus("Delete failed. Error - " + e.toString(), 3);
		}
	}

	protected void handleDelete(Response resp)
	{
		ErrorObject err = resp.getError();
		if (err.getErrorCode() != 0)
		{
			setStatus("Delete failed. Error - " + err.getErrorCode() + ", " + err.getErrorMsg(), 3);
			return;
		}
		// Success requires the returned object to read "1" as a string; a null or any other value
		// counts as failure.
		if (!"1".equals(String.valueOf(resp.getRetObject())))
		{
			setStatus("Delete failed.", 3);
			return;
		}
		setDirty(false);
		setStatus("Deleted successfully.", 1);
		// notify layout manager.
		_layout.Notify(Constants.PredefActionType.Delete, _layoutCell._daoLSCell.Ordinal, null, "", "", "");
	}

	/**
	 * The value of property 2300306 is always taken from the device's IMEI id, whatever the server
	 * sent.
	 */
	public void ReplaceSpecialPropValue(DAOPropertyData PropData) {
	    if(PropData.Id == 2300306) {
		    PropData.Value = Application.getTheApp().getDeviceInfo().getDeviceIMEIId();
	    }
	}
	
	/**
	 * A field counts as editable only when its flag is set and its type is none of the 11 listed
	 * types; for example, an editable type 20 field still returns false.
	 */
	public static boolean isFieldEditable(int type, boolean editable) {
		boolean result = false;
		if(editable) {
			switch(type) {
				case 8 :
				case 9 :
				case 10 :
				case 12 :
				case 18 :
				case 19 :
				case 20 :
				case 21 :
				case 22 :
				case 28 :
				case 29 :
					break;
				default:
					result = true;
				}
			}
		return result;
	}
	 
	/**
	 * String-id variant: it always runs the filter, even for an empty id. The UI is blocked unless
	 * the cookie's "is refresh" extra holds a value other than "false".
	 */
	public void Load2(Cookie cookie, String instId) {
		if (isDirty())
			setDirty(false);

			DAOFilterConditionValue cValue;
			
			// load data from this instance
			setInstanceIdIntOrString(instId);
			
			DAOFilterRunInfo runInfo = new DAOFilterRunInfo();
			runInfo.FilterId = this.getDataSourceId();
			if (this.useCtxTZ)
				runInfo.ConvertLocal = true;
			if(!useCtxFilter)
			{
				cValue = new DAOFilterConditionValue();
	
				cValue.Ordinal = 1;
				cValue.Value = instId;
			
				runInfo.ConditionValues = new Vector<DAOFilterConditionValue>();
				runInfo.ConditionValues.addElement(cValue);
			}
			
			if(cookie == null)
				cookie = new Cookie("EZREADER_RUN_FILTER", _layout.getEventId());
				
			//Block UI only if it is not a refresh
			String isrefresh = (String)cookie.getExtra("is refresh");
			boolean blockUI = false;
			
			if(isrefresh == null || (isrefresh != null && isrefresh.equals("false")))
				blockUI = true;
			
			// run filter
			try {
				CommMgr.execute(blockUI, cookie, "EZREADER_RUN_FILTER", this, new Object[] { runInfo });
			
			} catch (Exception e) {
				setStatus("Failed to load data. Error - " + e.toString(), 3);
			}
	}
	/**
	 * Returns the entries ordered by ascending value in a LinkedHashMap. Collections.sort is
	 * stable, so equal values keep the input map's iteration order; for example, {0=3, 1=1000,
	 * 2=1} yields keys 2, 0, 1.
	 */
	public static Map<Integer,Integer> sortByValue(Map<Integer,Integer> map) {
	    List list = new LinkedList(map.entrySet());
	    Collections.sort(list, new Comparator() {
				public int compare(Object o1, Object o2) {
					return ((Comparable) ((Map.Entry) (o1)).getValue())
					.compareTo(((Map.Entry) (o2)).getValue());
		}
	     });

	    Map result = new LinkedHashMap();
	    for (Iterator it = list.iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry)it.next();
			result.put(entry.getKey(), entry.getValue());
	    	}
	    return result;
	}
}
