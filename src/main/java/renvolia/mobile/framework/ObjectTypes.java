/*
 * Holds one Vector, layouts, created empty for each instance.
 */
package renvolia.mobile.framework;

import java.util.Vector;

class ObjectTypes
{
	Vector layouts = new Vector();
}
