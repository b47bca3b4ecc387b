/*
 * Platform worker thread holding a runnable, notifiers and an execution context through paired
 * getters and setters, plus start and progress control.
 */
package renvolia.mobile.framework;

public interface IDevThread {
	IRunnable getRunable();
	void setRunnable(IRunnable ir);
	INotify getNotify();
	void setNotify(INotify inotif);
	void setNotifyForSlideMenu(INotifyForSlideMenu inotifForSlideMenu);
	ExecutionContext getExecutionContext();
	void setExecutionContext(ExecutionContext excCtx);
	void start();
	void showProgress(boolean progress);
}
