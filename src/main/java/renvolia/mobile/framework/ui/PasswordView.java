/*
 * Form that changes the signed-in user's password, built on the group form view. Render rewrites
 * the group's fields so that the login field is read-only, the password becomes the old password,
 * and new and retyped password fields are appended. Render then adds Save and Cancel actions and
 * fills in the login. Save validates the form and sends a change request; the response comes back
 * through Notify to HandleCallback, which updates the stored password and notifies the layout. The
 * field indexes recorded by EditGroupProperties are used later to read values out of the submitted
 * instance data.
 */
package renvolia.mobile.framework.ui;

import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.RenvoliaException;
import renvolia.mobile.framework.CommMgr;
import renvolia.mobile.framework.Cookie;
import renvolia.mobile.framework.ErrorObject;
import renvolia.mobile.framework.ExecutionContext;
import renvolia.mobile.framework.INotify;
import renvolia.mobile.framework.Response;
import renvolia.mobile.framework.StoreMgr;
import renvolia.mobile.framework.serialization.DAOADTComposite;
import renvolia.mobile.framework.serialization.DAOADTGroup;
import renvolia.mobile.framework.serialization.DAOADTGroupProperty;
import renvolia.mobile.framework.serialization.DAOAuthResult;
import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.DAOLoginSchemeMapping;
import renvolia.mobile.framework.serialization.DAOPropertyData;

import java.util.Vector;

import org.json.me.JSONArray;
import org.json.me.JSONException;
import org.json.me.JSONObject;

public class PasswordView extends FormView implements INotify
{
	/**
	 * Positions in _group.Fields set by EditGroupProperties; the password indexes are also used to
	 * read entries of the submitted DataList.
	 */
	int loginIdPropIndex;
	int passwordPropIndex;
	/**
	 * Property id, not an index, of the login field as given by the login scheme mapping.
	 */
	int loginPropId;
	int newPasswordPropIndex;
	int renewPasswordPropIndex;

	public PasswordView()   {} 	
	
	public PasswordView(Layout layout,LayoutCell lc, DAOADTComposite metaData)
	{ 
		super(layout,lc,metaData);
	}
	
	public Composite Clone(Layout layout,LayoutCell layoutCell)
	{
		PasswordView p = new PasswordView();
		p._daoADTComposite = this._daoADTComposite;
		p._layout = layout;
		p._layoutCell = layoutCell;
		return p;
	}
	  
	/**
	 * Composite actions are cleared and the fields rewritten before super.Render so the form is
	 * built from the edited field list; Save and Cancel are added after it.
	 */
	public void Render(Vector loadContext)
	{
		_group = (DAOADTGroup)_daoADTComposite.Meta;
		_daoADTComposite.Composite.CompositeActions = null;
		EditGroupProperties();
		super.Render(loadContext);
		_devComposite.addAction("Save",null,-2);
		_devComposite.addAction("Cancel",null,-3);
		_devComposite.redrawActions();
		// The credential store's user takes precedence; the login manager's data for the login
		// property is used only when it is null or empty.
		String loginVal = StoreMgr.CredentialStore.GetUser(StoreMgr.getDevStore(_layout.getEventId()));
		if(loginVal == null || loginVal.length() == 0)
			loginVal = Application.getTheLM().getData(loginPropId);

		_devComposite.setValue(Integer.toString(loginPropId),loginVal);
	}

	/**
	 * Fields with ids -1 and -2 mean the extra fields already exist, for instance because the
	 * shared group was rendered before, so only the indexes are recorded and Fields stays
	 * unchanged. Otherwise, with Fields [login, password, other], the result is [login, Old
	 * password, other, New password, Retype new password], with the new and retyped indexes 3 and
	 * 4.
	 */
	public void EditGroupProperties()
	{
		boolean addNew = true;
		int passwordId = -1;
		DAOADTGroupProperty passwordProperty = null;
		int newFieldIndex = _group.Fields.length;
		DAOADTGroupProperty[] newGroupProperties = new DAOADTGroupProperty[newFieldIndex+2];
		// Mapping usage type 1 gives the login property id and type 2 the password property id.
		for(int i = 0; i < _group.LoginSchemeMapping.length; i++)
		{
			DAOLoginSchemeMapping groupMapping = _group.LoginSchemeMapping[i];
			if(groupMapping.PropUsageType == 1)
				loginPropId = groupMapping.PropertyId;

			if(groupMapping.PropUsageType == 2)
				passwordId = groupMapping.PropertyId;
		}

		if(_group.Fields != null && _group.Fields.length > 0)
		{
			for(int i = 0; i < _group.Fields.length; i++)
			{

				if(_group.Fields[i].Id == loginPropId)
				{
					newGroupProperties[i] = _group.Fields[i];
					newGroupProperties[i].Mandatory = true;
					newGroupProperties[i].Editable = false;
					loginIdPropIndex = i;
				}
				else if( _group.Fields[i].Id == passwordId )
				{
					passwordProperty = _group.Fields[i];
					passwordPropIndex = i;
				}
				else if(_group.Fields[i].Id == -1)
				{
					newPasswordPropIndex = i;
					addNew = false;
				}
				else if(_group.Fields[i].Id == -2)
				{
					renewPasswordPropIndex = i;
					addNew = false;
				}
				else
				{
					newGroupProperties[i] = _group.Fields[i];
				}
			}
		}

		if(passwordProperty != null && addNew)
		{
			DAOADTGroupProperty newProperty = passwordProperty.Clone();
			newProperty.Mandatory = true;
			newProperty.Id = -1;
			newProperty.SetName("New "+newProperty.NameInEvent(_layout.getEventId()));

			DAOADTGroupProperty retypeProperty = passwordProperty.Clone();
			retypeProperty.Mandatory = true;
			retypeProperty.Id = -2;
			retypeProperty.SetName("Retype new "+retypeProperty.NameInEvent(_layout.getEventId()));

			passwordProperty.SetName("Old "+passwordProperty.NameInEvent(_layout.getEventId()));
			newGroupProperties[passwordPropIndex] = passwordProperty;
			newGroupProperties[newFieldIndex]     = newProperty;
			newGroupProperties[newFieldIndex+1]   = retypeProperty;

			_group.Fields = newGroupProperties;
			newPasswordPropIndex  = newFieldIndex;
			renewPasswordPropIndex = newFieldIndex+1;
		}
	}
		
