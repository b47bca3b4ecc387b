/*
 * Drives a login form: it renders the form with a Sign In action, an optional Reset Password
 * action and an optional alternate link, then builds login data and sends it with CommMgr.
 * Credential values are gathered by matching the group's fields against its login scheme mappings,
 * either from the form (getInstanceData) or from the per-event credential store
 * (GetLoginCredential). The server reply comes back through Notify, which routes "EZREADER_LOGIN"
 * replies to handleLogin. When the login succeeds, the credentials are persisted, application
 * state is set, and Application.didLogin is called; an optional terms-and-conditions step may come
 * first. The static helpers clear the stored credentials for one event.
 */
package renvolia.mobile.framework.ui;

import renvolia.mobile.framework.ActionRequestLocal;
import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.RenvoliaException;
import renvolia.mobile.framework.CallContext;
import renvolia.mobile.framework.CommMgr;
import renvolia.mobile.framework.ConstantString;
import renvolia.mobile.framework.Cookie;
import renvolia.mobile.framework.ErrorObject;
import renvolia.mobile.framework.ExecutionContext;
import renvolia.mobile.framework.ICallBack;
import renvolia.mobile.framework.IDevStore;
import renvolia.mobile.framework.IDevTAndC;
import renvolia.mobile.framework.INotify;
import renvolia.mobile.framework.Response;
import renvolia.mobile.framework.StoreMgr;
import renvolia.mobile.framework.Utilities;
import renvolia.mobile.framework.serialization.DAOADTComposite;
import renvolia.mobile.framework.serialization.DAOADTGroup;
import renvolia.mobile.framework.serialization.DAOADTGroupProperty;
import renvolia.mobile.framework.serialization.DAOAuthResult;
import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.DAOLoginSchemeMapping;
import renvolia.mobile.framework.serialization.DAOPropertyData;

import java.util.HashMap;
import java.util.Vector;

public class Login extends FormView implements INotify
{
	/**
	 * Link text read by LoadLoginCompData; ReRender adds it only when it is non-null and not the
	 * empty literal.
	 */
	private String _MCAlternateLink;
	/**
	 * Records whether the most recent DoLogin call used stored credentials (true) or form input
	 * (false).
	 */
	boolean _autoLogin = false;
	boolean _showResetPassword = false;
	
	public Login(){		
	}
	public Login(Layout layout, LayoutCell layoutCell, DAOADTComposite daoADTComposite )
	{
		super(layout, layoutCell, daoADTComposite);
		
	}
	/**
	 * The clone shares this instance's composite metadata object, but its flags and link start at
	 * their defaults until LoadLoginCompData runs on it.
	 */
	public Composite Clone(Layout layout, LayoutCell layoutCell)
	{
		Login l = new Login();
		l._daoADTComposite = this._daoADTComposite;
		l._layout = layout;
		l._layoutCell = layoutCell;
		return l;
	}
	
	/**
	 * Only the first DataList entry is checked; a value of spaces counts as absent because it is
	 * trimmed first.
	 */
	private 	boolean isCredentialPresent(DAOInstanceData data)
	{
		boolean result = false;
		if(data != null)
		{
			if(data.DataList != null)
			{
				DAOPropertyData propdata = (DAOPropertyData)data.DataList.elementAt(0);
				if(propdata != null && propdata.Value != null && propdata.Value.trim().length() > 0)
				{
					result = true;					
				}
			}
		}
		return result;
	}

	/**
	 * Both credential branches end in ReRender(null), so the form is drawn whether or not stored
	 * credentials exist.
	 */
	public void Render(Vector loadContext)
	{
		_group = (DAOADTGroup)_daoADTComposite.Meta;
		// Clears the composite's own actions before rendering; ReRender then adds the login
		// actions itself.
		_daoADTComposite.Composite.CompositeActions = null;
		// Must run before ReRender, because ReRender reads _MCAlternateLink and
		// _showResetPassword.
		this.LoadLoginCompData();
		try{
			DAOInstanceData data = GetLoginCredential();
		   if(isCredentialPresent(data))
		   {
		    	boolean onDemandLogin = Application.eventNeedsOnDemandLogin(_layout.getEventId());
				if(onDemandLogin)
				{
					int currentlyLoggedIn = Application.loggedInForEvent(_layout.getEventId());
					if(currentlyLoggedIn == 0 && Application.getTheLM().getPostLoginLayout() > 0)
					{
					}
				}
		    	ReRender(null);
		   }
		   else
		   {
			   ReRender(null);
		   }
		}catch(Exception ex){
			RenvoliaException.InnerException(ex);
		}		
	}
	
