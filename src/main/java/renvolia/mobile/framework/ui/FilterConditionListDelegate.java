/*
 * Callback that receives a Vector of selected condition values together with an int id.
 */
package renvolia.mobile.framework.ui;

import java.util.Vector;

public interface FilterConditionListDelegate {
	public void filterConditionListSelectedConditionValues(Vector values, int id);
}
