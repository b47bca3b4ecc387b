/*
 * A composite view that builds menus from item vectors, laid out as a grid, a vertical or
 * horizontal list, or a context menu.
 */
package renvolia.mobile.framework.composite;

import java.util.Vector;

/* Base interface for Menu view.
*/
public interface IDevMenu extends IDevComposite
{
    public void createGridMenu(Vector items, int[] sections);
    public void createVerticalMenu(Vector items, int[] sizes);
    public void createHorizontalMenu(Vector items, int[] sizes);
    public void createMenu();
    public void createContextMenu(Vector items);   
}
