/*
 * Base for Android composites that build a panel of fields from numeric property types, read and
 * write their values, and add the action buttons, date header, filter popup and map options around
 * them. The constructor creates _panel, and setComposite must follow, since nearly every method
 * reads _composite; a subclass must also fill _fieldData with one Hashtable per row, mapping
 * property ids to FieldData, before addField, setValue or getValue are used. createControlInternal
 * picks an editable or read-only view per type, and setValue and getValue route through
 * setValueToControl and getValueFromControl, which pair each type with the view class built for
 * it. The shared listeners set the dirty flag on edits, and Render finally hands the panel to the
 * container.
 */
package renvolia.mobile.app.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import renvolia.mobile.app.ADDApp;
import renvolia.mobile.app.ADDConstants;
import renvolia.mobile.app.ADDScreenActivity;
import renvolia.mobile.app.ADDUtil;
import renvolia.mobile.app.common.ADDInfo;
import renvolia.mobile.app.ui.component.FilterConditionListAdapter;
import renvolia.mobile.framework.ActionItem;
import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.RenvoliaException;
import renvolia.mobile.framework.ConstantString;
import renvolia.mobile.framework.Constants;
import renvolia.mobile.framework.Cookie;
import renvolia.mobile.framework.DocumentManager;
import renvolia.mobile.framework.ErrorObject;
import renvolia.mobile.framework.ExecutionContext;
import renvolia.mobile.framework.IDevUtil;
import renvolia.mobile.framework.INotify;
import renvolia.mobile.framework.ImageMgr;
import renvolia.mobile.framework.Response;
import renvolia.mobile.framework.StoreMgr;
import renvolia.mobile.framework.Trace;
import renvolia.mobile.framework.Utilities;
import renvolia.mobile.framework.common.EnumOption;
import renvolia.mobile.framework.common.FilterCondition;
import renvolia.mobile.framework.common.IntRange;
import renvolia.mobile.framework.composite.IDevComposite;
import renvolia.mobile.framework.serialization.DAOADTGroup;
import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.DAOPropertyData;
import renvolia.mobile.framework.ui.Composite;
import renvolia.mobile.framework.ui.FilterConditionListDelegate;
import renvolia.mobile.framework.ui.IDevContainer;
import renvolia.mobile.framework.ui.Layout;
import renvolia.mobile.framework.ui.LayoutCell;
import renvolia.mobile.framework.ui.Menu;
import renvolia.mobile.framework.ui.TableView;

import com.google.ase.widget.NumberPicker;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implements FilterConditionListDelegate so the filter list adapter built in createList can report
 * picks back through filterConditionListSelectedConditionValues; the two abstract members at the
 * end are left to each subclass.
 */
public abstract class ADDComposite implements IDevComposite, FilterConditionListDelegate{

	/**
	 * Container passed to the constructor; removeFocusFromLayoutHeader reaches the main panel
	 * through it.
	 */
	protected IDevContainer _container;
	/**
	 * Panel holding this composite's views; built by createPanel and put on screen by Render.
	 */
	protected ADDPanel _panel;
	protected LinearLayout _propContainer;
	/**
	 * Bottom action panel, null until createActionPanel runs; removeAction checks for that, while
	 * hideAction, unHideActions and addActionBottom need it to exist.
	 */
	ADDPanel _actionPanel;
	Composite _composite;
	/**
	 * One Hashtable per row, each mapping a property id to its FieldData; the row argument of
	 * getValue and setValue is an index into this vector.
	 */
	Vector _fieldData;
	/**
	 * One click handler shared by every bottom button and top action view; it closes the quick
	 * action window and forwards the view id.
	 */
	ButtonClickHandler _bch = new ButtonClickHandler();
	/**
	 * Shared text watcher that marks the composite dirty; any EditText given it, as by
	 * createNumericControl and createTextControl, reports every text change, including ones made
	 * by setText.
	 */
	TxtChngedHandler txtChngLstnr = new TxtChngedHandler();
	/**
	 * Shared spinner listener; it reads each spinner's DataTag to tell programmatic selections
	 * from user picks.
	 */
	ddlSelectionListener ddlSlctnListnr = new ddlSelectionListener();
	checkboxSelectListener chkboxSlectlstnr = new checkboxSelectListener();
	/**
	 * Top actions kept as data; nothing is drawn until redrawActions turns them into rows of icon
	 * views.
	 */
	List<ActionItem> actionsAtTop = new ArrayList<ActionItem>();
	/**
	 * Closed, when set, before a click is handled and before the top actions are redrawn.
	 */
	QuickAction _quickActionWindow = null; 
	/**
	 * Text of the header bar: a fixed caption or the current date label, and null in the
	 * scroll-view header mode; SetScrollHdrText and the previous/next handlers write to it.
	 */
	TextView _scrollHeaderText = null; 
	/**
	 * Filter popup as last shown; filterConditionListSelectedConditionValues closes it and sets it
	 * back to null.
	 */
	PopupWindow _filterPopupWindow = null;
	/**
	 * Color for the title color band, -1 while unset; setTrackColor sets it.
	 */
	int _trackColor = -1;
	/**
	 * Horizontal date scroller, created by AddHorScrollViews and needed by
	 * reDrawHorizontalScrollHeader and MoveViewToCenter.
	 */
	CustomHorizontalScrollView hsView = null;
	/**
	 * Width of one date label in the scroller, half the shorter screen side; the scroll-stop snap
	 * divides by it.
	 */
	int displayWidth = 0;
	/**
	 * Header RelativeLayout; AddHorScrollViews reuses it when already set and matches its id to
	 * avoid adding it twice.
	 */
	RelativeLayout rlvp = null;
	/**
	 * Composite type from the constructor; 18 selects the ads panel in createPanel and Render, and
	 * UseScrollView tests it.
	 */
	int _type;
	Activity _activity;

	protected boolean dirty; // true if a value was modified, else false


	/**
	 * The container must be an ADDContainer, as the activity is taken from its screen before the
	 * panel is built. _composite stays null here, so setComposite must be called before any method
	 * that reads it.
	 */
	public ADDComposite(IDevContainer container, int type) {
		_container = container;
		_type = type;
		_activity = ((ADDContainer) container).screen.getScreenActivity();
		createPanel(container, type);
		dirty = false;
	}

	/**
	 * Returns a drawable for an image URL, taking it from the local cache when present and
	 * otherwise asking the event's store to save it there first. The cache name is the URL with
	 * "/" and ":" both turned into "_", prefixed by the path for others; for example "a/b:c.png"
	 * becomes that prefix plus "a_b_c.png". The saved path is recorded in the app's image path map
	 * under the original URL, which myWebViewClient.onLoadResource reads back. Returns null when
	 * neither the cache nor the download yields a readable file.
	 */
	public Drawable getDrawable(String source)
	{
		String localPath = source;
		localPath = Utilities.replace(localPath, "/", "_");
		try{
			String imagePathForOthers = "";
			{
				// If this lookup throws, the assignment below is skipped too, so the name keeps
				// its colons and gets no prefix.
				imagePathForOthers = ADDConstants.Path.getPathForOthers(null);
			}
			localPath = imagePathForOthers + Utilities.replace(localPath, ":", "_");
		}
		catch(RenvoliaException bException)
		{
			RenvoliaException.InnerException(bException);
		}

		Drawable d = getDrawableFromLocalPath(localPath);
		// A miss, or a file that cannot be decoded, triggers one download attempt, after which the
		// same path is read again; _composite must be set to supply the event id.
		if(d == null) {
			String url = source;
			int eventId = _composite.GetLayout().getEventId();
			String path=StoreMgr.getDevStore(eventId).storeImage(url, localPath);
			ADDApp.getTheApp().getImagePath().put(source, path);
			d = getDrawableFromLocalPath(localPath);
		}
		if(d != null) {
			// Html image spans draw the drawable within its bounds, so the bounds are set to the
			// image's natural size.
			d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		}

		return d;
	}

	 /**
	  * Reads a drawable from an absolute file path; a missing file gives null, and an IOException
	  * goes to the exception helper and also gives null.
	  */
	 Drawable getDrawableFromLocalPath(String source) {
		Drawable d = null;
		try {
			File file = new File(source);
			if (!file.exists()) {
				d = null;
			} else {
				FileInputStream is = new FileInputStream(file);
				d = Drawable.createFromStream(is, "src");
				if (is != null) {
					is.close();
				}
			}
		} catch (IOException e) {
			RenvoliaException.InnerException(e);
		}

		return d;

	}

	/**
	 * Image getter for Html.fromHtml in setValueToControl's rich-text branch. It flattens the
	 * source as getDrawable does but adds no path prefix, and reads through openFileInput, so this
	 * cache lives among the activity's private files rather than under the path for others.
	 */
	Html.ImageGetter imageGetter = new Html.ImageGetter() {

		@Override
		public Drawable getDrawable(String source) {
			String localPath = source;
			localPath = Utilities.replace(localPath, "/", "_");
			localPath = Utilities.replace(localPath, ":", "_");

			Drawable d = getDrawableFromLocalPath(localPath);
			if(d == null)
			{
				//Try and download the image
				String url = source;
				StoreMgr.getDevStore(_composite.GetLayout().getEventId()).storeImage(url, localPath);
				d = getDrawableFromLocalPath(localPath);
			}
			if(d != null)
			{
				d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			}

			return d;

		};


		// A missing file throws FileNotFoundException, an IOException, so the catch turns it into
		// null and the caller then tries a download.
		Drawable getDrawableFromLocalPath(String source)
		{
			Drawable d = null;
			try {
				FileInputStream is = _activity.openFileInput(source);
				d = Drawable.createFromStream(is, "src");
				if(is != null)
				{
					is.close();
				}

			} catch (IOException e) {
			}

			return d;

		}

	};





	/**
	 * Opens the URL and returns its content as a stream; the cast needs getContent to give an
	 * InputStream, and the caller owns the stream and must close it.
	 */
	public InputStream imageFetch(String source) throws MalformedURLException, IOException
	{
		URL url = new URL(source);
		Object o = url.getContent();
		InputStream content = (InputStream)o;
		return content;
	}







	// the type of the field shown by the view, 0 when it shows none
	int getFieldType(View field)
	{
		// Scans every row's fields by identity, so the cost grows with the number of fields; the
		// first FieldData whose view is this exact object wins.
		for(int i = 0; i < _fieldData.size(); i++)
			for(Object o : ((Hashtable)_fieldData.elementAt(i)).values())
				if(((FieldData)o).field == field)
					return ((FieldData)o).type;
		return 0;
	}

	// a date-and-time field keeps the date picked before and takes this time; false for any other field
	boolean setTimeOfDateTime(Button timeBtn, int hourOfDay, int minute)
	{
		// Only a button registered as a date-and-time property is changed; date-only and time-only
		// buttons return false and are left to the caller.
		if(getFieldType(timeBtn) != Constants.PropertyType.PT_DATETIME)
			return false;
		// The tag holds epoch milliseconds as text, read here in GMT. For example a tag at
		// 09:30:15 GMT with 14 and 45 becomes 14:45:00 GMT on the same GMT day, milliseconds left
		// as they were.
		Calendar cal = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
		cal.setTimeInMillis(Long.parseLong((String) timeBtn.getTag()));
		cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
		cal.set(Calendar.MINUTE, minute);
		cal.set(Calendar.SECOND, 0);
		// Type 7 formats the new instant as date and time for the button text while the raw
		// milliseconds go into the tag; the empty PropId and false title flag matter only for
		// LinearLayout fields.
		setValueToControl(7, timeBtn, Long.toString(cal.getTime().getTime()), "", false);
		return true;
	}

	/**
	 * Opens the 12-hour or 24-hour time picker according to the system TIME_12_24 setting; a
	 * stored value other than 12 or 24 opens no picker.
	 */
	void initTimeWidgetData(Activity context, Button TimeBtn,   ADDComposite addcomposite1)
	{
		int time_format = 0;
		try {
			time_format = Settings.System.getInt(context.getContentResolver(), Settings.System.TIME_12_24);

			if(time_format == 12){
				// code for 12 hrs format set the clock type to 12 h
				new TimeWidgetData12Hrs(context,TimeBtn,addcomposite1);

			}else if(time_format == 24){
				// code for 24 hrs format set the clock type to 24 h
				new TimeWidgetData24Hrs(context,TimeBtn,addcomposite1);	
			}

		} catch (Settings.SettingNotFoundException e) {
			// With no stored setting, 12 is written into system settings and the 12-hour picker
			// opens; time_format stays 0, which is what the trace logs.
			e.printStackTrace();
			// code set to 12 hrs format for 12 hrs clock widget 
			Settings.System.putInt(context.getContentResolver(), Settings.System.TIME_12_24, 12);
			new TimeWidgetData12Hrs(context,TimeBtn,addcomposite1);
		}

		Trace.WriteInfo("TimeWidgetData", "Time format: " + time_format);
	}
	public static void PrepareDialog(int id,Dialog dialog)
	{

	}




	/**
	 * Forwards to the composite's getCDValue with def as the fallback argument.
	 */
	public boolean getCDBoolValue(String compData,boolean def)
	{
		return _composite.getCDValue(compData, def);
	}

	public void addHeader(String data, String img)
	{
		_composite.getCDValue("ShowHeader", true);
	}

	/**
	 * Adds a text view showing link as HTML; LinkMovementMethod makes the anchors inside it
	 * respond to taps.
	 */
	public void addLink(String link)
	{
		TextView linkField = new TextView(_activity);
		linkField.setText(Html.fromHtml(link));
		linkField.setMovementMethod(LinkMovementMethod.getInstance());
		_panel.add(linkField);
	}


	/**
	 * Adds a fixed amount for each layout cell whose composite has type 9 and another for each
	 * menu cell with menu style 1; other cells add nothing. With one type-9 cell and one style-1
	 * menu the result is 44 + 50 = 94.
	 */
	int getMenuSearchOffset()
	{
		Layout lyt = _composite.GetLayout();
		Vector v = lyt.getLayoutCells();

		int offset = 0;
		for(int i=0;i<v.size(); i++)
		{
			LayoutCell lc = (LayoutCell)v.elementAt(i);
			Composite comp = lc.getComposite();
			if(comp.getCompositeType() == 9)
			{
				offset += 44;
			}
			else if(comp.getCompositeType() == 4)
			{
				Menu menu = (Menu)comp;
				if(menu.getMenuStyle() == 1)
				{
					offset += 50;
				}
			}
		}

		return offset;
	}


