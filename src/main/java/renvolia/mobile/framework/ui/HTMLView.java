/*
 * Composite that shows a page or a local map in the device's HTML view. Render and Load both pass
 * getURL's result to the device view, and Load needs Render to have run first because only Render
 * sets that view. getURL either resolves the composite's Name against the app base URL or, when a
 * floorplan filter is set, builds an svg query string from local SQL lookups. While the map file
 * is missing it queues the download and returns null. The "-1" property reads and writes the
 * instance id that the booth lookup uses.
 */
package renvolia.mobile.framework.ui;

import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.ConstantString;
import renvolia.mobile.framework.Cookie;
import renvolia.mobile.framework.ExecutionContext;
import renvolia.mobile.framework.INotify;
import renvolia.mobile.framework.Response;
import renvolia.mobile.framework.StoreMgr;
import renvolia.mobile.framework.composite.IDevHTMLView;
import renvolia.mobile.framework.serialization.DAOADTComposite;
import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.DAOPropertyData;

import java.util.Vector;

public class HTMLView extends Composite implements INotify
{
	protected IDevHTMLView _devHTMLView;
	boolean svgCheck = true;
	public HTMLView() 
	{
	}
	
	public HTMLView(Layout layout, LayoutCell layoutcell, DAOADTComposite daoadtcomposite)
	{
		super(layout,layoutcell,daoadtcomposite);
	}
	
	@Override
	public Composite Clone(Layout layout, LayoutCell layoutCell)
	{
		HTMLView hmtlView = new HTMLView();
		hmtlView._layout = layout;
		hmtlView._layoutCell = layoutCell;
		hmtlView._daoADTComposite = _daoADTComposite;
		return hmtlView;
	}

	public void Load(Cookie cookie, int instId)
	{
		setInstanceId(instId);
		_devHTMLView.Show(getURL());
	}
	@Override
	public void notifyAction(String cookie) 
	{
		
	}
	
	@Override
	public void Notify(ExecutionContext ctx, Response resp)
	{
		
	}
	
	public void Render(Vector loadContext)
	{
		super.Render(loadContext);
		
		_devHTMLView = (IDevHTMLView)getDevComposite();
		
		_devHTMLView.Show(getURL());
	}

	/**
	 * Only two relative prefixes are resolved. "./page.html" becomes STR_URL + "/page.html"
	 * because the dot is dropped, and "../page.html" becomes STR_URL + "/../page.html". Any other
	 * name is kept as it is.
	 */
	public String getURL()
	{
		String url = getDAOADTComposite().Composite.Name;
		
		if (!url.startsWith("http://") && !url.startsWith("https://"))
		{
			if (url.startsWith("./"))
			{
				url = ConstantString.STR_URL+url.substring(1);
			}
			else if (url.startsWith("../"))
			{
				url = ConstantString.STR_URL+"/"+url;
			}
		}
		
		String qs = "";
		// A result of 0 or less, including the -1 default, skips the floorplan branch and keeps
		// the resolved URL.
		int floorPlanPathFilter = getCDValue("FloorplanPathFilter", -1);
		if(floorPlanPathFilter > 0)
		{
			// check if the file has been downloaded
			String file = "";
			String sql = Application
			        .getTheOfflineHelper().getLocalSQL(floorPlanPathFilter);											
			DAOInstanceData data = StoreMgr.FilterResultStore.GetRowsForRawSQL(sql, null, _layout.getEventId());
			// With no rows, file stays empty and the result starts as "svg=" with no path.
			if(data.RecordList != null && data.RecordList.size() > 0)
			{
				// first column holds the file path, second the query string
				DAOInstanceData data2= (DAOInstanceData) data.RecordList.elementAt(0);
				DAOPropertyData propData= (DAOPropertyData) data2.DataList.elementAt(0);
				file = propData.Value;
				
				String url2 = Application.getTheApp().GetDeviceFactory().GetUtil().prepareImageUrl(file);
				int status = Application.getTheDM().getDownloadStatus(url2);
				
				// Any status other than 2 queues the download for the layout's event and returns
				// null, which Render and Load then pass to the device view. svgCheck is cleared
				// here so later calls on this instance skip the notice.
				if(status != 2)
				{
					Application.getTheDM().AddDocToDownload(url2, _layout.getEventId());
					
					if(svgCheck)
					{
						svgCheck = false;
						Application.getTheApp().GetDeviceFactory().GetConfirmation().showStatus("The map is being downloaded for first time use, please try again after a few moments. Thank you.");
					}
						
					return null;
				}
				
				file = Application.getTheDM().getDownloadedPath(url2);
				
				DAOPropertyData propData1= (DAOPropertyData) data2.DataList.elementAt(1);
				qs = propData1.Value;
			}
			
			// For example, file /d/map.svg, booth value 12 and stored query &z=2 give
			// "svg=/d/map.svg&booth=12&z=2". The stored query is appended without a separator, so
			// any separator must be part of the stored value.
			String svg = String.format("svg=%s", file);
			int floorplanboothresolver = getCDValue("FloorplanBoothResolverFilter", -1);
			if(floorplanboothresolver > 0)
			{
				// get the booth id
				String[] params = new String[1];
				// The booth SQL takes the current instance id as its only parameter, so the id
				// must be set first through Load or setValue("-1").
				params[0] = Integer.toString(getInstanceId());
				String sql1 = Application
				        .getTheOfflineHelper().getLocalSQL(floorplanboothresolver);											
				DAOInstanceData data1 = StoreMgr.FilterResultStore.GetRowsForRawSQL(sql1, params, _layout.getEventId());
				if(data1.RecordList != null && data1.RecordList.size() > 0)
				{
					DAOInstanceData data2= (DAOInstanceData) data1.RecordList.elementAt(0);
					DAOPropertyData propData= (DAOPropertyData) data2.DataList.elementAt(0);
					
					String booth = String.format("&booth=%s", propData.Value);
					svg += booth;
				}
			}
															
			if(qs != null && qs.length() > 0)
				svg+=qs;
			
			// The whole URL is replaced by this query string; the name-based URL is not kept.
			url = svg;
		}		
		
		return url;
	}

	public void New(){}
	public void Reset(){}
	
	public String getValue(String prop)
	{

        if (prop.equals("-1"))
        {
            return Integer.toString(getInstanceId());
        }

        return null;
	}
	public void setValue(String prop, String data)
	{

        if (prop.equals("-1"))
        {
        	// Integer.parseInt throws NumberFormatException for non-numeric data; property names
        	// other than "-1" are ignored.
        	setInstanceId(Integer.parseInt(data));
        }
	}
	@Override
    public void Load2(Cookie cookie,  String id)
    {
		
	}
}
