package renvolia.mobile.app.ui;

import android.widget.PopupWindow;

/**
 * The pop-up window of a composite's quick actions; the composite only dismisses it
 */
public class QuickAction extends PopupWindow
{
}
