/*
 * Abstract base that keeps four collaborators of an IDevThread: execution context, notify
 * callback, slide-menu notify callback and runnable. Each is stored by its setter and returned
 * unchanged by its getter, is null until set, and is replaced by a later set.
 */
package renvolia.mobile.framework;

public  abstract class DevThread implements IDevThread{

	@Override
	public void setNotify(INotify notify) {
		_Notify = notify;
	}
	
	@Override
	public void setNotifyForSlideMenu(INotifyForSlideMenu notify) {
		_NotifyForSlideMenu = notify;
	}


	@Override
	public void setRunnable(IRunnable runnable) {
		_Runnable = runnable;
	}

	@Override
	public void setExecutionContext(ExecutionContext ctx) {
		_ExecContext = ctx;
		
	}

	@Override
	public IRunnable getRunable(){
		return _Runnable;
	}
	
	public INotifyForSlideMenu getNotifyForSlideMenu(){
		return _NotifyForSlideMenu;
	}
		
	@Override
	public INotify getNotify(){
		return _Notify;
	}

	@Override
	public ExecutionContext getExecutionContext(){
		return _ExecContext;
	}

	ExecutionContext _ExecContext;
	INotify _Notify;
	INotifyForSlideMenu _NotifyForSlideMenu;
	IRunnable _Runnable;
	

}
