/*
 * Builds a single-section Android form: each create method builds views, adds them to _panel and
 * records a FieldData under its property key in section 0 of _fieldData. Later getValue, setValue,
 * removeField and header calls pass section 0 to the section-indexed methods they delegate to.
 * Title image and title text controls are collected into titleImageLyt and titleLyt, so
 * createControlForTitleFields must run after them to assemble the hidden header that
 * makeTitleHeaderVisible later reveals. Composite and section headers are also added hidden and
 * shown only when given content. Dirty tracking is suppressed when init receives neverDirty.
 */
package renvolia.mobile.app.ui;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import renvolia.mobile.app.ADDConstants;
import renvolia.mobile.app.ADDUtil;
import renvolia.mobile.app.common.ADDInfo;
import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.RenvoliaException;
import renvolia.mobile.framework.StoreMgr;
import renvolia.mobile.framework.common.EnumOption;
import renvolia.mobile.framework.common.IntRange;
import renvolia.mobile.framework.composite.IDevFormView;
import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.ui.IDevContainer;

import java.util.Hashtable;
import java.util.Vector;

public class ADDForm extends ADDComposite implements IDevFormView
{
	/**
	 * Built by createCompositeHeader; setCompositeHeader dereferences it, so the header must be
	 * created first.
	 */
	LinearLayout compTitleLyt = null;
	/**
	 * Combines the title image and title column; created lazily and added to the panel hidden.
	 */
	RelativeLayout titleHeaderLyt = null;	
	/**
	 * Set only when createControlForTitleImage runs with dynamic refresh enabled.
	 */
	RelativeLayout titleImageLyt = null;	
	/**
	 * Vertical column of title labels, created on the first title added with dynamic refresh.
	 */
	LinearLayout titleLyt = null;
	/**
	 * Replaced on each createSectionHeader call; each header stays reachable through the field map
	 * under its section text.
	 */
	LinearLayout sectionHeaderLyt = null;	
	