	/**
	 * After the base form is drawn, actions are added with tags that notifyAction later tests: -5
	 * for Sign In and -7 for Reset Password. redrawActions must come last so the added actions
	 * appear.
	 */
	public void ReRender(Vector loadContext)
	{
		super.Render(loadContext);
		if(_MCAlternateLink != null && _MCAlternateLink != "" ){
			_devComposite.addLink(_MCAlternateLink);
		}
		_devComposite.addAction("Sign In", null, -5);
		if(_showResetPassword){
			_devComposite.addAction("Reset Password", null, -7);
		}
		_devComposite.redrawActions();
	}
	public void LoadLoginCompData()
	{
		_showResetPassword = this.getCDValue("ResetPassword", false);
		_MCAlternateLink = this.getCDValue("MCAlternateLink", "");		
		// Replaces the first occurrence of the literal text "ConstantString.STR_URL" in the
		// configured link with the value of ConstantString.STR_URL.
		_MCAlternateLink = Utilities.replaceFirst(_MCAlternateLink,"ConstantString.STR_URL", ConstantString.STR_URL);
	}
	@Override
	public void Notify(ExecutionContext ctx, Response resp) {
		Cookie cookie = (Cookie)ctx.getCookie();
		String method = cookie.getMethod();
		if(method.equals("EZREADER_LOGIN"))
		{
			handleLogin(resp, cookie);
		}
		
	}
	/**
	 * Tag -7 opens a layout for the current event; every other tag, including Sign In's -5,
	 * attempts a form login once the mandatory fields pass validation.
	 */
	public void notifyAction(int actionTag, Object data)
	{
		if(actionTag==-7){
			try {
				Application.getTheLM().Load(12000834, null, this._layout.getEventId());
			} catch (RenvoliaException e) {
				RenvoliaException.InnerException(e);
				e.printStackTrace();
			}
		}
		else{
			if(validateMandatoryFields())
				DoLogin(false);
		}
	}
	@Override
	protected boolean validateMandatoryFields()
	{
		return super.validateMandatoryFields();
	}
	@Override
	protected DAOInstanceData getInstanceData(boolean getAll)
	{
		// The base form data is only a lookup source; the returned instance holds just the fields
		// that have a login mapping.
		DAOInstanceData formData = super.getInstanceData(getAll);
		DAOInstanceData loginData = new DAOInstanceData();
		loginData.InstanceId = _daoADTComposite.Composite.DataSource;
		DAOInstanceData instData = new DAOInstanceData();
		instData.InstanceId = _daoADTComposite.Composite.DataSource;
		instData.DataList = new java.util.Vector();
		DAOADTGroup group = (DAOADTGroup)_daoADTComposite.Meta;
		DAOLoginSchemeMapping[] loginCollection = group.LoginSchemeMapping;
		if(group != null && group.Fields != null)
		{
			// Each field is compared with every mapping, so a field matched by two mappings is
			// added twice. A matched mapping whose usage type is not 1, 2, 4 or 5 still adds an
			// entry with a null value. Example: fields A and B, with A mapped as type 1 and B as
			// type 5, where B is 2300306 and its form value is empty, gives [A: form value, B:
			// device IMEI].
			for(int count = 0; count < group.Fields.length; count ++)
			{
				DAOADTGroupProperty prop = group.Fields[count];
				for(int i = 0; i < loginCollection.length; i ++)
				{
					String propValue = null;
					if(prop.Id == loginCollection[i].PropertyId)
					{
						// usage type 1: user name, 2 or 4: password, 5: device-supplied values
						if(loginCollection[i].PropUsageType == 1)
						{
							propValue = findValue(formData, prop.Id);
						}
						else if(loginCollection[i].PropUsageType == 2 || loginCollection[i].PropUsageType == 4)
						{
							propValue = findValue(formData, prop.Id);
						}
						else if(loginCollection[i].PropUsageType == 5)
						{
							propValue = findValue(formData, prop.Id);
							if(propValue == null || "" == propValue)
							{
								// Only these two property ids get a fallback; other type 5
								// properties keep the empty or null form value.
								if(prop.Id == 2300306)
								{
									propValue = Application.getTheApp().getDeviceInfo().getDeviceIMEIId();
								}
								if(prop.Id == 2300304)
								{
									int id = this._layout.getEventId();
									propValue = Integer.toString(id);
								}
							}
						}
						instData.DataList.addElement(new DAOPropertyData(prop.Id, prop.Path, propValue));
					}
				}
			}
			return instData;
		}
		return instData;
	}
	/**
	 * Linear search that returns the first entry with the id, or null when no entry matches.
	 */
	private String findValue(DAOInstanceData formData, int propId)
	{
		for(int x = 0; x < formData.DataList.size(); x ++)
		{
			DAOPropertyData propData = (DAOPropertyData)formData.DataList.elementAt(x);
			if(propData.Id == propId)
			{
				return propData.Value;
			}
		}
		return null;
	}
	
