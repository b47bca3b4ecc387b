/*
 * Supplies the app-side implementations behind the framework's device factory interface. Most
 * getters build a new object on each call, while the util, notification helper and purchase
 * manager are kept as single instances on the factory. Stores are cached in two slots: one for the
 * master event, kept for the factory's life, and one for whichever other event was asked for last,
 * which is replaced when a different event id arrives or dropped by ResetEventStore. GetComposite
 * maps a numeric composite type to a UI class bound to the given container.
 */
package renvolia.mobile.app;

import renvolia.mobile.app.market.ADDPurchaseManager;
import renvolia.mobile.app.ui.ADDAdView;
import renvolia.mobile.app.ui.ADDComposite;
import renvolia.mobile.app.ui.ADDConfirmation;
import renvolia.mobile.app.ui.ADDContainer;
import renvolia.mobile.app.ui.ADDCustomView;
import renvolia.mobile.app.ui.ADDForm;
import renvolia.mobile.app.ui.ADDHTMLView;
import renvolia.mobile.app.ui.ADDMenu;
import renvolia.mobile.app.ui.ADDPollView;
import renvolia.mobile.app.ui.ADDSearch;
import renvolia.mobile.app.ui.ADDTAndC;
import renvolia.mobile.app.ui.ADDTable;
import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.ICallBack;
import renvolia.mobile.framework.IDevConfig;
import renvolia.mobile.framework.IDevEncryption;
import renvolia.mobile.framework.IDevEventManager;
import renvolia.mobile.framework.IDevFactory;
import renvolia.mobile.framework.IDevStore;
import renvolia.mobile.framework.IDevTAndC;
import renvolia.mobile.framework.IDevThread;
import renvolia.mobile.framework.IDevUtil;
import renvolia.mobile.framework.PurchaseManager;
import renvolia.mobile.framework.composite.IDevComposite;
import renvolia.mobile.framework.composite.IDevConfirmation;
import renvolia.mobile.framework.ui.IDevContainer;
import renvolia.mobile.framework.ui.Layout;

public class ADDFactory implements IDevFactory 
{
	/**
	 * Created on the first request for the master event id and never cleared by this class.
	 */
	private ADDStore masterStore;
	/**
	 * Holds only the store of the most recent non-master event requested.
	 */
	private ADDStore eventStore;
	private ADDUtil addUtil = new ADDUtil();
	private PurchaseManager purchaseManager=null;
	private ADDNotification addNotif = new ADDNotification();
	
	@Override
	public IDevThread GetThread() 
	{
		return new ADDThread();
	}

	@Override
	public IDevEncryption GetEncryption() 
	{
		return new ADDEncryption();
	}

	@Override
	public IDevUtil GetUtil() 
	{
		return (IDevUtil)addUtil;
	}
	@Override
	public ADDNotification GetNotif() 
	{
		return addNotif;
	}
	
	@Override
	public IDevConfig GetConfig() throws Exception 
	{
		return new ADDConfig();
	}

	@Override
	public IDevStore GetStore(int eventId) throws Exception 
	{
		// The master id is checked first, so the master store never occupies the eventStore slot
		// and ResetEventStore cannot drop it.
		if(eventId == Application.getMasterEventId())
		{
			if(masterStore ==null)
				masterStore = new ADDStore(25, 
											50,
											10, 
											eventId);
			return masterStore;
		}

		if(eventStore != null && eventStore.GetEventId()== eventId)
			return eventStore;

		// Asking for event 7 and then event 9 discards the store for 7; asking for 7 again builds
		// a new one.
		eventStore = new ADDStore(25, 
				50, 
				10, 
				eventId);
		return eventStore;
	}

	@Override
	public void ResetEventStore(int eventId) 
	{
		// Clears the slot only when the id matches the cached store; any other id leaves it
		// untouched.
		if(eventStore != null && eventStore.GetEventId()== eventId)
			eventStore = null;
	}


	@Override
	public IDevContainer GetContainer(int bodyColour, int titleColour, String title, String logo, int footerColour, String footer, String footerlogo, ICallBack cb, Layout layout) 
	{
		return new ADDContainer(bodyColour, titleColour, title, logo, footerColour, footer, footerlogo, cb, layout);
	}

	@Override
	public IDevComposite GetComposite(IDevContainer AddContainer, int type) 
	{
		ADDComposite comp=null;
		// Types 2, 5 and 10 and every unlisted value fall through to ADDForm with the type passed
		// on, so an unknown type such as 3 still yields a form and never null.
		switch (type) {
		case 1:	comp = new ADDTable(AddContainer);break;
		case 2:	comp = new ADDForm(AddContainer,type);break;
		case 4:	comp = new ADDMenu(AddContainer);break;
		case 5:	comp = new ADDForm(AddContainer,type);break;
		case 7:	comp = new ADDHTMLView(AddContainer);break;
		case 9:	comp = new ADDSearch(AddContainer);break;
		case 10:	comp = new ADDForm(AddContainer,type);break;
		case 16:	comp = new ADDPollView(AddContainer);break;
		case 18:	comp = new ADDAdView(AddContainer);break;
		case 25:	comp = new ADDCustomView(AddContainer,type);break;
		default: comp = new ADDForm(AddContainer,type);
		}
		return comp;
	}

	@Override
	public IDevConfirmation GetConfirmation() 
	{
		return new ADDConfirmation();
	}

	@Override
	public IDevEventManager GetEventManager() 
	{
		return new ADDEventManager();
	}

	@Override
	public PurchaseManager GetPurchaseManager() 
	{
		// Built lazily on the first call; later calls return the same instance.
		if(purchaseManager == null)
			purchaseManager = new ADDPurchaseManager();
		return purchaseManager;
	}

	@Override
	public void ResetPN(int conferenceId, boolean isList) 
	{
		// Goes through the application's device factory rather than this object's addNotif field,
		// and skips the refresh while a call is already in progress.
		if(Application.getTheApp().GetDeviceFactory().GetNotif().GetSetisCallInProgress()==false)
			Application.getTheApp().GetDeviceFactory().GetNotif().RefreshNotifications(conferenceId,isList);
	}

	@Override
	public IDevTAndC GetTermsnConditions() 
	{
		return new ADDTAndC();
	}

}
