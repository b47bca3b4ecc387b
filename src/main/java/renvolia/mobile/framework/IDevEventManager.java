/*
 * Platform hook receiving instance data through its single calendar method.
 */
package renvolia.mobile.framework;

import renvolia.mobile.framework.serialization.DAOInstanceData;

public interface IDevEventManager {

	void syncCalendar(DAOInstanceData idata);

}
