/*
 * Starts background work on a thread supplied by the device factory and returns an
 * ExecutionContext right away so the caller can track it. Each method sets the notifier, runnable,
 * progress flag and context on the thread before calling start.
 */
package renvolia.mobile.framework;

public class ThreadMgr {
	
	public static ExecutionContext Execute(boolean showProgress, Object cookie, INotify notif, IRunnable runnable)
	{
		ExecutionContext ectx = new ExecutionContext(cookie, notif);
		IDevThread thread = Application.getTheApp().GetDeviceFactory().GetThread();
		thread.setNotify(notif);
		thread.setRunnable(runnable);
		thread.showProgress(showProgress);
		thread.setExecutionContext(ectx);
		thread.start();
		return ectx;
	}
	
	/**
	 * Same sequence, but for a slide-menu notifier, with the context built by its three-argument
	 * constructor.
	 */
	public static ExecutionContext ExecuteForSlideMenu(boolean showProgress, Object cookie, INotifyForSlideMenu notify, IRunnable runnable)
	{
		ExecutionContext ectx = new ExecutionContext(cookie, notify, null);
		IDevThread thread = Application.getTheApp().GetDeviceFactory().GetThread();
		thread.setNotifyForSlideMenu(notify);
		thread.setRunnable(runnable);
		thread.showProgress(showProgress);
		thread.setExecutionContext(ectx);
		thread.start();
		return ectx;
	}
	
}
