/*
 * Carries a caller's cookie and one subscriber, either a plain notifier or a slide-menu notifier,
 * and gives each instance a process-wide sequence ID.
 */
package renvolia.mobile.framework;

public class ExecutionContext {
	Object _Cookie;
	INotify _Subscriber;
	INotifyForSlideMenu _SubscriberForSlideMenu;
	int _ID;
	static int _Counter = 0;
	static Object _lock = new Object();
	
	public ExecutionContext(Object cookie, INotify subscriber) {
		synchronized (_lock) {
			// The static lock makes the increment atomic, so concurrent constructors get distinct
			// IDs starting at 1.
			_ID = ++_Counter;			
		}
		_Cookie = cookie;
		_Subscriber = subscriber;
	}

	public ExecutionContext(Object cookie, INotifyForSlideMenu subscriber, String dummy) {
		synchronized (_lock) {
			_ID = ++_Counter;
		}
		_Cookie = cookie;
		_SubscriberForSlideMenu = subscriber;
	}
	
	public Object getCookie() {
		return _Cookie;
	}

	public int getID() {
		return _ID;
	}
}
