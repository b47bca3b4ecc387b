package renvolia.mobile.framework;

import renvolia.mobile.framework.common.IDevInfo;

/* 	Application class will start from this and will be
 * 	passed functionality for device level switching.
 * 
 */
public interface IDevApp {

	boolean isStackableScreen(Object currScr);
	Object getCurrentScreen();
	int getStackIndex(Object currScr);
	void showProgress(String text);
	void hideProgress();
	void registerForPN();
	void killProcess();
	void setUserNavigating(boolean navigating);
	/**
	 * Hands an ICustomRunnable to the platform to run.
	 */
	void runTask(ICustomRunnable rTask);
	IDevInfo getDeviceInfo();
	void Display(Object objForward);
	// Show progress on sync
	void showSyncProgress();
	void stopSyncProgress();

	/**
	 * Callers read isConnected() on the returned status, as FilterRequestLocal does before a
	 * server fetch.
	 */
	IDevUtil.ConnectStatus isConnected();
	
	void SimulateBack();
	
	void Enqueue(Runnable r);
	void EnqueueAndWait(Runnable r);
	
	IDevFactory GetDeviceFactory();

	void End1(Object screen);
	
	void End(Object screen);
	
	void KillTheApp();

	void handlePNRegRequest(int clientEventId, String pnToken, int notReq, int events);
}
