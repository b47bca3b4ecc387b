package renvolia.mobile.framework;

import android.graphics.drawable.Drawable;

/**
 * One action of a composite shown in its top action bar: id, title, icon and the icon's name
 */
public class ActionItem
{
	private int actionId;
	private String title;
	private Drawable icon;
	private String iconName;

	public ActionItem(int actionId, String title, Drawable icon)
	{
		this.actionId = actionId;
		this.title = title;
		this.icon = icon;
	}

	public int getActionId()
	{
		return actionId;
	}

	public String getTitle()
	{
		return title;
	}

	public Drawable getIcon()
	{
		return icon;
	}

	public void seticonName(String iconName)
	{
		this.iconName = iconName;
	}

	// an action without an icon has the empty name
	public String geticonName()
	{
		return iconName == null ? "" : iconName;
	}
}
