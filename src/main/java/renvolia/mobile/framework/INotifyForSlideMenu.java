/*
 * Slide-menu variant of INotify, taking the same execution context and response.
 */
package renvolia.mobile.framework;

public interface INotifyForSlideMenu {
	public void NotifyForSlideMenu(ExecutionContext execCtx, Response resp);
}