	/**
	 * When true, the TP and TIP fields go into the horizontal _propContainer, and labels and icons
	 * of fields that are not editable-and-mandatory are not placed.
	 */
	boolean showSplProperty = false;
	/**
	 * When true, setDirty never changes the dirty flag.
	 */
	boolean neverDirty = false;
	/**
	 * Lets only the first title label receive a top margin.
	 */
	boolean firstFieldInTitleAdded = false;
	/**
	 * 20dp converted to pixels once at construction and used as both sides of square field icons.
	 */
	int fieldIconDimension = ((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(20);
	
	/**
	 * Constructor
	 * 
	 * @param parent
	 *            parent container
	 * @param style
	 *            style
	 */
	public ADDForm(final IDevContainer parent, final int style)
	{
		super(parent, style);
		// Every section-indexed call in this class passes 0, so it depends on this single element
		// existing.
		_fieldData = new Vector<>();
		_fieldData.addElement(new Hashtable<>()); // only one section added for Form
	}
		
	@Override
	public void init(boolean useGfm, int fieldAlign, boolean showSplProperty,
			boolean neverDirty) 
	{
		// showSplProperty can only become true here, so the TP/TIP branch in createControl always
		// finds _propContainer already created and in the panel.
		if(showSplProperty)
		{
			this.showSplProperty = showSplProperty;
			_propContainer = new LinearLayout(_activity);
			_propContainer.setOrientation(LinearLayout.HORIZONTAL);	
			_panel.add(_propContainer);
			
		}
		this.neverDirty = neverDirty;		
	}
	
	// Create Title Header Layout from the title image and title fields
	@Override
	public void createControlForTitleFields()
	{
		if (titleHeaderLyt == null)
		{
			titleHeaderLyt = new RelativeLayout(_activity);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			titleHeaderLyt.setLayoutParams(params);
			titleHeaderLyt.setBackgroundColor(ADDConstants.COLOR.FORM_VIEW_TITLE_BG_COLOR);
		}
		
		// Three layouts: image and title, image only, or title only; with neither, the header is
		// added empty.
		if(titleImageLyt != null && titleLyt != null)
		{
			// Left alignment and vertical centering are applied only if the image already carries
			// RelativeLayout params.
			ViewGroup.LayoutParams lpImage = titleImageLyt.getLayoutParams();
			if (lpImage instanceof RelativeLayout.LayoutParams)
			{
				((RelativeLayout.LayoutParams)lpImage).addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				((RelativeLayout.LayoutParams)lpImage).addRule(RelativeLayout.CENTER_VERTICAL);
			}
			
			titleHeaderLyt.addView(titleImageLyt);
			
			ViewGroup.LayoutParams lpTitle = titleLyt.getLayoutParams();
			// The title is placed right of the image by id, which is why
			// createControlForTitleImage assigns one; existing params are left untouched.
			if(lpTitle == null)
			{
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.RIGHT_OF, titleImageLyt.getId());
				titleLyt.setLayoutParams(params);
			}
			
			titleHeaderLyt.addView(titleLyt);
		}
		else if(titleImageLyt != null && titleLyt == null)
		{
			ViewGroup.LayoutParams lpImage = titleImageLyt.getLayoutParams();
			if (lpImage instanceof RelativeLayout.LayoutParams)
			{
				((RelativeLayout.LayoutParams)lpImage).addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				((RelativeLayout.LayoutParams)lpImage).addRule(RelativeLayout.CENTER_VERTICAL);
			}
			
			titleHeaderLyt.addView(titleImageLyt);
		}
		else if(titleImageLyt == null && titleLyt != null)
		{
			ViewGroup.LayoutParams lpTitle = titleLyt.getLayoutParams();
			if(lpTitle == null)
			{
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				// With no image, the title column is centered horizontally instead.
				params.addRule(RelativeLayout.CENTER_HORIZONTAL);
				titleLyt.setLayoutParams(params);
			}
			
			titleHeaderLyt.addView(titleLyt);
		}
		
		// Stays hidden until makeTitleHeaderVisible.
		titleHeaderLyt.setVisibility(View.GONE);
		_panel.add(titleHeaderLyt);
		
	}
	
	@Override
	public  void createControlForTitleImage(String prop, int style, int[] XY, boolean dynamicRefreshEnabled)
	{			
		View image = null;
		
		// With dynamic refresh off, no view is built, but the property is still recorded with a
		// null view.
		if(dynamicRefreshEnabled)
		{
			image = createImageControlForTitleImage(style, XY);			
			// The cast requires createImageControlForTitleImage to return a RelativeLayout.
			titleImageLyt = (RelativeLayout)image;			
			titleImageLyt.setId(ADDConstants.CustomR.id.ImageTitleHeader());
		}
			
		// Type 21 is one of the types isFieldEditable treats as non-editable.
		FieldData fieldData = new FieldData(21, null, image, null, null, false, false, false, null);				
		addField(0, prop, fieldData);		
	}
	
	// Create Title UI Control	
	@Override
	public void createControlForTitle(final String prop, boolean dynamicRefreshEnabled)
	{
		View label = null;
		
		if(dynamicRefreshEnabled)
		{
			if(titleLyt == null)
			{
				titleLyt = new LinearLayout(_activity);
				titleLyt.setOrientation(LinearLayout.VERTICAL);
				titleLyt.setBackgroundColor(ADDConstants.COLOR.FORM_VIEW_TITLE_BG_COLOR);				
			}
			
			// Keys ending in this number get a color band instead of text and, below, no bottom
			// margin.
			if(prop.endsWith(String.valueOf(2301102)))
			{
				label = createControlForColorBand();
			}
			else
			{
				label = createTextControlForTitle();
			}	
			
			ViewGroup.LayoutParams lp = label.getLayoutParams();
			if(lp instanceof LinearLayout.LayoutParams)
			{
				// Margins are 10dp left and right and 1dp top and bottom; e.g. the first text
				// label gets (10,1,10,1)dp, later ones (10,0,10,1)dp, and a color band's bottom
				// becomes 0.
				int margintop = ((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(1);
				int marginbottom = margintop;
				int marginLeft = ((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(10);
				int marginRight = marginLeft;
				
				
				if(prop.endsWith(String.valueOf(2301102))){
					marginbottom = 0;
				}
				
				// only the first field in the header gets a top margin
				if(!firstFieldInTitleAdded)
				{
					firstFieldInTitleAdded = true;
					((LinearLayout.LayoutParams)lp).setMargins(marginLeft, margintop, marginRight, marginbottom);
				}
				else
				{
					((LinearLayout.LayoutParams)lp).setMargins(marginLeft, 0, marginRight, marginbottom);
				}
				
			}	
			titleLyt.addView(label);
			
		}
		
		// Recorded even when no label was built, so values for this property still resolve through
		// the field map.
		FieldData fieldData = new FieldData(4, null, label, null, null, false, false, true,null);
		addField(0, prop, fieldData);
	}	
	
	// Create UI Control
	@Override
	public void createControl(final String prop, int style, final String label, boolean mandatory,
			boolean editable, boolean visible, int maxsize, final EnumOption[] options, 
			final IntRange intRange, int[] XY, boolean useGFM, final String fieldIcon, final String sectionUIType) 
	{
		TextView fieldLabel = null;
		ImageView fieldImage = null;
		View field = null;
		boolean canRead = false;
		LinearLayout fieldWithIcon = null;
		// Invisible fields get no views, and canRead stays false, but a FieldData is still
		// recorded below.
		if (visible) 
		{			
			field = createControlInternal(prop, style, mandatory, editable, maxsize, options, intRange, XY);
			
			// An icon takes precedence over a label, so a field gets one or the other; a single
			// space or empty string counts as absent.
			if (fieldIcon != null && !fieldIcon.equals(" ") && fieldIcon.length() > 0) {

				fieldWithIcon = new LinearLayout(_activity);
				fieldWithIcon.setOrientation(LinearLayout.HORIZONTAL);

				try {
					// If the resource lookup or drawable load fails, the error goes to
					// InnerException and fieldImage stays null, so placement below takes the
					// no-icon path for the field itself.
					Drawable drawableFieldIcon = _activity.getResources().getDrawable(ADDUtil.getResource(fieldIcon));
					fieldImage = new ImageView(_activity);
					fieldImage.setAdjustViewBounds(true);
					fieldImage.setImageDrawable(drawableFieldIcon);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(fieldIconDimension, fieldIconDimension);
					fieldImage.setLayoutParams(params);
				} catch (Exception e) {
					RenvoliaException.InnerException(e);
				}
				
			} else if(label != null && !label.equals(" ") && label.length() > 0) {
				fieldLabel = new TextView(_activity);
				fieldLabel.setTypeface(fieldLabel.getTypeface(),Typeface.BOLD);
				
				// The code casts style 16 to CheckBox and puts the label on it; the separate
				// fieldLabel is then never placed in the panel.
				if(style == 16)
				{
					((CheckBox) field).setText(label);
				}
				else
				{	
					{
						fieldLabel.setText(label + ":");
					}
				}
				_composite.getCompositeType();
			}
			
			// Read-only types force editable to false, so canRead is true only for fields that
			// remain editable.
			editable = isFieldEditable(style, editable);
			if(editable)
			{
				canRead = true;
			}
			
			// Style 16 row: the checkbox followed by a red star when mandatory.
			if(style == 16)
			{
				ViewGroup vg = new LinearLayout(_activity);
				vg.addView(field);
				if (mandatory) 
				{
					vg.addView(getMandatoryField());					
				}				
				_panel.add(vg);
			}
			else
			{	
				// For composite type 5, except style 27, a read-only hint view is inserted above
				// the field, its text taken from global config key "2155" and loaded as HTML when
				// the view is a WebView.
				if(_composite.getCompositeType() == 5 && style != 27) 
				{
					View SignInTextField = super.createReadOnlyField(prop, 31, null, options);
					LinearLayout.LayoutParams lpSignInTextField = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,  LinearLayout.LayoutParams.WRAP_CONTENT);
					((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(13);
			        String loginHint = StoreMgr.getGlobalConfig(Application.getMasterEventId()).GetValue("2155");
			        if(SignInTextField instanceof WebView)
					{					
						((WebView) SignInTextField).loadData(loginHint, "text/html", null);
					}					
					else					
					{
						((TextView)SignInTextField).setText(loginHint);
					}	
					
					SignInTextField.setLayoutParams(lpSignInTextField);
					_panel.add(SignInTextField);
					// Weight 0 keeps the field manager from taking extra space; the cast requires
					// LinearLayout params.
					LinearLayout.LayoutParams layoutparam  = (LinearLayout.LayoutParams) _panel.getFieldManager().getLayoutParams();
					layoutparam.weight = 0;
				}
								
				// Editable mandatory fields get a row of label then star; with an icon, the icon
				// and a second star go into fieldWithIcon, which is added with the field further
				// down.
				if(editable && mandatory)
					{
						ViewGroup vg = new LinearLayout(_activity);
						if(fieldImage != null)
						{
							if(fieldWithIcon != null)
							{
								fieldWithIcon.addView(fieldImage);
							}
							fieldImage.setTag("fieldicon");
						}
						else if(fieldLabel != null)
						{
							vg.addView(fieldLabel);
							fieldLabel.setTag("label");
						}								
						vg.addView(getMandatoryField());
						if(fieldWithIcon != null)
						{
							fieldWithIcon.addView(getMandatoryField());
						}						
						_panel.add(vg);
					}
					else if (!showSplProperty)
					{	
						// Other fields, when special properties are off, get the icon or label
						// with a 5px left and 5dp bottom margin; the label sits on its own line
						// above the field.
						if(fieldImage != null)
						{
							try
							{
								if(fieldImage.getLayoutParams() == null) {
									fieldImage.setLayoutParams(new LinearLayout.LayoutParams(fieldIconDimension, fieldIconDimension));
								}
								if(fieldImage.getLayoutParams() instanceof LinearLayout.LayoutParams)
									((LinearLayout.LayoutParams)fieldImage.getLayoutParams()).setMargins(5,0,0, ((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(5));
						}
						catch(Exception e)
						{
						}			
							if(fieldWithIcon != null)
							{
								fieldWithIcon.addView(fieldImage);
							}	
							fieldImage.setTag("fieldicon");
						}
						else if(fieldLabel != null)
						{
							try
							{
								if(fieldLabel.getLayoutParams() == null)
									fieldLabel.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
								if(fieldLabel.getLayoutParams() instanceof LinearLayout.LayoutParams)
									((LinearLayout.LayoutParams)fieldLabel.getLayoutParams()).setMargins(5,0,0, ((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(5));
							}
							catch(Exception e)
							{
							}			
								_panel.add(fieldLabel);
								fieldLabel.setTag("label");
				       	}
					}
					
		           // Here prop must parse as an integer. TP and TIP fields get a 13dp bottom
		           // margin and sit side by side in _propContainer; only TIP keeps a 13dp right
		           // margin.
		           if (showSplProperty && (_composite.getCDValue("TP", -1) == Integer.parseInt(prop) ||_composite.getCDValue("TIP", -1) == Integer.parseInt(prop))) 
		           {
		            		/*** Set margin ***/
						try 
						{
							if (field.getLayoutParams() == null) 
							{
								field.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,	LinearLayout.LayoutParams.WRAP_CONTENT));
							}
							int bottomMargin = ((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(13);	
							int rightMargin = bottomMargin;
							if (_composite.getCDValue("TP", -1) == Integer.parseInt(prop))
								rightMargin = 0;
	            				if(field.getLayoutParams() instanceof LinearLayout.LayoutParams){
	            					((LinearLayout.LayoutParams) field.getLayoutParams()).setMargins(0, 0, rightMargin, bottomMargin);
	            				}	
						} 
						catch (Exception e) 
						{
						}
						_propContainer.addView(field);	
		            } 	          
	                else 
	                {           
					// Fields get a 5px left and 13dp bottom margin; with an icon, these are
					// replaced by a 20px left margin only, and the field is placed right of the
					// icon inside fieldWithIcon.
					if(field != null){
		                try {
							if (field.getLayoutParams() == null) {
								field.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
							}
		                	if(field.getLayoutParams() instanceof LinearLayout.LayoutParams)
		                		((LinearLayout.LayoutParams) field.getLayoutParams()).setMargins(5, 0, 0, ((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(13));

						} catch (Exception e) {
						}          
		                if(fieldImage != null)
						{	
							ViewGroup.LayoutParams lp = field.getLayoutParams();
							if(lp instanceof LinearLayout.LayoutParams)
							{	
								LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)lp;
								params.setMargins(20,0,0,0);
							}						
							if(fieldWithIcon != null)
			                {		                	
				                fieldWithIcon.addView(field);
				                _panel.add(fieldWithIcon);
			                }
	                	}
		                else 
		                {
		                	_panel.add(field);
		                }
	                }
				}		            
			}	
		}
			// Recorded in section 0 whether or not the field is visible.
			FieldData fieldData = new FieldData(style, fieldLabel, field, fieldWithIcon, null, canRead, editable, false, sectionUIType);		
			addField(0, prop, fieldData);
	}	
	
	// Create Composite Header
	@Override
	public void createCompositeHeader()
	{
		// Padded by 10dp, with an HTML control built for key "-101".
		compTitleLyt = new LinearLayout(_activity);					
		int padding = ((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(10);
		compTitleLyt.setPadding(padding, padding, padding, padding);
		View compTitleTxtVw = createHTMLControl("-101", 31);		
		compTitleTxtVw.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));		
		compTitleLyt.addView(compTitleTxtVw);		
		compTitleLyt.setGravity(Gravity.LEFT);
		compTitleLyt.setBackgroundColor(Color.rgb(215, 195, 132));
		// The listener makes the header clickable, with no action attached.
		compTitleLyt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				
			}
		});
		_panel.add(compTitleLyt);
		// Hidden until setCompositeHeader receives non-empty text; the FieldData is stored under
		// "-100".
		compTitleLyt.setVisibility(View.GONE);
		FieldData fieldData = new FieldData(31, null, compTitleTxtVw, null, null, true, false, false, null);
		addField(0, "-100", fieldData);
	}
	
	// Set Composite Header
	@Override
	public void setCompositeHeader(String data) 
	{
		// The value is stored even when empty; visibility is only ever switched on, never back
		// off.
		setValue(0, "-100", data);
		if(data != null && !data.equals("")){
			compTitleLyt.setVisibility(View.VISIBLE);
		}
	}
	
	// Create Section Header Control
	@Override
	public void createSectionHeader(final String sec)
	{		
		sectionHeaderLyt = new LinearLayout(_activity);
		int height = ((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(20);
		int margin = ((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(6);
		// Blank or "#" sections get zero height and margin but are still added, so the key exists.
		if (sec == ""  || sec.length() == 0 || sec.equals("#"))
		{
			height = 0;
			margin = 0;
		}
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
		lp.bottomMargin = margin;
		sectionHeaderLyt.setLayoutParams(lp);
		sectionHeaderLyt.setBackgroundColor(ADDConstants.COLOR.FORM_VIEW_SECTION_HEADER_BG_COLOR);							
		// Text appears only when the section does not start with "#"; e.g. "#abc" yields a 20dp
		// colored bar with no text.
		if(sec != null && sec != "" && sec.length() > 0 && !sec.startsWith("#"))
		{
			TextView sectionText = new TextView(_activity);							
			sectionText.setTextSize(15.0f);
			sectionText.setText(sec);
			sectionText.setTextColor(Color.WHITE);
			int typeFaceStyle = Typeface.NORMAL;			
		 	typeFaceStyle |= Typeface.BOLD;
			if (typeFaceStyle > 0) 
			{
				sectionText.setTypeface(sectionText.getTypeface(), typeFaceStyle);			
			}		
			sectionText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			sectionText.setPadding(7, 0, 0, 0);				
			sectionHeaderLyt.addView(sectionText);								
		}
		_panel.add(sectionHeaderLyt);
		// Hidden here; setSectionHeader hands section 0 to showSectionHeader.
		sectionHeaderLyt.setVisibility(View.GONE);
		FieldData fieldData = new FieldData(0, null, sectionHeaderLyt, null, null, false, false, false, null);		
		addField(0, sec, fieldData);		
	}	
	@Override
	public void setSectionHeader(final String sec, String value, String icon)
	{
		showSectionHeader(0, sec, value, icon);
	}	
	
	// Set Ui Style For First Field
	@Override
	public void setFirstFieldStyle(String prop)
	{
		// prop must already be registered by a create method, since a missing key yields null and
		// fieldData.field is dereferenced.
		Hashtable fields = (Hashtable)_fieldData.elementAt(0);
		FieldData fieldData = (FieldData)fields.get(prop);
    	if(fieldData.field instanceof TextView)
    	{
    		TextView field = (TextView)fieldData.field; 	    		
    		field.setTypeface(field.getTypeface(),Typeface.BOLD);
    		field.setTextSize(17.0f); 
    	}
	}
	/**
	 * A new star is built on each call because a view can have only one parent; the icon path
	 * calls this twice.
	 */
	private View getMandatoryField()
	{		
		TextView mandatoryIndicator = new TextView(_activity);
		mandatoryIndicator.setText("*");
		mandatoryIndicator.setGravity(Gravity.LEFT);
		mandatoryIndicator.setTextColor(Color.RED);
		return mandatoryIndicator;
	}	
	
	@Override
	public String getValue(String prop)
	{
		return getValue(0, prop);
	}	
	
	/**
	 * Does nothing for a form.
	 */
	@Override
	public void resetValue(final String prop)
	{
	}	
	
	@Override
	public void setValue(String prop, String data)
	{
		setValue(0, prop, data);
	}
	
	
	@Override
	public void setTrackColor(DAOInstanceData data, int propId) 
	{
		setTrackColor(data, String.valueOf(propId));
	}
		
	@Override
	public void setValue(String prop, byte[] bytecodes)
	{
		setValue(0, prop, bytecodes);
	}	
	
	
	@Override
	public void setValue(String prop, byte[] bytecodes, int[] XY, boolean dynamicRefreshEnabled)
	{
		setValue(0, prop, bytecodes, XY, dynamicRefreshEnabled);
	}	
	
	/**
	 * No action on show.
	 */
	@Override
	public void show()
	{
	}
	
	/**
	 * Errors are not displayed by this form.
	 */
	@Override
	public void showError(String prop, String errMsg)
	{
	}
	
	@Override
	public boolean isDirty()
	{
	  return dirty;
	}
	
	@Override
	public void setDirty(boolean dirtyFlag)
	{
	  // With neverDirty, the flag keeps its current value and isDirty keeps reporting it.
	  if(neverDirty == false)
	  {
		  dirty = dirtyFlag;
	  }
	}

	@Override
	public boolean validateFields()
	{
		// Validation always succeeds for this form.
		return true;
	}	
	
	// Read-only field types are never editable
	private static boolean isFieldEditable(int type, boolean editable)
	{
		boolean result = false;		
		if (editable)
		{
			// Only these types are forced read-only; any other type keeps the requested
			// editability.
			switch(type)
			{
			case 8: 
			case 9: 
			case 12: 
			case 18:
			case 19:
			case 20:  
			case 21:				
			case 22: 				
			case 28:
			case 29:
				result = false;
				break;
			default:
				result = true;
				break;
			}
		}		
		return  result; 
	}
	
	@Override
	public boolean removeField(final String fldUId, String fieldIcon)
	{
		boolean removed = false;
		// Returns false when no view is found for the field in section 0.
		View view = FieldToRemove(0, fldUId, fieldIcon);
		if(view != null)
		{			
			_panel.remove(view);
			removed = true;									
		}
		return removed;
	}
	
	/**
	 * Overload fixed to section 0.
	 */
	protected View FieldToRemove(final String fldUId, String fieldIcon)
	{		
		return FieldToRemove(0, fldUId, fieldIcon);
	}

	@Override
	public void makeTitleHeaderVisible()
	{
		// Only switches GONE to VISIBLE; does nothing if the header was never created.
		if(titleHeaderLyt != null && titleHeaderLyt.getVisibility() == View.GONE)
		{
			titleHeaderLyt.setVisibility(View.VISIBLE);
		}		
	}	
	
	@Override
	public void addActionPanel() 
	{
		// Attaches the action panel to this form's own panel.
		addActionPanel(_panel);
	}
}
