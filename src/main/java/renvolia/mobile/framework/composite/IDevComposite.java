/*
 * A platform view implements this to render a Composite. It builds panels and action panels inside
 * a container, shows headers and links, and reads and writes field values by title. It tracks
 * whether there are unsaved edits and collects entered data as instance data, optionally after
 * validation. Actions are added at the top or bottom, hidden, removed and redrawn per action
 * panel.
 */
package renvolia.mobile.framework.composite;

import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.ui.Composite;
import renvolia.mobile.framework.ui.IDevContainer;

public interface IDevComposite 
{
	public void setComposite(Composite composite);
	public void createPanel(IDevContainer container, int panelId);
	public void createActionPanel(IDevContainer container);
	public void addHeader(String header, String label);
	public void addLink(String link);
	public DAOInstanceData getInstanceData(boolean validate);	
	public boolean validateFields();
	public void hideAction(int actionPanelId);
	public void unHideActions(int actionPanelId);
	public void setDirty(boolean dirty);
	public boolean isDirty();
	public String getValue(String title);
	public void setValue(String title, String value);
	public void Render();
	
	//Actions
	public void addAction(String type, String text, int actionPanelId);
	public void addActionTop(String text, int posId, int actionId,String menuIcon);
	public void addActionBottom(String type, String text, int actionPanelId, int compositePanelId,String menuIcon);
    public void removeAction(int actionPanelId, int compositePanelId);
	public void redrawActions(); 
	
	public void AddHorScrollViews();
	public void SetScrollHdrText(String countString);
	
}