	/**
	 * Resizes the frame around this panel's root to the composite's share of screen height: the
	 * height string is a fraction of the display height less the pixels for 112 dp. A 1280 px
	 * display at 2 px per dp leaves 1056, and "0.5" gives 528 px. Unlike Render, any non-null
	 * string is parsed here, so "1" applies the full 1056. The root's parent is the ScrollView
	 * Render wraps it in, which extends FrameLayout as the cast needs.
	 */
	public void ReDrawComposites()
	{
		ADDContainer container = (ADDContainer)_composite.get_container();

		String compHtStr = _composite.getDAOADTComposite().Composite.Height;
		float compHt = 0;
		if(compHtStr != null)
		{
			compHt = new Float(compHtStr);
		}

		if(compHt != 0 && UseScrollView(_type))
		{
			Display display = _activity.getWindowManager().getDefaultDisplay();
			int ht = display.getHeight() - ((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(112);

			ht = (int)(ht * compHt);
			FrameLayout l = (FrameLayout) _panel.getRootFieldManager().getParent();
			l.getLayoutParams().height = ht;
		}

	}
	
	/**
	 * Returns {width, height} in pixels of the app activity's default display. From API 13
	 * Display.getSize is used, falling back to the older getters if that method is missing; below
	 * 13 the display metrics supply the values.
	 */
	@TargetApi(13)
	public int[] getDeviceDimensions() {
		DisplayMetrics metrics = new DisplayMetrics();
		ADDApp.getTheApp().getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

		int screenHeight = 0, screenWidth = 0;

		if (Build.VERSION.SDK_INT >= 13) {
			Display display = null;
			Point size = new Point() ;
			try {
				display = ADDApp.getTheApp().getActivity().getWindowManager().getDefaultDisplay();
				display.getSize(size);
				screenWidth  = size.x;
				screenHeight = size.y;
			} catch (java.lang.NoSuchMethodError ignore) { // Older device
				screenHeight = ADDApp.getTheApp().getActivity().getWindowManager().getDefaultDisplay().getHeight();
				screenWidth = ADDApp.getTheApp().getActivity().getWindowManager().getDefaultDisplay().getWidth();
			}
		} else {
			screenHeight = metrics.heightPixels;
			screenWidth = metrics.widthPixels;
		}
		int[] dimensions = {screenWidth, screenHeight};
		return dimensions;
	}

	/**
	 * Re-fits the date scroller after the screen size changes, only in the scroll-view header
	 * mode, finding AddHorScrollViews' views by id in rlvp. Each label is half the shorter side
	 * and both end spacers split the rest of the width, so scrolling to index × label width
	 * centers that label. A 720 × 1280 portrait screen gives label 360, spacers (720 − 360) / 2 =
	 * 180, and selected index 3 scrolls to 1080.
	 */
	public void reDrawHorizontalScrollHeader() {

		boolean showScrollheader=_composite.getCDValue("ShowHeaderScrolled", false);
		boolean useScrollViewForHeader = _composite.getCDValue("UseScrollViewHeader",true);;
		// The scroll-view header is used only when UseScrollViewHeader (default true) and
		// ShowHeaderScrolled (default false) are both true.
		if(useScrollViewForHeader) {
			if (showScrollheader)
				useScrollViewForHeader = true;
			else
				useScrollViewForHeader = false;
		}
		if(useScrollViewForHeader){

			LinearLayout scrollLayout = (LinearLayout) rlvp.findViewById(ADDConstants.CustomR.id.ScrollViewHeader.hsView()).findViewById(ADDConstants.CustomR.id.ScrollViewHeader.scrollLayout());

			TextView textView1 = (TextView) scrollLayout.findViewById(ADDConstants.CustomR.id.ScrollViewHeader.hsvStartOffset());
			TextView textView2 = (TextView) scrollLayout.findViewById(ADDConstants.CustomR.id.ScrollViewHeader.hsvEndOffset());

			int[] dimensions = getDeviceDimensions();
			int screenWidth = dimensions[0], screenHeight = dimensions[1];

			int textViewWidth;
			if (screenWidth > screenHeight) {
				textViewWidth = screenHeight * 1 / 2;
			} else {
				textViewWidth = screenWidth * 1 / 2;
			}

			int offSet = (screenWidth - textViewWidth) / 2;

			textView1.setWidth(offSet);
			textView2.setWidth(offSet);
			textView1.invalidate();
			textView2.invalidate(); 
			hsView.invalidate();

			int selectedIndex = ((TableView) _composite).getSelectedDateIndex();
			int offSet1 = selectedIndex * textViewWidth;
			final int  offSetX=offSet1;
			// Delayed by one second, so the scroll runs after the invalidated views' next layout
			// with the new spacer widths.
			hsView.postDelayed(new Runnable() {
				@Override
				public void run() {

					hsView.scrollTo(offSetX, 0);
				}
			}, 1000);

		}


	}

	/**
	 * Builds the header above the list in one of two forms. In scroll-view mode it is a
	 * RelativeLayout holding a horizontal scroller of date labels, a center bar under the middle
	 * label, and optional filter and floor-plan icons; otherwise it is a single bar with optional
	 * previous/next arrows, a caption and the same icons. The composite must be a TableView, which
	 * supplies the dates, selected index and icon flags. Clicks go to ViewClickHandler, and the
	 * scroller is finally centered on the selected date.
	 */
	public void  AddHorScrollViews() {

		LayoutParams rparams;
		Drawable drawableFilter;
		Drawable drawableMap;

		boolean showFP=((TableView) _composite).showFloorPlan();
		boolean showConditions=((TableView) _composite).showConditions();
		boolean showScrollheader=_composite.getCDValue("ShowHeaderScrolled", false);
		boolean useScrollViewForHeader = _composite.getCDValue("UseScrollViewHeader",true);
		int minWidthOfFilterImage=0, minWidthOfFPImage=0,minHeightOfFilterImage =0,selectedIndex=-1 ;
		ImageView ivFilter = null,ivFloorPlan = null,ivPrev = null,ivNext = null;
		LinearLayout.LayoutParams  headerTextParams = null;
		LinearLayout llvp=new LinearLayout(_activity);
		llvp.setOrientation(LinearLayout.HORIZONTAL);

		if(useScrollViewForHeader) {
			if (showScrollheader)
				useScrollViewForHeader = true;
			else
				useScrollViewForHeader = false;
		}

		// The scroll-view header uses a different filter image; its minimum height also sets the
		// scroller's row height below.
		if(useScrollViewForHeader)
			drawableFilter  = _activity.getResources().getDrawable(ADDUtil.getResource("filter2"));
		else
			drawableFilter  = _activity.getResources().getDrawable(ADDUtil.getResource("filter"));

		minHeightOfFilterImage=drawableFilter.getMinimumHeight();

		if(showFP) {
			drawableMap   = _activity.getResources().getDrawable(ADDUtil.getResource("ic_map"));
			minWidthOfFPImage=drawableMap.getMinimumWidth();
			LinearLayout.LayoutParams ivFloorPlanParams=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			ivFloorPlanParams.weight = 0.0f;
			ivFloorPlanParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
			ivFloorPlanParams.rightMargin=5;

			ivFloorPlan = new ImageView(_activity);
			ivFloorPlan.setAdjustViewBounds(true);
			ivFloorPlan.setImageDrawable(drawableMap);

			// Without the scrolled header the bar shows a caption; with both icons present it is
			// the floor-plan caption, since the filter branch below makes its own only when showFP
			// is false.
			if(!showScrollheader ) {
				_scrollHeaderText=new TextView(_activity);
				_scrollHeaderText.setTextColor(Color.WHITE);
				_scrollHeaderText.setText("View Floor Plan");
				_scrollHeaderText.setTypeface(_scrollHeaderText.getTypeface(), Typeface.NORMAL);

				headerTextParams=new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
				headerTextParams.weight = 3.0f;
				ivFloorPlanParams.weight = 0.5f;
				ivFloorPlanParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;

				headerTextParams.setMargins(5, 0, 5, 0);
				int ht = ((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(35);
				LinearLayout.LayoutParams llvpParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,ht);
				llvp.setLayoutParams(llvpParams);
				headerTextParams.gravity=Gravity.RIGHT | Gravity.CENTER_VERTICAL;

				_scrollHeaderText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			}
			// In scroll-view mode these linear params are skipped, as RelativeLayout params are
			// set on the icon further down.
			if(!useScrollViewForHeader)
				ivFloorPlan.setLayoutParams(ivFloorPlanParams);
			ivFloorPlan.setId(ADDConstants.CustomR.id.ScrollViewHeader.imgFloorPlan());
			ivFloorPlan.setTag("VPFloorPlan");
		}
		if(showConditions) {
			minWidthOfFilterImage=drawableFilter.getMinimumWidth();

			LinearLayout.LayoutParams ivFilterParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

			ivFilterParams.weight = 0.0f;
			ivFilterParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
			ivFilterParams.rightMargin=5;

			ivFilter = new ImageView(_activity);
			ivFilter.setAdjustViewBounds(true);
			ivFilter.setImageDrawable(drawableFilter);

			// The filter icon's final params depend on the mode: linear params here for the bar,
			// replaced by RelativeLayout params in the scroll-view branch.
			if( !showScrollheader ) {

				if (!showFP) {
					_scrollHeaderText=new TextView(_activity);
					_scrollHeaderText.setTextColor(Color.WHITE);
					_scrollHeaderText.setText("View/filter");
					_scrollHeaderText.setTypeface(_scrollHeaderText.getTypeface(), Typeface.NORMAL);

					headerTextParams=new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);

					headerTextParams.setMargins(5, 0, 5, 0);
					int ht = ((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(35);
					LinearLayout.LayoutParams llvpParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,ht);
					llvp.setLayoutParams(llvpParams);
					headerTextParams.gravity=Gravity.RIGHT | Gravity.CENTER_VERTICAL;

					_scrollHeaderText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
					headerTextParams.weight = 3.0f;

				}

				ivFilterParams.weight = 0.5f;
				ivFilterParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;

				ivFilter.setLayoutParams(ivFilterParams);

			}

			if(!useScrollViewForHeader)
				ivFilter.setLayoutParams(ivFilterParams);
			ivFilter.setId(ADDConstants.CustomR.id.ScrollViewHeader.vpFilter());
			ivFilter.setTag("VPfilter");

		}

		if(useScrollViewForHeader) {

			// Created once and reused on later calls, keeping the id the duplicate check at the
			// end compares.
			if( rlvp == null) {
				rlvp=new RelativeLayout(_activity);
				rlvp.setId(ADDConstants.CustomR.id.ScrollViewHeader.scrollHeader());
			}
			rparams=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			rlvp.setLayoutParams(rparams);
			hsView = new CustomHorizontalScrollView(_activity);
			hsView.setId(ADDConstants.CustomR.id.ScrollViewHeader.hsView());
			hsView.setHorizontalScrollBarEnabled(false);

			Vector scrollViewDates = new Vector();
			LinearLayout scrollLayout = new LinearLayout(_activity);
			LayoutParams scrllLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			scrollLayout.setId(ADDConstants.CustomR.id.ScrollViewHeader.scrollLayout());
			scrollLayout.setOrientation(LinearLayout.HORIZONTAL);
			scrollLayout.setLayoutParams(scrllLP);
			scrollLayout.setGravity(Gravity.CENTER_VERTICAL);


			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.CENTER_VERTICAL);

			hsView.setLayoutParams(lp);

			hsView.setFillViewport(true);
			int[] dimensions = getDeviceDimensions();
			int screenWidth = dimensions[0], screenHeight = dimensions[1];

			// A label is half the shorter screen side, so labels keep one width whichever way the
			// device is held, and offSet centers a label on screen. For 1280 × 720 landscape:
			// label 360, spacer (1280 − 360) / 2 = 460.
			if (screenWidth > screenHeight) {
				displayWidth = screenHeight * 1 / 2;
			} else {
				displayWidth = screenWidth * 1 / 2;
			}

			int offSet = (screenWidth - displayWidth) / 2;


			int filterImageWidth = 0, floorPlanImageWidth = 0;

			LinearLayout centerBar = new LinearLayout(_activity);
			centerBar.setId(ADDConstants.CustomR.id.ScrollViewHeader.centerBar());

			scrollViewDates = ((TableView)_composite).getscrollHeaderVector();
			selectedIndex = ((TableView)_composite).getSelectedDateIndex();
			String displayDate;


			// The filter icon aligns to the right edge of the center bar and the floor-plan icon
			// to its left edge, placing both over the ends of the middle label.
			if(showConditions) {
				RelativeLayout.LayoutParams ivRLParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				ivRLParams.addRule(RelativeLayout.ALIGN_RIGHT, centerBar.getId());
				ivFilter.setLayoutParams(ivRLParams);
				ivFilter.bringToFront();
			}


			if(showFP) {
				RelativeLayout.LayoutParams ivFPRLParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				ivFPRLParams.addRule(RelativeLayout.ALIGN_LEFT, centerBar.getId());
				ivFloorPlan.setLayoutParams(ivFPRLParams);
				ivFloorPlan.bringToFront();
			}

			if(showConditions)
				filterImageWidth = minWidthOfFilterImage;
			if(showFP)
				floorPlanImageWidth = minWidthOfFPImage;

			// The same params object is already set on scrollLayout, so this height takes effect
			// at the next layout.
			scrllLP.height=minHeightOfFilterImage;
			// Children of scrollLayout are the start spacer, one container per date, then the end
			// spacer; date i is therefore child i + 1, which MoveViewToCenter relies on.
			for(int i = 0; i< scrollViewDates.size(); i++){
				if(i==0) {
					TextView tv = new TextView(_activity);
					tv.setId(ADDConstants.CustomR.id.ScrollViewHeader.hsvStartOffset());
					tv.setWidth(offSet);
					scrollLayout.addView(tv);
				}

				LinearLayout dateLyt = new LinearLayout(_activity);

				dateLyt.setTag(i);

				// A tap that ends on a label centers that date with a smooth scroll; returning
				// true consumes every touch on the label.
				dateLyt.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {

						if(event.getAction()==MotionEvent.ACTION_UP){
							int index = (Integer)v.getTag();
							MoveViewToCenter(index,1);
						}
						else if(event.getAction()==MotionEvent.ACTION_MOVE){

						}
						return true;
					}

				});
				LayoutParams dateLP = new LinearLayout.LayoutParams(displayWidth, LayoutParams.WRAP_CONTENT);


				dateLyt.setOrientation(LinearLayout.HORIZONTAL);
				dateLyt.setLayoutParams(dateLP);
				displayDate = ((TableView.ScrollHeader)scrollViewDates.elementAt(i)).displayDate;
				TextView displayName = new TextView(_activity);

				displayName.setText(displayDate);
				if(selectedIndex == i){
					displayName.setTextColor(Color.BLACK);
					displayName.setTypeface(null, Typeface.BOLD);
				}
				else{
					displayName.setTextColor(Color.GRAY);
				}
				displayName.setLines(1);
				displayName.setMaxLines(1);
				displayName.setSingleLine(true);
				displayName.setEllipsize(TextUtils.TruncateAt.MIDDLE);
				displayName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
				// The text width leaves room for both icons, and left padding equal to the
				// floor-plan icon keeps the text off the icon aligned to the bar's left edge. A
				// 360 px label with two 48 px icons leaves 264 px of text.
				displayName.setWidth(displayWidth - (floorPlanImageWidth + filterImageWidth ));

				dateLyt.setPadding(floorPlanImageWidth, 0, 0, 0); 
				dateLyt.addView(displayName);
				scrollLayout.addView(dateLyt);

			}
			TextView tv = new TextView(_activity);
			tv.setId(ADDConstants.CustomR.id.ScrollViewHeader.hsvEndOffset());
			tv.setWidth(offSet);
			scrollLayout.addView(tv);

			// With no dates the scroll layout, holding only the end spacer, is not attached to the
			// scroller.
			if(scrollViewDates.size()>0)
				hsView.addView(scrollLayout);

			// The center bar is 8 px high and one label wide, centered horizontally below the
			// icons, or below the scroller when there are no icons.
			RelativeLayout.LayoutParams rlpm = new RelativeLayout.LayoutParams(displayWidth, 8);

			if(showConditions)
				rlpm.addRule(RelativeLayout.BELOW,ivFilter.getId());
			else if(showFP)
				rlpm.addRule(RelativeLayout.BELOW,ivFloorPlan.getId());
			else
				rlpm.addRule(RelativeLayout.BELOW,hsView.getId());

			rlpm.addRule(RelativeLayout.CENTER_HORIZONTAL);
			centerBar.setBackgroundColor(ADDConstants.COLOR.SCROLL_HDR_CENTER_BAR);

			centerBar.setLayoutParams(rlpm);
			// Movement and lift restart the scroller's stop detection; returning false lets the
			// scroll view still handle the gesture itself.
			hsView.setOnTouchListener(new View.OnTouchListener() {


				@Override
				public boolean onTouch(View v, MotionEvent event) {

					if(event.getAction()==MotionEvent.ACTION_MOVE || event.getAction()==MotionEvent.ACTION_UP ){
						hsView.startScrollerTask();
					}
					return false;
				}

			});

			hsView.setOnScrollStopListener(new CustomHorizontalScrollView.OnScrollStopListener(){

				public void onScrollStopped(int scrollOffset){
					// Snaps to the nearest label: an offset of 500 with 360 px labels gives
					// round(1.39) = 1, and MoveViewToCenter scrolls to 360.
					int viewIndex = Math.round ((float) scrollOffset/displayWidth);
					MoveViewToCenter(viewIndex,1);
				}


			});

			rlvp.addView(hsView);
			rlvp.addView(centerBar); 
			if(showConditions)
				rlvp.addView(ivFilter);
			if(showFP)
				rlvp.addView(ivFloorPlan);

			rlvp.setBackgroundColor(Color.WHITE);
			// Added only if the panel is empty or its first child is not already this header,
			// matched by id, so a repeated call does not stack a second header.
			if(_panel.getFieldManager().getChildCount()==0)
				_panel.add(rlvp);
			else if(rlvp.getId()!=_panel.getFieldManager().getChildAt(0).getId())
				_panel.add(rlvp);
		}
		else {

			// Arrows exist only with the scrolled header in bar mode; their tags route clicks in
			// ViewClickHandler.
			if(showScrollheader )	{
				Drawable drwablePrevious   = _activity.getResources().getDrawable(ADDUtil.getResource("previous"));
				Drawable drwableNext   = _activity.getResources().getDrawable(ADDUtil.getResource("next"));


				LinearLayout.LayoutParams ivPrevParams=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				ivPrevParams.weight = 0.0f;
				ivPrevParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
				ivPrevParams.leftMargin=5;

				ivPrev = new ImageView(_activity);
				ivPrev.setAdjustViewBounds(true);
				ivPrev.setImageDrawable(drwablePrevious);
				ivPrev.setLayoutParams(ivPrevParams);
				ivPrev.setTag("VPprevious");

				LinearLayout.LayoutParams ivNextParams=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				ivNextParams.weight = 0.0f;
				ivNextParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
				ivNextParams.rightMargin=5;
				ivNext = new ImageView(_activity);
				ivNext.setAdjustViewBounds(true);
				ivNext.setImageDrawable(drwableNext);
				ivNext.setLayoutParams(ivNextParams);
				ivNext.setTag("VPnext");
			}


			// In bar mode with the scrolled header the caption is the table's current date text,
			// created only if no caption exists yet.
			if(showScrollheader && _scrollHeaderText == null ) {
				String displayDate = ((TableView)_composite).getscrollHeaderVectorData();
				_scrollHeaderText=new TextView(_activity);
				_scrollHeaderText.setTextColor(Color.WHITE);
				_scrollHeaderText.setText(displayDate);
				_scrollHeaderText.setTypeface(_scrollHeaderText.getTypeface(), Typeface.NORMAL);

				headerTextParams=new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
				headerTextParams.weight = 1.0f;
				headerTextParams.setMargins(20, 0, 20, 0);
				headerTextParams.gravity=Gravity.CENTER;

				_scrollHeaderText.setGravity(Gravity.CENTER);
			}
			// Bar order from left to right: previous, caption, floor plan, filter, next.
			if (showScrollheader && ivPrev != null)
				llvp.addView(ivPrev);
			if (_scrollHeaderText != null)	
				llvp.addView(_scrollHeaderText, headerTextParams);
			if (showFP && ivFloorPlan != null)
				llvp.addView(ivFloorPlan);
			if (showConditions && ivFilter != null)
				llvp.addView(ivFilter);
			if (showScrollheader && ivNext != null)
				llvp.addView(ivNext);

			llvp.setBackgroundColor(0xFF336699);

			_panel.add(llvp);
		}
		// The caption is single-line and marquees once when too long; setSelected(true) is what
		// starts the marquee.
		if(null !=_scrollHeaderText) {
			_scrollHeaderText.setLines(1);
			_scrollHeaderText.setMaxLines(1);
			_scrollHeaderText.setHorizontalScrollBarEnabled(true);
			_scrollHeaderText.setMarqueeRepeatLimit(1);
			_scrollHeaderText.setSelected(true);
			_scrollHeaderText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			_scrollHeaderText.setTypeface(_scrollHeaderText.getTypeface(), Typeface.NORMAL);
			_scrollHeaderText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		}

		// The arrows are non-null here because they are created under these same two conditions.
		if(showScrollheader && !useScrollViewForHeader) {

			ivPrev.setOnClickListener(new ViewClickHandler());
			ivNext.setOnClickListener(new ViewClickHandler());
		}
		if(showFP && ivFloorPlan != null)
			ivFloorPlan.setOnClickListener(new ViewClickHandler());
		if(showConditions && ivFilter != null)
			ivFilter.setOnClickListener(new ViewClickHandler());

		// Positions the scroller on the selected date without animation; MoveViewToCenter posts
		// that scroll so it runs after layout.
		if(useScrollViewForHeader) {

			MoveViewToCenter(selectedIndex, 0);
		}
	}


