/*
 * Shows one advert image in the main panel's ads area, but only when the current event has a
 * sponsor. showAd picks a bitmap through a chain of fallbacks: the ad's own image, then the
 * event's default ad, then a bundled sponsor image cached per orientation. It wraps the bitmap in
 * an ImageView whose height follows the available width, and attaches a click action. A click
 * either loads a target layout or opens the ad's link in a browser, and both paths then send an
 * auditAction call carrying the advertiser id. The remaining interface methods keep no state and
 * return fixed values.
 */
package renvolia.mobile.app.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import renvolia.mobile.app.ADDApp;
import renvolia.mobile.app.ADDScreenActivity;
import renvolia.mobile.app.ADDUtil;
import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.CommMgr;
import renvolia.mobile.framework.Cookie;
import renvolia.mobile.framework.composite.IDevAdView;
import renvolia.mobile.framework.serialization.DAOAdData;
import renvolia.mobile.framework.ui.IDevContainer;
import renvolia.mobile.framework.ui.PubSubManager;

import java.util.Hashtable;
import java.util.Vector;

/**
* This class displays an advert in the ads area of the main panel
*/
public class ADDAdView extends ADDComposite implements IDevAdView
{
    // Fallback sponsor bitmaps, cached per screen orientation
    private static Hashtable<Integer,Bitmap> _adBmp = new Hashtable<Integer,Bitmap>();   
   
    /**
     * Creates the ad view in the given container.
     * 
     * @param container
     */
    public ADDAdView(IDevContainer container)
    {
        super(container, 18);
    }
        
