/*
 * Drives a scanning or a settings screen inside a layout, chosen by the custom view's component
 * id. For a scan, showView launches the camera activity with this view registered in
 * ADDMainScreen. Notify then parses the scanned code into _id and scannedInstData according to the
 * composite's ScanType, and notifies the composite. getValue and getInstanceData expose those
 * results. The settings case only builds and adds a panel.
 */
package renvolia.mobile.app.ui;

import android.content.Intent;
import android.text.TextUtils;

import renvolia.mobile.app.ADDApp;
import renvolia.mobile.app.ADDCamera;
import renvolia.mobile.app.ADDMainScreen;
import renvolia.mobile.app.ADDScreenActivity;
import renvolia.mobile.framework.FilterRequestLocal;
import renvolia.mobile.framework.Trace;
import renvolia.mobile.framework.composite.IDevConfirmation;
import renvolia.mobile.framework.composite.IDevCustomView;
import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.DAOPropertyData;
import renvolia.mobile.framework.ui.CustomView;
import renvolia.mobile.framework.ui.IDevContainer;

import java.util.Vector;
import java.util.regex.Pattern;

/**
 * Custom view that starts the code scanner or shows the settings panel
 */
public class ADDCustomView extends ADDComposite implements IDevCustomView {

	/**
	 * Filter ids passed to FilterRequestLocal.RunFilter: the first with an external id taken from
	 * a scanned link, the second by AddToVirtualLead.
	 */
	static int FID_VENDOR_EXTID_EXISTS = 12001765;
	static int FID_MC_ADD_VIRTUAL_LEAD = 12001766;		
	
	/**
	 * Last scanned identifier. It is reset to empty when a scan starts and returned by getValue
	 * for every property.
	 */
	private String _id = "";
	
	/**
	 * Result of the last parsed scan, null until one is stored; returned by getInstanceData.
	 */
	DAOInstanceData scannedInstData = null;

	/**
	 * Custom view constructor.
	 * 
	 * @param container
	 */
	public ADDCustomView(IDevContainer container, int type) {
		super(container, type);
	}

	@Override
	public void showView(CustomView cv)
	{
		if(cv.GetComponentId() == 1)
		{
			Intent intent = new Intent(ADDApp.getTheApp(), ADDCamera.class);
			// Registers this view with ADDMainScreen and passes the returned number to the camera
			// activity as the "id" extra.
			int id = ADDMainScreen.put(this);
			intent.putExtra("id", id);
			ADDScreenActivity._currentActivity.startActivity(intent);
			_id = "";
		}
		else if(cv.GetComponentId() == 2)
		{
			// Settings get a fresh panel, filled by ADDSettings and added to the container like
			// any other panel.
			_panel = new ADDPanel((ADDContainer)_container, -1);
			ADDSettings addsettings = new ADDSettings();
			addsettings.Show(_panel); 
			ADDContainer addContainer = (ADDContainer)_container;
			addContainer.addPanel(_panel);
		}
	}
	
	@Override
	public void addAction(String name, String description, int cookie) {

	}

	@Override
	public void addHeader(String title, String img) {

	}

	@Override
	public void addLink(String text) {

	}

	@Override
	public void createActionPanel(IDevContainer UIContainer) {

	}

	@Override
	public String getValue(String prop) 
	{
		return _id;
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
		return true;
	}
	
	private void prepareSimpleInstanceData()
	{
		DAOInstanceData instData = new DAOInstanceData();
		instData.ObjectType = _composite.getObjectType();
		instData.InstanceId = _composite.getInstanceId();
		instData.DataList = new Vector();

		// Holds one property carrying _id and no records, addressed to the composite's object type
		// and instance.
		DAOPropertyData prop = new DAOPropertyData(1200007315, "", _id);
		instData.DataList.add(prop);
		instData.RecordList = null;
		
		
		
		this.scannedInstData = instData;
	}
	