	public void DoLogin(boolean autoLogin)
	{	
		_autoLogin = autoLogin;
		DAOInstanceData thespecialInstanceData =null;
		// Form input is used for a manual login. The stored credentials are used for autoLogin,
		// and GetLoginCredential returns null when the last stored status is "Failed".
		if(autoLogin == false)
			thespecialInstanceData = getInstanceData(true);
		else
			thespecialInstanceData = GetLoginCredential();			
		
		Cookie cookie = new Cookie("EZREADER_LOGIN", null, thespecialInstanceData, _layout.getEventId());

		try
		{	Object[] objs= {thespecialInstanceData, "app"};
	    	// The request is sent with this object as the listener, so the reply reaches Notify
	    	// with this cookie and its "EZREADER_LOGIN" method.
	    	CommMgr.execute(true, cookie, "EZREADER_LOGIN", this, objs);
		}
		catch(Exception ex)
		{
			RenvoliaException.InnerException(ex);
			ex.printStackTrace();
		}
	}
	private void handleLogin(Response resp, Cookie cookie) {
		ErrorObject err = resp.getError();
		HashMap attributes = new HashMap();
		// A transport error and a server-reported auth error are reported separately; only the
		// second shows the server's message.
		if(err.getErrorCode()!=0){
			Confirmation.showStatus("Login failed");
		}else{
			DAOAuthResult result = (DAOAuthResult)resp.getRetObject();
			if(result.ErrorCode!=0)
			{
				Confirmation.showStatus(result.ErrorMsg);
			}else
			{
				attributes = ActionRequestLocal.getEventAttributes(this._layout.getEventId());
				String tAndCTitle = "";			
				if(attributes.isEmpty() == false && attributes.get("TNCTITLE") != null){
					tAndCTitle = attributes.get("TNCTITLE").toString();
				}
				
				// A non-empty TNCTITLE event attribute switches to the terms step. The credential
				// store is reset, the token is set so the terms can be shown, and login finishes
				// only when the callback argument parses to 1. Any other value clears the token.
				if(tAndCTitle!="" && tAndCTitle.length()>0)
				{
					StoreMgr.CredentialStore.Reset(StoreMgr.getDevStore(this._layout.getEventId()));
					IDevTAndC terms = Application.getTheApp().GetDeviceFactory().GetTermsnConditions();
					terms.setCallback(new MyCallBack(){
						public void Call(CallContext ctx, Object arg) {
							int res = Integer.parseInt(arg.toString());
							
							if(res == 1)
							{
								// After the terms are accepted, the credentials persisted are
								// re-read from the form, not taken from the cookie.
								handleLogin(result, cookie, getInstanceData(true));
							}
							else
							{
								Application.setUserToken("",_layout.getEventId());
							}
						}
					});
					Application.setUserToken(result.Token, this._layout.getEventId());
					terms.show();
					return;
				}
				handleLogin(result, cookie, (DAOInstanceData)cookie.getContext2());
			}
		}		
	}
	/**
	 * Persists the given credentials and records the status as "Success", but the JSON saved under
	 * config key 5 always comes from the cookie's context. didLogin is called last, after the
	 * token, user, attendee type and home layout have been set.
	 */
	void handleLogin(DAOAuthResult result, Cookie cookie,DAOInstanceData thespecialInstanceData ){
		try{
			this.PersistCredential(thespecialInstanceData);
			StoreMgr.CredentialStore.StoreLoginStatus("Success", StoreMgr.getDevStore(this._layout.getEventId()));
			Application.getTheApp().handlePNRegRequest(0, "-1", result.UserId, this._layout.getEventId());
		}catch(Exception ex){
			RenvoliaException.InnerException(ex);
		}		
		DAOInstanceData data = (DAOInstanceData)cookie.getContext2();
		String loginData = data.toJSONString();
		// config key 5: stored login data
		Application.getTheConfigMgr().setValue(5, loginData, this._layout.getEventId());
		Application.setUserToken(result.Token, this._layout.getEventId());
		Application.setUserId(result.UserId, result.LoggedIn, this._layout.getEventId());
		Application.setAttendeeType("11", this._layout.getEventId());		
		Application.setHomeLayoutId(result.NextLayoutId, this._layout.getEventId());
		Application.didLogin(this._layout.getEventId());
	}
	/**
	 * Mirrors getInstanceData, but reads the user name and password from the credential store.
	 * Empty stored values fall back to getTheLM().getData for that property. Type 5 values come
	 * only from the device or event id, never from a form.
	 */
	public DAOInstanceData GetLoginCredential(){
		boolean isFailure = false;
		// An exact "Failed" status makes this method return null instead of an empty instance.
		if(StoreMgr.CredentialStore.LastLoginStatus(StoreMgr.getDevStore(this._layout.getEventId())).compareTo("Failed") == 0)
			isFailure = true;
		DAOInstanceData instData = null;
		if(isFailure == false)
		{
			instData = new DAOInstanceData();
			instData.InstanceId = _daoADTComposite.Composite.DataSource;
			instData.DataList = new java.util.Vector();
			DAOADTGroup group = (DAOADTGroup)_daoADTComposite.Meta;
			DAOLoginSchemeMapping[] loginCollection = group.LoginSchemeMapping;
			if(group != null && group.Fields != null)
			{
				for(int count = 0; count < group.Fields.length; count ++)
				{
					DAOADTGroupProperty prop = group.Fields[count];
					for(int i = 0; i < loginCollection.length; i ++)
					{
						String propValue  = null;
						if(prop.Id == loginCollection[i].PropertyId)
						{							
							if(loginCollection[i].PropUsageType == 1)
							{
								propValue = StoreMgr.CredentialStore.GetUser(StoreMgr.getDevStore(this._layout.getEventId()));
								if(propValue == null || "" == propValue)
								{
									String id = Application.getTheLM().getData(prop.Id);
									propValue = id;
								}
							}
							else if(loginCollection[i].PropUsageType == 2 || loginCollection[i].PropUsageType == 4)
							{
								propValue =  StoreMgr.CredentialStore.GetPassword(StoreMgr.getDevStore(this._layout.getEventId())); 
								if(propValue == null || "" == propValue)
								{
									String id = Application.getTheLM().getData(prop.Id);
									propValue = id;
								}
							}
							else if(loginCollection[i].PropUsageType == 5)
							{
								if(prop.Id == 2300306)
								{
									propValue = Application.getTheApp().getDeviceInfo().getDeviceIMEIId();
								}								
								if(prop.Id == 2300304)
								{
									int id = this._layout.getEventId();
									propValue = Integer.toString(id);
								}
							}
							instData.DataList.addElement(new DAOPropertyData(prop.Id, prop.Path, propValue));
						}
					}
				}
			}
		}
		return instData;
	}
	/**
	 * Clears credentials but leaves config key 5 unchanged. It sets the token to an empty string
	 * and the user id to 0.
	 */
	public static void resetCredentials(int eventId)
	{
		IDevStore store = StoreMgr.getDevStore(eventId);
		StoreMgr.CredentialStore.StoreLoginStatus("Failed",store);
		Application.setUserToken("", eventId);
		Application.setUserId(0 ,0 , eventId);
		StoreMgr.CredentialStore.StoreUser("", store);
		StoreMgr.CredentialStore.UpdatePassword(null, store);
		
	}
	/**
	 * Unlike resetCredentials, this sets the token to null and clears the stored login data, but
	 * leaves the user id as it is.
	 */
	public static void invalidateUser(int eventId)
	{
		IDevStore store = StoreMgr.getDevStore(eventId);
		Application.setUserToken(null, eventId);
		StoreMgr.CredentialStore.StoreLoginStatus("Failed",store);		
		StoreMgr.CredentialStore.StoreUser("", store);
		StoreMgr.CredentialStore.UpdatePassword(null, store);
		Application.getTheConfigMgr().setValue(5, null, eventId);
	}
	@Override
	public void PersistCredential(DAOInstanceData instData){
		DAOADTGroup group = (DAOADTGroup)_daoADTComposite.Meta;
		DAOLoginSchemeMapping[] loginCollection = group.LoginSchemeMapping;
		if(instData != null)
		{
			if(instData.DataList != null)
			{
				for(int count = 0; count < instData.DataList.size(); count ++)
				{
					DAOPropertyData prop = (DAOPropertyData)instData.DataList.elementAt(count);
					for(int i = 0; i < loginCollection.length; i ++)
					{
						if(prop.Id == loginCollection[i].PropertyId)
						{
							if(loginCollection[i].PropUsageType == 1)
							{
								StoreMgr.CredentialStore.StoreUser(prop.Value, StoreMgr.getDevStore(this._layout.getEventId()));
							}
							else if(loginCollection[i].PropUsageType == 2 || loginCollection[i].PropUsageType == 4)
							{
								StoreMgr.CredentialStore.UpdatePassword(prop.Value, StoreMgr.getDevStore(this._layout.getEventId()));
							}
						}
					}
				}
			}
		}
	}
	/**
	 * Lets handleLogin supply its terms callback as an anonymous subclass that implements Call.
	 */
	abstract class MyCallBack implements ICallBack
	{}
}
