/*
 * Hosts a web view, plus an optional search box, inside the composite's panel, and handles three
 * kinds of URL passed to Show. PDFs are handed to an outside app. SVG floor plans load a bundled
 * HTML page into the web view, and that page calls back through the custom showdetails: and
 * dummynav: URLs. Any other URL loads directly. The showdetails: lookup stores objectType, which a
 * later dummynav: call passes to the layout. searchMap runs the floor plan search SQL against the
 * search box text and drives the page's JavaScript search functions.
 */
package renvolia.mobile.app.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import renvolia.mobile.app.ADDApp;
import renvolia.mobile.app.ADDUtil;
import renvolia.mobile.app.common.ADDInfo;
import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.StoreMgr;
import renvolia.mobile.framework.Utilities;
import renvolia.mobile.framework.composite.IDevHTMLView;
import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.DAOPropertyData;
import renvolia.mobile.framework.ui.IDevContainer;

import java.io.IOException;
import java.io.InputStream;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class ADDHTMLView extends ADDComposite implements IDevHTMLView
{

	/**
	 * Shared by showProgressDialog and hideProgressDialog; it holds the last dialog shown, and
	 * both methods touch it only on the UI thread.
	 */
	ProgressDialog progress;
	int floorPlanSearchFilter = 0;
	boolean showSearch = false;
	/**
	 * Object type from the first row of the most recent showdetails: lookup. It stays -1 until a
	 * lookup returns a row, and the dummynav: handler sends it to the layout.
	 */
	int objectType = -1;

	WebView webView = null;
	EditText searchBox = null;

	public ADDHTMLView(IDevContainer panel)
	{
		super(panel, 7);
	}

	@SuppressLint({"NewApi", "SetJavaScriptEnabled"}) @SuppressWarnings("deprecation")
	@Override
	public void Show(String url)
	{
		// A null or empty URL leaves nothing to show, so the hosting activity is closed.
		if(null == url || url.length() <= 0)
		{
			this._activity.finish();
			return;
		}

		// Clears earlier children so that a repeated Show does not stack a second search box or
		// web view in the panel.
		this._panel.removeAll();
		
		DisplayMetrics metrics = new DisplayMetrics();
		_activity.getWindowManager().getDefaultDisplay().getMetrics(metrics); 

		int searchHeight = 0;

		// search box 

		int floorplansearchfilter 	= _composite.getCDValue("FloorplanSearchFilter", -1);
		// The search box appears only for SVG floor plans that have a positive
		// FloorplanSearchFilter; searchMap needs both the box and that filter.
		if(floorplansearchfilter > 0 
			&& url.contains(".svg"))
		{
			showSearch = true;

			LinearLayout.LayoutParams lpSearchBox =  new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT,
					(float) 0.0);

			int margin = (int)((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(5);
			lpSearchBox.setMargins(margin, margin, margin, 0);
			lpSearchBox.height = (int)((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(44);				
			lpSearchBox.gravity = Gravity.CENTER_HORIZONTAL;
			
			
			searchBox = new SearchBox(this._activity);
			searchBox.setLayoutParams(lpSearchBox);
			
			searchBox.setSingleLine(true);
			
			searchBox.setPadding(((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(10), 0, 0, 0);
			String searchHint 			= _composite.getCDValue("SearchHint","");
			searchBox.setHint(searchHint);
			searchBox.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
			searchBox.setImeOptions(EditorInfo.IME_ACTION_SEARCH);

			searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener()
			{
			    @Override
			    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
			    {

			        boolean handled = false;
			        // Only the keyboard's search action triggers a lookup; other actions return
			        // false so the default handling still runs.
			        if (actionId == EditorInfo.IME_ACTION_SEARCH) 
			        {
			        	searchMap();

			            
			            // hide the soft keyboard
			            InputMethodManager imm = (InputMethodManager)_activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			            imm.hideSoftInputFromWindow(searchBox.getWindowToken(), 0); 

			            handled = true;
			        }
			        return handled;
			    }
			});				

			// The box is measured against the screen bounds before layout, so its height is known
			// now and can be taken off the web view's height below.
			int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.AT_MOST);                                    
			int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.AT_MOST); 
			searchBox.measure(widthMeasureSpec, heightMeasureSpec); 
	        searchHeight = searchBox.getMeasuredHeight();
			
			this._panel.add(searchBox);
		}
		// search box ends
		
		webView  = new WebView(_activity);
		
		LinearLayout.LayoutParams lpWebView =  new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
																			LinearLayout.LayoutParams.FILL_PARENT,
																			  (float) 0.0);
		
		// For example, with a 1920 px screen, a 100 px search box and an offset of 200 px, the web
		// view gets 1920 - 100 - 200 = 1620 px. Without a search box, searchHeight stays 0.
		int offsetht			= (int) ((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(72 + getExpectedAdsHeight() + 0); //extra padding
		int webViewHeight       = metrics.heightPixels - searchHeight - offsetht;
		webView.setLayoutParams(lpWebView);
		webView.setPadding(0, 0, 0, 0);
		webView.getLayoutParams().height =webViewHeight;
		
		this._panel.add(webView);

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);


		webSettings.setSupportZoom(true);
			

		// For PDFs the web view is added but never given a URL; the document opens in another
		// activity instead.
		if(url.contains(".pdf"))
		{
			webSettings.setAppCacheEnabled(false);
			webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);


			// open in google docs only when url starts with http
			// else try to open a pdf application
			if(url.startsWith("http"))
			{
				// Remote PDFs are wrapped in the Google Docs viewer URL and opened as HTML, which
				// needs no local PDF app.
				final String googleDocsUrl = "https://docs.google.com/gview?url=";

				Intent intent = new Intent(Intent.ACTION_VIEW);
	    		intent.setDataAndType(Uri.parse(googleDocsUrl + url), "text/html");
	    		
	    		ADDApp.getTheApp().getActivity().startActivity(intent);
			}
			else
			{
				try
				{
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.parse(url), "application/pdf");
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    		
		    		// Local PDFs go through a chooser; if no activity can take application/pdf,
		    		// the catch below shows a status message instead.
		    		ADDApp.getTheApp().getActivity().startActivity(Intent.createChooser(intent, ""));				
				}
				catch(ActivityNotFoundException anfe)
				{
					ADDApp.getTheApp().GetDeviceFactory().GetConfirmation().showStatus("Please install application to read PDF files from Play Store.");
				}
					
			}
		}
		else if(url.contains(".svg"))
		{
			webSettings.setBuiltInZoomControls(true);
			
			webSettings.setAllowContentAccess(true);
			webSettings.setAllowFileAccess(true);
			webSettings.setAllowFileAccessFromFileURLs(true);
			webSettings.setAllowUniversalAccessFromFileURLs(false);

			webSettings.setUseWideViewPort(true); 

			webSettings.setLoadWithOverviewMode(true);			
			
			webView.setVerticalScrollBarEnabled(false);
			webView.setHorizontalScrollBarEnabled(false);
			
			// Every progress step above 0 asks for the dialog, but a new one is only made when
			// none is showing. At 100 the show runs first and the hide second, so the dialog ends
			// up dismissed.
			webView.setWebChromeClient(new WebChromeClient() 
			{ 
	            public void onProgressChanged(WebView view, int progress) 
	            { 
	                // the wait dialog is hidden once loading reaches 100%
	            	super.onProgressChanged(view, progress);
	            	
	            	if(progress > 0)
	            	{
        				showProgressDialog("Please Wait");
	            	}

	                if(progress >= 100)
					{
	                	hideProgressDialog(); 
					} 
	            } 
	        });
			
			// shouldOverrideUrlLoading returns true for every URL, so the web view itself never
			// navigates; it only acts on the two custom schemes below.
			webView.setWebViewClient(new WebViewClient() 
			{
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url)
				{

					if (url.startsWith("showdetails:"))
					{
						String strdata = "showdetails:";
						int index = url.indexOf(strdata);
						// The text after the prefix becomes the booth id. For example,
						// "showdetails: A12" gives "A12", which is then wrapped as '%,A12,%' for a
						// LIKE match against a comma-separated list.
						String booth =  url.substring(index + strdata.length()).trim();
						// quotes are doubled so the value stays inside the SQL literal
						booth = String.format("'%%,%s,%%'",booth.replace("'", "''"));

						
						// Without a positive FloorplanResolverFilter, a showdetails: tap does
						// nothing.
						int floorPlanResolver 	=  _composite.getCDValue("FloorplanResolverFilter", -1);
						if(floorPlanResolver > 0)
						{
							String localSQL  		= Application.getTheOfflineHelper().getLocalSQL(floorPlanResolver);

							localSQL = localSQL.replace("@Pm1", booth);
							DAOInstanceData daoeventmetadata = StoreMgr.FilterResultStore.GetRowsForRawSQL(localSQL, null ,_composite.GetLayout().getEventId());
							
							// Only the first row is used. Its columns, in order, are the object
							// type, the value stored on the composite under "-1", the description
							// and the header.
							if(null != daoeventmetadata.RecordList && daoeventmetadata.RecordList.size()!= 0)
							{
								DAOInstanceData data = (DAOInstanceData) daoeventmetadata.RecordList.elementAt(0);
								
								DAOPropertyData pd = (DAOPropertyData) data.DataList.elementAt(0);
								objectType 		   	= Integer.parseInt(pd.Value);
								
								DAOPropertyData pd2 = (DAOPropertyData) data.DataList.elementAt(1);
								ADDHTMLView.this.getComposite().setValue("-1", pd2.Value);

								DAOPropertyData pd3 = (DAOPropertyData) data.DataList.elementAt(2);
								String description = Utilities.escapehtml(pd3.Value);
								
								DAOPropertyData pd4 = (DAOPropertyData) data.DataList.elementAt(3);
								String header = Utilities.escapehtml(pd4.Value);
								
								
								// Description and header are HTML-escaped before they are put into
								// the single-quoted JavaScript string; the popup offers Close and
								// Details links back into the page.
								String call = "javascript:" + "showObjDetails(" + "'" + "<B>" + description + "</B>" + "<BR/>" + header + "<BR/><BR/>" + "<a href=\"javascript:HideDialog()\">Close</a>" + "&nbsp;&nbsp;" + "<a href=\"javascript:ViewDetails()\">Details</a>'" + ")";
								view.loadUrl(call);
							}
						}
					}
					else if (url.startsWith("dummynav:"))
					{
						// Passes objectType from the last showdetails: lookup, or -1 if none has
						// matched yet, with event code 23 and this cell's ordinal.
						ADDHTMLView.this.getComposite().GetLayout().Notify(23, ADDHTMLView.this.getComposite().getLayoutCell().getLSCell().Ordinal, null, "", Integer.toString(objectType),"");
					}
					
					return true;
				}

				public void onPageFinished(WebView view, String url) 
				{
					view.setInitialScale(100);
	            }
			}); 
				
			// The template holds the placeholder {'':''}, which is swapped for the JSON built from
			// the whole SVG URL.
			String str = getFileContent("www/snap.html");
			str = str.replace("{'':''}", qsToJSON(url)); 
			
			// The base URL makes relative paths in snap.html resolve against the app's assets
			// folder.
			webView.loadDataWithBaseURL("file:///android_asset/",str,"text/html","UTF-8",null); 
		}
		else
		{
			// not pdf not svg
			// general url load
			webView.loadUrl(url);
		}
		
	}
	
	public void showProgressDialog(final String msg) 
	{
		_activity.runOnUiThread(new Runnable() 
		{			
			@Override
			public void run() {
				// A new dialog is made only if none exists or the last one is hidden, so repeated
				// calls never stack dialogs.
				if(progress == null)
				{
					progress = ProgressDialog.show(_activity, "", msg);
				}
				else if(!progress.isShowing())
				{
					progress = ProgressDialog.show(_activity, "", msg);
				}
			}
		});
	}
	
	public void hideProgressDialog() 
	{
		_activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// If no dialog has been shown yet, progress is null, and the exception this raises
				// is absorbed by the catch.
				try {
					if(progress.isShowing()) {
						progress.dismiss();
					}
				} catch (Throwable e) {
				}
			}
		});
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
	/**
	 * Returns null for every property id, and setValue stores nothing, so the view keeps no values
	 * of its own.
	 */
	@Override
	public String getValue(String arg0) 
	{
		return null;
	}
	@Override
	public void setValue(String arg0, String arg1) 
	{
	}
	
	@Override
	public boolean validateFields() 
	{
		return false;
	}

	/**
	 * Reads the whole asset with a single read sized by available(), and decodes it with the
	 * platform default charset. On an IOException it returns an empty string.
	 */
	String getFileContent(String assetfilename)
	{
	    String strOutputData = "";
	    try
	    {
	        InputStream oInput = _activity.getAssets().open(assetfilename);
	        int nSize = oInput.available();
	        byte[] lpData = new byte[nSize];
	        oInput.read(lpData);
	        oInput.close();
	        
	        strOutputData   =   new String(lpData);
	        strOutputData	=	strOutputData.replace("old string", "new string");
	    }
	    catch(IOException ioe)
	    {
	        ioe.printStackTrace();
	    }
	    
	    return strOutputData;
	}
	
	String qsToJSON(String qs) 
	{
	    JSONObject json = new JSONObject();
	    
	    try 
	    {
	          
	        // Splits on "&" and then "="; pieces without "=" are dropped. The whole URL is passed
	        // in, so for "plan.svg?x=1&y=2" the first key is "plan.svg?x", with value "1".
	        String[] pairs = Utilities.split_Str(qs,"&");
	        for (String pair : pairs) {
	            String[] kv = Utilities.split_Str(pair,"=");          
	            if (kv.length > 1) {
	                json.put(kv[0], kv[1]);
	            }
	        }
	        
	        // If "vpw" or "vph" appears anywhere in the string, the parsed pairs are returned
	        // without any screen size added.
	        if(qs.contains("vpw") || qs.contains("vph"))
	        {
	        	return json.toString(); 
	        }
	        
	        DisplayMetrics metrics = new DisplayMetrics();
			_activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);     
	        
	        int heightPixels = metrics.heightPixels;
	        
	        int widthPixels = metrics.widthPixels;
	        
	        // vph is the screen height less the pixels for 112, while vpw is the full screen
	        // width.
	        int offsetht			= (int) ((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(112);
	        heightPixels -= offsetht;
	        
	        json.put("vpw", widthPixels);
	        
	        json.put("vph", heightPixels);

	    } 
	    catch (JSONException e) 
	    {
	        e.printStackTrace();
	    }
	    
	    return json.toString(); 
	}
	
	/**
	 * Looks up the search box text through the floorplan search filter
	 * and highlights the matching objects on the map.
	 */
	void searchMap() 
	{
		// Blank or whitespace-only input does nothing, not even clearing the earlier highlights.
		if(searchBox.getText().toString().trim().equals(""))
		{
			return;
		}

		// The untrimmed text is wrapped in % signs for a LIKE match, so "hall" becomes "%hall%".
		String searchKey = String.format("%%%s%%", searchBox.getText().toString());
		
		int floorplansearchfilter 	= _composite.getCDValue("FloorplanSearchFilter", -1);

		// clear the previous search highlights
		webView.loadUrl("javascript:clearSearchFill()");

		if(floorplansearchfilter > 0)
		{
			
			
			String localSQL  		= Application.getTheOfflineHelper().getLocalSQL(floorplansearchfilter);
			String[] params 		= new String[1];
			params[0]				= searchKey;
			
			DAOInstanceData daoeventmetadata = StoreMgr.FilterResultStore.GetRowsForRawSQL(localSQL, params ,_composite.GetLayout().getEventId());			
			
			
			// no entries so load search url
			if(null == daoeventmetadata.RecordList || daoeventmetadata.RecordList.size() <= 0)
			{

				// search page method
				String call = String.format("search('%s')",searchBox.getText().toString().trim());
				// With no matching rows, the page's own search runs on the trimmed text, and the
				// user is told that nothing was found.
				webView.loadUrl("javascript:" + call);
				
				Application.getTheApp().GetDeviceFactory().GetConfirmation().showStatus("No information available");
				return;
			}
			
			// entries are available
			
			for(int count = 0; count < daoeventmetadata.RecordList.size(); count++)
			{
				// Each matching row's first column is passed to the page's search, one call per
				// row.
				DAOInstanceData data = (DAOInstanceData) daoeventmetadata.RecordList.elementAt(count);
				
				DAOPropertyData pdobjecttype = (DAOPropertyData) data.DataList.elementAt(0);
				String objectType 		   	 = pdobjecttype.Value;

				// search page method
				String call = String.format("search('%s')",objectType);
				webView.loadUrl("javascript:" + call);
			}
		}
	}	
	
	public int getExpectedAdsHeight()
	{
		// Height reported by the active layout for slot 2. Show adds it to the fixed offset it
		// takes from the web view's height.
		int ret = Application.getTheLM().getActiveLayout().getLastHeight(2); 
		return ret;
	}
	
	
	/**
	 * Single-line edit box with an icon on the right: a search icon while it is empty and a clear
	 * icon otherwise. Tapping that icon area clears the text.
	 */
	class SearchBox extends EditText
	{
		public SearchBox(Context context) {
			super(context);
			init();
		}
		public SearchBox(Context context,AttributeSet attrs,
				int defStyle) {
			super(context, attrs, defStyle);
			init();
		}
		
		public SearchBox(Context context, AttributeSet attrs ) {
			super(context, attrs);
			init();
		}
		
		/**
		 * Field initialisers run after the EditText constructor but before init(), so the
		 * drawables and sizes are ready when init() sets the bounds.
		 */
		Drawable imgSearch = getResources().getDrawable(ADDUtil.getResource("ic_search_api"));
		Drawable imgDelete = getResources().getDrawable(ADDUtil.getResource("ic_clear_search_api"));
		float scale = getContext().getResources().getDisplayMetrics().density;
		/**
		 * The icons are sized to 32 dp by the display density; at density 2.0 that is 64 px
		 * square.
		 */
		int heightpixels  = (int) (32 * scale);
		
		void init()
		{
			imgSearch.setBounds(0, 0, heightpixels, heightpixels);
			imgDelete.setBounds(0, 0, heightpixels, heightpixels);
			ToggleImage();
			this.setOnTouchListener(new android.view.View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
			        // A tap counts as hitting the icon when it lifts to the right of the width,
			        // less the right padding and the search icon's width.
			        if (imgSearch != null && imgDelete != null &&  event.getAction() == MotionEvent.ACTION_UP)
			        {
			        	 // a tap on the right-hand icon clears the text
			        	 if (event.getX() > (SearchBox.this.getWidth() - SearchBox.this.getPaddingRight() - imgSearch.getIntrinsicWidth()) ){
			        		 SearchBox.this.setText("");
			        		 ToggleImage();
			             }
			        }
					// Returns false so the edit box still handles the touch, for example moving
					// the cursor and getting focus.
					return false;
				}
			});
			this.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) 
			{
				ToggleImage();
			}
	
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) 
			{
			}
	
			@Override
			public void afterTextChanged(Editable arg0) 
			{
			}
		});
		}
		
		/**
		 * Keeps the left, top and bottom drawables, and swaps only the right one by whether the
		 * text is empty.
		 */
		void ToggleImage()
		{
			if(getText().toString().equals(""))
        	{
				this.setCompoundDrawables(this.getCompoundDrawables()[0], this.getCompoundDrawables()[1], imgSearch, this.getCompoundDrawables()[3]);					
        	}
        	else
        	{
        		this.setCompoundDrawables(this.getCompoundDrawables()[0], this.getCompoundDrawables()[1], imgDelete, this.getCompoundDrawables()[3]);
        	}
		}
	} 
}