    /* (non-Javadoc)
	 * @see renvolia.mobile.framework.composite.IDevAdView#showAd(renvolia.mobile.framework.serialization.DAOAdData)
	 */
    @Override
    public void showAd(final DAOAdData addata)            
    {               
    	// Nothing is built or added when the layout's event has no sponsor.
    	if(Application.eventHasSponsor(_composite.GetLayout().getEventId()))
    	{
		        addHeader(" ", null);
		        
		        ADDPanel panel1 = _panel;
		        // Both image lookups pass a size argument of 40, and a null result moves on to the
		        // next source.
		        Bitmap bmp = panel1.getImage(addata, 40);
		        if(bmp == null)
		        	bmp  = panel1.getImage(Application.getTheAM(_composite.GetLayout().getEventId()).GetDefaultAd(), 40);
				if(bmp == null)
				{
					// The fallback cache is keyed by the configuration orientation value, so each
					// orientation decodes sponsor.png once. Later calls, from any ad view, reuse
					// the bitmap stored in the static table.
					Integer orientation = ADDApp.getTheApp().getActivity().getResources().getConfiguration().orientation;
					if(_adBmp.containsKey(orientation))
						bmp = _adBmp.get(orientation);
					else
					{
						bmp = BitmapFactory.decodeResource(ADDApp.getTheApp().getActivity().getResources(),
								ADDUtil.getResource("sponsor.png"));
						// If even the bundled resource can't be decoded, showAd returns before any
						// view is created or added.
						if(bmp == null)
							return;
						_adBmp.put(orientation, bmp);
					}
				}
				if(Application.getTheLM().getActiveLayout() != null){			
					if(bmp != null)
					{
						// Reports the raw bitmap height to the active layout up front; onMeasure
						// replaces it with the scaled height once the view is measured.
						Application.getTheLM().getActiveLayout().setLastHeight(bmp.getHeight(), 2);
					}
				}	
				
				android.view.Display display = _activity.getWindowManager().getDefaultDisplay();
				
				LinearLayout mgr = new LinearLayout(ADDApp.getTheApp().getActivity().getApplicationContext());
				final ADDContainer addContainer = (ADDContainer)_container;
				
				// Anonymous ImageView whose onMeasure fills the available width and keeps the
				// bitmap's aspect ratio.
				ImageView imageView = new ImageView(ADDApp.getTheApp().getActivity().getApplication())
				{
					protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
						super.onMeasure(widthMeasureSpec, heightMeasureSpec);
						int width = MeasureSpec.getSize(widthMeasureSpec);
						// Height scales with width, with integer division truncating: a 600x100
						// drawable given 300 pixels of width measures 100*300/600 = 50 pixels
						// high.
						int height = getDrawable().getIntrinsicHeight() * width / getDrawable().getIntrinsicWidth();
						if(Application.getTheLM().getActiveLayout() != null)
							Application.getTheLM().getActiveLayout().setLastHeight(height, 2);
					
						// Each time the ad is measured, a pending ADDTable in the main panel's
						// _compToRedraw has its list view redrawn; other component types are left
						// alone.
						if(addContainer.getmainpanel()._compToRedraw != null)
						{
							if(addContainer.getmainpanel()._compToRedraw instanceof ADDTable)
							{
								((ADDTable)addContainer.getmainpanel()._compToRedraw).reDrawLstView();
							}
						}
						setMeasuredDimension(width, height);
					}
				};
		        imageView.setImageBitmap(bmp);
		        imageView.setAdjustViewBounds(true);
		        // FIT_XY stretches the bitmap to exactly the size set in onMeasure.
		        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				mgr.addView(imageView);
		        
		        // Layout navigation takes priority: when all three target fields are positive, the
		        // link URL is ignored. If the user is then not logged in for the event, no click
		        // listener is set at all.
		        if(addata._TargetLayout > 0 && addata._TargetInstance > 0 && addata._TargetKeyPropid > 0)
		        {
		        	if(Application.loggedInForEvent(_composite.GetLayout().getEventId()) == 1)
		        	{
			        	imageView.setOnClickListener(new View.OnClickListener() 
			        	{
							public void onClick(View v) 
							{
								try
								{
									Vector contextarray = new Vector(); 
									// Builds one layout context pointing at the target instance
									// and key property, then loads the target layout in the
									// current event with it.
									Object lc = PubSubManager.createLayoutContext(-1, addata._TargetKeyPropid, Integer.toString(addata._TargetInstance),
											-1, Integer.toString(addata._TargetLayout), Integer.parseInt("-1"));
									contextarray.add(lc);
							    	Application.getTheLM().Load(addata._TargetLayout, contextarray, _composite.GetLayout().getEventId());
									// The audit request puts the advertiser id last among five
									// string parameters and is sent after the navigation; link
									// clicks send the same parameters.
									Object[] params = new Object[5];
							   
									params[0] = Integer.toString(108);
									params[1] = "0";
									params[2] = "";
									params[3] = Integer.toString(20012);
									params[4] = Integer.toString(addata._AdvertiserID);
									final String methodName = "auditAction"; 
									final String rettype = null;
									CommMgr.executeCL(true, new Cookie("ACTION", _composite.GetLayout().getEventId()),
											null, methodName, null, rettype, null, false, params);  
	
							    }
							    catch(Exception ex)
							    {
							    	ex.printStackTrace();
								}
							}
			        	});
		        	}
		        }
		        else if(addata._LinkURL != null && addata._LinkURL.length() > 0)
		        {
		        	imageView.setOnClickListener(new View.OnClickListener() 
		        	{
						public void onClick(View v) 
						{
							try
							{
								// Opens the ad's URL through an ACTION_VIEW intent in the
								// browsable category, started from the current screen activity.
								Intent intent = new Intent();
								intent.setAction(Intent.ACTION_VIEW);
								intent.addCategory(Intent.CATEGORY_BROWSABLE);
								intent.setData(Uri.parse(addata._LinkURL));
								
								ADDScreenActivity._currentActivity.startActivity(intent);
								
								Object[] params = new Object[5];
						   
								params[0] = Integer.toString(108);
								params[1] = "0";
								params[2] = "";
								params[3] = Integer.toString(20012);
								params[4] = Integer.toString(addata._AdvertiserID);
								final String methodName = "auditAction"; 
								final String rettype = null;
								CommMgr.executeCL(true, new Cookie("ACTION",  _composite.GetLayout().getEventId()),
										null, methodName, null, rettype, null, false, params); 
						    }
						    catch(Exception ex)
						    {
						    }
						}
		        	});
		        }   
		        ((ADDContainer)_container).getmainpanel().addAds(mgr);
    		}
    }
    
	@Override
	public String getValue(String prop) {
		// Ads have no editable properties, so every property reads as null.
		return null;
	}

	@Override
	public boolean isDirty() {		
		return false;
	}

	@Override
	public void setDirty(boolean dirty) {

	}

	@Override
	public void setValue(String prop, String data) {

	}

	@Override
	public boolean validateFields() {
		return false;
	}

	@Override
	public void addAction(String name, String description, int cookie) {
		
	}
 }