	/**
	 * Click handler for header views, dispatching on the view's tag. The floor-plan and filter
	 * icons open their views; next and previous move the table's date one step, show the returned
	 * label, move an indexed list back to its first entry and refresh the table. Any other tag
	 * sends the view id to the composite as an action.
	 */
	class ViewClickHandler implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{


			String tag =  v.getTag().toString();
			int next = 1,prev = -1;

			if(tag!= null && tag.equals("VPFloorPlan")) {

				showFloorPlan();
			}
			else if(tag!= null &&tag.equals("VPfilter")) {

				showFilterOptions(v);
			}
			else if(tag!= null &&tag.equals("VPnext")) {

				String displayDate =((TableView) _composite).doPrevNextOfDate(next);
				_scrollHeaderText.setText(displayDate);


				if(((TableView) _composite).useIndexedList)
					((TableView) _composite).setSelection(0);
				((TableView) _composite).Refresh(null);

			}
			else if(tag!= null &&tag.equals("VPprevious")) {


				String displayDate= ((TableView) _composite).doPrevNextOfDate(prev);
				_scrollHeaderText.setText(displayDate);

				if(((TableView) _composite).useIndexedList)
					((TableView) _composite).setSelection(0);
				((TableView) _composite).Refresh(null);
			}
			else {
				_composite.notifyAction(Integer.toString(v.getId()));
			}


		}

	}

	/**
	 * Moves the highlight from the selected date label to the one at viewIndex and scrolls it to
	 * the center. flag 1 scrolls smoothly, 0 posts a plain scroll so it runs after pending layout,
	 * and other values do not scroll. When the table reports that the date changes, an indexed
	 * list goes back to its first entry and the table is refreshed. Requires the scroller built by
	 * AddHorScrollViews.
	 */
	public void MoveViewToCenter(int viewIndex, int flag) {

		int selectedIndex = ((TableView) _composite).getSelectedDateIndex();
		boolean shouldScroll = ((TableView) _composite).shouldDoPrevNextOfDate(viewIndex);
		// Child 0 of the scroll layout is the start spacer, so date i sits at child i + 1.
		int index = 1;
		ViewGroup viewGrp = (ViewGroup) hsView.getChildAt(0);
		View oldSelectedView = viewGrp.getChildAt(selectedIndex+ index);
		TextView oldSelectedTextView = (TextView)((ViewGroup) oldSelectedView).getChildAt(0);
		oldSelectedTextView.setTextColor(Color.GRAY);
		oldSelectedTextView.setTypeface(null, Typeface.NORMAL);
		oldSelectedTextView.invalidate();
		View newSelectedView = viewGrp.getChildAt(viewIndex + index);
		TextView newSelectedTextView = (TextView)  ((ViewGroup) newSelectedView).getChildAt(0);
		newSelectedTextView.setTextColor(Color.BLACK);
		newSelectedTextView.setTypeface(null, Typeface.BOLD);
		newSelectedTextView.invalidate();


		int[] dimensions = getDeviceDimensions();
		int screenWidth = dimensions[0], screenHeight = dimensions[1];



		int displayWidth;
		if (screenWidth > screenHeight) {
			displayWidth = screenHeight * 1 / 2;
		} else {
			displayWidth = screenWidth * 1 / 2;
		}




		// The label width is recomputed from the current screen as in AddHorScrollViews; index 2
		// with 360 px labels scrolls to 720, which with the spacer in front puts label 2 in the
		// middle.
		final int scrollX = viewIndex * displayWidth;
		if(flag == 1)
			hsView.smoothScrollTo(scrollX, 0);
		else if(flag == 0){	

			hsView.post(new Runnable() {
				@Override
				public void run() {
					hsView.scrollTo(scrollX, 0);
				}
			});


		}

		if( shouldScroll) {

			if(((TableView) _composite).useIndexedList)
				((TableView) _composite).setSelection(0);
			((TableView) _composite).Refresh(null);

		}


	}






	/**
	 * Click handler for bottom buttons and top action views, closing the quick action window
	 * first. Their tags are integer ids, which never read as the next or previous tags, so such
	 * clicks reach notifyAction with the view id.
	 */
	class ButtonClickHandler implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{


			if(_quickActionWindow != null)
				_quickActionWindow.dismiss();
			String tag =  v.getTag().toString();
			int next = 1,prev = -1;

			if(tag!= null && tag.equals("VPnext")) {

				String displayDate =((TableView) _composite).doPrevNextOfDate(next);
				_scrollHeaderText.setText(displayDate);


				if(((TableView) _composite).useIndexedList)
					((TableView) _composite).setSelection(0);
				((TableView) _composite).Refresh(null);

			}
			else if(tag!= null &&tag.equals("VPprevious")) {

				String displayDate= ((TableView) _composite).doPrevNextOfDate(prev);
				_scrollHeaderText.setText(displayDate);


				if(((TableView) _composite).useIndexedList)
					((TableView) _composite).setSelection(0);
				((TableView) _composite).Refresh(null);
			}
			else {
				_composite.notifyAction(Integer.toString(v.getId()));

			}
		}
	}

	/**
	 * The caption must already exist, that is, the header bar was built with one.
	 */
	public void SetScrollHdrText(String text)
	{
		_scrollHeaderText.setText(text);
	}

	/**
	 * Marks a spinner selection as programmatic. A Spinner reports a selection after its adapter
	 * is set, and setValueToControl raises the flag before changing the position, so
	 * ddlSelectionListener swallows one callback per flag instead of marking the composite dirty.
	 */
	class DataTag
	{
		/**
		 * Starts true so the first selection callback, from the spinner's initial layout, is not
		 * taken as an edit.
		 */
		private boolean _isInstantiated = true;
		boolean get_isInstantiated() {
			return _isInstantiated;
		}

		void set_isInstantiated(boolean isInstantiated) {
			_isInstantiated = isInstantiated;
		};
	}

	/**
	 * Puts this composite's panel on screen; type 18 goes to the ads panel. A TableView with
	 * conditions or a floor plan, or any composite with the scrolled header, first gets a header:
	 * from AddHorScrollViews for an icon-only bar with conditions, for the arrow bar, or when the
	 * table has dates, and otherwise an empty placeholder. A height fraction containing a decimal
	 * point then wraps the panel root in a ScrollView of that share of the screen; any other panel
	 * is added as it is.
	 */
	public void Render()
	{
		ADDContainer addContainer = (ADDContainer)_composite.get_container();
		if(18 == _type)
		{
			addContainer.addAdsPanel(_panel);
		}
		else
		{
			boolean showScrollheader=_composite.getCDValue("ShowHeaderScrolled", false);
			boolean useScrollViewForHeader = _composite.getCDValue("UseScrollViewHeader",true);;
			if(useScrollViewForHeader) {
				if (showScrollheader)
					useScrollViewForHeader = true;
				else
					useScrollViewForHeader = false;
			}

			// oldScrollHeader is the bar with arrows; noScrollHeader means no date header at all,
			// only icons.
			boolean oldScrollHeader = false;
			boolean noScrollHeader = false;
			if(showScrollheader && !useScrollViewForHeader)
				oldScrollHeader=true;
			if(!showScrollheader && !useScrollViewForHeader)
				noScrollHeader=true;
			
			boolean showConditions = false;
			
			if((_composite instanceof TableView) && ((TableView)_composite).showConditions())
				showConditions = true;

			if((((_composite instanceof TableView)&&(showConditions||((TableView)_composite).showFloorPlan())) || showScrollheader)){


				if(noScrollHeader && showConditions) {
					
					AddHorScrollViews();

				}
				else {
					if( ((TableView)_composite).getscrollHeaderVector().size()>0 || oldScrollHeader ) {
						AddHorScrollViews();
					}
					else {
						// A later AddHorScrollViews call reuses this same RelativeLayout, since
						// rlvp is no longer null.
						rlvp=new RelativeLayout(_activity);
						rlvp.setId(ADDConstants.CustomR.id.ScrollViewHeader.scrollHeader());
						_panel.add(rlvp);
					}
				}
			}

			Display display = _activity.getWindowManager().getDefaultDisplay();

			int ht = display.getHeight()-((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(112);

			String compHtStr = _composite.getDAOADTComposite().Composite.Height;
			float compHt = 0;
			// Only a string containing "." is parsed, so "1" or "2" leaves compHt at 0 and the
			// panel is added without a scroll view.
			if(compHtStr != null && compHtStr.indexOf(".") >= 0)
			{
				compHt = new Float(compHtStr);
			}

			if(compHt > 0 && UseScrollView(_type))
			{
				// A 1280 px display at 2 px per dp leaves 1056 px, and "0.4" gives int(422.4) =
				// 422 px.
				ht = (int)(ht * compHt);


				ScrollView sv = new ScrollView(_activity);
				LinearLayout.LayoutParams svParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, ht,0.00f);
				svParams.setMargins(1, 0, 1, 0);
				svParams.gravity = Gravity.CENTER;
				Drawable drawable = _activity.getResources().getDrawable(ADDUtil.getResource("scrollviewborder_1"));
				sv.setLayoutParams(svParams);
				// The ScrollView takes the panel's root directly; ReDrawComposites later finds it
				// as the root's parent frame.
				sv.addView(_panel.getRootFieldManager());

				addContainer.getmainpanel().add(sv);
			}
			else
			{
				addContainer.addPanel(_panel);
			}
		}
	}


	/**
	 * Turns off both kinds of focusability on the main panel's layout header when either is on;
	 * setValue calls it after showing an editable field.
	 */
	public void removeFocusFromLayoutHeader( ) {
		boolean isFocusable = _container.getmainpanel().getLytHeaderManger().isFocusable();
		boolean isFocusableInTouchMode = _container.getmainpanel().getLytHeaderManger().isFocusableInTouchMode();
		if(isFocusable || isFocusableInTouchMode)
		{
			_container.getmainpanel().getLytHeaderManger().setFocusable(false);
			_container.getmainpanel().getLytHeaderManger().setFocusableInTouchMode(false);
		}
	}

	/**
	 * False for types 14 and 1, whose panels are never wrapped in a height-limited scroll view;
	 * true for every other type.
	 */
	private boolean UseScrollView(int type)
	{
		return !(type == 14 || type == 1);
	}

	public void createActionPanelAt(IDevContainer UIContainer, int location)
	{}

	public void addActionToPanel(String name, int actionId, int position, int location)
	{}

	/**
	 * Type 18 builds the panel through a different ADDPanel constructor, matching the ads panel
	 * path in Render.
	 */
	public void createPanel(IDevContainer UIContainer, int type)
	{
		if(18 == type)
		{
			_panel = new ADDPanel(3, (ADDContainer)UIContainer);
		}
		else
		{
			_panel = new ADDPanel((ADDContainer)UIContainer, type);
		}

	}

	/**
	 * Creates the bottom action panel with a black background inside this composite's panel and
	 * aligns its buttons by ActionAlign. The comparison ignores case; any value other than left or
	 * right, including the default, centers them.
	 */
	public void createActionPanel(IDevContainer UIContainer)
	{
		_actionPanel = new ADDPanel(Color.BLACK, 0, 0, 2, (ADDContainer)UIContainer);
		_panel.getFieldManager().addView(_actionPanel.getRootFieldManager());

		int style = Gravity.CENTER;
		String alignment = _composite.getCDValue("ActionAlign", Constants.Alignment.CENTER);
		if(alignment.equalsIgnoreCase(Constants.Alignment.LEFT))
		{
			style = Gravity.LEFT;
		}
		else if(alignment.equalsIgnoreCase(Constants.Alignment.RIGHT))
		{
			style = Gravity.RIGHT;
		}

		((LinearLayout)_actionPanel.getFieldManager()).setGravity(style);

	}


	public void setComposite(Composite composite)
	{
		_composite = composite;
	}

	public Composite getComposite()
	{
		return _composite;
	}

	/**
	 * The row must already exist in _fieldData; a second call with the same id replaces the
	 * earlier FieldData.
	 */
	void addField(int row, String id, FieldData fieldData) {
		Hashtable fields = (Hashtable)_fieldData.elementAt(row);
		fields.put(id, fieldData);
	}

	/**
	 * Builds the view for one property. Editable fields other than type 31 get an input control
	 * chosen by type; read-only fields and type 31 go to createReadOnlyField. The range picker and
	 * the checkbox return at once with wrap-content params, while other editable controls fill the
	 * row width. An editable type outside the listed cases gives null.
	 */
	View createControlInternal(String id, int type, boolean mandatory, boolean editable,
			int maxSize, EnumOption[] options, IntRange intRange, int[] XY) {

		View field = null;

		if(editable && type != 31)
		{

			switch(type)
			{
			case 1: // numeric
			case 2:
			case 3:
			case 10:
				// A range turns numeric types 1, 2, 3 and 10 into a NumberPicker; without one they
				// become a one-line EditText.
				if(intRange != null)
				{
					field = createChoiceControl(type,null,intRange);
					LayoutParams lp =
						new LinearLayout.LayoutParams(
								LayoutParams.WRAP_CONTENT,
								LayoutParams.WRAP_CONTENT, 0);

					field.setLayoutParams(lp);
					return field;
				}
				else
				{
					field = createNumericControl(type);
				}
				break;

			case 4:
			case 11:
			case 15: // email address
			case 17:
			case 22:
			case 30:
			case 27: // Password
				field = createTextControl(type, maxSize);
				break;

			case 5: // choice
				field = createChoiceControl(type,options,null);
				break;

			case 13:
			case 14:
			case 7: // date
				field = createDateControl(type, maxSize);
				break;
			case 16: // checkbox
				field = createCheckBoxControl(type, false);
				LayoutParams lp1 =
					new LinearLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT, 0);

				field.setLayoutParams(lp1);
				return field;
			case 31:
				field = createHTMLControl(null,type);

				break;


			}
			float weight = 0f;

			if(type ==  10)
			{
				weight = 0.0f;
			}

			LayoutParams lp =
				new LinearLayout.LayoutParams(
						LayoutParams.FILL_PARENT,
						LayoutParams.WRAP_CONTENT, weight);

			if(field != null)
			{
				field.setLayoutParams(lp);
			}

		}
		else
		{
			field = createReadOnlyField(id, type, XY, options);
		}


		return field;
	}


	/**
	 * One-line text box whose every change marks the composite dirty.
	 */
	private View createNumericControl(int type) {

		EditText field = new EditText(_activity);

		field.addTextChangedListener(txtChngLstnr);

		field.setSingleLine(true);
		field.setMaxLines(1);
		return field;

	}


	/**
	 * With a range, builds a NumberPicker limited to Min..Max; otherwise a Spinner listing the
	 * options, whose DataTag lets the first selection callback pass without counting as an edit.
	 */
	@SuppressWarnings("unchecked")
	private View createChoiceControl(int type, EnumOption[] options, IntRange intRange)
	{

		View field = null;
		if(intRange != null)
		{
			field = new NumberPicker(_activity);
			((NumberPicker)field).setRange(intRange.Min, intRange.Max);
		}
		else
		{
			// Building the spinner must not count as an edit, so a composite that was clean before
			// is set clean again afterwards; one already dirty stays dirty.
			boolean was_dirty = isDirty();
			field = new Spinner(_activity);
			ArrayAdapter adapter = new ArrayAdapter(_activity,
					android.R.layout.simple_spinner_item, options);

			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			((Spinner) field).setAdapter(adapter);
			((Spinner) field).setOnItemSelectedListener(ddlSlctnListnr);
			((Spinner) field).setTag(new DataTag());
			DataTag tag = (DataTag)((Spinner)field).getTag();

			if( ! was_dirty) {
				setDirty(false);
			}
		}




		return field;
	}

	/**
	 * A WebView with a fully transparent background, so the panel shows through behind the HTML.
	 */
	protected View createHTMLControl(String id, int type)
	{
		WebView field = null;
		field = new WebView(_activity);
		field.setBackgroundColor(0x00000000);

		return field;
	}

	/**
	 * Builds a text box limited to maxSize characters; a LengthFilter of 0 would reject all
	 * typing. Types 4 and 15 are single-line, 11 shows at least three lines, and 15 uses the email
	 * keyboard.
	 */
	private View createTextControl(int type, int maxSize)
	{

		EditText field = new EditText(_activity);
		InputFilter[] filters = new InputFilter[1];
		filters[0] = new InputFilter.LengthFilter(maxSize);
		field.setFilters(filters);
		if( 27 == type ) // Password
		{

			// Password input has no suggestions and masked characters. The watcher below extends
			// TxtChngedHandler, so its inherited afterTextChanged still marks the composite dirty.
			field.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			field.setTransformationMethod(PasswordTransformationMethod.getInstance());
			// keep the typed password in the tag, it is read back from there
			field.addTextChangedListener(new TxtChngedHandler()
			{
				@Override public void onTextChanged(CharSequence s,  int start, int before, int count)
				{
					String value =  field.getText().toString();
					field.setTag(value);
				}
			});
		}
		else
		{
			if(4 == type || 15 == type)
			{
				field.setSingleLine(true);
				field.setMaxLines(1);
			}
			if( 11 == type)
			{
				field.setSingleLine(false);
				field.setMinLines(3);
			}
			if( 15 == type) // email
			{
				field.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

			}
			field.addTextChangedListener(txtChngLstnr);

		}
		return field;

	}
	/**
	 * Centered multi-line title text; the gravity on lp is set after the params are attached, and
	 * being the same object it still applies at layout.
	 */
	View createTextControlForTitle()
	{
		TextView tv = new TextView(_activity);
		tv.setSingleLine(false);
		tv.setGravity(Gravity.CENTER_HORIZONTAL);
		View field = tv;
		LayoutParams lp =
			new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT, 0);
		if(field != null)
		{
			field.setLayoutParams(lp);
		}
		lp.gravity=Gravity.CENTER_HORIZONTAL;
		
		return field;
	}
	/**
	 * Builds a title with a color band: a vertical layout whose child 0 is the centered text and
	 * child 1 a 4 dp band with 10 dp side margins. setValueToControl finds both by those positions
	 * and colors the band from _trackColor.
	 */
	View createControlForColorBand()
	{
		LinearLayout  bandParent = new LinearLayout(_activity);
		LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,0.0f);
		lp.gravity = Gravity.CENTER_HORIZONTAL;
		bandParent.setLayoutParams(lp);
		bandParent.setGravity(Gravity.CENTER_HORIZONTAL);
		bandParent.setOrientation(LinearLayout.VERTICAL);
		
		
		TextView tv = new TextView(_activity);
		tv.setSingleLine(false);
		tv.setGravity(Gravity.CENTER_HORIZONTAL);
		tv.setLayoutParams(lp);
		bandParent.addView(tv);
		LinearLayout colorBand = new LinearLayout(_activity);
		int leftrightMargin = ((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(10);
		int colorBandThickNess = ((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(4);
		 lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, colorBandThickNess,0.0f);
		 lp.gravity = Gravity.CENTER_HORIZONTAL;
		 lp.setMargins(leftrightMargin, 0, leftrightMargin, 0);
		colorBand.setLayoutParams(lp);
		colorBand.setGravity(Gravity.CENTER_HORIZONTAL);
		bandParent.addView(colorBand);
		
		return bandParent;
	}
	/**
	 * Title images get a wrap-content parent, unlike the full-width parent of createImageControl.
	 */
	View createImageControlForTitleImage(int type,int[] XY)
	{
		return createTitleImageControl(type,XY);
	}
	public boolean validateEmail(String email) {
		Pattern pattern = Pattern.compile(".+@.+\\.[a-z]+");
		Matcher matcher = pattern.matcher(email);
		return matcher.matches();

	}


 	/**
 	 * Builds the button for date, time and date-time fields. Its tag holds the value as epoch
 	 * milliseconds in text, with "0" meaning none, which getValueFromControl turns into null.
 	 * Types 7 and 14 open the date picker, every other type the time picker through
 	 * initTimeWidgetData.
 	 */
 	private View createDateControl(int type, int maxsize)
	{

		Button dateBttn = new Button(_activity);
		ADDComposite composite=this;
		 View.OnClickListener DateListener = new View.OnClickListener() {

			@Override public void onClick(View v) {                                     
				new DateWidgetData(_activity, dateBttn,composite);
			}

		};	

		 View.OnClickListener TimeListener = new View.OnClickListener() {

			@Override public void onClick(View v) {                                     
				initTimeWidgetData( _activity,dateBttn,composite);
			}

		};  	


		if(7 == type) // Date Time
		{
			dateBttn.setText("Change Date Time");

			dateBttn.setTag(new Integer(0).toString());

			dateBttn.setOnClickListener(DateListener);
		}
		else if(14 == type) // Date
		{
			dateBttn.setText("Change Date");
			dateBttn.setTag(new Integer(0).toString());

			dateBttn.setOnClickListener(DateListener);

		}
		else
		{
			dateBttn.setText("Change Time");
			dateBttn.setTag(new Integer(0).toString());

			dateBttn.setOnClickListener(TimeListener);

		}
		return dateBttn;
	}

	/**
	 * A read-only checkbox is disabled but keeps the dirty listener.
	 */
	private View createCheckBoxControl(int type, boolean readonly)
	{

		CheckBox field = (CheckBox)new  CheckBox(_activity);
		if(readonly)
		{
			field.setEnabled(false);
		}

		field.setOnCheckedChangeListener(chkboxSlectlstnr);
		return field;
	}

	/**
	 * Caps the image height at 65% of the current screen height, so a 1280 px tall screen gives
	 * 832 px. The image views call it again on configuration change, so the cap follows rotation.
	 */
	private void setMaxHeightToImageView(ImageView imageView) {
		int screenHeight = ADDApp.getTheApp().getActivity().getResources().getDisplayMetrics().heightPixels;
		int maxHeight = (int) (screenHeight * 0.65);

		imageView.setMaxHeight(maxHeight);
	}

	/**
	 * Image fields are a full-width RelativeLayout with the ImageView as child 0, which the
	 * byte-array setValue overloads read back.
	 */
	private View createImageControl(int type,int[] XY)
	{
		RelativeLayout imgParent = new RelativeLayout(_activity);
		RelativeLayout.LayoutParams relativeLP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		imgParent.setPadding(5, 5, 5, 5);
		imgParent.setLayoutParams(relativeLP);
		imgParent.setGravity(Gravity.CENTER);

		ImageView imgView = new ImageView(_activity){
				@Override
				protected void onConfigurationChanged(Configuration newConfig) {
					super.onConfigurationChanged(newConfig);
					setMaxHeightToImageView(this);
				};
			};
		imgParent.addView(imgView);

		try {

			imgView.setScaleType(ImageView.ScaleType.CENTER);
			setMaxHeightToImageView(imgView);
			imgView.setAdjustViewBounds(true);
			RelativeLayout.LayoutParams lpimg =
				new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

			imgView.setLayoutParams(lpimg);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return imgParent;
	}
	/**
	 * Same structure as createImageControl, but the parent wraps its content instead of filling
	 * the width.
	 */
	private View createTitleImageControl(int type,int [] XY)
	{
		RelativeLayout imgParent = new RelativeLayout(_activity);
		RelativeLayout.LayoutParams relativeLP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		imgParent.setPadding(5, 5, 5, 5);
		imgParent.setLayoutParams(relativeLP);
		imgParent.setGravity(Gravity.CENTER);

		ImageView imgView = new ImageView(_activity){
			@Override
			protected void onConfigurationChanged(Configuration newConfig) {
				super.onConfigurationChanged(newConfig);
				setMaxHeightToImageView(this);
			};
		};
		imgParent.addView(imgView);


		try {

			imgView.setScaleType(ImageView.ScaleType.CENTER);
			setMaxHeightToImageView(imgView);
			imgView.setAdjustViewBounds(true);
			RelativeLayout.LayoutParams lpimg =
				new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

			imgView.setLayoutParams(lpimg);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return imgParent;
	}





	/**
	 * Builds the view for a read-only property, a TextView unless the type calls for another view.
	 * Type 15 text opens a send chooser addressed to its own text, then falls through to the
	 * default, which keeps any enum options in the tag so setValueToControl can map a stored
	 * number to its label. Checkboxes are disabled, 20 and 21 are images, 31 a WebView, and 32
	 * puts a search button beside the text.
	 */
	protected View createReadOnlyField(String id, int type,int[] XY,
			EnumOption[] options) {
		View field = null;
		field = new TextView(_activity);

		switch(type)
		{
		case 15:
			((TextView)field).setClickable(true);
			((TextView)field).setOnClickListener( new View.OnClickListener(){

				@Override public void onClick(View v){

					Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
					String toEmail= ((TextView)v).getText().toString();
					emailIntent.setType("plain/text");
					emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{ toEmail});
					emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
					emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");


					_activity.startActivity(Intent.createChooser(emailIntent, "Send mail..."));	
				}
			});
			// falls through to the plain text field

		default:
			if(options != null)
			{
				field.setTag(options);
			}
			break;
		case 16: // checkbox
			field = createCheckBoxControl(type, true);
			break;
		case 20:
		case 21: // Image
			field = createImageControl(type,XY);
			break;
		case 31:
			field = createHTMLControl(id,type);


			break;


		// Child 0 of this row stays the text view, which getValueFromControl and setValueToControl
		// read for type 32; the button opens the map options for this property's current value.
		case 32:
			LinearLayout l = new LinearLayout(_activity);
			l.addView(field);
			field=l;

			ImageButton bf=new ImageButton(_activity);

			LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.leftMargin = ((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(3);
			lp.height=((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(25);
			lp.gravity=Gravity.CENTER_VERTICAL;

			Bitmap bmp=BitmapFactory.decodeResource(_activity.getResources(), ADDUtil.getResource("search.png"));
			bf.setImageBitmap(bmp);
			bf.setLayoutParams(lp);

			bf.setTag(id);
			bf.setOnClickListener(new AddressClickHandler(id, _activity));
			l.addView(bf);	
			break;

		}
		return field;

	}

	/**
	 * Looks the address up at click time through the subclass's getValue, so it sees the latest
	 * value rather than the one present when the field was built.
	 */
	class AddressClickHandler implements View.OnClickListener{

		String _id;
		Activity _activity;

		public AddressClickHandler(String id, Activity activity){

			_id=id;
			_activity=activity;
		}

		@Override
		public void onClick(View v) {

			String address= getValue(_id);
			MapsDialog md=new MapsDialog(_activity,address);
			md.show();

		}

	}


	/**
	 * Dialog with cancel, location and direction buttons. Every button, cancel included, starts a
	 * MapTask with its own view id and closes the dialog; the task opens a view only for the
	 * direction and location ids.
	 */
	class MapsDialog extends Dialog implements android.view.View.OnClickListener{

		private Button cancelButton;
		private Button locationButton;
		private Button directionButton;
		private String _address;
		private Activity _activity;


		public MapsDialog(Activity activity,String address)  {

			super(activity);
			_address=address;
			_activity=activity;
		}
		@Override
		protected void onCreate(Bundle savedInstanceState) {

			super.onCreate(savedInstanceState);
			setTitle("Map Options");
			setContentView(ADDConstants.CustomR.layout.mapsdialog());
			TextView tv = (TextView)findViewById(ADDConstants.CustomR.id.MapsDialog.Explanation());
			tv.setText("Select 'Direction' to get driving directions.\nSelect 'Location' to view the point of interest on the map.");
			tv.setMovementMethod(LinkMovementMethod.getInstance());

			cancelButton = (Button)findViewById(ADDConstants.CustomR.id.MapsDialog.cancelButton());
			locationButton = (Button)findViewById(ADDConstants.CustomR.id.MapsDialog.locationButton());
			directionButton = (Button)findViewById(ADDConstants.CustomR.id.MapsDialog.directionButton());

			cancelButton.setOnClickListener(this);
			locationButton.setOnClickListener(this);
			directionButton.setOnClickListener(this);
		}

		@Override
		public void onClick(View view) {


			int id =view.getId();

			new MapTask(_activity, id, _address).execute();
			dismiss();
		}

	}

	/**
	 * Geocodes the address off the main thread, then opens a map. The first match gives _lat and
	 * _lng; for directions the device's last known position is also needed and goes into _tarlat
	 * and _tarlng. A failed lookup, no match or no known position sets _errorCode to -1, and then
	 * only an error status is shown.
	 */
	private class MapTask extends AsyncTask<Void,Void,Void> implements DialogInterface.OnCancelListener{

		ProgressDialog _progressDialog;
		Activity _activity;
		String _address;
		int _id;
		Double _lat;
		Double _lng;
		Double _tarlat;
		Double _tarlng;
		int _errorCode = 0;

		public MapTask(Activity activity,int id, String address){

			_id=id;
			_activity=activity;
			_address=address;
		}

		@Override
		protected void onPreExecute() {

			// The progress dialog can be cancelled; onCancel then cancels the task, and a
			// cancelled AsyncTask does not run onPostExecute.
			_progressDialog = ProgressDialog.show(_activity, "", "Loading...", true);
			_progressDialog.setCancelable(true);
			_progressDialog.setOnCancelListener(this);
		}


		@SuppressLint("NewApi")
		@Override
		protected Void doInBackground(Void... args) {

			try {

				Geocoder fwdGeocoder = new Geocoder(_activity, Locale.getDefault());
				List<Address> locations = fwdGeocoder.getFromLocationName(_address, 1);
				if(locations.size()>0){

					_lat = locations.get(0).getLatitude();
					_lng = locations.get(0).getLongitude();

					if(_id == ADDConstants.CustomR.id.MapsDialog.directionButton()){

						String context = Context.LOCATION_SERVICE;
						LocationManager locationManager = (LocationManager) _activity.getSystemService(context);
						Criteria criteria = new Criteria();
						criteria.setAccuracy(Criteria.ACCURACY_FINE);
						criteria.setAltitudeRequired(false);
						criteria.setBearingRequired(false);
						criteria.setCostAllowed(true);
						criteria.setPowerRequirement(Criteria.POWER_LOW);
						// The true argument restricts the choice to enabled providers; when none
						// fits, location stays null and the error code is set.
						String provider = locationManager.getBestProvider(criteria, true);
						Location location = provider == null ? null : locationManager.getLastKnownLocation(provider);
						if(location != null) {
							_tarlat=(double)location.getLatitude();
							_tarlng=(double)location.getLongitude();
						}
						else
							_errorCode = -1;
					}
				}
				else
					_errorCode = -1;

			} catch (IOException e) {

				_errorCode = -1;        
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			super.onPostExecute(null);

			_progressDialog.dismiss();


			if(_errorCode !=0){
				ADDConfirmation.showStatus1("An error occured.");
			}
			else if(_id == ADDConstants.CustomR.id.MapsDialog.directionButton()){

				// Builds a maps directions request from the device position (saddr) to the
				// geocoded address (daddr) and sends it straight to the maps app's activity by
				// class name.
				String str = String.format("http://maps.google.com/maps?saddr=%s,%s&daddr=%s,%s",_tarlat.toString(),_tarlng.toString(),_lat.toString(),_lng.toString());
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW,Uri.parse(str));
				intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
				_activity.startActivity(intent);

			}
			else if(_id == ADDConstants.CustomR.id.MapsDialog.locationButton()){

				// Location mode opens the app's own ADDLocator screen with the coordinates and the
				// address as extras.
				Intent intent = new Intent(ADDApp.getTheApp(),ADDLocator.class);
				intent.putExtra("lat", _lat);
				intent.putExtra("lng", _lng);
				intent.putExtra("addr", _address);
				_activity.startActivity(intent);
			}
		}

		@Override
		public void onCancel(DialogInterface arg0) {

			cancel(true);

		}

	}





	/**
	 * Returns a property's value in a row as a string, or null when the row is out of range or the
	 * property is not registered. A FieldData that reads from its view asks the control; otherwise
	 * the stored data is returned, with date, time and date-time data formatted through
	 * ConvertToUTC.
	 */
	public String getValue(int row, String prop)
	{
		String s = null;
		if(_fieldData.size() > row)
		{
			Hashtable fields = (Hashtable)_fieldData.elementAt(row);
			FieldData fieldData = (FieldData)fields.get(prop);
			if(fieldData != null)
			{
				if(fieldData.useUIField && fieldData.field != null)
				{
					s = getValueFromControl(fieldData.type, fieldData.field);
				}
				else
				if(fieldData.type == 7 || fieldData.type == 14 || fieldData.type == 13 ) // Datetime , date , time
				{
					// Stored dates are epoch milliseconds in text; the local zone offset, such as
					// 19,800,000 ms for UTC+5:30, is taken off before formatting.
					String value =  fieldData.data;
					s = ADDComposite.ConvertToUTC(value, fieldData.type,true, _composite.GetLayout().getEventId());
				}
				else
				{
					s = fieldData.data;
				}
			}
		}
		return s;
	}


	public DAOInstanceData getInstanceData(boolean getAll)
	{
		return null;
	}




	/**
	 * Shows a value in a row's field or hides it. A read-only field other than an image (20, 21)
	 * or checkbox (16) that receives null or "" is hidden with its label and icon view; otherwise
	 * the value is written and all three become visible. The property must already be registered
	 * in that row. The value is also stored in FieldData unless the field reads from its view.
	 */
	public void  setValue(int row, String prop, String data){

		Hashtable fields = (Hashtable)_fieldData.elementAt(row);
		FieldData fieldData = (FieldData)fields.get(prop);

		if(fieldData.field != null){
			if(fieldData.type != 21 && fieldData.type != 20 && fieldData.type != 16 && (data==null || data.equals("") )&& !fieldData.editable){
				fieldData.field.setVisibility(View.GONE);

				if(fieldData.labelField != null){
					fieldData.labelField.setVisibility(View.GONE);

				}

				if(fieldData.fieldWithIcon != null){
					fieldData.fieldWithIcon.setVisibility(View.GONE);

				}
			}
			else{

				setValueToControl(fieldData.type, fieldData.field, data,prop,fieldData.isTitleField);

				fieldData.field.setVisibility(View.VISIBLE);

				if(fieldData.labelField != null){

					fieldData.labelField.setVisibility(View.VISIBLE);
				}

				if(fieldData.fieldWithIcon != null){

					fieldData.fieldWithIcon.setVisibility(View.VISIBLE);
				}

				// Once an editable field is shown, focus is taken away from the layout header.
				if(fieldData.editable)
					removeFocusFromLayoutHeader();

			}
		}


		if(!fieldData.useUIField){
			fieldData.data = data;
		}
	}



	/**
	 * Decodes the bytes into the row's image field. Undecodable bytes give a null bitmap, which
	 * clears the image; an unregistered property or a non-image field throws, and the exception is
	 * printed and ignored.
	 */
	public void  setValue(int row, String prop,byte [] bytecodes){
		try {


			Bitmap bitmap = BitmapFactory.decodeByteArray(bytecodes, 0, bytecodes.length);

			Hashtable fields = (Hashtable)_fieldData.elementAt(row);
			FieldData fieldData = (FieldData)fields.get(prop);

			RelativeLayout imgParent=(RelativeLayout) fieldData.field;

			ImageView imgView =(ImageView)imgParent.getChildAt(0);


			imgView.setImageBitmap(bitmap);


		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * As above, but a title image is fitted into the XY box, given in dp, keeping its aspect
	 * ratio.
	 */
	public void  setValue(int row, String prop,byte [] bytecodes,int[] XY,boolean titleImage){
		try {
			Bitmap bitmap = BitmapFactory.decodeByteArray(bytecodes, 0, bytecodes.length);	
			int newWidth = 0,newHeight = 0;
			if(titleImage) {
				int Width = bitmap.getWidth() ; //set actual bitmap width
				int Height = bitmap.getHeight() ; //set actual bitmap height
				newWidth = ((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(XY[0]);
				newHeight = ((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(XY[1]);
				
				// Example with a 100 × 50 dp box at 2 px per dp, 200 × 100 px: a 50 × 40 bitmap
				// keeps its size; a 400 × 200 bitmap is wider than tall, so width 200 and height
				// round(200 × 200 / 400) = 100; a 100 × 300 bitmap fixes the height at 100 and
				// gets width round(100 × 100 / 300) = 33.
				if ((Width < newWidth) && (Height < newHeight)) { //a bitmap smaller than the target keeps its own size

					newWidth = Width;
					newHeight = Height;

				} else if ((Height) < Width){

					newHeight = (int) Math.round( ( (float)newWidth * ( (float)Height/  (float)Width ) )) ;// keep the aspect ratio, width fixed

				} else {

					newWidth = (int) Math.round( ( (float)newHeight * ( (float)Width / (float)Height) )) ; // keep the aspect ratio, height fixed
				}


			}

			Hashtable fields = (Hashtable)_fieldData.elementAt(row);
			FieldData fieldData = (FieldData)fields.get(prop);

			RelativeLayout imgParent=(RelativeLayout) fieldData.field;

			ImageView imgView =(ImageView)imgParent.getChildAt(0);
			if(titleImage) {

				// The size is applied only to RelativeLayout params, which createTitleImageControl
				// gives the view.
				ViewGroup.LayoutParams lp = imgView.getLayoutParams();
				if (lp instanceof RelativeLayout.LayoutParams) {
					lp.width = newWidth;
					lp.height = newHeight;
				}
			}
			imgView.setImageBitmap(bitmap);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Makes a row's section header visible once a field in it will show: an image (21) or
	 * checkbox, a field with non-empty data, or an editable one. Otherwise the header is left as
	 * it is; nothing here hides it.
	 */
	public void  showSectionHeader(int row, String section, String prop,String data){
		Hashtable fields = (Hashtable)_fieldData.elementAt(row);
		FieldData sectionfieldData = (FieldData)fields.get(section);

		FieldData fieldData = (FieldData)fields.get(prop);
		if(fieldData.field != null){
			if( !(fieldData.type == 21 || fieldData.type == 16)
					&& !(data!=null && !data.equals("") )
					&& !fieldData.editable){
			}
			else{
				if(sectionfieldData != null){
					View sectionHeader = (View) sectionfieldData.field;
					if(sectionHeader.getVisibility() == View.GONE){
						sectionHeader.setVisibility(View.VISIBLE);
					}
				}

			}
		}

	}

	/**
	 * Returns the view registered for the id in that row.
	 */
	protected View FieldToRemove(int row,String fldUId,String value){
		Hashtable fields = (Hashtable)_fieldData.elementAt(row);
		return ((FieldData)fields.get(fldUId)).field;
	}

	/**
	 * Reads a control back in the string form stored for its type; types the switch does not list,
	 * such as images and HTML, give null.
	 */
	private String getValueFromControl(int type, View field)
	{
		String s = null;

		switch (type) {
		case 1: // numeric
		case 2:
		case 3:
		case 10:
			s = ((EditText) field).getText().toString();
			break;


		case 4:
		case 11:
		case 15: // email address
		case 17:
		case 22:
		case 30:
			s = ((EditText) field).getText().toString();
			break;

		// The spinner items are EnumOptions, so the selected item's numeric value is returned, not
		// its label.
		case 5: // choice
			Spinner ddl = (Spinner) field;
			EnumOption option = (EnumOption) ddl.getSelectedItem();
			s = Integer.toString(option.getValue());
			break;

		case 7: // date time
		case 13:
		case 14: // date
			
			// Tag "0" means no date was chosen and yields null; any other tag is formatted by
			// ConvertToUTC.
			if(Long.parseLong((String)((Button) field).getTag()) == 0)
			{
				s = null;
			}
			else
			{
				String value = (String)((Button) field).getTag();
				s = ConvertToUTC(value, type,true, _composite.GetLayout().getEventId());
			}
			break;

		// Returned as "1" or "0", forms that setValueToControl accepts along with "true".
		case 16: // checkbox
			Boolean b = new Boolean(((CheckBox) field).isChecked());

			s = b ? "1" : "0";
			break;

		case 27: // Password
			s = (String)((EditText) field).getTag();
			break;
		case 32:
			TextView tv = (TextView) ((LinearLayout)field).getChildAt(0);
			s=tv.getText().toString();
			break;
		}

		return s;
	}

	/**
	 * Writes a stored value into a control. For date types a null or empty value returns without
	 * touching the control; otherwise oldValue keeps the raw milliseconds for the tag and value
	 * becomes display text, through ConvertToUTC when useCtxTZ is "true" and DateTimeToString
	 * otherwise. The instanceof chain then picks the control class, and its order matters:
	 * CheckBox is a Button, and Button and EditText are TextViews, so the narrower class is tested
	 * first.
	 */
	protected void setValueToControl(int type, View field, String value,String PropId,boolean isTitleField) {
		String oldValue = value;

		if(type == 7 || type == 13 || type == 14) // Datetime , date , time
		{
			if(oldValue == null || oldValue.equals(""))
			{
				return;
			}

			if(_composite.getCDValue("useCtxTZ").equals("true"))
			{
				value = ADDComposite.ConvertToUTC(value, type,true, _composite.GetLayout().getEventId());
			}
			else
			{
				value = ADDComposite.DateTimeToString(value, type,true, _composite.GetLayout().getEventId());
			}
		}
		if (field instanceof CheckBox) {

			// Only "1" and "true" check the box; null or any other text unchecks it. A state
			// change through setChecked also fires the listener and marks the composite dirty.
			if( value == null || !(value.equals("1") || value.equals("true")))
			{
				value = "false";;
			}
			else
			{
				value = "true";
			}
			boolean checked = Boolean.parseBoolean(value);

			((CheckBox) field).setChecked(checked);
		}
		else if (field instanceof Button)
		{
			// The button keeps its caption when the text is null or "0", which DateTimeToString
			// returns for zero ticks.
			if(value != null && !value.equalsIgnoreCase("0")){
				((Button)field).setText(value);
			}
			((Button)field).setTag(oldValue == null ? "0" : oldValue);
		}else
			if (field instanceof Spinner) {
				// A null value selects the option whose value is 0; when no option matches, the
				// selection stays as it was.
				Spinner ddl = (Spinner) field;
				int selVal = 0;
				if (value == null) {
					selVal = 0;
				} else {
					selVal = Integer.parseInt(value);
				}
				int size = ddl.getCount();
				for (int i = 0; i < size; i++) {
					EnumOption oEnumOption = (EnumOption) ddl
					.getItemAtPosition(i); 
					if(oEnumOption.getValue()==selVal)
					{
						// The flag is raised only when the position really changes, because only
						// then does the spinner report a selection for the listener to swallow.
						if(ddl.getSelectedItemPosition() != i)
							((DataTag)ddl.getTag()).set_isInstantiated(true);
						ddl.setSelection(i, false);
						break;
					}

				}
			}	

			else if(field instanceof ImageView)
			{
				// nothing to set for images here
			}

			else if (field instanceof EditText) {
				// For a password only masking is applied; the value is not put into the box.
				if (type == 27) // Password
				{
					((EditText) field)
					.setTransformationMethod(PasswordTransformationMethod
							.getInstance());
				} else {
					((EditText) field).setText(value);
				}
			}
			else if (field instanceof LinearLayout)
			{



				// Type 32 sets the text of child 0. A title color band, recognised by the property
				// id ending in that fixed number, gets white text in child 0, and the band in
				// child 1 takes _trackColor when setTrackColor has set one; a parsed "#FFFFFFFF"
				// equals -1 and so also leaves the band uncoloured.
				if(value != null){
					if (type == 32){
						LinearLayout l = (LinearLayout) field;
						TextView tv = (TextView) l.getChildAt(0);

						tv.setText(value);
					}
					if(PropId.endsWith(String.valueOf(2301102)) && isTitleField) {
					
						LinearLayout l = (LinearLayout) field;
						TextView tv = (TextView) l.getChildAt(0);

						tv.setText(value);
						tv.setTextColor(Color.WHITE);
						LinearLayout band= (LinearLayout) l.getChildAt(1);
						if(_trackColor != -1)
						{
							band.setBackgroundColor(_trackColor);
						}
					}
				}
			}else if (field instanceof TextView) {

				// Maps the stored number to its option label using the options kept in the tag; an
				// unmatched number is shown as it is. The final else below then writes the text
				// again with a trailing space.
				if (type == 5)
				{
					
					int selVal = 0;
					if (value == null || value.length() == 0) {
						selVal = 0;
					} else {
						selVal = Integer.parseInt(value);
					}
					EnumOption options[] = (EnumOption[])field.getTag();
					for(int i = 0; options != null && i < options.length; i++)
					{
						EnumOption option = options[i];

						if (option.getValue() == selVal) {
							value = option.toString();
							break;
						}

					}
					((TextView) field).setText(value);
				}
				if (type == 27) { // Password
					((TextView) field).setText("****");

				}
				else if (type == 15)
				{
					// Shown as an HTML anchor whose target and text are both the value.
					String source = "<a href=" + value +">" + value + "</a>";
					String sourceFromatted = source;

					((TextView) field).setText(Html.fromHtml(sourceFromatted));
				}
				else if (17 == type || 22 == type)
				{
					// A value holding the URL delimiter splits into link target and shown text:
					// for "t" + delimiter + "s" the anchor points to t and displays s. Without a
					// second part both stay the whole value.
					String strhref=value, stranchor =value;
					if(value != null) {
						if(value.contains(ConstantString.STR_URL_DELIMETER)) {
							String[] arr=value.split(ConstantString.STR_URL_DELIMETER);
							if(arr.length>1) {
								strhref=arr[0];
								stranchor=arr[1];
							}
						}

						if(strhref != null && !strhref.startsWith("http") && !strhref.startsWith("www.") ) {
							IDevUtil _util=Application.getTheApp().GetDeviceFactory().GetUtil();
							strhref = _util.prepareImageUrl(strhref);
						}else { // bare www links get a protocol
							if(strhref != null && strhref.startsWith("www.")) {
								strhref = "http" +"://" + strhref; 
							}
						}
						try {
							// a link without a protocol separator fails here and is not shown
							strhref.substring(0, strhref.indexOf("://"));
							// These substrings only test that the target has a scheme separator
							// and a host part; their results are dropped, and any exception leaves
							// the text view unchanged.
							int index=strhref.indexOf('/', strhref.indexOf("://")+3);

							if(index!=-1) {
								strhref.substring(strhref.indexOf("://")+3,strhref.indexOf('/', strhref.indexOf("://")+3));
							}
							else
								strhref.substring(strhref.indexOf("://")+3);

							// Spaces become %20 so the URL check below and the anchor accept the
							// target.
							strhref=strhref.replace(" ", "%20");
						}catch(Exception e){
							e.printStackTrace();
							return;
						}
					}

					// A target that java.net.URL rejects also leaves the text view unchanged.
					try{

						new URL(strhref);

					}catch (MalformedURLException e) {

						e.printStackTrace();
						return;
					}
					String source = "<a href=" + strhref +">" + stranchor + "</a>";
					String sourceFromatted = source;

					((TextView) field).setText(Html.fromHtml(sourceFromatted));
					// For the property named by FloorplanProperty, when the delimiter sits at
					// index 1 of the value, a tap opens the floor plan: the PDF path below API 16,
					// otherwise a layout notification carrying the cell ordinal and the group's
					// object type. Targets the document manager can download offline get a tap
					// handler of their own; other links open through LinkMovementMethod.
					int floorPlanProp = getComposite().getCDValue("FloorplanProperty", -1);
					if(Integer.parseInt(PropId) == floorPlanProp && value.indexOf(ConstantString.STR_URL_DELIMETER) == 1)
					{
						((TextView) field).setOnClickListener( new View.OnClickListener(){

							@Override public void onClick(View v){

								if(Build.VERSION.SDK_INT  < 16)
									showFloorPlanPDF();
								else
								{
									DAOADTGroup group = (DAOADTGroup)getComposite().getDAOADTComposite().Meta;
									getComposite().GetLayout().Notify(23, getComposite().getLayoutCell().getLSCell().Ordinal,null, "", Integer.toString(group.ObjectType), "");
								}
							}
						});

					}
					else if(DocumentManager.offlineDownloadSupported(strhref))
					{
						((TextView) field).setOnClickListener( new View.OnClickListener(){

							// Takes the target from the last URL span, since the visible text is
							// only the anchor, and looks up its download status, 0 when none is
							// recorded, before the document manager handles the click.
							@Override public void onClick(View v){
								String value = ((TextView)v).getText().toString();
								URLSpan[] span= ((TextView)v).getUrls();
								for(URLSpan urlSpan: span){
									value = urlSpan.getURL();

								}
								IDevUtil _util=Application.getTheApp().GetDeviceFactory().GetUtil();
								value = _util.prepareImageUrl(value);
								int status;
								String urlStatus = (String)Application.getTheDM().getUrlsStatusMap().get(value);
								if(urlStatus !=null && urlStatus != "")
								status=Integer.parseInt(urlStatus);
								else
									status=0;
								int eventId = _composite.GetLayout().getEventId();
								Application.getTheDM().handleResourceClick(v,value, status,eventId  ); 	
							}
						});
					}
					else {

						((TextView) field).setMovementMethod(LinkMovementMethod.getInstance());
					}

				}
				else if (type == 31)
				{
					// Turns em and strong into i and b, escapes "%" and turns newlines into line
					// breaks. A WebView gets this text as is; a TextView also flattens list items
					// into bullet lines and loads inline images through imageGetter.
					if(value != null)
					{
						String sourceFromatted = value;
						sourceFromatted = Utilities.replace(sourceFromatted, "<em>", "<i>");
						sourceFromatted = Utilities.replace(sourceFromatted, "</em>", "</i>");
						sourceFromatted = Utilities.replace(sourceFromatted, "<strong>", "<b>");
						sourceFromatted = Utilities.replace(sourceFromatted, "</strong>", "</b>");
						sourceFromatted = Utilities.replace(sourceFromatted, "%", "&#37");
						sourceFromatted = Utilities.replace(sourceFromatted, "\n", "<br/>");
						if(field instanceof WebView)
						{
							((WebView) field).loadData(sourceFromatted, "text/html", null);
						}
						else
						{
							sourceFromatted = Utilities.replace(sourceFromatted, "<ol>", "");
							sourceFromatted = Utilities.replace(sourceFromatted, "</ol>", "");
							sourceFromatted = Utilities.replace(sourceFromatted, "<li>", "&nbsp;&nbsp;&#8226; ");
							sourceFromatted = Utilities.replace(sourceFromatted, "</li>", "<br/>");
							((TextView) field).setText(Html.fromHtml(sourceFromatted, imageGetter, null));
							if(PropId.equals("-100"))
							{
								((TextView) field).setTypeface(Typeface.DEFAULT_BOLD);
							}
						}
					}
				}
				else {

					((TextView) field).setText(value);
					// Plain text is white for title fields and dark grey otherwise. Types other
					// than 11 are written again with a trailing space, parsed as HTML when they
					// contain the HTML marker, and type 30 then gets its web, email, phone and map
					// links made tappable by Linkify.ALL. Type 11 keeps the value as first set.
					if(isTitleField){
						((TextView) field).setTextColor(Color.WHITE);	
					}
					else{
						((TextView) field).setTextColor(Color.DKGRAY);
					}
					((TextView) field).setTypeface(((TextView) field).getTypeface(), Typeface.NORMAL);


					if(type != 11)
					{
						if (value == null) {
							value = "";
						}

						if(value.contains(ConstantString.STR_HTML_TAG)){

							Spanned  FromHtml =Html.fromHtml(value);
							((TextView) field).setText(FromHtml + " ");
						}
						else{

							((TextView) field).setText(value + " ");
						}
						if(type == 30)
						{
							Linkify.addLinks((TextView) field, Linkify.ALL);
						}

					}

				}
			}

			else if(field instanceof WebView)
			{
				// HTML in a WebView: newlines become line breaks, zoom and JavaScript are turned
				// on, and myWebViewClient sends link taps out to other apps. The cache is cleared
				// after each load.
				if(value != null)
				{
					String sourceFromatted = value;
					sourceFromatted = Utilities.replace(sourceFromatted, "\n", "<br/>");
					myWebViewClient mywebVwClient = new myWebViewClient();
					((WebView)field).setWebViewClient(mywebVwClient);
					((WebView)field).getSettings().setBuiltInZoomControls(true);
					((WebView)field).getSettings().setJavaScriptEnabled(true);

					((WebView)field).getSettings().setSupportZoom(true);

					((WebView)field).loadDataWithBaseURL("", sourceFromatted, null, "utf-8", null);
					
					((WebView)field).clearCache(true);

				}	

			}

	}

	/**
	 * Same as the four-argument form with showNoon false.
	 */
	public static String ConvertToUTC(String Value,int type, int eventId) {
		return ConvertToUTC(Value, type, false, eventId) ;
	}


	/**
	 * Shifts an epoch-millisecond string from local time to UTC by the local zone's offset at that
	 * instant, so daylight saving is counted, then formats it for the type. With an offset of
	 * 19,800,000 ms, "1000000000000" becomes 999,980,200,000 before formatting. Non-numeric text
	 * throws NumberFormatException here, whereas DateTimeToString catches it.
	 */
	public static String ConvertToUTC(String Value,int type, boolean showNoon, int eventId) {

		TimeZone tzLocal = TimeZone.getDefault();
		int offSetFromGMT = tzLocal.getOffset(Long.parseLong(Value));

		Long UTCTime_Long = Long.parseLong(Value) - offSetFromGMT;
		String UTCTime_Str = DateTimeToString(Long.toString(UTCTime_Long.longValue()),type, showNoon, eventId);
		return UTCTime_Str;
	}

	/**
	 * Same shift as ConvertToUTC, returned as a Long without formatting.
	 */
	public static Long ConvertToLongUTC(String Value) {

		TimeZone tzLocal = TimeZone.getDefault();
		int offSetFromGMT = tzLocal.getOffset(Long.parseLong(Value));

		Long UTCTime_Long = Long.parseLong(Value) - offSetFromGMT;
	
		return UTCTime_Long;
	}
	
	/**
	 * Inverse of ConvertToUTC: the offset is added before formatting, so with 19,800,000 ms the
	 * value 999,980,200,000 returns to 1,000,000,000,000.
	 */
	public String ConvertUTCToLocal(String Value,int type, boolean showNoon, int eventId) {

		TimeZone tzLocal = TimeZone.getDefault();
		int offSetFromGMT = tzLocal.getOffset(Long.parseLong(Value));

		Long LocalTime_Long = Long.parseLong(Value) + offSetFromGMT;
		String LocalTime_Str = DateTimeToString(Long.toString(LocalTime_Long.longValue()),type, showNoon, eventId);
		return LocalTime_Str;
	}

	
	
	/**
	 * Location 1 edits the top action list: an id removes its first matching item and -1 clears
	 * them all, with the screen changing only when redrawActions runs. Any other location edits
	 * the bottom panel: -1 removes every view, and an id removes the view found with it, if any.
	 */
	public void removeAction(int actionId, int location){

		if(location == 1){

			if(actionId != -1)
			{
				for(int i=0; i<actionsAtTop.size(); i++)
				{
					ActionItem action = actionsAtTop.get(i);
					if(action.getActionId() == actionId)
					{
						actionsAtTop.remove(i);
						return;
					}
				}
			}
			else
			{
				actionsAtTop.clear();
			}
		}
		else
		{
			if(_actionPanel != null)
			{
				if(actionId == -1)
				{
					_actionPanel.removeAll();
				}
				else
					if(_actionPanel.getFieldManager().findViewById(actionId) != null)
						_actionPanel.getFieldManager().removeView(_actionPanel.getFieldManager().findViewById(actionId));
			}
		}
	}


	/**
	 * Hides the bottom action whose button carries this id; the found view must be a Button.
	 */
	public void hideAction(int actionId){

		((Button)_actionPanel.getFieldManager().findViewById(actionId)).setVisibility(View.GONE);

	}




	/**
	 * A positive id shows that one button; zero or less walks the whole bottom panel and shows
	 * every Button in it, nested ones included.
	 */
	public void unHideActions(int actionId){

		ViewGroup vg = _actionPanel.getFieldManager();
		if(actionId>0)
		{
			Button bf=(Button) vg.findViewById(actionId);
			bf.setVisibility(View.VISIBLE);

		}
		else{
			for(int i=vg.getChildCount()-1;i>=0;i--)
			{	
				showButtons(vg.getChildAt(i));

			}
		}	


	}

	/**
	 * Recurses through view groups and makes only Buttons visible; the groups themselves keep
	 * their visibility.
	 */
	private void showButtons(View v)
	{
		if(v instanceof ViewGroup)
		{
			for(int i=((ViewGroup) v).getChildCount()-1;i>=0;i--)
				showButtons(((ViewGroup) v).getChildAt(i));
		}
		else if(v instanceof Button)
		{
			v.setVisibility(View.VISIBLE);
		}
	}


	/**
	 * Records a top action for redrawActions. A name starting with "./" or "../" is fetched
	 * through ImageMgr into the ImageView by callback; any other non-empty name other than the
	 * text "null" is taken as a resource name. The ActionItem keeps the drawable the ImageView
	 * holds when it is read here, and the icon name, which later picks the border color.
	 */
	public void addActionTop(String name, int id, int index, String imageName){

		ImageView iv = new ImageView(_activity);
		Drawable drawable = null;
		if(imageName != null && imageName.length() > 0 && !imageName.equals("null"))
		{
			if(imageName.startsWith("./") || imageName.startsWith("../"))
			{
				ImageMgr.getImage(new Cookie("GET_IMAGE","",iv,  _composite.GetLayout().getEventId()), imageName,
						new INotify() {

					@Override
					public void Notify(ExecutionContext ctx, Response resp) {
						Cookie cookie = (Cookie)ctx.getCookie();
						ImageView imgView = (ImageView)cookie.getContext2();

						ErrorObject err = resp.getError();
						// Only a response with error code 0 and non-empty bytes sets the image;
						// any other response leaves the view as it was.
						if(err.getErrorCode() == 0 && resp != null)
						{
							byte[] imgData = (byte[])resp.getRetObject();
							if(imgData != null && imgData.length != 0)
							{
								Bitmap bitmap = BitmapFactory.decodeByteArray(imgData, 0, imgData.length);
								Drawable drawable = new BitmapDrawable(bitmap);
								imgView.setImageDrawable(drawable);
								imgView.invalidate();
								return;
							}
						}
					}
				});
			}
			else
			{
				iv.setImageResource(ADDUtil.getResource(imageName));
			}

			if(iv != null)
			{
				drawable = iv.getDrawable();
			}
		}

		ActionItem action = new ActionItem(id, name, drawable);
		action.seticonName(imageName);
		actionsAtTop.add(action);

	}

	public void addActionBottom(String name, String description, int id, int index, String imageName){

		// an action already shown (a form loaded again) keeps its one button
		if(_actionPanel.getFieldManager().findViewById(id) != null)
			return;
		// Adds a bottom button in one of four shapes, depending on whether an icon and a
		// description are given: a plain button, a button with the icon over its left side, a
		// description above the button, or both. The button gets the id as view id and tag, so
		// ButtonClickHandler forwards it to notifyAction. Width and font size come from
		// GetButtonSpecifications.
		int[] Specifications = GetButtonSpecifications();
		int buttonWidth = Specifications[0];
		int fontSize = Specifications[1];

		FrameLayout l = new FrameLayout(_activity);

		FrameLayout.LayoutParams fLP = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);


		ImageView iv = null;

		if(imageName != null && imageName.length() > 0 && !imageName.equals("null"))
		{
			iv = new ImageView(_activity);

			if(imageName.startsWith("./") || imageName.startsWith("../"))
			{


				ImageMgr.getImage(new Cookie("GET_IMAGE","",iv, _composite.GetLayout().getEventId()), imageName,
						new INotify() {

					@Override
					public void Notify(ExecutionContext ctx, Response resp) {
						Cookie cookie = (Cookie)ctx.getCookie();
						ImageView imgView = (ImageView)cookie.getContext2();

						ErrorObject err = resp.getError();
						if(err.getErrorCode() == 0 && resp != null)
						{
							byte[] imgData = (byte[])resp.getRetObject();
							if(imgData != null && imgData.length != 0)
							{
								Bitmap bitmap = BitmapFactory.decodeByteArray(imgData, 0, imgData.length);
								Drawable drawable = new BitmapDrawable(bitmap);
								imgView.setImageDrawable(drawable);
								imgView.invalidate();
								return;
							}
						}
					}
				});
			}
			else
			{
				iv.setImageResource(ADDUtil.getResource(imageName));

			}

			FrameLayout.LayoutParams fLP1 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,  Gravity.CENTER_VERTICAL);
			iv.setLayoutParams(fLP1);

		}

		TextView tv = null;
		if(description != null && description.length() > 0 && !description.equals("null"))
		{
			tv = new TextView(_activity);
			tv.setText(description);
			tv.setTextColor(ADDConstants.COLOR.ACTION_DESC_COLOR);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,11);
			tv.setTypeface(null,Typeface.BOLD);
			tv.setTypeface(null,Typeface.ITALIC);

			LayoutParams lp =  new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT,48f);

			tv.setLayoutParams(lp);
		}



		Button bf =new Button(_activity);
		bf.setText(name); 

		bf.setTag(id);

		bf.setOnClickListener(_bch);
		bf.setWidth(buttonWidth);
		bf.setTextSize(fontSize);

		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT, 0.0f);
		// Inserting at the current child count appends, so buttons appear in the order they are
		// added.
		int  childCount = _actionPanel.getFieldManager().getChildCount();
		if(tv ==null && bf !=null && iv ==null){
			bf.setId(id);
			_actionPanel.getFieldManager().addView(bf, childCount);

		}
		// The icon lies over the button in one frame: the frame's 30 dp side padding narrows it,
		// the button's left padding of twice that keeps its text clear, and the icon sits half
		// that from the left edge. At 2 px per dp that is 60, 120 and 30 px.
		if(tv ==null && bf !=null && iv !=null){
			ADDInfo addInfo = (ADDInfo)Application.getTheApp().getDeviceInfo();
			int padding = addInfo.getPxlFromDpi(30);
			l.setPadding(padding, 0, padding, 0); 
			bf.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
			bf.setPadding(padding*2, 0, 0, 0);
			bf.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

			bf.setId(id);
			iv.setPadding(padding/2, 0, 0, 0);
			l.addView(bf);
			l.addView(iv);

			_actionPanel.getFieldManager().addView(l,childCount);
		}
		if(tv !=null && bf !=null && iv ==null ){
			ADDInfo addInfo = (ADDInfo)Application.getTheApp().getDeviceInfo();
			int padding = addInfo.getPxlFromDpi(30);
			l.setPadding(padding, 0, padding, 0);
			l.addView(bf);
			LinearLayout action =new LinearLayout(_activity);
			action.setOrientation(LinearLayout.VERTICAL);
			bf.setId(id);
			action.addView(tv);
			action.addView(l);

			_actionPanel.getFieldManager().addView(action,childCount);
		}

		if(tv !=null && bf !=null && iv !=null) { 
			ADDInfo addInfo = (ADDInfo)Application.getTheApp().getDeviceInfo();
			int padding = addInfo.getPxlFromDpi(30);
			l.setPadding(padding, 0, padding, 0);
			bf.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
			bf.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			bf.setPadding(padding*2, 0, 0, 0);
			iv.setPadding(padding/2, 0, 0, 0);
			l.addView(bf);
			l.addView(iv);
			LinearLayout action=new LinearLayout(_activity);
			action.setOrientation(LinearLayout.VERTICAL);
			bf.setId(id);
			action.addView(tv);
			action.addView(l);

			_actionPanel.getFieldManager().addView(action,childCount);


		} 



	}

	/**
	 * Adds a bottom action with no icon, passing 1000 as the index.
	 */
	public void addAction(String name, String description, int id)
	{
		addActionBottom(name, description, id, 1000, null);
	}

	/**
	 * Rebuilds the top action area from actionsAtTop, doing nothing when the list is empty. Old
	 * views are removed and any quick action window closed; each action then becomes an inflated
	 * icon-and-text view with a circular background, laid out in centered rows.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void redrawActions()
	{
		if(actionsAtTop.size() > 0)
		{
			ADDContainer addContainer = (ADDContainer)_composite.get_container(); 
			LinearLayout _actionFM = (LinearLayout)addContainer.getmainpanel().getActionFM();
			if(_actionFM != null && _actionFM.getChildCount() > 0)
			{
				_actionFM.removeAllViews();

			}
			if(_quickActionWindow != null)
			{
				_quickActionWindow.dismiss();
			}

			LayoutInflater inflater =(LayoutInflater)_activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			lp.gravity = Gravity.CENTER_HORIZONTAL;
			_actionFM.setLayoutParams(lp);
			_actionFM.setOrientation(LinearLayout.VERTICAL);

			_actionFM.setGravity(Gravity.CENTER_HORIZONTAL);
			LinearLayout actionPane = null;


			int availableWidth = _activity.getWindowManager().getDefaultDisplay().getWidth();

			int actionWidth = ((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(55);


			// Counts how many 55 dp views fit across the screen. If all actions fit, each gets an
			// equal share less 10 dp: 720 px at 2 px per dp fits 720 / 110 = 6, and 3 actions then
			// get 720 / 3 − 20 = 220 px of text width. Otherwise the count per row stays 6 and the
			// width 110.
			int actionCount = availableWidth / actionWidth;
			if(actionCount >= actionsAtTop.size())
			{
				actionCount = actionsAtTop.size();
				actionWidth =  availableWidth / actionsAtTop.size() - ((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(10);
			}


			for(int i=0; i<actionsAtTop.size(); i++)
			{
				LinearLayout actionView = (LinearLayout)inflater.inflate(ADDConstants.CustomR.layout.action_view(), null);

				ImageView actionImage = (ImageView) actionView.findViewById(ADDConstants.CustomR.id.action_item_image());
				TextView actionTxt = (TextView) actionView.findViewById(ADDConstants.CustomR.id.action_item_text());

				actionTxt.setTextColor(ADDConstants.COLOR.ACTION_TEXT_COLOR);
				actionTxt.setTypeface(null,Typeface.BOLD);
				actionTxt.setTextSize(10);
				actionTxt.setWidth(actionWidth);
				actionView.setPadding(5, 5, 5, 5);
				ActionItem action = actionsAtTop.get(i);
				Drawable  drawable = getCircle(borderColorForActionIcon(action.geticonName()), ADDConstants.COLOR.ACTION_FILL_COLOR, 40, 2);

				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
					actionImage.setBackground(drawable) ;
				else
					actionImage.setBackgroundDrawable(drawable);

				int padding = getPadding();
				actionImage.setPadding(padding, padding, padding, padding);

				actionImage.setImageDrawable(action.getIcon());
				actionTxt.setText(action.getTitle());
				actionView.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

				// The action id is both view id and tag; the tag never reads as the next or
				// previous tags, so a tap reaches notifyAction with the id.
				actionView.setId(action.getActionId());
				actionView.setTag(action.getActionId());
				actionView.setOnClickListener(_bch);
				if(i==0)
				{
					actionPane = (LinearLayout)getLinearLayout();
				}

				// A row is added and a new one started whenever (i + 1) % actionCount is 1; with 4
				// per row, indices 0, 4 and 8 start rows. The pane made for index 0 is added at
				// that same step, before the new row receives action 0.
				if ((i+1) % actionCount == 1) 
				{
					_actionFM.addView(actionPane);
					actionPane = (LinearLayout)getLinearLayout();
					actionPane.addView(actionView);

				}
				else
				{
					actionPane.addView(actionView);
				}
			}
			// The last row is added after the loop, as nothing inside the loop adds it.
			_actionFM.addView(actionPane);
		}


	}


	/**
	 * A tenth of the pixel count for 40 dp, rounded: at 2 px per dp, 80 / 10.0 = 8.
	 */
	public int getPadding(){
		return  (int) Math.round(((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(40) / 10.0);

	}


	/**
	 * Draws a ring: a circle in the border color with a smaller circle in the fill color on top,
	 * on a square bitmap twice the outer radius wide. With height 40 and border 2 at 2 px per dp
	 * the bitmap is 160 × 160, the outer radius 80 and the inner 76, leaving a 4 px ring; height
	 * acts as a radius in dp.
	 */
	public Drawable getCircle(int borderColor, int fillColor, int height, int border) {

		Paint mPaint = new Paint();
		Paint bPaint = new Paint();

		int posX = ((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(height);;
		int posY = posX;
		int outerRadius = ((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(height);
		int innerRadius = outerRadius - ((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(border);

		int bitmapH = posX * 2;
		int bitmapW = bitmapH;

		Bitmap targetBitmap = Bitmap.createBitmap (bitmapH, bitmapW, Bitmap.Config.ARGB_8888 ); 

		Canvas canvas = new Canvas(targetBitmap);


		bPaint.reset();
		bPaint.setAlpha(255);
		bPaint.setStrokeWidth(1.0f);
		bPaint.setAntiAlias(true);
		bPaint.setColor(borderColor);

		canvas.drawCircle(posX, posY, outerRadius, bPaint);
		bPaint.setAntiAlias(false);


		mPaint.reset();
		mPaint.setAlpha(255);
		mPaint.setStrokeWidth(1.0f);
		mPaint.setAntiAlias(true);
		mPaint.setColor(fillColor);

		canvas.drawCircle(posX, posX, innerRadius, mPaint );

		mPaint.setAntiAlias(false);
		Drawable drawableCircle  =(Drawable)null;
		drawableCircle = new BitmapDrawable(_activity.getResources(), targetBitmap);
		return drawableCircle;

	}


	/**
	 * Icon names ending in the add, check or add-contact file names get one fixed color, and the
	 * remove, cancel and remove-contact ones another; any other name keeps the default border
	 * color.
	 */
	public int borderColorForActionIcon(String icon)
	{
		int color = ADDConstants.COLOR.ACTION_BORDER_COLOR;
		if(icon.endsWith("ic_addtodo.png") || icon.endsWith("ic_check.png") || icon.endsWith("ic_addcontact.png"))
		{
			color = 0xff00ff00;
		}
		else if(icon.endsWith("ic_removetodo.png") || icon.endsWith("ic_cancel.png") || icon.endsWith("ic_removecontact.png"))
		{
			color = 0xffff0000;
		}

		return color;
	}

	/**
	 * A full-width horizontal row with centered children, used as one row of top actions.
	 */
	public View getLinearLayout()
	{   
		LinearLayout lt = new LinearLayout(_activity);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER_HORIZONTAL;
		lt.setLayoutParams(lp);
		lt.setOrientation(LinearLayout.HORIZONTAL);
		lt.setGravity(Gravity.CENTER_HORIZONTAL);
		View view = lt != null ? (View)lt : null;
		return view;
	}

	/**
	 * Moves the container's action frame from its current parent into the given panel; it must
	 * already have a parent.
	 */
	public void addActionPanel(ADDPanel panel)
	{
		ADDContainer addContainer = (ADDContainer)_composite.get_container(); 
		LinearLayout _actionFM = (LinearLayout)addContainer.getmainpanel().getActionFM();
		((ViewGroup) _actionFM.getParent()).removeView(_actionFM);

		panel.add(_actionFM);

	}

	/**
	 * Returns {button width in px, font size}. With two or fewer actions both come from
	 * ButtonWidth (dp, default 120) and FontSize (default 18). With more, the width is a third of
	 * the screen, int(720 × 0.33) = 237 on a 720 px screen, and the font shrinks one step per
	 * extra action: 5 actions give 18 − 3 = 15.
	 */
	public int[] GetButtonSpecifications()
	{                                                                                       
		int[] Specifications = new int[2];                                              
		int actionsCount = _composite.getActionsCount();                                
		if(actionsCount <= 2)                                                           
		{                                                                               
			Specifications[0] = ((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(_composite.getCDValue("ButtonWidth", 120));        
			Specifications[1] = _composite.getCDValue("FontSize", 18);                              
		}                                                                               
		else                                                                            
		{                                                                               
			Display display = _activity.getWindowManager().getDefaultDisplay();
			int width = display.getWidth(); 
			Specifications[0] = (int)(width*0.33);                                           
			Specifications[1] =18-(actionsCount- 2);                        
		}                                                                               
		return Specifications;                                                          
	} 

	/**
	 * Formats an epoch-millisecond string with the event's configured date and time formats: date
	 * for 14, time for 13, date and time joined by a space for 7. A time written exactly "12:00
	 * PM", in any case, becomes "Noon" when showNoon is set. Null or zero gives "0"; another type,
	 * or an exception such as non-numeric text, gives back the input unchanged.
	 */
	public static String GetDateTimeValue(String dateTicks, int type ,boolean showNoon, int eventId)
	{
		try
		{
			if(dateTicks == null)
			{
				dateTicks = "0";
			}

			if(Long.parseLong(dateTicks) == 0)
			{
				dateTicks = "0";
			}
			else
			{

				Date date = new Date(Long.parseLong(dateTicks));
				SimpleDateFormat dateFormat =new SimpleDateFormat(StoreMgr.getGlobalConfig(eventId).GetMCDateFormat());
				SimpleDateFormat timeFormat = new SimpleDateFormat(StoreMgr.getGlobalConfig(eventId).GetMCTimeFormat());

				if(date != null)
				{
					String strDatePart = dateFormat.format(date);
					String strTimePart = timeFormat.format(date);
					if( showNoon && strTimePart.equalsIgnoreCase("12:00 PM"))
					{
						strTimePart = "Noon";
					}

					if(type == 14)
					{
						dateTicks = strDatePart;
					} 
					else if(type == 13)
					{
						dateTicks = strTimePart;
					}
					else if(type == 7)
					{
						dateTicks = strDatePart + " "+ strTimePart;
					}
					else
					{
						date.toString();
					}
				}
			}


		}
		catch(Exception e)
		{

		}

		return dateTicks;

	}
	
	/**
	 * Same formatting as GetDateTimeValue without the Noon substitution, and type 7 joins the
	 * parts with ", ": for a date part D and a time part T it returns "D, T".
	 */
	public static String DateTimeToString(String dateTicks, int type ,boolean showNoon, int eventId)
	{
		try
		{
			if(dateTicks == null)
			{
				dateTicks = "0";
			}

			if(Long.parseLong(dateTicks) == 0)
			{
				dateTicks = "0";
			}
			else
			{

				Date date = new Date(Long.parseLong(dateTicks));
				SimpleDateFormat dateFormat =new SimpleDateFormat(StoreMgr.getGlobalConfig(eventId).GetMCDateFormat());
				SimpleDateFormat timeFormat = new SimpleDateFormat(StoreMgr.getGlobalConfig(eventId).GetMCTimeFormat());

				if(date != null)
				{
					String strDatePart = dateFormat.format(date);
					String strTimePart = timeFormat.format(date);
					
					if(type == 14)
					{
						dateTicks = strDatePart;
					} 
					else if(type == 13)
					{
						dateTicks = strTimePart;
					}
					else if(type == 7)
					{
						dateTicks = strDatePart + ", "+ strTimePart;
					}
					else
					{
						date.toString();
					}
				}
			}


		}
		catch(Exception e)
		{

		}

		return dateTicks;

	}

	/**
	 * Builds the filter list from the table's conditions and current values; the adapter also
	 * handles item clicks and reports picks back to this object. Returns null when there are no
	 * conditions.
	 */
	ListView createList() {
		FilterCondition[] conditionInfo = ((TableView) _composite)
		.getFilterConditionInfo();
		Vector conditionValues = ((TableView) _composite).getConditionValues();
		ListView list;
		if (conditionInfo == null || conditionInfo.length == 0) {
			list = null;
		} else {
			FilterConditionListAdapter adapter = new FilterConditionListAdapter(
					_activity, conditionInfo, conditionValues, this, _composite.GetLayout().getEventId());
			list = new ListView(_activity);
			list.setAdapter(adapter);
			list.setOnItemClickListener(adapter);
			list.setSelector(android.R.color.transparent);
			list.setDividerHeight(0);
		}
		return list;
	}
	/**
	 * Resizes the open filter popup to 78% of each screen dimension after a size change, while its
	 * anchor is still recorded: 720 px wide gives 720 − int(158.4) = 562.
	 */
	public void reDrawFilterOptions() {
		if (filterConditionView != null && popUpListView != null && pw != null)
		{

			DisplayMetrics displaymetrics = new DisplayMetrics();
			_activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
			int height = displaymetrics.heightPixels;
			int width = displaymetrics.widthPixels;
			int PopupWidth = width-(int)(width*0.22); 
			int PopupHeight =height-(int)(height*0.22); 

			pw.update(PopupWidth, PopupHeight);

		}
	}
	/**
	 * Below API 16 the floor plan opens as a document; from 16 on, the layout is notified with
	 * this cell's ordinal.
	 */
	void showFloorPlan()
	{
		if(Build.VERSION.SDK_INT  < 16)
			showFloorPlanPDF();
		else
		{
			getComposite().GetLayout().Notify(40, getComposite().getLayoutCell().getLSCell().Ordinal, null, "", "", "");
		}
	}

	/**
	 * Reads the floor plan URL from a fixed global config row of the event store, returning when
	 * none is set. When the download status is 2 and a downloaded path is recorded, that path is
	 * used, otherwise the remote URL; PDFs go to the PDF viewer or the PDF-in-browser path, other
	 * files to the browser.
	 */
	void showFloorPlanPDF()
	{
		String url = "";
		String sql = "SELECT cValue from globalconfig where cGlobalConfigID = 2149";
		DAOInstanceData data = (DAOInstanceData)StoreMgr.FilterResultStore.GetRowsForRawSQL(sql, null, _composite.GetLayout().getEventId());
		if(data.RecordList != null && data.RecordList.size() > 0)
		{
			DAOInstanceData data2 = (DAOInstanceData)data.RecordList.elementAt(0);
			DAOPropertyData propData = (DAOPropertyData)data2.DataList.elementAt(0);
			url = propData.Value; 
		}

		if(url == null || url.length() == 0){
			return;
		}


		IDevUtil _util=Application.getTheApp().GetDeviceFactory().GetUtil();

		url=  _util.prepareImageUrl(url);

		int downloadStatus = Application.getTheDM().getDownloadStatus(url);
		String downloadedPath = Application.getTheDM().getDownloadedPath(url);

		String mimeType = _util.getMIMETypeOfaFile(url);
		

		if (downloadedPath == null || downloadedPath.length() == -1 || downloadedPath == "" || downloadStatus != 2 )  
		{
			downloadedPath=url;
		}
		if(downloadStatus ==2 && !mimeType.equals("application/pdf"))
		{
			_util.launchFileInBrowser(downloadedPath);
		}
		else if(downloadStatus ==2 && mimeType.equals("application/pdf"))
		{
			_util.openPdfFile(downloadedPath);
		}
		else if(downloadStatus !=2 && mimeType.equals("application/pdf"))
		{
			_util.launchPdfInBrowser(downloadedPath);

		}
		else
		{
			
			_util.launchBrowser(downloadedPath);
		}
	}
	

	/**
	 * Shared by the filter popup methods: the list and popup shown, the row picked last so a
	 * reopened list scrolls back to it, and the anchor view, cleared after a pick so
	 * reDrawFilterOptions stops resizing.
	 */
	ListView popUpListView = null;
	int filterConditionListSelectedPos = 0;
	View filterConditionView = null;
	PopupWindow pw = null;

	/**
	 * Shows the filter conditions in a focusable popup at 70% of each screen dimension, centered
	 * in the clicked icon's window; 720 px wide gives 720 − 216 = 504. updateDynamicOptions runs
	 * first so the list is built from current options; with no conditions nothing is shown.
	 */
	void showFilterOptions(View v) {
		((TableView) _composite).updateDynamicOptions();

		popUpListView=createList();
		if (popUpListView != null) {
			popUpListView.setItemsCanFocus(false);
			popUpListView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
			popUpListView.setBackgroundResource(ADDUtil
					.getResource("popup_background"));

			filterConditionView = v;

			DisplayMetrics displaymetrics = new DisplayMetrics();
			_activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
			int height = displaymetrics.heightPixels;
			int width = displaymetrics.widthPixels;

			int PopupWidth = width-(int)(width*0.30); 
			int PopupHeight =height-(int)(height*0.30); 

			pw = new PopupWindow(popUpListView, PopupWidth, PopupHeight, true);
			popUpListView.setSelection(filterConditionListSelectedPos);
			popUpListView.smoothScrollToPosition(filterConditionListSelectedPos, filterConditionListSelectedPos);

			// A background drawable lets the popup close on an outside touch or the back key.
			pw.setBackgroundDrawable(new BitmapDrawable());
			pw.showAtLocation(filterConditionView, Gravity.CENTER, 0, 0);
			_filterPopupWindow = pw; // for destroying

		}

	}

	/**
	 * Called by the list adapter on a pick: the position is remembered, the values are passed to
	 * the table, and with a single condition the popup is closed; with several it stays open.
	 */
	@Override
	public void filterConditionListSelectedConditionValues(Vector values,
			int position) {
		FilterCondition[] conditionInfo = ((TableView) _composite).getFilterConditionInfo();

		filterConditionListSelectedPos = position;
		filterConditionView = null;

		((TableView) _composite).filterConditionListSelectedConditionValues(values);
		if(conditionInfo.length == 1)
		{
			_filterPopupWindow.dismiss();
			_filterPopupWindow = null;
		}
	}



	@Override
	public abstract void setValue(String prop,String data);

	/**
	 * AddressClickHandler reads the address for the map options through this.
	 */
	@Override
	public abstract String getValue(String prop);


	/**
	 * Sets _trackColor from the first property with UId PropID whose value is longer than one
	 * character, read as hex with "#" put in front, so "FF8800" becomes "#FF8800". Without such a
	 * property the color stays as it was.
	 */
	public void setTrackColor(DAOInstanceData data,String PropID) {


		for(Object gp : data.DataList)
		{
			String value = null; 
			DAOPropertyData propData = (DAOPropertyData)gp;
			if(propData.getUId().equals(PropID)) {

				value = propData.Value;
			}
			if(value !=null && value.length() >1) {

				_trackColor=Color.parseColor("#"+value.trim());
				break;
			}
		}

	}
	/**
	 * Any change of checked state marks the composite dirty, including one made by setChecked.
	 */
	class checkboxSelectListener implements CompoundButton.OnCheckedChangeListener{


		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			setDirty(true);
		}

	}	  	


	/**
	 * Marks dirty only for selections not flagged in the spinner's DataTag; a flagged callback
	 * just clears the flag.
	 */
	class ddlSelectionListener implements AdapterView.OnItemSelectedListener
	{
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			DataTag TD =  (DataTag)((Spinner)arg0).getTag();
			boolean isControlInst =   TD.get_isInstantiated();
			if(isControlInst)
			{
				TD.set_isInstantiated(false);
			}
			else
			{
				setDirty(true);
			}
		}
		@Override
		public void onNothingSelected(AdapterView<?> arg0) {

		}

	}

	/**
	 * afterTextChanged marks the composite dirty for every change, whether typed or set with
	 * setText.
	 */
	class TxtChngedHandler implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
			setDirty(true);

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {



		}



		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {



		}



	}
	class myWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			try
			{
				if(url.startsWith("mailto")){
					String email = (url.substring(7));
					Intent intent = new Intent(android.content.Intent.ACTION_SEND);
					intent.setType("plain/text");
					intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{email});
					ADDScreenActivity._currentActivity.startActivity(intent);

				}
				else if(url.startsWith("http://") || url.startsWith("https://")){

					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.addCategory(Intent.CATEGORY_BROWSABLE);
					intent.setData(Uri.parse(url));
					ADDScreenActivity._currentActivity.startActivity(intent);
				}
				else{
					if(url !=null)
					{
						url ="http://"+ url;
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						intent.addCategory(Intent.CATEGORY_BROWSABLE);
						intent.setData(Uri.parse(url));
						ADDScreenActivity._currentActivity.startActivity(intent);
					}
				}
			}
			catch(Exception e)
			{

			}
			return true;
		}

		/**
		 * For an http image resource, one whose URL contains jpg, jpeg, png or gif, the image is
		 * cached through getDrawable and the load is also reported with the cached local path;
		 * every resource is then reported with its own URL. Exceptions go to the exception helper.
		 */
		@Override
		public void onLoadResource(WebView view, String url) {
			try{
				if ((url.indexOf("http") >= 0) && (url.indexOf( "jpg" ) > 0 || url.indexOf( "jpeg" ) >0 || url.indexOf( "png" ) > 0 || url.indexOf( "gif" ) > 0 )){
					getDrawable(url);
					String tempPath=ADDApp.getTheApp().get_ImagePath(url);
					String imagePathForOthers = ADDConstants.Path.getPathForOthers(null);
					String urlpath = imagePathForOthers + tempPath;
					super.onLoadResource(view, urlpath);
				}
				super.onLoadResource(view, url);
			}catch(Exception e){
				RenvoliaException.InnerException(e);
			}
		}

	}


}
