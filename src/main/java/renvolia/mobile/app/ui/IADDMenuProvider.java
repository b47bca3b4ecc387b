/*
 * Lets an implementer supply its context menu items as an untyped Vector.
 */
package renvolia.mobile.app.ui;

import java.util.Vector;

public interface IADDMenuProvider {

    Vector GetContextMenuItems();
}
