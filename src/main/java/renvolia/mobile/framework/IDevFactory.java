/*
 * Abstract factory through which framework code obtains each platform-specific service:
 * containers, composites, configuration, confirmations, encryption, stores, threads, utilities,
 * notifications, purchases, terms screens and event management. Only GetConfig and GetStore
 * declare checked exceptions.
 */
package renvolia.mobile.framework;

import renvolia.mobile.app.ADDNotification;
import renvolia.mobile.framework.composite.IDevComposite;
import renvolia.mobile.framework.composite.IDevConfirmation;
import renvolia.mobile.framework.ui.IDevContainer;
import renvolia.mobile.framework.ui.Layout;

public interface IDevFactory {

	IDevContainer GetContainer(int screenId, int platformParent, String baseId, String title, int container_width, String subTab, String screenTabData, ICallBack calBack, Layout screenlayout);
	IDevConfig GetConfig() throws Exception;
	IDevComposite GetComposite(IDevContainer pc, int layout_orientation);
	IDevConfirmation GetConfirmation();
	IDevEncryption GetEncryption();
	/**
	 * Stores are obtained per event id, and ResetEventStore takes the same id.
	 */
	IDevStore GetStore(int eventId)throws Exception;
	void ResetEventStore(int eventId);
	public ADDNotification GetNotif();
	IDevThread GetThread();
	PurchaseManager GetPurchaseManager();
	IDevUtil GetUtil();
	IDevTAndC GetTermsnConditions();
	IDevEventManager GetEventManager();
	void ResetPN(int clientAppId, boolean reset);
}