	/**
	 * Only responses for the change-password request are handled; any other cookie method is
	 * ignored.
	 */
	public void Notify(ExecutionContext ctx,Response resp)
	{
		Cookie cookie = (Cookie)ctx.getCookie();
		if(cookie.getMethod().equals("EZREADER_CHANGE_PASSWORD"))
		{
			HandleCallback(resp,cookie);
		}
	}
	
	/**
	 * Action -2 is the Save action added in Render and -3 is Cancel; any other id does nothing.
	 */
	public void notifyAction(String Id)
	{
		int actionid = Integer.parseInt(Id);
		if(actionid == -2)
		{
			DAOInstanceData instData = getInstanceData(true);
			instData.InstanceId = getDataSourceId();
			if(validateMandatoryFields())
			{
				if(ValidateData(instData))
					ChangePassword(instData);
			}
		}
		if(actionid == -3)
		{
			super.notifyAction(Id);
		}
	}
	
	/**
	 * The instance data goes in the cookie as well as the parameters, so that HandleCallback can
	 * read the new password back once the response arrives.
	 */
	public void ChangePassword(DAOInstanceData data)
	{
		Object[] param = new Object[2];
		param[0] = data;
		param[1] = "app";
		
		//Create Cookie
		Cookie cookie = new Cookie("EZREADER_CHANGE_PASSWORD",null,data,this._layout.getEventId());
		
		try
		{
			CommMgr.execute(true, cookie,"EZREADER_CHANGE_PASSWORD", this, param);
		}
		catch(Exception exp)
		{
			RenvoliaException.InnerException(exp);
			exp.printStackTrace();
		}
	}

	/**
	 * A transport error code and a nonzero result code both end with a status message only. Only a
	 * fully successful response updates the stored credentials and notifies the layout.
	 */
	public void HandleCallback(Response resp,Cookie cookie)
	{
		ErrorObject errObj = resp.getError();
		DAOAuthResult result = null;
		if(errObj.getErrorCode() != 0)
		{
			Confirmation.showStatus("Failed to change password");
		}
		else
		{
			result = (DAOAuthResult)resp.getRetObject();		
			if(result.ErrorCode == 0)
			{
				Confirmation.showStatus("Password changed successfully");
				DAOInstanceData data = (DAOInstanceData)cookie.getContext2();
				
				// DataList is read by field index, so its order must match _group.Fields as
				// rewritten by EditGroupProperties.
				String newPassword = ((DAOPropertyData)data.DataList.elementAt(newPasswordPropIndex)).Value;
				StoreMgr.CredentialStore.UpdatePassword(newPassword,StoreMgr.getDevStore(_layout.getEventId()));
				try
				{
					// config key 5: the stored login that the silent re-login sends takes the new password too
					JSONObject login = new JSONObject(Application.getTheConfigMgr().getValue(5, _layout.getEventId()));
					JSONArray list = login.optJSONArray("DataList");
					for(int i = 0; i < list.length(); i++)
						if(list.optJSONObject(i).optInt("Id") == _group.Fields[passwordPropIndex].Id)
							list.optJSONObject(i).put("Value", newPassword);
					Application.getTheConfigMgr().setValue(5, login.toString(), _layout.getEventId());
				}
				catch(JSONException ex)
				{
					RenvoliaException.InnerException(ex);
				}
				_layout.Notify(3,_layoutCell._daoLSCell.Ordinal,null,"","","");
			}
			else
			{
				Confirmation.showStatus(result.ErrorMsg);
			}
		}
	}
	
	/**
	 * A new password equal to the old one is rejected before the retyped password is checked; for
	 * old "a", new "a", only the first message is shown.
	 */
	public boolean ValidateData(DAOInstanceData instData)
	{
		String errorMessage = null;
		//validate password fields
		String oldPassword = ((DAOPropertyData)instData.DataList.elementAt(passwordPropIndex)).Value;
		String newPassword = ((DAOPropertyData)instData.DataList.elementAt(newPasswordPropIndex)).Value;
		String renewPassword = ((DAOPropertyData)instData.DataList.elementAt(renewPasswordPropIndex)).Value;

		if(newPassword.equals(oldPassword))
			errorMessage =  "New password should be different from old password";
		else if(!renewPassword.equals(newPassword))
			errorMessage = "Passwords do not match";
		
		if(errorMessage != null && errorMessage != "")
		{
			Confirmation.showStatus(errorMessage);
			return false;
		}
		return true;
	}
}
