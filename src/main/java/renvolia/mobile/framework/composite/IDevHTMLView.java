/*
 * A composite view that displays content given as an HTML string.
 */
package renvolia.mobile.framework.composite;

public interface IDevHTMLView extends IDevComposite 
{
	public void Show(String htmlString);
}
