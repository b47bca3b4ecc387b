/*
 * Displays a CustomView and returns a shown value looked up by title.
 */
package renvolia.mobile.framework.composite;

import renvolia.mobile.framework.ui.CustomView;

public interface IDevCustomView 
{
	public void showView(CustomView view);
    public String getValue(String title);
}