	public void Notify(int code, String content, String format)
	{
		
		// Only code 0 is parsed; other codes go straight to the final finish call.
		if(code == 0)
		{
			
			// Any ScanType other than lead, including the default empty value, takes the
			// contact-code path, and only QR codes are read.
			if(_composite.getCDValue("ScanType", "").compareToIgnoreCase("lead") != 0)
			{
				
			if(format.compareToIgnoreCase("QR_CODE") == 0)
			{
			
				try
				{
					String extID = "";
					String temp = "";
					// Takes the text between EMAIL: and the next semicolon, e.g. EMAIL:abc;TEL:1
					// gives abc. With no semicolon the substring call throws, and the catch leaves
					// _id unchanged.
					int delim = content.indexOf("EMAIL:");
					if(delim != -1)
					{
						temp = content.substring(delim + "EMAIL:".length());
						temp = temp.substring(0, temp.indexOf(";"));
						_id = temp;
					}
					
					delim = content.indexOf("ResolveExhibitor.aspx?l=");
					if(delim != -1)
					{
						// Everything after the link marker is the external id. The filter's return
						// value replaces any email found above; an empty return clears _id.
						extID = content.substring(delim + "ResolveExhibitor.aspx?l=".length());
						// Get the vendor key for this extID
						
						Vector params = new Vector();
						params.add(extID);
						DAOInstanceData idata = FilterRequestLocal.RunFilter(FID_VENDOR_EXTID_EXISTS, params, _composite.GetLayout().getEventId());
						String val = FilterRequestLocal.GetReturnValue(idata);
						if(val.compareTo("") == 0)
							_id = "";
						else
							_id = val;
					}
					
				}catch(Exception ex)
				{
				}

				prepareSimpleInstanceData();
				
				// An empty id shows a status message and adds nothing. Otherwise the id is added
				// as a virtual lead and action 17 is sent to the composite.
				if(_id.compareTo("") == 0)
				{
					IDevConfirmation confirmation = ADDApp.getTheApp().GetDeviceFactory().GetConfirmation();
					confirmation.showStatus("Unable to retrieve information. Please check the code you are scanning.");

				}
				else
				{
					AddToVirtualLead(_id);
					_composite.notifyAction(17, "");
				}
				
			}
			}
			
			
			//Scan Business Card
			
			if(_composite.getCDValue("ScanType", "").compareToIgnoreCase("lead") == 0)
			{
				if(format.compareToIgnoreCase("QR_CODE") == 0)
				{
					
					// In lead mode _id holds the whole raw code.
					_id = content;
					
					// TextUtils.split takes a regex, so the caret is quoted to split on the
					// literal character. For example, id=42^Ann^Lee gives three parts, and the
					// first becomes 42.
					String p = Pattern.quote("^");
					String[] components = TextUtils.split(content, p);
					
					if(components != null && components.length > 0)
					{
						DAOInstanceData scannedData = new DAOInstanceData();
						
						scannedData.DataList = new Vector();
												
						for(int i = 0; i < components.length; i++)
						{				
							String component = components[i];
							int propertyId = -1;
							
							// Parts 0 to 6 map to fixed property ids. The first part keeps only
							// its value when it has exactly one equals sign; parts after the
							// seventh get no id and are dropped.
							if(i == 0)
							{
								propertyId = 1200007315;
								String[] idComponents = TextUtils.split(component, "=");
								
								if(idComponents != null && idComponents.length == 2)
								{
									component = idComponents[1];
								}
								
							
							}
							else if(1 == i)
							{
								propertyId = 1200007309;
								
								
							}else if(2 == i)
							{
								propertyId = 1200007310;
								
								
							}else if(3 == i)
							{
								propertyId = 1200007313;							
								
							}
							else if(4 == i)
							{
								propertyId = 1200007320;							
								
							}
							else if(5 == i)
							{
								propertyId = 1200007312;
							}
							else if(6 == i)
							{
								propertyId = 1200007311;
							}
							
							
							if(propertyId > 0)
							{
								DAOPropertyData propData = new DAOPropertyData(propertyId, null, component);
								scannedData.DataList.add(propData);							
							}
						}
						
						// Replaces any earlier result, then notifies the composite with action
						// 12000617 as a string.
						scannedInstData = scannedData;
						
						_composite.notifyAction(Integer.toString(12000617));
					}	
					
				}
				
			}
			
			
			
		}
	
		// Closes the host activity after every Notify, whatever the code or scan type.
		_activity.finish();
	}

	public void AddToVirtualLead(String id)
	{
		
		
        try {
        Vector param = new Vector();
        
        
        
		    param.add(id);
		    // The second filter parameter is the fixed string 32.
		    param.add(Integer.toString(32));
		    
		    FilterRequestLocal.RunFilter(FID_MC_ADD_VIRTUAL_LEAD, param, _composite.GetLayout().getEventId());
		}catch(Exception ex)
		{
			ex.printStackTrace();
			Trace.WriteInfo("ADDCustomView.Notify", ex.getMessage());
		}
	}

	
	@Override
	public DAOInstanceData getInstanceData(boolean getAll) 
	{		
		// getAll is ignored; the last stored result is returned, or null before any.
		return scannedInstData;
	}
	
}
