/*
 * Platform notification refresher for an event, plus a query for an in-progress call flag.
 */
package renvolia.mobile.framework;

public interface IDevNotification {
	void RefreshNotifications(int mObjectID_Event, boolean refreshNotifs);
	boolean GetSetisCallInProgress();
}
