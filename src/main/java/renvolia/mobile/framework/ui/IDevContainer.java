package renvolia.mobile.framework.ui;

import renvolia.mobile.app.ui.ADDPanel;
import renvolia.mobile.framework.ICallBack;

// container to a layout. This plays the role of a View Controller of MVC pattern
public interface IDevContainer {
	/**
	 * The callback given here is the one Layout.createContainer passes to the device factory along
	 * with the layout.
	 */
	public void create(ICallBack cb);
	public void create2();
	public void show();
	public void addWatermark(String data, float opqation);
	public void setTitle(String title);
	public void setLayout(Layout layout);
	public ADDPanel getmainpanel();
	public void showSlideMenu(boolean bshow);
	public void showSync(boolean bshow);
	public void showHome(boolean bshow);
	public void showNotification(boolean bshow, String msg);
	/**
	 * Unlike most members here, endDialog and showPreviousScreen carry no public modifier.
	 */
	void endDialog(int res);
	public void redrawHeader();
	void showPreviousScreen();
}
